package com.valteza.exam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.handmark.pulltorefresh.library.PullToRefreshExpandableListView;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.tonicartos.widget.stickygridheaders.StickyGridHeadersBaseAdapterWrapper;
import com.tonicartos.widget.stickygridheaders.StickyGridHeadersGridView;
import com.valteza.AppTestCase;
import com.valteza.activity.ContainerActivity;
import com.valteza.api.bean.course.CourseListResult;
import com.valteza.fragment.StudyDetailsFragment;
import com.valteza.xmuedu.R;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** Helpers shared by the homework and online-test tests: the course hub, list rows, topics and dialogs. */
abstract class ExamTestBase extends AppTestCase {

	@Before
	public void clearDialogFlag() throws Exception {
		// OverExamDialog keeps "a dialog is showing" in a static flag that outlives a test's activities
		for (String name : new String[]{"com.valteza.fragment.ExamFragment$OverExamDialog", "com.valteza.fragment.CourseTestFragment$OverExamDialog"}) {
			java.lang.reflect.Field f = Class.forName(name).getDeclaredField("mShow");
			f.setAccessible(true);
			f.setBoolean(null, false);
		}
	}

	/** Logs in as student1, opens course 201's hub and taps the entry (R.id.homework or R.id.test). */
	ContainerActivity fromHub(int entry) {
		login("student1", "123456");
		CourseListResult.Course course = new CourseListResult.Course();
		course.id = 201;
		course.name = "高等数学";
		Intent intent = new Intent();
		intent.putExtra("className", StudyDetailsFragment.class.getName());
		intent.putExtra("bundleExtra1", StudyDetailsFragment.getBundle(course));
		ContainerActivity hub = startContainer(intent);
		click(hub, entry);
		ContainerActivity list = startContainer(nextStartedActivity(hub));
		await(() -> rows(list) > 0);
		return list;
	}

	ContainerActivity open(String className, android.os.Bundle bundle) {
		Intent intent = new Intent();
		intent.putExtra("className", className);
		intent.putExtra("bundleExtra1", bundle);
		return startContainer(intent);
	}

	ListView list(Activity activity) {
		View v = activity.findViewById(R.id.listView);
		return v instanceof PullToRefreshListView ? ((PullToRefreshListView) v).getRefreshableView() : (ListView) v;
	}

	int rows(Activity activity) {
		ListView list = list(activity);
		return list == null || list.getAdapter() == null ? 0 : list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
	}

	/** Row i (0-based, after any pull-to-refresh header). */
	View row(Activity activity, int i) {
		ListView list = list(activity);
		return list.getAdapter().getView(i + list.getHeaderViewsCount(), null, list);
	}

	static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	static String text(Activity activity, int id) {
		return text(activity.getWindow().getDecorView(), id);
	}

	/** Opens a paper and waits for its first topic. */
	ContainerActivity openPaper(String className, android.os.Bundle bundle) {
		ContainerActivity a = open(className, bundle);
		await(() -> a.findViewById(R.id.tv_topicNo) != null && text(a, R.id.tv_topicNo).contains("/") && topic(a, 1) != null);
		return a;
	}

	/** The option list of topic n (1-based) while its page exists. */
	ListView topic(ContainerActivity a, int n) {
		Fragment paper = a.getSupportFragmentManager().findFragmentById(R.id.container);
		for (Fragment f : paper.getChildFragmentManager().getFragments()) {
			if (f != null && f.getView() != null && f.getArguments().getInt("topicNo") == n) {
				return f.getView().findViewById(R.id.listView);
			}
		}
		return null;
	}

