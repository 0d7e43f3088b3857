/*
 * Covers the record screens reached from the mine tab: the teaching plan and course selections in
 * sticky-header lists, study progress, grades, upcoming and past exams, and the exam rules page.
 * Each user's data comes from the seeded test server. Tests wait for an adapter count and then
 * read rows in one of two ways. Some call the adapter's getView directly; others use shown, which
 * reads the row from the laid-out list so visibility and colours are the bound ones. Several tests
 * rebuild a fragment's view and expect the same rows without waiting again. Others edit
 * server.seed() first to produce empty lists, unknown statuses or a course without grades.
 */
package com.valteza.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TabHost;

import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.valteza.activity.ContainerActivity;
import com.valteza.comm.test.view.PullToRefreshStickyListHeadersListView;
import com.valteza.fragment.ExamPlansFragment;
import com.valteza.fragment.ExamRuleFragment;
import com.valteza.fragment.LearnProcessFragment;
import com.valteza.fragment.LearnResultFragment;
import com.valteza.fragment.NoPassExamFragment;
import com.valteza.fragment.PassExamFragment;
import com.valteza.fragment.SelectCourseDetailFragment;
import com.valteza.fragment.SelectCourseRecordFragment;
import com.valteza.xmuedu.R;

import org.junit.Test;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;
import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

/** Plans, records, progress and grades; exam arrangements and rules. */
public class RecordsTest extends MineTestCase {

	/**
	 * The view with id list is a pull-to-refresh wrapper, and its refreshable view is the
	 * sticky-header list whose adapter gives both rows and headers.
	 */
	private static StickyListHeadersListView sticky(ContainerActivity page) {
		return ((PullToRefreshStickyListHeadersListView) page.findViewById(R.id.list)).getRefreshableView();
	}

	/**
	 * Waits until the placeholder view can be found in the screen, then returns its text for the
	 * caller to compare.
	 */
	private String emptyText(ContainerActivity page) {
		await(() -> page.findViewById(R.id.tv_null_content) != null);
		return text(page, R.id.tv_null_content);
	}

	@Test
	public void teachingPlanGroupsCoursesByTerm() {
		ContainerActivity page = fromMine("student1", "123456", R.id.tv_mine_teach_plan);
		assertEquals("教学计划", titleOf(page));
		// The seeded plan has 9 courses spread over terms.
		await(() -> sticky(page).getAdapter().getCount() == 9);
		StickyListHeadersAdapter plan = sticky(page).getAdapter();

		// getView with a null convertView and parent inflates a fresh row, so no layout pass is
		// needed to read it.
		assertEquals("MATH101", text(plan.getView(0, null, null), R.id.tv_teachplan_code));
		assertEquals("4", text(plan.getView(0, null, null), R.id.tv_teachplan_score));
		assertEquals("第一学期", text(plan.getHeaderView(0, null, null), R.id.tv_teachplan_name));
		// Rows 0 and 2 share a header id and so fall under the same term. Row 3 starts the second
		// term's header.
		assertEquals(plan.getHeaderId(0), plan.getHeaderId(2));
		assertEquals("第二学期", text(plan.getHeaderView(3, null, null), R.id.tv_teachplan_name));
		assertEquals("毕业设计（论文）", text(plan.getView(8, null, null), R.id.tv_teachplan_name));

		rebuildView(page.getSupportFragmentManager().findFragmentById(R.id.container));
		assertEquals(9, sticky(page).getAdapter().getCount());
	}

	@Test
	public void courseSelectionRecordsOpenTheirDetail() {
		ContainerActivity page = fromMine("student1", "123456", R.id.tv_mine_elective_record);
		assertEquals("选课记录", titleOf(page));
		// 11 records are expected. After the rebuild the same 11 must be there without a second
		// wait.
		await(() -> sticky(page).getAdapter().getCount() == 11);
		rebuildView(page.getSupportFragmentManager().findFragmentById(R.id.container));
		assertEquals(11, sticky(page).getAdapter().getCount());
		StickyListHeadersAdapter records = sticky(page).getAdapter();
		assertEquals("开课批次：2025年秋季", text(records.getHeaderView(3, null, null), R.id.tv_selectcourse_name));
		assertEquals("线性代数", text(records.getView(3, null, null), R.id.tv_select_name));

		ListView list = sticky(page).getWrappedList();
		// The click goes to the wrapped ListView at position 3 with the adapter's id. The detail
		// that opens belongs to the record at adapter position 3, so this list shifts no positions
		// for a header.
		list.performItemClick(null, 3, list.getAdapter().getItemId(3));
		Intent intent = nextStartedActivity(page);
		// The record opens its detail as a ContainerActivity whose className extra names the
		// detail fragment.
		assertEquals(SelectCourseDetailFragment.class.getName(), intent.getStringExtra("className"));
		ContainerActivity detail = startContainer(intent);
		assertEquals("选课详情", titleOf(detail));
		await(() -> "线性代数".equals(text(detail, R.id.tv_course_name)));
		assertEquals("2025年秋季", text(detail, R.id.tv_course_batch));
		assertEquals("首修", text(detail, R.id.tv_course_type));
		assertEquals("2025-08-25 19:30:00", text(detail, R.id.tv_course_date));
		assertEquals("3", text(detail, R.id.tv_course_score));
		rebuildView(detail.getSupportFragmentManager().findFragmentById(R.id.container));
		assertEquals("线性代数", text(detail, R.id.tv_course_name));
	}

