/*
 * Shows a student's degree-application status as a list with one of two footers, loaded first from
 * onCreate. refresh starts a userService call through AsyncHelper, and its UI callback stores the
 * result and calls updateView. updateView draws only while createView is true: onActivityCreated
 * sets the flag and draws any result that arrived early, and onDestroyView clears it. getStateCode
 * maps the server status string to one of three layouts, and getState maps it to its label. The
 * button footer opens DegreeEditFragment in ContainerActivity only when its tag is NO_APPLY.
 */
package com.valteza.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.valteza.activity.ContainerActivity;
import com.valteza.adapter.DegreeApplicationAdapter;
import com.valteza.api.bean.user.DegreeApplicationResult;
import com.valteza.comm.net.AsyncHelper;
import com.valteza.comm.test.fragment.ProgressFragment;
import com.valteza.service.impl.AbstractUserService;
import com.valteza.tools.HelpTools;
import com.valteza.tools.Toasts;
import com.valteza.xmuedu.R;

import java.util.List;
import java.util.concurrent.Callable;

public class DegreeApplicationFragment extends ProgressFragment implements AdapterView.OnItemClickListener, View.OnClickListener
{
	private boolean createView = false;// 是否创建布局，如果布局销毁了则直接不执行异步线程里面的更新视图操作
	
	/**
	 * Tag values that onItemClick flips on an item's content layout to track whether it is
	 * expanded.
	 */
	private final String ON = "ON";
	private final String OFF = "OFF";
	/**
	 * Status strings compared against degreeApplicationResult.status; getStateCode and getState
	 * each test all ten of them.
	 */
	public final String NO_IN_APPLY_PERIOD = "NO_IN_APPLY_PERIOD";
	public final String NO_GRADUATION_DIPLOMA = "NO_GRADUATION_DIPLOMA";	
	public final String NO_UP_TO = "NO_UP_TO";//未达学位申请标准
	public final String NO_APPLY = "NO_APPLY";//申请学位
	public final String NO_NEED_APPLY = "NO_NEED_APPLY";
	public final String NO_PRECHECK = "NO_PRECHECK";
	public final String PRECHECK_PASS = "PRECHECK_PASS";
	public final String PRECHECK_NO_PASS = "PRECHECK_NO_PASS";
	public final String FINAL_CHECK_PASS = "FINAL_CHECK_PASS";
	public final String FINAL_CHECK_NO_PASS = "FINAL_CHECK_NO_PASS";
	
	/**
	 * Layout codes returned by getStateCode; its fallback -1 is not among them, so updateView
	 * treats an unknown status like CODE_DATA_NULL.
	 */
	public final int CODE_DATA_NULL = 1;
	public final int CODE_HAS_BUTTON = 2;
	public final int CODE_NO_BUTTON = 3;
	
	private AbstractUserService userService ;
	private ListView listView;
	private PullToRefreshListView pullToRefreshListView ;
	/**
	 * bottomView1 holds the action button and bottomView2 the audit status; updateView removes
	 * both before it adds one, so at most one footer is attached.
	 */
	private View bottomView1,bottomView2;
	private Button btn;		
	private TextView tv_title,tv_no,tv_state;
	private LinearLayout llyt_no;
	/**
	 * Last result delivered by refresh; null until the first call returns, and kept when the view
	 * is destroyed.
	 */
	private DegreeApplicationResult degreeApplicationResult;
	private DegreeApplicationAdapter myAdapter;

	/**
	 * Constants call equals, so a null code is safe and falls through to -1. For example
	 * "NO_APPLY" gives 2, "PRECHECK_PASS" gives 3, "NO_IN_APPLY_PERIOD" gives 1 and "XYZ" gives
	 * -1.
	 */
	private int getStateCode(String code)
	{
		if(NO_UP_TO.equals(code))
		{
			return CODE_HAS_BUTTON;
		}else if(NO_IN_APPLY_PERIOD.equals(code))//不在申请时间内
		{
			return CODE_DATA_NULL;
		}else if(NO_GRADUATION_DIPLOMA.equals(code))//未获得毕业证书
		{
			return CODE_DATA_NULL;
		}
		else if(NO_APPLY.equals(code))//申请学位
		{
			return CODE_HAS_BUTTON;
		}
		else if(NO_NEED_APPLY.equals(code))//非本科学生，无需申请学位
		{
			return CODE_DATA_NULL;
		}
		else if(NO_PRECHECK.equals(code))//已申请未审核
		{
			return CODE_NO_BUTTON;
		}
		else if(PRECHECK_PASS.equals(code))//初审通过
		{
			return CODE_NO_BUTTON;
		}
		else if(PRECHECK_NO_PASS.equals(code))//初审不通过
		{
			return CODE_NO_BUTTON;
		}
		else if(FINAL_CHECK_PASS.equals(code))//终审通过
		{
			return CODE_NO_BUTTON;
		}
		else if(FINAL_CHECK_NO_PASS.equals(code))//终审不通过
		{
			return CODE_NO_BUTTON;
		}
		return -1;
	}
	
