/*
 * Runs the homework screens of the exam module end to end under Robolectric, using ExamTestBase
 * helpers for navigation, answering, dialogs and the in-process fake server. Each screen is a
 * ContainerActivity that hosts the fragment named by the "className" extra, with its arguments in
 * "bundleExtra1", so most steps check a started intent and then start it. Answers go into the
 * local answer store, keyed by a batch number. A submit posts them to the server, and newRecord
 * returns the record the server stored. Several tests edit server.seed() or a server route
 * mid-test to change what the server answers next.
 */
package com.valteza.exam;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.valteza.activity.ContainerActivity;
import com.valteza.api.bean.exam.ExamItemBean;
import com.valteza.api.bean.exam.ExamRecordResult;
import com.valteza.api.bean.exam.ExamResultResult;
import com.valteza.dao.AnswerRecordDao;
import com.valteza.dao.AnswerRecordRemarkDB;
import com.valteza.dao.bean.exam.AnswerRecord;
import com.valteza.dao.bean.exam.AnswerRecordBean;
import com.valteza.fragment.AnswerSheetFragment;
import com.valteza.fragment.CourseTestRecordFragment;
import com.valteza.fragment.ExamAnalysisFragment;
import com.valteza.fragment.ExamAnalysisSheetFragment;
import com.valteza.fragment.ExamCoursesFragment;
import com.valteza.fragment.ExamFragment;
import com.valteza.fragment.ExamHistory;
import com.valteza.fragment.ExamRecordFragment;
import com.valteza.fragment.ExamResultFragment;
import com.valteza.fragment.ExamResultRankingFragment;
import com.valteza.fragment.ExamsFragment;
import com.valteza.fragment.MyWrongTopicFragment;
import com.valteza.service.impl.AbstractExamService;
import com.valteza.xmuedu.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.time.Duration;

public class HomeworkTest extends ExamTestBase {

	/**
	 * Opens the first homework row from the hub. List positions run one ahead of row indexes, so
	 * position 1 is row 0, the paper the list test shows with paperId 11 and paperNum 301.
	 */
	private ContainerActivity openHomework11() {
		ContainerActivity list = fromHub(R.id.homework);
		list(list).performItemClick(null, 1, 0);
		Intent intent = nextStartedActivity(list);
		assertEquals(ExamFragment.class.getName(), intent.getStringExtra("className"));
		return openPaper(ExamFragment.class.getName(), intent.getBundleExtra("bundleExtra1"));
	}

	/**
	 * Row 0 belongs to the current batch, so only its start button is visible. Row 1 is an older
	 * batch, with its own best score and a hidden button.
	 */
	@Test
	public void courseHomeworkListShowsBatchAndBestScoreAndOpensOnlyTheCurrentBatch() {
		ContainerActivity list = fromHub(R.id.homework);
		assertEquals("课程作业", text(list, R.id.title));
		assertEquals(2, rows(list));
		View first = row(list, 0), second = row(list, 1);
		assertEquals("第一章 函数与极限 作业", text(first, R.id.tv_title));
		assertEquals("开课批次：2024秋", text(first, R.id.tv_describe));
		assertEquals("测试情况：最高分 80", text(first, R.id.tv_describe2));
		assertEquals(View.VISIBLE, first.findViewById(R.id.kaishidati).getVisibility());
		assertEquals("测试情况：最高分 75", text(second, R.id.tv_describe2));
		assertEquals(View.INVISIBLE, second.findViewById(R.id.kaishidati).getVisibility());

		// Position 2 is row 1, the older batch, so tapping it starts nothing.
		list(list).performItemClick(null, 2, 0);
		assertNull(nextStartedActivity(list));
		// Position 1 is row 0. Its intent carries paperId 11 and paperNum 301, the same pair the
		// answer store uses to key this paper's batches.
		list(list).performItemClick(null, 1, 0);
		Intent intent = nextStartedActivity(list);
		assertEquals(11, intent.getBundleExtra("bundleExtra1").getInt("paperId"));
		assertEquals(301, intent.getBundleExtra("bundleExtra1").getInt("paperNum"));
	}

