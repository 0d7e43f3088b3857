/*
 * End-to-end tests of course online tests, run against seeded server data for student1 and course
 * 201. They cover the list, taking and abandoning a test, and submitting it with a retry. Result
 * screens, ranking and analysis are checked, as is the record list. Offline submissions are resent
 * by NetListenService when connectivity changes. Screens are reached by reading the intent each
 * screen started and rebuilding ContainerActivity from it with the ExamTestBase helpers. The
 * answer sheet is the exception: its result is fed back to the paper by hand.
 */
package com.valteza.exam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.valteza.activity.ContainerActivity;
import com.valteza.api.bean.exam.ExamRecordResult;
import com.valteza.comm.sync.SyncTask;
import com.valteza.comm.sync.SyncTaskInfo;
import com.valteza.comm.test.activity.i.SyncTaskHelper;
import com.valteza.dao.bean.exam.AnswerRecord;
import com.valteza.fragment.CourseTestAnalysisFragment;
import com.valteza.fragment.CourseTestAnalysisSheetFragment;
import com.valteza.fragment.CourseTestCoursesFragment;
import com.valteza.fragment.CourseTestFragment;
import com.valteza.fragment.CourseTestRecordFragment;
import com.valteza.fragment.CourseTestResultFragment;
import com.valteza.fragment.CourseTestResultRankingFragment;
import com.valteza.fragment.CourseTestsFragment;
import com.valteza.service.NetListenService;
import com.valteza.service.impl.AbstractCourseTestService;
import com.valteza.service.impl.AbstractExamService;
import com.valteza.service.synctask.paramBean.TaskInfo;
import com.valteza.xmuedu.R;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.time.Duration;

public class CourseTestTest extends ExamTestBase {

	/**
	 * Clicks position 2 of the test list. Instead of letting the system start the screen, it
	 * checks that the intent names CourseTestFragment and opens that paper with the intent's
	 * bundle.
	 */
	private ContainerActivity openTest22() {
		ContainerActivity list = fromHub(R.id.test);
		list(list).performItemClick(null, 2, 0);
		Intent intent = nextStartedActivity(list);
		assertEquals(CourseTestFragment.class.getName(), intent.getStringExtra("className"));
		return openPaper(CourseTestFragment.class.getName(), intent.getBundleExtra("bundleExtra1"));
	}

	@Test
	public void courseTestListShowsBestScoreOrUntested() {
		ContainerActivity list = fromHub(R.id.test);
		assertEquals("在线测试", text(list, R.id.title));
		// The seed holds two tests for course 201; only the first has a recorded best score.
		assertEquals(2, rows(list));
		assertEquals("高等数学 期中在线测试", text(row(list, 0), R.id.tv_title));
		assertEquals("测试情况：最高分 60", text(row(list, 0), R.id.tv_describe2));
		assertEquals("测试情况：未测试", text(row(list, 1), R.id.tv_describe2));
	}

	// the answer sheet, for tests
	@Test
	public void takingATestWithoutLimitUsesTheSheetAndCanBeAbandoned() throws Exception {
		ContainerActivity paper = openTest22();
		assertEquals("高等数学 第一单元在线测试", text(paper, R.id.tv_title));
		assertEquals("1/4", text(paper, R.id.tv_topicNo));
		// This paper has no time limit, so the timer field shows the no-limit text instead of a
		// countdown.
		assertEquals("无限时", text(paper, R.id.tv_time));
		answer(paper, 1, 0);
		// The answer batch is a fragment argument, and each answer is saved locally under it at
		// once, keyed by question id.
		int batch = paper.getSupportFragmentManager().findFragmentById(R.id.container).getArguments().getInt("answerbatches");
		assertEquals("402011", AbstractCourseTestService.newInstance(app()).getAnswerRecord(batch).get(40201));

		click(paper, R.id.iv_exam_sheet);
		// The paper starts the sheet for a result; the test starts that screen itself and hands
		// its result back through receiveResult.
		org.robolectric.shadows.ShadowActivity.IntentForResult sheetIntent = shadowOf(paper).getNextStartedActivityForResult();
		ContainerActivity sheet = startContainer(sheetIntent.intent);
		// Cell 0 belongs to the one answered topic, so its art shows it as answered.
		assertEquals(R.drawable.exam_datika1, cellArt(sheet, 0));
		click(sheet, R.id.btn_submit);
		shadowOf(paper).receiveResult(sheetIntent.intent, shadowOf(sheet).getResultCode(), shadowOf(sheet).getResultIntent());
		// Submitting from the sheet with unanswered topics raises the unfinished dialog on the
		// paper.
		press(dialog("还有题目未完成"), R.id.dialog_button_neutral);

		paper.getBackBtn().performClick();
		// The negative button confirms abandoning: the screen finishes and the local answer record
		// for the batch is deleted.
		press(dialog("是否放弃本次答题"), R.id.dialog_button_negative);
		assertTrue(paper.isFinishing());
		assertNull(AbstractCourseTestService.newInstance(app()).getAnswerRecord(batch));
	}