	/**
	 * Gives the text for the button, the status row, the empty view and the toast; null or unknown
	 * codes get the generic fallback message.
	 */
	public String getState(String code)
	{
		if(NO_UP_TO.equals(code))
		{
			return "未达学位申请标准";
		}else if(NO_IN_APPLY_PERIOD.equals(code))//不在申请时间内
		{
			return "不在申请时间内，不能申请学位";
		}else if(NO_GRADUATION_DIPLOMA.equals(code))//未获得毕业证书
		{
			return "您未获得毕业证书，不能申请学位";
		}else if(NO_APPLY.equals(code))//申请学位
		{
			return "申请学位";
		}else if(NO_NEED_APPLY.equals(code))//非本科学生，无需申请学位
		{
			return "非本科学生，无需申请学位";
		}else if(NO_PRECHECK.equals(code))//已申请未审核
		{
			return "已申请未审核";
		}
		else if(PRECHECK_PASS.equals(code))//初审通过
		{
			return "初审通过";
		}
		else if(PRECHECK_NO_PASS.equals(code))//初审不通过
		{
			return "初审不通过";
		}
		else if(FINAL_CHECK_PASS.equals(code))//终审通过
		{
			return "终审通过";
		}
		else if(FINAL_CHECK_NO_PASS.equals(code))//终审不通过
		{
			return "终审不通过";
		}
		return "暂无消息";
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// The service and adapter are created here, before the view exists, because refresh starts
		// right away and its callback relies on them.
		userService = AbstractUserService.newInstance(getActivity());
		myAdapter = new DegreeApplicationAdapter(getActivity());
		// createView is still false here, so refresh only starts the request and does not touch
		// the progress state.
		refresh();
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		pullToRefreshListView = (PullToRefreshListView) inflater.inflate(R.layout.listview_learnprocesss, container, false);//加载视图
		// Footers are inflated with no parent; they enter the list only when updateView adds them.
		bottomView1 = inflater.inflate(R.layout.learnprocess_bottom_view, null);
		btn = bottomView1.findViewById(R.id.btn_learn_process);	
		btn.setOnClickListener(this);		
		bottomView2 = inflater.inflate(R.layout.applictation_state_bottom, null);
		tv_title = bottomView2.findViewById(R.id.tv_application_title);
		tv_title.setText(getString(R.string.degree_application_situation));
		((TextView)bottomView2.findViewById(R.id.tv_certificate_number2)).setText(getString(R.string.degree_certificate_number));
		tv_no = bottomView2.findViewById(R.id.tv_certificate_number);
		tv_state = bottomView2.findViewById(R.id.tv_audit_status);
		llyt_no = bottomView2.findViewById(R.id.llyt_certificate_number);
		
		listView = pullToRefreshListView.getRefreshableView();
		listView.setSelector(android.R.color.transparent);
		listView.setFooterDividersEnabled(true);
		listView.setOnItemClickListener(this);
		// With DISABLED the pull gesture is off, so reloads come only from calls to refresh.
		pullToRefreshListView.setMode(PullToRefreshBase.Mode.DISABLED);
		pullToRefreshListView.setAdapter(myAdapter);
		// The returned view is the ProgressFragment container; the list is placed in it by
		// setContentView in onActivityCreated.
		return super.onCreateView(inflater, container, savedInstanceState);
	}
	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);
		setContentView(pullToRefreshListView);
		createView = true;
		// The request started in onCreate may already have finished before the view was built.
		if (degreeApplicationResult != null)
			updateView();
	}
	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int position, long id)
	{
		LinearLayout llyt_content = view.findViewById(R.id.llyt_graduate_application_content);
		ImageView iv = view.findViewById(R.id.iv_graduate_up);
		// Rows that lack either view are ignored.
		if(llyt_content==null||iv==null)
			return;			
		String tag = (String)llyt_content.getTag();
		// A tag that was never set is null and becomes ON on the first tap.
		if(ON.equals(tag))
		{
			llyt_content.setTag(OFF);
		}else
		{
			llyt_content.setTag(ON);
		}
		// Turns the list position into an adapter index. With one header, position 3 becomes 2,
		// and position 0 (the header) is clamped to 0.
		int counts = pullToRefreshListView.getRefreshableView().getHeaderViewsCount();
		if(position-counts<0)
		{
			position = 0;
		}else
		{
			position = position - counts;
		}
		if(myAdapter!=null)
		{
			myAdapter.setIsShow(llyt_content, iv, false, position);
		}
	}
	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
		case R.id.btn_learn_process:
			// updateView sets this tag to the status code. NO_APPLY opens the form; any other
			// code, such as NO_UP_TO, only shows its label as a toast.
			String tag = (String)v.getTag();
			if(NO_APPLY.equals(tag))
			{
				String title = getString(R.string.degree_application);
				String className = DegreeEditFragment.class.getName();
				Intent intent = new Intent(getActivity(), ContainerActivity.class);
				// The extras carry the screen title, the fragment class name and the home-button
				// flag.
				intent.putExtra("title", title);
				intent.putExtra("className", className);
				intent.putExtra("showHomeBtn", true);// 显示home按钮
				startActivity(intent);
			}else
			{
				Toasts.showShort(getActivity(), getState(tag));
			}
			break;
		default:
			break;
		}
	}
	/**
	 * 更新ui界面
	 * 这里有三种情况的UI界面: 有按钮（未达标准、申请学位）、无按钮（审核状态）、其余情况显示空数据视图
	 */
	private void updateView()
	{
		// createView is false before onActivityCreated and again after onDestroyView. The request
		// started in onCreate can finish in either window; the result is then stored in
		// degreeApplicationResult and drawn by onActivityCreated.
		if (!createView)//布局没创建出来前不执行
			return;
		
		if (hasData())
		{
			// Removing both first keeps repeated updateView calls from stacking footers.
			listView.removeFooterView(bottomView1);
			listView.removeFooterView(bottomView2);
			List<DegreeApplicationResult.DegreeApplication> list = degreeApplicationResult.getData();
			String code = degreeApplicationResult.status;
			// Example: status "NO_APPLY" gives CODE_HAS_BUTTON, so the button reads the apply
			// label, carries tag NO_APPLY and bottomView1 is added.
			switch (getStateCode(code))
			{
			case CODE_HAS_BUTTON:
				// setData skips a null or empty list, but the footer is still added.
				setData(list);
				btn.setText(getState(code));
				btn.setTag(code);
				listView.addFooterView(bottomView1);
				break;
			case CODE_NO_BUTTON:
				setData(list);
				tv_state.setText(getState(code));
				// The certificate-number row appears only after final approval; a null or empty
				// diploma shows a placeholder.
				if(FINAL_CHECK_PASS.equals(code))
				{
					llyt_no.setVisibility(View.VISIBLE);
					if(degreeApplicationResult.diploma!=null&&!"".equals(degreeApplicationResult.diploma))
					{
						tv_no.setText(degreeApplicationResult.diploma);
					}else
					{
						tv_no.setText("处理中");
					}
				}
				else
				{
					llyt_no.setVisibility(View.GONE);
				}
				listView.addFooterView(bottomView2);
				break;
			default:
				// Covers CODE_DATA_NULL and unknown codes (-1): the whole content is replaced by
				// an image with the status label instead of the list.
				int imgRes = R.drawable.application_data_null;
				View nullView = HelpTools.getContentIsNullView(getActivity(), getState(code), imgRes);
				setContentView(nullView);
				break;
			}
			setContentEmpty(false);
			setContentShown(true);
		} else
		{
			// A null result or a nonzero resultCode both show the network-error state.
			setContentEmpty(true);
			setNetworkError(true);
		}
	}
	public void setData(List<DegreeApplicationResult.DegreeApplication> data)
	{
		if (data != null && data.size() > 0)
		{
			// The adapter receives the whole result object, not just the list.
			myAdapter.setDegreeApplicationResult(degreeApplicationResult);
			myAdapter.notifyDataSetChanged();
		}
	}
	private boolean hasData()
	{
		// Only resultCode 0 counts as usable data.
		return null != degreeApplicationResult && degreeApplicationResult.resultCode == 0;
	}
	@Override
	public void refresh()
	{
		// When data is already shown, the old content stays visible while reloading instead of
		// switching to progress.
		if (createView&&!hasData())//布局创建后，没数据时，才设置成等待状态
		{
			setContentEmpty(true);
			setContentShown(false);
		}
		AsyncHelper.getInstance().async(new Callable<DegreeApplicationResult>()
		{
			@Override
			public DegreeApplicationResult call() throws Exception
			{
				return userService.getDegreeApplicationResult();
			}
		}, new AsyncHelper.UIRunnable<DegreeApplicationResult>()
		{
			@Override
			public void onPreExecute()
			{
			}
			@Override
			public void run(DegreeApplicationResult t)
			{
				// The result is stored even when the view is gone, so onActivityCreated can draw
				// it later.
				degreeApplicationResult = t;
				updateView();
			}
		});
	}
	@Override
	public void onDestroyView()
	{
		super.onDestroyView();
		// Results that arrive after this point are stored, and drawn when the view is rebuilt.
		createView = false;
	}

}