	/**
	 * Answers are read back through AbstractExamService by the paper's batch, which shows they are
	 * stored on the device before any submit.
	 */
	@Test
	public void takingHomeworkKeepsTappedAnswersLocallyAndLeavingAsksToAbandon() {
		ContainerActivity paper = openHomework11();
		assertEquals("第一章 函数与极限 作业", text(paper, R.id.tv_title));
		assertEquals("1/5", text(paper, R.id.tv_topicNo));
		assertEquals("距结束还有30分", text(paper, R.id.tv_time));
		// answer takes the topic number and then the option positions tapped, in order. On this
		// single-choice topic, tapping 0 and then 1 keeps only the last tap.
		answer(paper, 1, 0, 1);
		// On the multiple-choice topic 3, taps 0, 2, 3, 3 leave options 0 and 2 chosen, because
		// the second tap on 3 clears it again.
		answer(paper, 3, 0, 2, 3, 3);
		// After topic 3 is answered the pager stays on it, so the counter reads 3/5.
		assertEquals("3/5", text(paper, R.id.tv_topicNo));
		AbstractExamService service = AbstractExamService.newInstance(app());
		// In this seed an option id is the topic id followed by the option's 1-based position. For
		// example, topic 30101 with position 1 gives 301012.
		assertEquals("301012", service.getAnswerRecord(batch(paper)).get(30101));
		// a multiple choice is kept as its ids joined by commas (with a blank first piece)
		assertEquals(",301031,301033", service.getAnswerRecord(batch(paper)).get(30103));

		// The system back key and the title back button raise the same dialog. Its positive button
		// keeps the paper open.
		paper.onBackPressed();
		press(dialog("是否放弃本次答题"), R.id.dialog_button_positive);
		assertFalse(paper.isFinishing());
		paper.getBackBtn().performClick();
		// The negative button abandons the paper, and the activity finishes.
		press(dialog("是否放弃本次答题"), R.id.dialog_button_negative);
		assertTrue(paper.isFinishing());
		// Abandoning deletes the batch's stored answers, so the lookup returns null.
		assertNull(service.getAnswerRecord(batch(paper)));
	}

	// a rotation keeps the paper, its answers and an open dialog
	@Test
	public void homeworkSurvivesRotation() {
		ContainerActivity list = fromHub(R.id.homework);
		list(list).performItemClick(null, 1, 0);
		// The activity is built through an ActivityController so the test can drive
		// configurationChange on it. setClass points the started intent at ContainerActivity so
		// Robolectric can build it.
		ActivityController<ContainerActivity> c = Robolectric.buildActivity(ContainerActivity.class, nextStartedActivity(list).setClass(app(), ContainerActivity.class)).setup();
		ContainerActivity paper = c.get();
		// The paper loads its topics asynchronously. Until topic 1's option list exists, answer
		// would have nothing to tap.
		await(() -> topic(paper, 1) != null);
		answer(paper, 1, 0);
		paper.onBackPressed();
		Dialog asked = dialog("是否放弃本次答题");

		// "+land" switches the resource qualifiers to landscape, and configurationChange delivers
		// the new configuration to the running activity.
		RuntimeEnvironment.setQualifiers("+land");
		c.configurationChange(app().getResources().getConfiguration());
		// Getting the same instance back means the change was handled in place. A recreated
		// activity would make the paper and dialog references stale.
		assertSame(paper, c.get());
		assertTrue(asked.isShowing());
		press(asked, R.id.dialog_button_positive);
		// The positive button keeps the paper. The answer given before rotating, position 0 of
		// topic 1, is still stored as 301011.
		assertEquals("301011", AbstractExamService.newInstance(app()).getAnswerRecord(batch(paper)).get(30101));
	}

