/*
 * Shows a student's graduation progress as a list, lets each row expand, and lets a row's button
 * either start a graduation application or explain the current status. onCreate starts the load
 * through AsyncHelper before any view exists. The reply is stored in learnProcessResult, and
 * updateView draws it only while createView is true, so whichever comes last, onActivityCreated or
 * the reply, does the drawing. getState turns the status codes, which are also held in the public
 * constants, into Chinese messages for toasts and for the empty-state view.
 */
package com.valteza.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.valteza.activity.ContainerActivity;
import com.valteza.adapter.LearnProcessAdapter;
import com.valteza.api.bean.user.LearnProcessResult;
import com.valteza.comm.net.AsyncHelper;
import com.valteza.comm.test.fragment.ProgressFragment;
import com.valteza.service.impl.AbstractUserService;
import com.valteza.tools.HelpTools;
import com.valteza.tools.Toasts;
import com.valteza.xmuedu.R;

import java.util.List;
import java.util.concurrent.Callable;

/**
 * 毕业过程
 */
public class LearnProcessFragment extends ProgressFragment implements
		AdapterView.OnItemClickListener, View.OnClickListener {
	private PullToRefreshListView pullToRefreshListView;
	private AbstractUserService userService;
	private LearnProcessResult learnProcessResult;
	private LearnProcessAdapter myAdapter;
	/**
	 * True only between onActivityCreated and onDestroyView. Every draw checks it, so an async
	 * reply that arrives without a view is only stored.
	 */
	private boolean createView = false;

	/**
	 * Unknown codes and null fall through to the no-message text. GRADUATED and GOT_DIPLOMA give
	 * the same text.
	 */
	public String getState(String state) {
		if ("GRAD_COND_NO_SET".equals(state))
			return "毕业条件未设置";
		else if ("STATUS_NO_ACTIVE".equals(state))
			return "学生不在籍";
		else if ("NO_IN_APPLY_PERIOD".equals(state))
			return "当前不在毕业申请时间内";
		else if ("NO_UP_TO".equals(state))
			return "未达毕业标准";
		else if ("UP_TO".equals(state))
			return "申请毕业";
		else if ("NO_PRECHECK".equals(state))
			return "已申请未初审";
		else if ("PRECHECK_PASS".equals(state))
			return "毕业初审通过";
		else if ("PRECHECK_NO_PASS".equals(state))
			return "毕业申初审不通过";
		else if ("FINAL_CHECK_PASS".equals(state))
			return "毕业终审通过";
		else if ("FINAL_CHECK_NO_PASS".equals(state))
			return "毕业终审不通过";
		else if ("GRADUATED".equals(state))
			return "已毕业";
		else if ("GOT_DIPLOMA".equals(state))
			return "已毕业";
		else
			return "暂无消息";
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		userService = AbstractUserService.newInstance(getActivity());
		myAdapter = new LearnProcessAdapter(getActivity());
		refresh();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The list is inflated here but only handed to ProgressFragment through setContentView in
		// onActivityCreated. The view returned below is whatever the base class builds.
		pullToRefreshListView = (PullToRefreshListView) inflater.inflate(
				R.layout.listview_learnprocesss, container, false);

		ListView listView = pullToRefreshListView.getRefreshableView();
		listView.setSelector(android.R.color.transparent);
		// 设置是否显示分割线
		listView.setFooterDividersEnabled(true);
		listView.setOnItemClickListener(this);

		// 设置刷新模式
		pullToRefreshListView.setMode(PullToRefreshBase.Mode.DISABLED);
		pullToRefreshListView.setAdapter(myAdapter);

		return super.onCreateView(inflater, container, savedInstanceState);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		setContentView(pullToRefreshListView);
		createView = true;
		// Draws a reply that arrived before the view existed, such as the one requested in
		// onCreate.
		if (learnProcessResult != null)
			updateView();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view,
			int position, long id) {
		LinearLayout llyt_content = view.findViewById(R.id.llyt_graduate_application_content);
		ImageView iv = view.findViewById(R.id.iv_graduate_up);
		setIsShow(llyt_content, iv);
	}

	private final String ON = "ON";
	private final String OFF = "OFF";

	/**
	 * The content layout's tag holds its open state: ON closes it and shows the down arrow, and
	 * OFF opens it with the up arrow. Any other tag, including null, leaves the row as it is, and
	 * a row missing either view is ignored.
	 */
	private void setIsShow(LinearLayout llyt, ImageView iv) {
		if (llyt == null || iv == null) {
			return;
		}
		String tag = (String) llyt.getTag();
		if (ON.equals(tag)) {
			llyt.setTag(OFF);
			iv.setImageResource(R.drawable.graduate_application_item_down);
			llyt.setVisibility(View.GONE);
		} else if (OFF.equals(tag)) {
			llyt.setTag(ON);
			llyt.setVisibility(View.VISIBLE);
			iv.setImageResource(R.drawable.graduate_application_item_up);
		}
	}

	public final String GRAD_COND_NO_SET = "GRAD_COND_NO_SET";
	public final String STATUS_NO_ACTIVE = "STATUS_NO_ACTIVE";
	public final String NO_IN_APPLY_PERIOD = "NO_IN_APPLY_PERIOD";
	public final String NO_UP_TO = "NO_UP_TO";
	public final String UP_TO = "UP_TO";
	public final String NO_PRECHECK = "NO_PRECHECK";
	public final String PRECHECK_PASS = "PRECHECK_PASS";
	public final String PRECHECK_NO_PASS = "PRECHECK_NO_PASS";
	public final String FINAL_CHECK_PASS = "FINAL_CHECK_PASS";
	public final String FINAL_CHECK_NO_PASS = "FINAL_CHECK_NO_PASS";
	public final String GOT_DIPLOMA = "GOT_DIPLOMA";
	public final String GRADUATED = "GRADUATED";

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_learn_process:
			// The button's tag carries the status code. Only UP_TO opens
			// GraduateApplicationFragment inside ContainerActivity with a title and home button;
			// every other code just toasts its getState message.
			String state = (String) v.getTag();
			if (UP_TO.equals(state)) {
				String name = getString(R.string.graduate_application);
				String clazz = GraduateApplicationFragment.class.getName();
				Intent intent = new Intent(getActivity(), ContainerActivity.class);
				intent.putExtra("title", name);
				intent.putExtra("className", clazz);
				intent.putExtra("showHomeBtn", true);
				startActivity(intent);
			} else {
				Toasts.showShort(getActivity(), getState(state));
			}
			break;
		}
	}

	/**
	 * Results that arrive while no view exists (before onActivityCreated or after onDestroyView)
	 * are kept in the field and drawn from onActivityCreated.
	 */
	private void updateView() {
		if (!createView) {
			return;
		}
		// hasData needs only a non-null reply with resultCode 0. A missing or failed reply shows
		// the network-error state instead of the list.
		if (hasData()) {
			String status = learnProcessResult.status;
			List<LearnProcessResult.LearnProcess> list = learnProcessResult.getData();
			if (learnProcessResult.resultCode == 0 && list != null
					&& list.size() > 0) {
				myAdapter.setLearnProcessResult(learnProcessResult);
				myAdapter.notifyDataSetChanged();
			} else {
				// A successful reply with a null or empty list replaces the list with an
				// empty-state view captioned by the status. For example, status NO_UP_TO gives the
				// text saying the graduation standard is not met.
				int imageIconId = R.drawable.application_data_null;
				View nullView = HelpTools.getContentIsNullView(getActivity(),getState(status), imageIconId);
				setContentView(nullView);
			}
			// Reached in both the list and the empty-view case, so the progress state is cleared
			// either way.
			setContentEmpty(false);
			setContentShown(true);
		} else {
			setContentEmpty(true);
			setNetworkError(true);
		}
	}

	private boolean hasData() {
		return learnProcessResult != null && learnProcessResult.resultCode == 0;
	}

	@Override
	public void refresh() {
		// A refresh while good data is already shown keeps the list on screen. The call from
		// onCreate skips this block because no view exists yet.
		if (createView && !hasData()) {
			setContentEmpty(true);
			setContentShown(false);
		}
		AsyncHelper.getInstance().async(
				new Callable<LearnProcessResult>() {
					@Override
					public LearnProcessResult call() throws Exception {
						return userService.getLearnProcessResult();
					}
				},
				new AsyncHelper.UIRunnable<LearnProcessResult>() {
					@Override
					public void onPreExecute() {
					}

					@Override
					public void run(LearnProcessResult t) {
						// Stored even when no view exists, so onActivityCreated can draw it later.
						learnProcessResult = t;
						updateView();
					}
				});
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// After this, pending replies only update the field until the next onActivityCreated.
		createView = false;
	}

}