	/** Goes to topic n and taps the options (0-based) as a user would. */
	void answer(ContainerActivity a, int n, int... options) {
		android.support.v4.view.ViewPager pager = a.findViewById(R.id.viewPager);
		pager.setCurrentItem(n - 1, false);
		shadowOf(Looper.getMainLooper()).idle();
		ListView list = topic(a, n);
		for (int o : options) {
			list.performItemClick(null, o + 1, 0);
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	Dialog dialog(String content) {
		Dialog d = ShadowDialog.getLatestDialog();
		assertTrue(d.isShowing());
		assertEquals(content, text(d.getWindow().getDecorView(), R.id.dialog_content));
		return d;
	}

	void press(Dialog d, int button) {
		d.findViewById(button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Opens row i's paper, closes its screen with the leave dialog up, then checks that the next paper asks again and no swipe hint is left behind. */
	void closeWithTheDialogOpenThenLeaveTheNextPaper(ContainerActivity list, int i) throws Exception {
		list(list).performItemClick(null, i, 0);
		ActivityController<ContainerActivity> c = Robolectric.buildActivity(ContainerActivity.class, nextStartedActivity(list).setClass(app(), ContainerActivity.class)).setup();
		await(() -> topic(c.get(), 1) != null);
		Fragment paper = c.get().getSupportFragmentManager().findFragmentById(R.id.container);
		java.lang.reflect.Field f = paper.getClass().getDeclaredField("animHintHandler");
		f.setAccessible(true);
		Handler hint = (Handler) f.get(paper);
		c.get().onBackPressed();
		Dialog first = dialog("是否放弃本次答题");
		c.pause().stop().destroy();
		assertFalse(hint.hasMessages(0) || hint.hasMessages(1));

		list(list).performItemClick(null, i, 0);
		ContainerActivity next = startContainer(nextStartedActivity(list));
		await(() -> topic(next, 1) != null);
		next.onBackPressed();
		assertNotSame(first, dialog("是否放弃本次答题"));
	}

	/** Opens an analysis sheet from its ids alone: once the paper is fetched, the cell shows a wrong answer. */
	void assertWrongCellFromIds(String sheet, android.os.Bundle ids, int cell) {
		ContainerActivity fromIds = open(sheet, ids);
		await(() -> text(fromIds, R.id.tv_title).length() > 0);
		assertEquals(R.drawable.exam_datika2, cellArt(fromIds, cell));
	}

	/** The record the server stored last for student1 (null if none beyond the seed's 26). */
	JsonObject newRecord() {
		JsonObject last = null;
		for (JsonElement e : server.seed().getAsJsonArray("examRecords")) {
			JsonObject r = e.getAsJsonObject();
			if (r.get("recordId").getAsInt() > 26) last = r;
		}
		return last;
	}

	int batch(ContainerActivity paper) {
		return paper.getSupportFragmentManager().findFragmentById(R.id.container).getArguments().getInt("answerbatches");
	}

	/** The art of cell i of an answer sheet grid. */
	static int cellArt(Activity a, int i) {
		StickyGridHeadersGridView grid = a.findViewById(R.id.gridview);
		android.widget.Adapter cells = ((StickyGridHeadersBaseAdapterWrapper) grid.getAdapter()).getWrappedAdapter();
		return shadowOf(cells.getView(i, null, grid).getBackground()).getCreatedFromResId();
	}

	/** Taps cell i of an answer sheet grid, as the grid hands the tap on to the fragment. */
	static void tapCell(Activity a, int i) throws Exception {
		StickyGridHeadersGridView grid = a.findViewById(R.id.gridview);
		java.lang.reflect.Field f = StickyGridHeadersGridView.class.getDeclaredField("mOnItemClickListener");
		f.setAccessible(true);
		((android.widget.AdapterView.OnItemClickListener) f.get(grid)).onItemClick(grid, null, i, 0);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The child list of a records tab (R.id.exam_record or R.id.exam_error_record), once it has groups. */
	ExpandableListView records(Activity a, int tab, int groups) {
		ExpandableListView list = ((PullToRefreshExpandableListView) a.findViewById(tab).findViewById(R.id.listView)).getRefreshableView();
		await(() -> list.getExpandableListAdapter() != null && list.getExpandableListAdapter().getGroupCount() == groups);
		return list;
	}

	static android.content.Context app() {
		return RuntimeEnvironment.getApplication();
	}
}