	/**
	 * The sheet is started for a result, and the topic chosen on it comes back to the paper as
	 * that result.
	 */
	@Test
	public void answerSheetShowsAnsweredTopicsAndJumpsToOne() throws Exception {
		ContainerActivity paper = openHomework11();
		answer(paper, 2, 0);
		click(paper, R.id.tv_exam_sheet);
		ShadowActivity.IntentForResult sheetIntent = shadowOf(paper).getNextStartedActivityForResult();
		assertEquals(AnswerSheetFragment.class.getName(), sheetIntent.intent.getStringExtra("className"));
		ContainerActivity sheet = startContainer(sheetIntent.intent);
		// Topic 1 is unanswered and shows exam_datika3. Topic 2, answered above, shows
		// exam_datika1.
		assertEquals(R.drawable.exam_datika3, cellArt(sheet, 0));
		assertEquals(R.drawable.exam_datika1, cellArt(sheet, 1));
		// Not every topic is answered, so the sheet's submit button stays unselected.
		assertFalse(sheet.findViewById(R.id.btn_submit).isSelected());

		// Tapping a cell finishes the sheet at once, with the chosen cell in its result.
		tapCell(sheet, 3);
		assertTrue(sheet.isFinishing());
		// The sheet was started as a separate activity, so its result code and intent are handed
		// to the paper by hand.
		shadowOf(paper).receiveResult(sheetIntent.intent, shadowOf(sheet).getResultCode(), shadowOf(sheet).getResultIntent());
		// Cell 3 maps to pager item 3, the zero-based index of topic 4.
		assertEquals(3, ((ViewPager) paper.findViewById(R.id.viewPager)).getCurrentItem());
	}

	/**
	 * The app refuses to submit while any topic is blank. Once all five are answered, the server
	 * scores the paper and the result screen shows that score.
	 */
	@Test
	public void submitNeedsEveryTopicThenShowsTheResultTheServerAgreesWith() {
		ContainerActivity paper = openHomework11();
		answer(paper, 1, 1);
		answer(paper, 2, 0);
		answer(paper, 3, 0, 2);
		answer(paper, 4, 1);
		click(paper, R.id.btn_submit);
		// With topic 5 blank, a notice appears whose neutral button only closes it, and nothing
		// reaches the server.
		press(dialog("还有题目未完成"), R.id.dialog_button_neutral);
		assertNull(newRecord());

		answer(paper, 5, 0);
		// The submit button turns selected once every topic has an answer.
		assertTrue(paper.findViewById(R.id.btn_submit).isSelected());
		click(paper, R.id.btn_submit);
		// In this confirm dialog, the negative button is the one that submits.
		press(dialog("是否提交？"), R.id.dialog_button_negative);
		awaitToast("提交成功");
		assertTrue(paper.isFinishing());
		JsonObject record = newRecord();
		// The server scores these five answers at 80.
		assertEquals(80, record.get("score").getAsInt());

		Intent intent = nextStartedActivity(paper);
		assertEquals(ExamResultFragment.class.getName(), intent.getStringExtra("className"));
		// The result screen gets the new record's id under the "counter" key, not the paper id.
		assertEquals(record.get("recordId").getAsInt(), intent.getBundleExtra("bundleExtra1").getInt("counter"));
		ContainerActivity result = startContainer(intent);
		assertEquals("满分(100)", text(result, R.id.tv_totalPoints));
		assertEquals("您的成绩：80分", text(result, R.id.tv_results));
		// The result lists right and wrong counts per group of topics: the first group has one of
		// each, and the third has two right.
		assertEquals("正确：1道题", text(row(result, 0), R.id.tv_right));
		assertEquals("错误：1道题", text(row(result, 0), R.id.tv_wrong));
		assertEquals("正确：2道题", text(row(result, 2), R.id.tv_right));
	}

