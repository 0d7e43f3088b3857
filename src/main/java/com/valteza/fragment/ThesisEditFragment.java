/*
 * Loads the thesis draft info for a course batch in the background and shows it as four tabbed
 * child pages inside ProgressFragment's spinner, content and error container. refresh() starts the
 * load, the first time from onCreate before any view exists. Its callback stores the result and
 * calls updateView, which does nothing until onActivityCreated has put the inflated layout into
 * the content area and set createView. Each arrival of usable data removes and re-adds all four
 * pages and leaves only the current one visible. Child pages call the package-private helpers for
 * submission windows, attachments, confirmation and activity results.
 */
package com.valteza.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.valteza.activity.ContainerActivity;
import com.valteza.api.bean.course.ThesisDraftInfoResult;
import com.valteza.comm.net.AsyncHelper;
import com.valteza.comm.test.fragment.ProgressFragment;
import com.valteza.comm.util.FileUtils;
import com.valteza.service.impl.AbstractCourseService;
import com.valteza.tools.MyDialog;
import com.valteza.xmuedu.R;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Writing the thesis: the four draft slots (title and outline, first, second and final draft) as
 * the pages ThesisStep1Fragment..ThesisStep4Fragment. The pages read the draft info loaded here
 * when they are created, so they are added (again) each time it arrives.
 */
public class ThesisEditFragment extends ProgressFragment implements View.OnClickListener {
	public static final String COURSE_BATCH_NAME = "courseBatchName";
	private static final String[] TAGS = { "step1", "step2", "step3", "step4" };
	private static final String RESULT_TAG = "resultTag";

	String courseBatchName;
	private AbstractCourseService courseService;
	private ThesisDraftInfoResult thesisDraftInfoResult;
	/**
	 * This is true between onActivityCreated and onDestroyView. While it is false, a result that
	 * arrives is only stored.
	 */
	private boolean createView = false;
	private View mContentView;
	private final int[] tabIds = { R.id.thesis_tab1, R.id.thesis_tab2, R.id.thesis_tab3, R.id.thesis_tab4 };
	/** Shown page, -1 until the first data picks one. */
	private int current = -1;
	private String resultTag;
	private MyDialog tjtsDialog;
	/**
	 * Parses each slot's submit start and end times; text in any other form makes isWithinTime
	 * return false.
	 */
	private final SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

	public static Bundle getBundle(String courseBatchName) {
		Bundle bundle = new Bundle();
		bundle.putString(COURSE_BATCH_NAME, courseBatchName);
		return bundle;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		courseBatchName = getArguments() == null ? null : getArguments().getString(COURSE_BATCH_NAME);
		if (savedInstanceState != null) {
			resultTag = savedInstanceState.getString(RESULT_TAG);
		}
		courseService = AbstractCourseService.newInstance(getActivity());
		// The load starts before a view exists, so updateView returns early; onActivityCreated
		// then shows the data if it has already arrived.
		refresh();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		getActivity().setTitle("撰写毕业论文");
		mContentView = inflater.inflate(R.layout.fragment_thesis_edit, null);
		for (int id : tabIds) {
			mContentView.findViewById(id).setOnClickListener(this);
		}
		// The returned view is ProgressFragment's container; onActivityCreated later puts
		// mContentView into it, because setContentView is ignored until that container exists.
		return super.onCreateView(inflater, container, savedInstanceState);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		setContentView(mContentView);
		createView = true;
		if (thesisDraftInfoResult != null) {
			updateView();
		}
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		createView = false;
	}

	private boolean hasData() {
		// Four entries are required because the pages and isWithinTime index slots 0 to 3; a
		// non-zero resultCode counts as no data.
		return thesisDraftInfoResult != null && thesisDraftInfoResult.resultCode == 0
				&& thesisDraftInfoResult.getData() != null && thesisDraftInfoResult.getData().size() >= 4;
	}

	@Override
	public void refresh() {
		super.refresh();
		// The base turns a shown network error back into the spinner. With no usable data yet, the
		// spinner also replaces an empty state, while existing pages stay visible during a reload.
		if (createView && !hasData()) {
			setContentEmpty(true);
			setContentShown(false);
		}
		// The service call runs off the main thread, and whatever comes back is stored and handed
		// to updateView, which shows the error text when hasData is false.
		AsyncHelper.getInstance().async(new Callable<ThesisDraftInfoResult>() {
			@Override
			public ThesisDraftInfoResult call() throws Exception {
				return courseService.findThesisDraftInfo(courseBatchName);
			}
		}, new AsyncHelper.UIRunnable<ThesisDraftInfoResult>() {
			@Override
			public void onPreExecute() {
			}

			@Override
			public void run(ThesisDraftInfoResult t) {
				thesisDraftInfoResult = t;
				updateView();
			}
		});
	}