	@Test
	public void emptyListsShowTheirTexts() {
		// open does not log in, so the login comes first; fromMine logs the same user in again
		// itself.
		login("student3", "abc123");
		assertEquals("暂无选课记录", emptyText(open(SelectCourseRecordFragment.class)));
		assertEquals("暂无未考试安排", emptyText(fromMine("student3", "abc123", R.id.tv_mine_exam_plan)));
		String[][] cases = { { "STATUS_NO_ACTIVE", "学生不在籍" }, { "GRAD_COND_NO_SET", "毕业条件未设置" }, { "NO_UP_TO", "未达毕业标准" },
				{ "SOMETHING_NEW", "暂无消息" } };
		for (String[] c : cases) {
			// The seeded graduation record under 1003 gets each status in turn before a fresh
			// screen opens. The last status is not one of the named ones and gets the general
			// empty text.
			record("1003", "graduation").addProperty("status", c[0]);
			assertEquals(c[1], emptyText(open(LearnProcessFragment.class)));
		}
	}

	@Test
	public void studyProgressListsTheConditionsAndFoldsARow() {
		ContainerActivity page = fromMine("student1", "123456", R.id.tv_mine_learn_progress);
		assertEquals("修读进度", titleOf(page));
		// Five condition rows are expected; position 4 is the last.
		await(() -> rows(page).getCount() == 5);
		View last = shown(page, 4);
		assertEquals("毕业设计（论文）", text(last, R.id.tv_item));
		// The requirement column of the last row is an empty string, not missing.
		assertEquals("", text(last, R.id.tv_ask_for));
		assertEquals("已提交", text(last, R.id.tv_currently));

		View first = shown(page, 0);
		View content = first.findViewById(R.id.llyt_graduate_application_content);
		ListView list = pullList(page.findViewById(android.R.id.content)).getRefreshableView();
		// Position 1 is used because the list's loading header takes position 0. The first click
		// folds the row's content and the second unfolds it again.
		list.performItemClick(first, 1, 0);
		assertEquals(View.GONE, content.getVisibility());
		list.performItemClick(first, 1, 0);
		assertEquals(View.VISIBLE, content.getVisibility());
	}

	@Test
	public void gradesShowTheScoreTextsAndColours() {
		ContainerActivity page = fromMine("student1", "123456", R.id.tv_mine_learn_result);
		// Seven graded courses are expected for this user.
		await(() -> rows(page).getCount() == 7);

		// The result text depends on the case, for example 55 shows as a red score, 92 in
		// title_bar_bg and an exemption in text_green2. An unsat exam and an invalid result are
		// also red.
		String[][] expected = { { "高等数学", "55分" }, { "大学英语", "免考" }, { "思想道德修养与法律基础", "92分" }, { "马克思主义基本原理", "不及格" },
				{ "线性代数", "未考" }, { "数据结构", "免修" }, { "计算机网络", "无效" } };
		int[] colours = { R.color.content_red, R.color.text_green2, R.color.title_bar_bg, R.color.content_red, R.color.content_red,
				R.color.text_green2, R.color.content_red };
		for (int i = 0; i < expected.length; i++) {
			View row = shown(page, i);
			assertEquals(expected[i][0], text(row, R.id.tv_course_name));
			assertEquals(expected[i][1], text(row, R.id.tv_course_result));
			color(row, R.id.tv_course_result, colours[i]);
		}
		// The maths row holds a second grade entry, from another batch with 78 points, in a nested
		// layout.
		View maths = shown(page, 0);
		assertEquals("2026年春季", text(maths, R.id.tv_course_batch2));
		assertEquals("78分", text(maths, R.id.tv_course_result2));
		// the same row bound again into another row view (its nested layout is cached)
		assertEquals("78分", text(rows(page).getView(0, null, pullList(maths.getRootView()).getRefreshableView()), R.id.tv_course_result2));
		View network = shown(page, 6);
		assertEquals("未发布", text(network, R.id.tv_course_result2));
		color(network, R.id.tv_course_result2, R.color.content_gray2);
		// The exempt row hides the block for extra results.
		assertEquals(View.GONE, shown(page, 1).findViewById(R.id.llyt_result_much).getVisibility());

		rebuildView(page.getSupportFragmentManager().findFragmentById(R.id.container));
		assertEquals(7, rows(page).getCount());

		// a course record without a grade list shows its name only
		JsonObject noGrades = new JsonObject();
		// Course 203 with a null grade list is added to the seeded grades under 1001. A fresh
		// screen must then list 8 rows, the new one showing only its course name.
		noGrades.addProperty("courseId", 203);
		noGrades.add("grades", JsonNull.INSTANCE);
		server.seed().getAsJsonObject("userRecords").getAsJsonObject("1001").getAsJsonArray("grades").add(noGrades);
		ContainerActivity again = open(LearnResultFragment.class);
		await(() -> rows(again).getCount() == 8);
		assertEquals("计算机应用基础", text(shown(again, 7), R.id.tv_course_name));
	}