	/**
	 * A server refusal leaves the paper open with its answers, and the elapsed time is not counted
	 * twice on the retry.
	 */
	@Test
	public void aRefusedSubmitSaysSoAndKeepsThePaper() {
		ContainerActivity paper = openHomework11();
		for (int n = 1; n <= 5; n++) answer(paper, n, 0);
		// Three minutes pass on the main looper; the paper later reports them as its duration.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(3));
		// Setting the first exam item's currentBatch to 0 makes the server refuse the next submit,
		// as the failure toast shows.
		server.seed().getAsJsonArray("examItems").get(0).getAsJsonObject().addProperty("currentBatch", 0);
		click(paper, R.id.btn_submit);
		press(dialog("是否提交？"), R.id.dialog_button_negative);
		awaitToast("提交失败");
		assertFalse(paper.isFinishing());

		// submitted again, the 3 minutes are counted once
		server.seed().getAsJsonArray("examItems").get(0).getAsJsonObject().addProperty("currentBatch", 1);
		click(paper, R.id.btn_submit);
		press(dialog("是否提交？"), R.id.dialog_button_negative);
		awaitToast("提交成功");
		// The duration is sent as minutes in a string. A value of 3, not 6, shows the time before
		// the failed attempt was not added again.
		assertEquals("3", newRecord().get("duration").getAsString());
	}

	// a paper closed while its dialog is up
	@Test
	public void closingHomeworkWithADialogOpenLetsTheNextPaperAsk() throws Exception {
		// Runs the shared close-with-dialog scenario against the homework list, opening the row at
		// position 1.
		closeWithTheDialogOpenThenLeaveTheNextPaper(fromHub(R.id.homework), 1);
	}

	// the timer: the 5-minute warning, then the forced submit
	@Test
	public void timeUpForcesTheSubmitOfWhatIsAnswered() {
		ContainerActivity paper = openHomework11();
		answer(paper, 1, 1);
		// Robolectric leaves the window hidden, and a Chronometer ticks only in a visible window
		paper.getWindow().getDecorView().dispatchWindowVisibilityChanged(View.VISIBLE);
		// At 25 minutes and two seconds into the 30-minute paper, the clock shows five minutes
		// left and the warning dialog is up.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(25).plusSeconds(2));
		assertEquals("距结束还有5分", text(paper, R.id.tv_time));
		// The warning's negative button only dismisses it, and the clock keeps running toward the
		// forced submit.
		press(dialog("距离考试结束剩余5分钟"), R.id.dialog_button_negative);
		// Five more minutes use up the time.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(5));
		Dialog forced = dialog("答题时间已到，请提交试卷");
		// The forced dialog hides its positive button, so submitting is the only way out.
		assertEquals(View.GONE, forced.findViewById(R.id.dialog_button_positive).getVisibility());
		press(forced, R.id.dialog_button_negative);
		awaitToast("提交成功");
		// Only topic 1 was answered, and its answer scores 20. The duration is the full 30
		// minutes.
		assertEquals(20, newRecord().get("score").getAsInt());
		assertEquals("30", newRecord().get("duration").getAsString());
	}