	@Test
	public void submittingATestGoesToTheTestPathsAndShowsItsResult() {
		ContainerActivity paper = openTest22();
		answer(paper, 1, 0);
		answer(paper, 2, 0);
		answer(paper, 3, 0);
		answer(paper, 4, 1);
		// a refused submit after 2 minutes, then the one that goes through counts them once
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(2));
		JsonObject item = server.seed().getAsJsonArray("examItems").get(4).getAsJsonObject();
		// Setting currentBatch to 0 on this seeded item makes the server refuse the submit; it is
		// set back to 1 for the retry.
		item.addProperty("currentBatch", 0);
		click(paper, R.id.btn_submit);
		// The negative button confirms the submit in this dialog.
		press(dialog("是否提交？"), R.id.dialog_button_negative);
		awaitToast("提交失败");
		item.addProperty("currentBatch", 1);
		click(paper, R.id.btn_submit);
		press(dialog("是否提交？"), R.id.dialog_button_negative);
		awaitToast("提交成功");
		JsonObject record = newRecord();
		// Only one new record appears, for item 22, with score 75 and duration "2": the refused
		// attempt added nothing.
		assertEquals(22, record.get("itemId").getAsInt());
		assertEquals(75, record.get("score").getAsInt());
		assertEquals("2", record.get("duration").getAsString());
		Intent intent = nextStartedActivity(paper);
		assertEquals(CourseTestResultFragment.class.getName(), intent.getStringExtra("className"));
		ContainerActivity result = startContainer(intent);
		assertEquals("您的成绩：75分", text(result, R.id.tv_results));
		// One of the four answers was wrong, so the result lists one wrong question.
		assertEquals("错误：1道题", text(row(result, 0), R.id.tv_wrong));
	}

	// a test closed while its dialog is up
	@Test
	public void closingATestWithADialogOpenLetsTheNextTestAsk() throws Exception {
		// Row position 2 is the same test that openTest22 opens.
		closeWithTheDialogOpenThenLeaveTheNextPaper(fromHub(R.id.test), 2);
	}

	// a result loaded from the server
	@Test
	public void testResultRankingAndAnalysisFromARecord() throws Exception {
		login("student1", "123456");
		// The result is built only from ids (course 201, item 21, paper 401, counter 19), so the
		// screen has to fetch the record from the server first.
		ContainerActivity result = open(CourseTestResultFragment.class.getName(), CourseTestResultFragment.getBundle(201, 21, 401, 19));
		await(() -> text(result, R.id.tv_results).length() > 0);
		assertEquals("您的成绩：60分", text(result, R.id.tv_results));

		click(result, R.id.btn_ranking);
		Intent rankIntent = nextStartedActivity(result);
		assertEquals(CourseTestResultRankingFragment.class.getName(), rankIntent.getStringExtra("className"));
		ContainerActivity ranking = startContainer(rankIntent);
		// The ranking lists four entries; the third row's score is drawn in the orange color, and
		// pull-to-refresh is turned off.
		await(() -> rows(ranking) == 4);
		assertEquals("3", text(row(ranking, 2), R.id.tv_ranking));
		assertEquals(ranking.getResources().getColor(R.color.text_orange4), ((TextView) row(ranking, 2).findViewById(R.id.tv_result)).getCurrentTextColor());
		assertEquals(PullToRefreshBase.Mode.DISABLED, ((PullToRefreshListView) ranking.findViewById(R.id.listView)).getMode());

		click(result, R.id.btn_analysis);
		Intent sheetIntent = nextStartedActivity(result);
		assertEquals(CourseTestAnalysisSheetFragment.class.getName(), sheetIntent.getStringExtra("className"));
		ContainerActivity sheet = startContainer(sheetIntent);
		// Cell 3 shows the wrong-answer art both when the sheet comes from the result and when it
		// is opened from ids alone.
		assertEquals(R.drawable.exam_datika2, cellArt(sheet, 3));
		assertWrongCellFromIds(CourseTestAnalysisSheetFragment.class.getName(), CourseTestAnalysisSheetFragment.getBundle(201, 21, 401, 19), 3);
		// Every factory overload, with or without a record or ids, yields a
		// CourseTestResultFragment.
		for (android.support.v4.app.Fragment f : new android.support.v4.app.Fragment[]{CourseTestResultFragment.newFragment(null, (ExamRecordResult) null),
				CourseTestResultFragment.newFragment(201, 21, 401, 19), CourseTestResultFragment.newFragment(null, 1)})
			assertEquals(CourseTestResultFragment.class, f.getClass());
		assertEquals(CourseTestResultRankingFragment.class, CourseTestResultRankingFragment.newFragment(21, 401, 19).getClass());
		// tapCell calls the grid's stored listener directly, as the grid would on a tap.
		tapCell(sheet, 3);
		Intent open = nextStartedActivity(sheet);
		assertEquals(CourseTestAnalysisFragment.class.getName(), open.getStringExtra("className"));
		ContainerActivity analysis = startContainer(open);
		await(() -> topic(analysis, 4) != null);
		// The analysis opens on the tapped topic: page index 3 is topic 4 of 5.
		assertEquals(3, ((ViewPager) analysis.findViewById(R.id.viewPager)).getCurrentItem());
		assertEquals("4/5", text(analysis, R.id.tv_topicNo));
	}

	// the course picker and the records, for tests
	@Test
	public void coursePickerAndTestRecordsOpenTheTestScreens() {
		login("student1", "123456");
		ContainerActivity picker = open(CourseTestCoursesFragment.class.getName(), null);
		await(() -> rows(picker) > 0);
		// Position 1 of the picker opens that course's test list.
		list(picker).performItemClick(null, 1, 0);
		assertEquals(CourseTestsFragment.class.getName(), nextStartedActivity(picker).getStringExtra("className"));

		ContainerActivity a = open(CourseTestRecordFragment.class.getName(), null);
		// records waits until the tab's adapter has two groups.
		ExpandableListView records = records(a, R.id.exam_record, 2);
		records.expandGroup(0);
		// After the header views, the first position is group 0 and the next is its first child,
		// the record that is opened.
		records.performItemClick(null, records.getHeaderViewsCount() + 1, 0);
		Intent intent = nextStartedActivity(a);
		assertEquals(CourseTestResultFragment.class.getName(), intent.getStringExtra("className"));
		// The counter 19 is passed on to the result screen.
		assertEquals(19, intent.getBundleExtra("bundleExtra1").getInt("counter"));

		((android.widget.TabHost) a.findViewById(android.R.id.tabhost)).setCurrentTab(1);
		ExpandableListView wrong = records(a, R.id.exam_error_record, 1);
		// The wrong-answer tab has one group, whose child summarizes 5 questions with 2 wrong.
		assertTrue(text(wrong.getExpandableListAdapter().getChildView(0, 0, false, null, wrong), R.id.tv_describe).endsWith("共5道题 做错2道题"));
	}

	/**
	 * Creates an answer batch for course 201, item 11 and paper 301. It fills answers for
	 * questions 30101 to 30105 and adds the start time and a duration of 7, so the batch can be
	 * submitted without a paper screen.
	 */
	private int answeredBatch(AbstractExamService exams) {
		int batch = exams.getNewAnswerbatches(201, 11, 301);
		AnswerRecord r = exams.getAnswerRecord(batch);
		String[] picks = {"301012", "301022", "301031,301033", "301042", "301051"};
		for (int i = 0; i < picks.length; i++) r.put(30101 + i, picks[i]);
		r.putRemark("startTime", String.valueOf(System.currentTimeMillis()));
		r.putRemark("duration", "7");
		return batch;
	}

	/**
	 * A sync task's id is JSON naming its batch, so the task is found by parsing each id; null
	 * means no task for the batch.
	 */
	private SyncTaskInfo task(NetListenService service, int batch) {
		for (SyncTaskInfo info : ((SyncTaskHelper) service.getSystemService("synctask_service")).getAllSyncTaskInfo()) {
			if (new Gson().fromJson(info.id, TaskInfo.class).id == batch) return info;
		}
		return null;
	}

	@Test
	public void reconnectingResubmitsUnfinishedAnswerTasksAndDropsFinishedOnes() {
		login("student1", "123456");
		// The service is created so its sync-task helper exists for the submits below.
		NetListenService service = Robolectric.buildService(NetListenService.class).create().get();
		AbstractExamService exams = AbstractExamService.newInstance(service);
		int done = answeredBatch(exams);
		exams.asyncSubmitExam(done);
		// A completed submit reaches progress 100.
		await(() -> task(service, done).progress == 100);
		JsonObject item = server.seed().getAsJsonArray("examItems").get(0).getAsJsonObject();
		// With currentBatch 0 the next submit is refused: its task stops at progress 0, and the
		// record stays unfinished, not history.
		item.addProperty("currentBatch", 0);
		int pending = answeredBatch(exams);
		exams.asyncSubmitExam(pending);
		await(() -> task(service, pending).state == SyncTask.State.STOP.getValue());
		assertEquals(0, task(service, pending).progress);
		assertFalse(exams.getAnswerRecord(pending).isHistory);

		item.addProperty("currentBatch", 1);
		// Once the server accepts again, a connectivity broadcast makes the service resend
		// unfinished tasks and drop completed ones.
		app().sendBroadcast(new Intent("android.net.conn.CONNECTIVITY_CHANGE"));
		await(() -> task(service, done) == null && task(service, pending).progress == 100);
		assertTrue(exams.getAnswerRecord(pending).isHistory);
		// The last stored record is the resent batch, id 28, with full marks and the duration 7
		// set in answeredBatch.
		assertEquals(28, newRecord().get("recordId").getAsInt());
		assertEquals(100, newRecord().get("score").getAsInt());
		assertEquals("7", newRecord().get("duration").getAsString());
	}
}