	private void updateView() {
		if (!createView) return;
		if (hasData()) {
			// Only the first usable result picks the page, so later reloads keep the slot the user
			// is on. For example, isCurrent flags 0,1,1,0 give current 2, and all zeros give 0.
			if (current < 0) {
				// Opens on the last slot whose submission window is open.
				current = 0;
				List<ThesisDraftInfoResult.Data> list = thesisDraftInfoResult.getData();
				for (int i = 0; i < TAGS.length; i++) {
					if (list.get(i).getIsCurrent() == 1) current = i;
				}
			}
			// The pages read the data once, in onActivityCreated, so they are made anew.
			FragmentManager fm = getChildFragmentManager();
			FragmentTransaction ft = fm.beginTransaction();
			for (int i = 0; i < TAGS.length; i++) {
				Fragment old = fm.findFragmentByTag(TAGS[i]);
				if (old != null) ft.remove(old);
				Fragment page = i == 0 ? new ThesisStep1Fragment() : i == 1 ? new ThesisStep2Fragment()
						: i == 2 ? new ThesisStep3Fragment() : new ThesisStep4Fragment();
				ft.add(R.id.thesis_steps, page, TAGS[i]);
				if (i != current) ft.hide(page);
			}
			// Allowing state loss keeps a result that arrives after the state was saved from
			// throwing.
			ft.commitNowAllowingStateLoss();
			selectTabs();
			setContentEmpty(false);
			setContentShown(true);
		} else {
			// Tapping the error text calls refresh(), which this class overrides to reload the
			// data.
			setContentEmpty(true);
			setNetworkError(true);
		}
	}

	private void selectTabs() {
		for (int i = 0; i < tabIds.length; i++) {
			mContentView.findViewById(tabIds[i]).setSelected(i == current);
		}
	}

	@Override
	public void onClick(View v) {
		// Finds the index of the tapped tab in tabIds.
		int index = 0;
		while (tabIds[index] != v.getId()) index++;
		// No pages exist before data arrives, so tab taps are ignored until then.
		if (index == current || !hasData()) return;
		FragmentManager fm = getChildFragmentManager();
		Fragment old = fm.findFragmentByTag(TAGS[current]);
		Fragment page = fm.findFragmentByTag(TAGS[index]);
		FragmentTransaction ft = fm.beginTransaction();
		if (old != null) ft.hide(old);
		if (page != null) ft.show(page);
		ft.commitNow();
		current = index;
		selectTabs();
	}

	ThesisDraftInfoResult getThesisDraftInfoResult() {
		return thesisDraftInfoResult;
	}

	/** True while now is inside the submission window of slot stepIndex. */
	boolean isWithinTime(int stepIndex) {
		if (!hasData()) return false;
		ThesisDraftInfoResult.Data data = thesisDraftInfoResult.getData().get(stepIndex);
		try {
			long now = System.currentTimeMillis();
			// Both ends of the window are inclusive; a missing or unparsable time makes the slot
			// count as closed.
			return now >= format.parse(data.getSubmitStartTime()).getTime()
					&& now <= format.parse(data.getSubmitEndTime()).getTime();
		} catch (Exception e) {
			return false;
		}
	}

	/** Opens a file picked on the device. */
	void openAttachment(String localPath) {
		File file = new File(localPath);
		AttachmentDetailFragment.open(localPath, file.getName(), file, getActivity());
	}

	/** Opens a server attachment on the attachment screen, as ThesisFragment does. */
	void downloadAttachment(String url, String fileName, int id) {
		Intent intent = new Intent(getActivity(), ContainerActivity.class);
		intent.putExtra("className", AttachmentDetailFragment.class.getName());
		intent.putExtra("title", fileName);
		// Puts the id before the extension, so plan.doc with id 7 becomes plan7.doc.
		String name = fileName.replace("." + FileUtils.getFileSuffix(fileName), id + "." + FileUtils.getFileSuffix(fileName));
		intent.putExtra("bundleExtra1", AttachmentDetailFragment.getBundle(url, name));
		startActivity(intent);
	}

	/** After a successful submission: reloads the draft info and rebuilds the pages, keeping the shown one. */
	void resetData(boolean showProgress) {
		Toast.makeText(getActivity(), "提交成功", Toast.LENGTH_LONG).show();
		if (showProgress) {
			// Dropping the data makes hasData false, so refresh shows the spinner instead of the
			// old pages. current is kept, so the rebuilt pages open on the same slot.
			thesisDraftInfoResult = null;
		}
		refresh();
	}

	/** Asks for confirmation before a draft is submitted; onConfirm runs on 确定. */
	void showTjts(final Runnable onConfirm) {
		// The negative button is the one labelled 确定, so confirming runs onConfirm; only that
		// button's handler is overridden here.
		tjtsDialog = new MyDialog(getActivity(), getActivity().getWindow()) {
			@Override
			public void ClickNegativeButton() {
				onConfirm.run();
			}
		};
		MyDialog.DialogBean bean = new MyDialog.DialogBean();
		bean.title = "提交提示";
		bean.content = "确定提交吗？";
		bean.positive = "取消";
		bean.negative = "确定";
		tjtsDialog.show(bean, getActivity().getWindow().getDecorView().findViewById(android.R.id.content));
	}

	/** Starts the activity for child; its result is handed back to child unchanged. */
	void proxyStartActivityForResult(Fragment child, Intent intent, int requestCode) {
		// The tag is saved in onSaveInstanceState, so it still identifies the asking page if this
		// fragment is re-created before the result comes back.
		resultTag = child.getTag();
		startActivityForResult(intent, requestCode);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The tag is cleared before dispatch, so each request delivers one result. Because it is
		// looked up by tag, a page that updateView has re-added under the same tag still receives
		// it.
		Fragment child = resultTag == null ? null : getChildFragmentManager().findFragmentByTag(resultTag);
		resultTag = null;
		if (child != null) {
			child.onActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString(RESULT_TAG, resultTag);
	}
}