	// the ranking pages
	@Test
	public void rankingOpensOnMyPageLoadsTheOtherPageAndTogglesTop10() {
		// student1's record 1 answered nothing, so it is 11th of 12 (page 2)
		JsonArray picks = new JsonArray();
		// One blank pick per topic gives the record no right answer and a score of 0.
		for (int i = 0; i < 5; i++) picks.add("");
		server.seed().getAsJsonArray("examRecords").get(0).getAsJsonObject().add("picks", picks);
		login("student1", "123456");
		// The screen opens on the page holding the student's own rank, here the second of two
		// pages, so only two rows load.
		ContainerActivity a = open(ExamResultRankingFragment.class.getName(), ExamResultRankingFragment.getBundle(11, 301, 1));
		await(() -> rows(a) == 2);
		assertEquals("成绩排名", text(a, R.id.title));
		View mine = row(a, 0);
		assertEquals("张三", text(mine, R.id.tv_nickname));
		assertEquals("0分", text(mine, R.id.tv_result));
		// Tied scores share a rank, so the 11th of 12 places still shows rank 5.
		assertEquals("5", text(mine, R.id.tv_ranking));
		// The student's own row is drawn in text_orange4.
		assertEquals(a.getResources().getColor(R.color.text_orange4), ((TextView) mine.findViewById(R.id.tv_nickname)).getCurrentTextColor());
		PullToRefreshListView pull = a.findViewById(R.id.listView);
		// Only pulling from the start is allowed while the earlier page is unloaded.
		assertEquals(PullToRefreshBase.Mode.PULL_FROM_START, pull.getMode());

		((ExamResultRankingFragment) a.getSupportFragmentManager().findFragmentById(R.id.container)).onPullDownToRefresh(pull);
		// Calling the pull-down callback directly loads the first page ahead of the second, giving
		// all 12 rows with rank 1 on top and a shared rank 2 by row 3.
		await(() -> rows(a) == 12);
		assertEquals("1", text(row(a, 0), R.id.tv_ranking));
		assertEquals("2", text(row(a, 3), R.id.tv_ranking));
		// With both pages loaded there is nothing more to fetch, so pulling is disabled.
		assertEquals(PullToRefreshBase.Mode.DISABLED, pull.getMode());

		assertEquals("查看前10名 >>", text(a, R.id.tv_top10));
		// The toggle swaps to the top ten, which allows pulling from the end. A second tap goes
		// back to the student's own page.
		click(a, R.id.tv_top10);
		await(() -> rows(a) == 10);
		assertEquals("查看我的排名 >>", text(a, R.id.tv_top10));
		assertEquals(PullToRefreshBase.Mode.PULL_FROM_END, pull.getMode());
		click(a, R.id.tv_top10);
		await(() -> rows(a) == 2);

		// a next page that fails keeps the rows
		click(a, R.id.tv_top10);
		await(() -> rows(a) == 10);
		// With the route answering null, the next ranking request fails.
		server.route("/xmu/mobile/student/homework/getRanking.do", r -> null);
		// PullToRefresh's setRefreshing(false) enters the refreshing state without scrolling. The
		// wait below then proves that the failed load still ends that state and keeps the ten
		// rows.
		pull.setRefreshing(false);
		((ExamResultRankingFragment) a.getSupportFragmentManager().findFragmentById(R.id.container)).onPullUpToRefresh(pull);
		await(() -> !pull.isRefreshing());
		assertEquals(10, rows(a));
		// newFragment builds the same fragment class as the bundle route.
		assertEquals(ExamResultRankingFragment.class, ExamResultRankingFragment.newFragment(11, 301, 1).getClass());
	}