	@Test
	public void upcomingExamsAndTheRulesPage() {
		ContainerActivity page = fromMine("student1", "123456", R.id.tv_mine_exam_plan);
		assertEquals("考试安排", titleOf(page));
		// Three upcoming exams are expected.
		await(() -> rows(page).getCount() == 3);
		View first = shown(page, 0);
		assertEquals("大学英语", text(first, R.id.tv_exam_name));
		// Only the time range at the end of the date text is checked, not the date part.
		assertTrue(text(first, R.id.tv_exam_date).endsWith(" 09:00-11:00"));
		assertEquals("闭卷笔试", text(first, R.id.tv_exam_way));
		assertEquals("第一考场", text(first, R.id.tv_exam_spot));
		assertEquals("05", text(first, R.id.tv_exam_seatNo));
		View online = shown(page, 1);
		// An online exam row hides spot and seat number and shows the online notice in the address
		// field.
		assertEquals(View.GONE, online.findViewById(R.id.llyt_exam_spot).getVisibility());
		assertEquals(View.GONE, online.findViewById(R.id.llyt_exam_seatNo).getVisibility());
		assertEquals("网络考试，请按时登录考试系统", text(online, R.id.tv_exam_address));

		// The rules button opens a new ContainerActivity naming ExamRuleFragment.
		click(page, R.id.btn_rule);
		Intent intent = nextStartedActivity(page);
		assertEquals(ExamRuleFragment.class.getName(), intent.getStringExtra("className"));
		ContainerActivity rules = startContainer(intent);
		assertEquals("考生须知", titleOf(rules));
		String content = text(rules, R.id.tv_content);
		assertTrue(content.startsWith("(一) 考试开始15分钟后考生不能进入考场。"));
		assertTrue(content.endsWith("详见《厦门大学继续教育学院学生违纪及考试违规处理实施细则》。"));

		// a pull-down that gets no reply (new token, so nothing cached) keeps the list and ends the pull
		login("student1", "123456");
		// With the server stopped, the pull-down request gets no answer.
		server.stop();
		PullToRefreshListView pull = pullList(page.findViewById(android.R.id.content));
		// The widget is put into its refreshing state first, so the later wait shows the fragment
		// ending it after the failure.
		pull.setRefreshing(false);
		((NoPassExamFragment) page.getSupportFragmentManager().findFragmentById(R.id.container)).onPullDownToRefresh(pull);
		await(() -> !pull.isRefreshing());
		// The three rows loaded earlier remain after the failed refresh.
		assertEquals(3, rows(page).getCount());
		assertTrue(pull.isShown());
	}

	@Test
	public void pastExamsTabPagesNewestFirst() {
		login("student1", "123456");
		ContainerActivity page = open(ExamPlansFragment.class);
		TabHost tabs = page.findViewById(R.id.tabhost);
		// The exam plans screen opens on its first tab; switching to the second makes the
		// past-exams page visible.
		assertEquals("未考", tabs.getCurrentTabTag());
		tabs.setCurrentTabByTag("已考");
		View past = page.findViewById(R.id.PassExam);
		assertEquals(View.VISIBLE, past.getVisibility());

		BaseAdapter exams = rows(past);
		// The first page holds 10 exams, newest first, so computer networks comes first.
		await(() -> exams.getCount() == 10);
		assertEquals("计算机网络", text(shown(past, 0), R.id.tv_exam_name));
		assertEquals("网络机考", text(shown(past, 0), R.id.tv_exam_way));
		((PassExamFragment) page.getSupportFragmentManager().findFragmentById(R.id.container).getChildFragmentManager()
				.findFragmentById(R.id.PassExam)).onPullUpToRefresh(null);
		// The pull-up appends the one remaining exam, making 11, and the oldest, maths, comes
		// last.
		await(() -> exams.getCount() == 11);
		assertEquals("高等数学", text(shown(past, 10), R.id.tv_exam_name));
	}
}