	@Test
	public void analysisMarksRightAndWrongTopicsAndShowsTheRightOption() throws Exception {
		login("student1", "123456");
		// The result is loaded from the server, so the test waits for the score text before
		// checking it.
		ContainerActivity result = open(ExamResultFragment.class.getName(), ExamResultFragment.getBundle(201, 11, 301, 1));
		await(() -> text(result, R.id.tv_results).length() > 0);
		assertEquals("您的成绩：80分", text(result, R.id.tv_results));
		click(result, R.id.btn_ranking);
		assertEquals(ExamResultRankingFragment.class.getName(), nextStartedActivity(result).getStringExtra("className"));
		click(result, R.id.btn_analysis);
		Intent intent = nextStartedActivity(result);
		assertEquals(ExamAnalysisSheetFragment.class.getName(), intent.getStringExtra("className"));
		ContainerActivity sheet = startContainer(intent);
		// In the analysis sheet, exam_datika1 marks a right topic and exam_datika2 a wrong one,
		// here topic 3.
		assertEquals(R.drawable.exam_datika1, cellArt(sheet, 0));
		assertEquals(R.drawable.exam_datika2, cellArt(sheet, 2));

		// Opened straight from the ids, the sheet marks cell 2 wrong as well.
		assertWrongCellFromIds(ExamAnalysisSheetFragment.class.getName(), ExamAnalysisSheetFragment.getBundle(201, 11, 301, 1), 2);
		// Each newFragment overload, even with null arguments, yields an ExamResultFragment.
		for (android.support.v4.app.Fragment f : new android.support.v4.app.Fragment[]{ExamResultFragment.newFragment(null, (ExamRecordResult) null),
				ExamResultFragment.newFragment(201, 11, 301, 1), ExamResultFragment.newFragment(null, 1)})
			assertEquals(ExamResultFragment.class, f.getClass());

		// Tapping a cell here starts the analysis at that topic instead of returning a result.
		tapCell(sheet, 2);
		Intent open = nextStartedActivity(sheet);
		assertEquals(ExamAnalysisFragment.class.getName(), open.getStringExtra("className"));
		ContainerActivity analysis = startContainer(open);
		await(() -> topic(analysis, 3) != null);
		assertEquals("3/5", text(analysis, R.id.tv_topicNo));
		// The analysis is read-only, so its submit button is gone.
		assertEquals(View.GONE, analysis.findViewById(R.id.btn_submit).getVisibility());
		ListView options = topic(analysis, 3);
		View a = options.getAdapter().getView(1, null, options), b = options.getAdapter().getView(2, null, options);
		// Option position 1 of topic 3 carries the right mark and the exam_xh1 background;
		// position 2 has no mark.
		assertEquals(View.VISIBLE, a.findViewById(R.id.iv_right).getVisibility());
		assertEquals(R.drawable.exam_xh1, shadowOf(a.findViewById(R.id.tv_no).getBackground()).getCreatedFromResId());
		assertEquals(View.GONE, b.findViewById(R.id.iv_right).getVisibility());
		// performItemClick returns false only when no item click listener is set, so options
		// cannot be chosen in the analysis.
		assertFalse(options.performItemClick(null, 2, 0));
	}

	@Test
	public void coursePickerListsCoursesWithPaperCountsAndOpensTheHomeworkList() {
		login("student1", "123456");
		JsonArray courses = server.seed().getAsJsonArray("courses");
		// An empty courses array makes the picker show its empty text first.
		server.seed().add("courses", new JsonArray());
		ContainerActivity a = open(ExamCoursesFragment.class.getName(), null);
		await(() -> a.findViewById(R.id.tv_null_content) != null);
		ExamCoursesFragment picker = (ExamCoursesFragment) a.getSupportFragmentManager().findFragmentById(R.id.container);
		// The empty text must still be set after the picker's view is rebuilt.
		rebuildView(picker);
		assertEquals("暂无作业", text(a, R.id.tv_null_content));
		server.seed().add("courses", courses);
		// With the courses restored, refresh reloads the list in the same fragment.
		picker.refresh();
		await(() -> rows(a) > 0);
		assertEquals("高等数学", text(row(a, 0), R.id.tv_title));
		// The count is the number of papers in the course.
		assertEquals("2套", text(row(a, 0), R.id.tv_count));
		// Position 1 is the first course, whose categoryId 201 is passed to the paper list.
		list(a).performItemClick(null, 1, 0);
		Intent intent = nextStartedActivity(a);
		assertEquals(ExamsFragment.class.getName(), intent.getStringExtra("className"));
		assertEquals(201, intent.getBundleExtra("bundleExtra1").getInt("categoryId"));
	}

	@Test
	public void answerRecordsAndWrongTopicsGroupByCourseAndOpenTheResult() {
		login("student1", "123456");
		ContainerActivity a = open(ExamRecordFragment.class.getName(), null);
		TabHost tabs = a.findViewById(android.R.id.tabhost);
		assertEquals("答题记录", tabs.getCurrentTabTag());
		ExpandableListView records = records(a, R.id.exam_record, 2);
		// The group header shows how many records the course holds.
		assertEquals("3个", text(records.getExpandableListAdapter().getGroupView(0, false, null, records), R.id.tv_content));
		View child = records.getExpandableListAdapter().getChildView(0, 0, false, null, records);
		assertEquals("高等数学 期中在线测试", text(child, R.id.tv_title));
		assertTrue(text(child, R.id.tv_describe).endsWith(" 开课批次：2024秋"));

		tabs.setCurrentTab(1);
		ExpandableListView wrong = records(a, R.id.exam_error_record, 1);
		View w = wrong.getExpandableListAdapter().getChildView(0, 1, false, null, wrong);
		assertEquals("第一章 函数与极限 作业", text(w, R.id.tv_title));
		assertTrue(text(w, R.id.tv_describe).endsWith("共5道题 做错1道题"));
		wrong.expandGroup(0);
		// In an expanded group, flat positions after the header views count the group row first
		// and then its children. Here 0 is the group, 1 its first child and 2 its second, so this
		// opens the second wrong-topic record.
		wrong.performItemClick(null, wrong.getHeaderViewsCount() + 2, 0);
		Intent intent = nextStartedActivity(a);
		assertEquals(ExamResultFragment.class.getName(), intent.getStringExtra("className"));
		ContainerActivity result = startContainer(intent);
		await(() -> text(result, R.id.tv_results).length() > 0);
		assertEquals("您的成绩：80分", text(result, R.id.tv_results));

		// a record without a submit date is listed without a date
		server.seed().getAsJsonArray("examRecords").get(0).getAsJsonObject().remove("submitDate");
		// After submitDate is removed from the first record, both tab pages are refreshed through
		// their pull-down callbacks, and the record comes back without a date.
		android.support.v4.app.FragmentManager pages = a.getSupportFragmentManager().findFragmentById(R.id.container).getChildFragmentManager();
		((ExamHistory) pages.findFragmentByTag(a.getString(R.string.exam_record))).onPullDownToRefresh(null);
		((MyWrongTopicFragment) pages.findFragmentByTag(a.getString(R.string.exam_error_record))).onPullDownToRefresh(null);
		// With no date, the describe text starts with the blank that separated the date from the
		// batch.
		await(() -> text(records.getExpandableListAdapter().getChildView(0, 0, false, null, records), R.id.tv_describe).equals(" 开课批次：2024秋"));
		await(() -> text(wrong.getExpandableListAdapter().getChildView(0, 0, false, null, wrong), R.id.tv_describe).trim().equals("共5道题 做错1道题"));
	}

	/**
	 * Stays null until the tab has an empty-state view, so waiting for non-null waits for the tab
	 * to finish loading with no rows.
	 */
	private static String emptyText(ContainerActivity a, int tab) {
		View v = a.findViewById(tab).findViewById(R.id.tv_null_content);
		return v == null ? null : ((TextView) v).getText().toString();
	}

	// both records screens keep their "no records" texts when their view is rebuilt
	@Test
	public void emptyRecordsKeepTheirTextsWhenTheViewIsRebuilt() {
		// student3 has no records in the seed, so both tabs of both screens end empty.
		login("student3", "abc123");
		for (String screen : new String[]{ExamRecordFragment.class.getName(), CourseTestRecordFragment.class.getName()}) {
			ContainerActivity a = open(screen, null);
			await(() -> emptyText(a, R.id.exam_record) != null && emptyText(a, R.id.exam_error_record) != null);
			// Rebuilding the host fragment's view recreates its tab pages, and they must set their
			// empty texts again.
			rebuildView(a.getSupportFragmentManager().findFragmentById(R.id.container));
			assertEquals("您还没有答题记录", emptyText(a, R.id.exam_record));
			assertEquals("您还没有错题记录", emptyText(a, R.id.exam_error_record));
		}
	}

	// scoring: a topic is right only when the chosen ids equal the right ones, in any order
	@Test
	public void scoringCountsRightAndWrongByTypeAndAddsTheRightTopicsScores() {
		login("student1", "123456");
		ExamItemBean paper = AbstractExamService.newInstance(app()).getExam(201, 11, 301).getData();
		// Empty putDB and putRemarkDB keep the answers in memory only, so nothing reaches the
		// answer store.
		AnswerRecord r = new AnswerRecord() {
			public void putDB(int q, String a) {
			}

			public void putRemarkDB(String k, String v) {
			}
		};
		// Topic 5 is left unanswered.
		r.put(30101, "301012");
		r.put(30102, "301022,301021");
		// The chosen ids 301033 and 301031 are given in a different order from the option order,
		// yet topic 3 still counts as right.
		r.put(30103, "301033,301031");
		r.put(30104, "301041");
		ExamResultResult result = r.getExamResult(paper);
		// The result has three groups for this paper, each with its own right and wrong counts.
		assertEquals(3, result.data.size());
		assertEquals(1, result.data.get(0).rightNum);
		assertEquals(1, result.data.get(0).wrongNum);
		assertEquals(1, result.data.get(1).rightNum);
		assertEquals(2, result.data.get(2).wrongNum);
		// The right topics add up to 40. Reducing topic 3 to a partial answer drops the total to
		// 20, so topic 3 was worth 20.
		assertEquals(40, r.getAnswerProfile(paper).results);
		r.put(30103, "301031");
		assertEquals(20, r.getAnswerProfile(paper).results);
	}

	// the answer store: batch numbers, one row per topic, remarks, history and deletion
	@Test
	public void answerStoreKeepsBatchesApartAndSubmitsEachOnlyOnce() {
		login("student1", "123456");
		AnswerRecordDao dao = new AnswerRecordDao(app());
		// b, taken for another paper, falls between a and c, so batch numbers come from one
		// counter shared by all papers.
		int a = dao.getNewBatches(201, 11, 301, 1001), b = dao.getNewBatches(201, 21, 401, 1001), c = dao.getNewBatches(201, 11, 301, 1001);
		assertEquals(a + 1, b);
		assertEquals(b + 1, c);
		// getAllbatches returns only the batches of the given paper, a and c, and leaves out b.
		assertArrayEquals(new int[]{a, c}, dao.getAllbatches(201, 11, 301, 1001));
		AnswerRecord r = dao.getAnswerRecord(a);
		// A second put for the same topic replaces the first.
		r.put(30101, "301011");
		r.put(30101, "301012");
		r.putRemark("duration", "3");
		AnswerRecordBean example = new AnswerRecordBean();
		example.answerbatches = a;
		example.qusetionId = 30101;
		// A query by batch and topic finds one row, holding the later value.
		assertEquals(1, dao.queryForDB(example).size());
		assertEquals("301012", dao.getAnswerRecord(a).get(30101));
		assertEquals("3", dao.getAnswerRecord(a).getRemark("duration"));
		// Remarks are removed by batch and key.
		new AnswerRecordRemarkDB(app()).remove(a, "duration");
		assertNull(dao.getAnswerRecord(a).getRemark("duration"));

		AbstractExamService service = AbstractExamService.newInstance(app());
		// A batch marked as history is refused with code 2, and a deleted batch with code 3.
		// Neither posts a record.
		dao.markHistory(a, true);
		assertEquals(2, service.submitExam(a).resultCode);
		dao.delete(c);
		assertNull(dao.getAnswerRecord(c));
		assertEquals(3, service.submitExam(c).resultCode);
		assertNull(newRecord());
	}
}
