/*
 * Robolectric tests of the thesis area, reached through the thesis tab of the study page: status
 * steps, information confirmation, the four-page draft editor, defense application, messages and
 * final grade. Each test edits the student1 record in the stub server's seed, which the server
 * answers from and writes submissions back to. It then drives the screens and checks both views
 * and that record. openThesis sets main and studyPage and editorPage sets editor, which later
 * helpers read, so those must run first. File choices are answered by pick; submissions go through
 * MyDialog popups, whose negative button accepts.
 */
package com.valteza.thesis;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.valteza.AppTestCase;
import com.valteza.MainActivity;
import com.valteza.activity.ContainerActivity;
import com.valteza.fragment.AttachmentDetailFragment;
import com.valteza.fragment.StudyAndThesisFragment;
import com.valteza.fragment.StudyFragment;
import com.valteza.fragment.ThesisDefenseApplyFragment;
import com.valteza.fragment.ThesisDefenseFragment;
import com.valteza.fragment.ThesisEditFragment;
import com.valteza.fragment.ThesisFragment;
import com.valteza.fragment.ThesisMessageFragment;
import com.valteza.fragment.ThesisMessagePostFragment;
import com.valteza.fragment.ThesisMessageReplyFragment;
import com.valteza.xmuedu.R;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.URL;

/** The thesis area, driven from the study tab's thesis page. */
public class ThesisTest extends AppTestCase {
	/**
	 * Set by openThesis; null until that runs within the test.
	 */
	private MainActivity main;
	/**
	 * The study tab fragment, also set by openThesis; it hosts both the courses and the thesis
	 * children.
	 */
	private StudyAndThesisFragment studyPage;

	private JsonObject student(String name) {
		// Returns the live seed object. Edits here change what the server serves, and reads after
		// a call show what it stored.
		return server.seed().getAsJsonObject("thesisStudents").getAsJsonObject(name);
	}

	private JsonObject student1() {
		return student("student1");
	}

	/** student1 with the information confirmed (and, if preApplied, the intention declared). */
	private void confirmed(boolean preApplied) {
		// Gives student1 a confirmation time, which moves the thesis page past the confirmation
		// form to the five steps. Also sets preDefenseApplyState to 1 or 0; with 0, step 1 asks
		// about the defense before it opens the editor.
		JsonObject tutor = student1().getAsJsonObject("tutor");
		tutor.addProperty("infoConfirmTime", "2026-11-02 10:00:00");
		tutor.addProperty("preDefenseApplyState", preApplied ? 1 : 0);
	}

	private JsonObject slot(int v) {
		// Draft slot v of student1, matching editor page v+1: 0 is the title and outline, 1 the
		// first draft, 2 the second draft, 3 the final draft.
		return student1().getAsJsonArray("drafts").get(v).getAsJsonObject();
	}

	/** Logs in, opens the study tab's thesis page and waits for its content. */
	private View openThesis(String user, String password) {
		// Rewrites the code of the first seeded version before login. The value is the same on
		// every call, so reopening the page within one test changes nothing here.
		server.seed().getAsJsonArray("versions").get(0).getAsJsonObject().addProperty("code", "128");
		login(user, password);
		main = org.robolectric.Robolectric.buildActivity(MainActivity.class).setup().get();
		// The study page is the child tagged "学习" of the fragment tagged "main".
		Fragment mainFragment = main.getSupportFragmentManager().findFragmentByTag("main");
		studyPage = (StudyAndThesisFragment) mainFragment.getChildFragmentManager().findFragmentByTag("学习");
		clickView(studyPage.getView().findViewById(R.id.tab_thesis));
		final ThesisFragment thesis = (ThesisFragment) studyPage.getChildFragmentManager().findFragmentByTag("thesis");
		// Which layout appears depends on the seed: a title for no elective or no tutor, the
		// confirm form, the step list, or the final grade view. Any one of their ids ends the
		// wait.
		await(() -> thesis.getView().findViewById(R.id.tv_title) != null || thesis.getView().findViewById(R.id.confirm) != null
				|| thesis.getView().findViewById(R.id.step1) != null || thesis.getView().findViewById(R.id.tv_content1) != null);
		return thesis.getView();
	}

	private void clickView(View v) {
		// Failing on a hidden view keeps tests from clicking controls a user could not reach.
		// Idling the main looper runs whatever the click posted before the next assertion.
		assertEquals(View.VISIBLE, v.getVisibility());
		v.performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	private void setText(View root, int id, String text) {
		((TextView) root.findViewById(id)).setText(text);
	}

	private PopupWindow popup() {
		// MyDialog is shown as a PopupWindow, so the application's latest popup is the dialog just
		// opened.
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
	}

	/** Clicks a button of the latest MyDialog. */
	private void dialogButton(int id) {
		clickView(popup().getContentView().findViewById(id));
	}

	private <T extends Fragment> T hosted(FragmentActivity activity, Class<T> type) {
		// Asserts the type so that a wrong screen fails here rather than at a later cast.
		Fragment f = activity.getSupportFragmentManager().findFragmentById(R.id.container);
		assertTrue(type.isInstance(f));
		return type.cast(f);
	}

	/** Follows a ContainerActivity start of the given fragment and returns the started screen. */
	private ContainerActivity container(Intent intent, Class<? extends Fragment> type) {
		// Checks that the intent targets the expected fragment before starting it.
		assertNotNull(intent);
		assertEquals(type.getName(), intent.getStringExtra("className"));
		return startContainer(intent);
	}

	private File file(String name, long size) throws Exception {
		// setLength makes a file of exactly size bytes without writing them; for example, 30 *
		// 1024 * 1024 + 1 is one byte over the 30M limit. The name supplies the extension that the
		// type checks look at.
		File f = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
		try (RandomAccessFile raf = new RandomAccessFile(f, "rw")) {
			raf.setLength(size);
		}
		return f;
	}

	/** Answers the file picker the activity started last with file. */
	private void pick(Activity activity, File file) {
		pick(activity, Uri.fromFile(file));
	}

	/** A documents-picker Uri (content://) for path that serves bytes. */
	private Uri document(String path, byte[] bytes) {
		// Builds a documents-provider Uri whose document id is "primary:" plus the encoded path,
		// and registers bytes as its stream so that reading the Uri yields them. Two folders can
		// therefore give two Uris with the same file name.
		Uri uri = Uri.parse("content://com.android.externalstorage.documents/document/" + Uri.encode("primary:" + path));
		shadowOf(RuntimeEnvironment.getApplication().getContentResolver()).registerInputStream(uri, new ByteArrayInputStream(bytes));
		return uri;
	}

	/** The bytes the server holds for the stored file object f. */
	private byte[] held(JsonObject f) throws Exception {
		// Fetches the stored object's file URL from the stub server and reads the whole body.
		try (InputStream in = new URL(f.get("file").getAsString()).openStream()) {
			return in.readAllBytes();
		}
	}

	private void pick(Activity activity, Uri uri) {
		// Takes the next for-result start, removing it from the queue, and checks that it is a
		// content request. Answers it with RESULT_OK and uri as data; the idle lets the activity
		// handle the result before the caller checks it.
		ShadowActivity.IntentForResult asked = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_GET_CONTENT, asked.intent.getAction());
		shadowOf(activity).receiveResult(asked.intent, Activity.RESULT_OK, new Intent().setData(uri));
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Opens the editor from step 1 and shows the page of slot v. */
	private View editorPage(int v) {
		// Step 1 opens ThesisEditFragment in its own container. Its tab pages are child fragments
		// tagged step1 to step4, so waiting for step4 means all four pages exist before the tab
		// for slot v is clicked.
		View thesis = openThesis("student1", "123456");
		clickView(thesis.findViewById(R.id.step1));
		ContainerActivity editor = container(nextStartedActivity(main), ThesisEditFragment.class);
		final ThesisEditFragment edit = hosted(editor, ThesisEditFragment.class);
		await(() -> edit.getChildFragmentManager().findFragmentByTag("step4") != null);
		clickView(edit.getView().findViewById(new int[] { R.id.thesis_tab1, R.id.thesis_tab2, R.id.thesis_tab3, R.id.thesis_tab4 }[v]));
		// Stored for the later pick calls and for reloaded, which need the editor screen.
		this.editor = editor;
		return edit.getChildFragmentManager().findFragmentByTag("step" + (v + 1)).getView();
	}

	/**
	 * Set by editorPage; pick and reloaded read it, so it must be set before they are used.
	 */
	private ContainerActivity editor;

	/** The page of slot v once the editor has rebuilt it after a submission from page. */
	private View reloaded(View page, int v) {
		ThesisEditFragment edit = hosted(editor, ThesisEditFragment.class);
		// After a submission the editor rebuilds its pages and replaces the old view object.
		// Waiting for a different, non-null view avoids reading the stale page.
		await(() -> edit.getChildFragmentManager().findFragmentByTag("step" + (v + 1)).getView() != page
				&& edit.getChildFragmentManager().findFragmentByTag("step" + (v + 1)).getView() != null);
		return edit.getChildFragmentManager().findFragmentByTag("step" + (v + 1)).getView();
	}

	/** Submits the shown step page and accepts the confirmation (an earlier 提交成功 doesn't count). */
	private void submitStep(View page) {
		ShadowToast.reset();
		clickView(page.findViewById(R.id.confirm));
		// The confirm tap opens a dialog titled 提交提示. Its negative button is the accepting one,
		// and the success toast follows the server call.
		assertEquals("提交提示", ((TextView) popup().getContentView().findViewById(R.id.dialog_title)).getText().toString());
		dialogButton(R.id.dialog_button_negative);
		awaitToast("提交成功");
	}

	@Test
	public void studyTabHoldsCoursesAndThesisWithItsMenu() {
		// The study page keeps the courses fragment tagged "study" hidden, not removed, while the
		// thesis tab is shown. Tapping the study tab button reverses this.
		View thesis = openThesis("student1", "123456");
		assertEquals("厦大网院", ((TextView) main.findViewById(R.id.title)).getText().toString());
		Fragment courses = studyPage.getChildFragmentManager().findFragmentByTag("study");
		assertTrue(courses instanceof StudyFragment);
		assertTrue(courses.isHidden());
		assertTrue(thesis.isShown());
		clickView(studyPage.getView().findViewById(R.id.tab_study));
		assertFalse(courses.isHidden());
		assertFalse(thesis.isShown());
	}

	@Test
	public void statusPageShowsTheFiveSteps() {
		confirmed(true);
		View thesis = openThesis("student1", "123456");
		// Step 1's message is a range of two yyyy-MM-dd values. With the intention declared, step
		// 4 offers 申请答辩 and step 5 shows a count of 2.
		assertTrue(text(thesis, R.id.step1_msg).matches("\\d{4}-\\d\\d-\\d\\d - \\d{4}-\\d\\d-\\d\\d"));
		assertEquals("陈明(副教授)", text(thesis, R.id.step2_msg));
		assertEquals("良好", text(thesis, R.id.step3_msg));
		assertEquals("申请答辩", text(thesis, R.id.step4_btn));
		assertEquals("2", text(thesis, R.id.step5_num));

		ThesisFragment page = (ThesisFragment) studyPage.getChildFragmentManager().findFragmentByTag("thesis");
		// The steps must reappear after the view is recreated.
		rebuildView(page);
		assertTrue(page.getView().findViewById(R.id.step1).isShown());
	}

	@Test
	public void tapsOnAMissingDefenseOrFinalThesisDoNothing() {
		confirmed(true);
		// With no defense record in the seed, a step 4 tap starts no screen.
		student1().remove("defense");
		clickView(openThesis("student1", "123456").findViewById(R.id.step4));
		assertNull(shadowOf(main).peekNextStartedActivityForResult());

		// A published final grade without a finalThesis object switches the page to the grade
		// view. Tapping the thesis title there starts nothing.
		JsonObject grade = new JsonObject();
		grade.addProperty("draftGrade", 3);
		grade.addProperty("finalGrade", 4);
		student1().getAsJsonArray("finalGrades").add(grade);
		student1().addProperty("publishFinalGradeState", 1);
		clickView(openThesis("student1", "123456").findViewById(R.id.tv_content3));
		assertNull(shadowOf(main).peekNextStartedActivity());
	}

	@Test
	public void noElectiveAndNoTutorAreSaid() {
		// student3 has no elective thesis and student2 has no tutor; each sees its own title
		// instead of the steps.
		assertEquals("您当前无选修毕业论文", text(openThesis("student3", "abc123"), R.id.tv_title));
		assertEquals("您的指导教师暂未安排", text(openThesis("student2", "654321"), R.id.tv_title));
	}

	@Test
	public void confirmingInformationNeedsTheBoxTicked() {
		View thesis = openThesis("student1", "123456");
		assertEquals("张三", text(thesis, R.id.name));
		assertEquals("13800001001", text(thesis, R.id.phone));
		// Left unticked, the confirm tap only shows a toast, and the server's infoConfirmTime
		// stays null.
		clickView(thesis.findViewById(R.id.confirm));
		assertEquals("请阅读《学位论文作假行为处理办法》，并勾选确认已阅读", ShadowToast.getTextOfLatestToast());
		assertTrue(student1().getAsJsonObject("tutor").get("infoConfirmTime").isJsonNull());

		((CheckBox) thesis.findViewById(R.id.checkBox)).setChecked(true);
		// Once ticked, the server records the time and the page reloads into the step list.
		clickView(thesis.findViewById(R.id.confirm));
		awaitToast("确认信息成功");
		final ThesisFragment page = (ThesisFragment) studyPage.getChildFragmentManager().findFragmentByTag("thesis");
		await(() -> page.getView().findViewById(R.id.step1) != null);
		assertFalse(student1().getAsJsonObject("tutor").get("infoConfirmTime").isJsonNull());
	}

	@Test
	public void declaringTheIntentionToDefendOpensTheEditor() {
		confirmed(false);
		View thesis = openThesis("student1", "123456");
		// With preDefenseApplyState 0, step 1 first asks whether the student plans to apply for
		// defense. Answering yes stores preApply 1 on the server and then opens the editor, hence
		// the wait for the started activity.
		clickView(thesis.findViewById(R.id.step1));
		assertEquals("为了更好地进行论文指导，请您先确定是否拟申请答辩。",
				((TextView) popup().getContentView().findViewById(R.id.dialog_content)).getText().toString());
		dialogButton(R.id.dialog_button_negative); // 是
		await(() -> shadowOf(main).peekNextStartedActivity() != null);
		Intent editor = nextStartedActivity(main);
		assertEquals(ThesisEditFragment.class.getName(), editor.getStringExtra("className"));
		assertEquals(1, student1().getAsJsonObject("tutor").get("preApply").getAsInt());
	}

	@Test
	public void submittingTheTitleAndOutline() throws Exception {
		confirmed(true);
		// An empty marked value leaves slot 0 unreviewed and its page open for changes.
		slot(0).addProperty("marked", "");
		View page = editorPage(0);
		assertEquals("未评阅", text(page, R.id.left_msg));
		// An empty title is refused first. With a title set, removing the outline attachment
		// through its close icon makes the next tap refuse that instead.
		setText(page, R.id.tv_lwtm, "");
		clickView(page.findViewById(R.id.confirm));
		assertEquals("请填写论文题目", ShadowToast.getTextOfLatestToast());
		setText(page, R.id.tv_lwtm, "新题目");
		clickView(page.findViewById(R.id.tgfj).findViewById(R.id.iv_close));
		clickView(page.findViewById(R.id.confirm));
		assertEquals("请添加提纲附件", ShadowToast.getTextOfLatestToast());

		clickView(page.findViewById(R.id.tv_lwtg));
		// The picked docx replaces the attachment shown in the tgfj row, and the submission then
		// stores both title and outline name.
		pick(editor, file("outline2.docx", 2048));
		assertEquals("outline2.docx", text(page.findViewById(R.id.tgfj), R.id.tv_title));
		submitStep(page);
		assertEquals("新题目", slot(0).get("title").getAsString());
		assertEquals("outline2.docx", slot(0).getAsJsonObject("outline").get("name").getAsString());
	}

	@Test
	public void pickedFilesMustBeWordOrArchivesUnder30M() throws Exception {
		confirmed(true);
		slot(0).addProperty("marked", "");
		View page = editorPage(0);
		clickView(page.findViewById(R.id.tv_lwtg));
		// A pdf is refused, with the toast naming Word documents and archives.
		pick(editor, file("outline.pdf", 10));
		assertEquals("请选word文档(doc、docx),或者压缩文档(zip、rar)", ShadowToast.getTextOfLatestToast());
		clickView(page.findViewById(R.id.tv_lwtg));
		// One byte over 30 MiB is refused.
		pick(editor, file("big.zip", 30 * 1024 * 1024 + 1));
		assertEquals("文件必须小于30M", ShadowToast.getTextOfLatestToast());
		clickView(page.findViewById(R.id.tv_lwtg));
		// This file is never created, so the picked path cannot be resolved.
		pick(editor, new File(RuntimeEnvironment.getApplication().getCacheDir(), "gone.doc"));
		assertEquals("找不到文件路径", ShadowToast.getTextOfLatestToast());
		// After three refused picks, the seeded outline is still attached.
		assertEquals("thesis-outline.docx", text(page.findViewById(R.id.tgfj), R.id.tv_title));
	}

	@Test
	public void submittingTheFirstDraft() throws Exception {
		confirmed(true);
		// Slot 1 starts with the seeded draft attached. An empty summary is refused first; with
		// the summary filled, removing the draft is refused next.
		View page = editorPage(1);
		assertEquals("thesis-draft1.docx", text(page.findViewById(R.id.cgfj), R.id.tv_title));
		setText(page, R.id.tv_cgnr, "");
		clickView(page.findViewById(R.id.confirm));
		assertEquals("请填写初稿摘要", ShadowToast.getTextOfLatestToast());
		setText(page, R.id.tv_cgnr, "新摘要");
		clickView(page.findViewById(R.id.cgfj).findViewById(R.id.iv_close));
		clickView(page.findViewById(R.id.confirm));
		assertEquals("请添加论文初稿", ShadowToast.getTextOfLatestToast());

		clickView(page.findViewById(R.id.tv_cgfj));
		pick(editor, file("draft2.doc", 4096));
		submitStep(page);
		assertEquals("新摘要", slot(1).get("summary").getAsString());
		assertEquals("draft2.doc", slot(1).getAsJsonObject("draft").get("name").getAsString());
		// The outline is not touched on this page; the assertion checks that its id is still 5204
		// after the draft submission.
		assertEquals(5204, slot(1).getAsJsonObject("outline").get("id").getAsInt());

		// an outline and a draft picked from two folders under one name each reach the server
		View reloaded = reloaded(page, 1);
		// The rebuilt page must be used here, because the old view no longer belongs to the
		// editor.
		clickView(reloaded.findViewById(R.id.tv_lwtg));
		pick(editor, document("提纲/thesis.docx", "outline".getBytes()));
		clickView(reloaded.findViewById(R.id.tv_cgfj));
		pick(editor, document("初稿/thesis.docx", "draft".getBytes()));
		submitStep(reloaded);
		assertEquals("thesis.docx", slot(1).getAsJsonObject("outline").get("name").getAsString());
		assertArrayEquals("outline".getBytes(), held(slot(1).getAsJsonObject("outline")));
		assertArrayEquals("draft".getBytes(), held(slot(1).getAsJsonObject("draft")));
	}

	@Test
	public void submittingTheSecondDraft() throws Exception {
		confirmed(true);
		View page = editorPage(2);
		// Slot 2 has no submission yet. With only the title set, the summary is refused before the
		// missing attachment.
		assertEquals("未提交", text(page, R.id.left_msg));
		setText(page, R.id.tv_lwtm, "二稿题目");
		clickView(page.findViewById(R.id.confirm));
		assertEquals("请填写二稿摘要", ShadowToast.getTextOfLatestToast());
		setText(page, R.id.tv_cgnr, "二稿摘要");
		clickView(page.findViewById(R.id.confirm));
		assertEquals("请添加论文二稿", ShadowToast.getTextOfLatestToast());
		clickView(page.findViewById(R.id.tv_cgfj));
		// A rar archive passes the type check.
		pick(editor, file("draft3.rar", 100));
		submitStep(page);
		assertEquals("draft3.rar", slot(2).getAsJsonObject("draft").get("name").getAsString());
		// The pages are rebuilt from the reloaded info, the shown one kept.
		View reloaded = reloaded(page, 2);
		assertEquals("未评阅", text(reloaded, R.id.left_msg));
		assertTrue(reloaded.isShown());
	}

	@Test
	public void finalDraftIsSentAfterConfirmingTheInformation() throws Exception {
		confirmed(true);
		// Setting finalDraftSubmittalBegin to -1 opens the final page for input. In the unchanged
		// seed that page is locked, as the next test shows.
		student1().getAsJsonObject("period").addProperty("finalDraftSubmittalBegin", -1);
		View page = editorPage(3);
		setText(page, R.id.tv_lwtm, "终稿题目");
		setText(page, R.id.tv_cgnr, "终稿摘要");
		clickView(page.findViewById(R.id.confirm));
		assertEquals("请添加论文终稿", ShadowToast.getTextOfLatestToast());
		clickView(page.findViewById(R.id.tv_cgfj));
		pick(editor, file("final.docx", 100));
		// With every field filled, the confirm tap first shows a 确认信息 popup listing the student's
		// details and the title to check. Two accepting clicks are then needed: submit, then
		// confirm.
		clickView(page.findViewById(R.id.confirm));
		await(() -> popup() != null && popup().isShowing());
		View info = popup().getContentView();
		assertEquals("确认信息", text(info, R.id.dialog_title));
		assertEquals("2023100101", text(info, R.id.tv_content2));
		assertEquals("终稿题目", text(info, R.id.tv_content8));
		dialogButton(R.id.dialog_button_negative); // 提交
		dialogButton(R.id.dialog_button_negative); // 确定
		awaitToast("提交成功");
		// finalized is non-empty once the final draft is stored.
		assertFalse(slot(3).get("finalized").getAsString().isEmpty());
	}

	@Test
	public void pagesLockOutsideTheirWindowAndShowTheReview() {
		confirmed(true);
		View page = editorPage(3);
		// Outside its submission window, the final page hides confirm and disables the title
		// field.
		assertEquals(View.GONE, page.findViewById(R.id.confirm).getVisibility());
		assertFalse(page.findViewById(R.id.tv_lwtm).isEnabled());
		View first = hosted(editor, ThesisEditFragment.class).getChildFragmentManager().findFragmentByTag("step1").getView();
		// Slot 0 is reviewed: its page shows the remark text and hides confirm. Its remark
		// attachment row opens AttachmentDetailFragment, titled with the remark file name.
		assertEquals("已评阅", text(first, R.id.left_msg));
		assertTrue(text(first, R.id.tv_pynr).startsWith("选题合理"));
		assertEquals(View.GONE, first.findViewById(R.id.confirm).getVisibility());
		first.findViewById(R.id.pyfj).performClick();
		Intent attachment = nextStartedActivity(editor);
		assertEquals(AttachmentDetailFragment.class.getName(), attachment.getStringExtra("className"));
		assertEquals("thesis-remark1.pdf", attachment.getStringExtra("title"));
	}

	/** Opens the defense screen from step 4 (started for a result through the study page). */
	private ContainerActivity openDefense() {
		View thesis = openThesis("student1", "123456");
		clickView(thesis.findViewById(R.id.step4_btn));
		// peek leaves the for-result start in the queue. A test can later take it with
		// getNextStartedActivityForResult and deliver a result to main.
		Intent intent = shadowOf(main).peekNextStartedActivityForResult().intent;
		ContainerActivity defense = container(intent, ThesisDefenseFragment.class);
		final ThesisDefenseFragment f = hosted(defense, ThesisDefenseFragment.class);
		// tv_content5 holds the application status; it is filled once the defense info has loaded.
		await(() -> f.getView().findViewById(R.id.tv_content5) != null
				&& f.getView().findViewById(R.id.tv_content5).isShown());
		return defense;
	}

	@Test
	public void defenseStatusBeforeApplying() {
		confirmed(true);
		ContainerActivity defense = openDefense();
		// With no application, the status reads 未申请, apply is offered and cancel is hidden.
		// btn_rule opens the rules dialog.
		assertEquals("未申请", text(defense.findViewById(R.id.container), R.id.tv_content5));
		assertEquals("良好", text(defense.findViewById(R.id.container), R.id.tv_content3));
		assertEquals(View.VISIBLE, defense.findViewById(R.id.confirm).getVisibility());
		assertEquals(View.GONE, defense.findViewById(R.id.cancel).getVisibility());
		assertEquals("毕业论文答辩", ((TextView) defense.findViewById(R.id.title)).getText().toString());
		clickView(defense.findViewById(R.id.btn_rule));
		assertEquals("答辩说明", text(popup().getContentView(), R.id.dialog_title));
	}

	@Test
	public void theDefenseResultReachesTheThesisPage() {
		confirmed(true);
		openDefense();
		// Takes the start that openDefense left queued. Giving the defense record an id before
		// delivering RESULT_OK makes the reloaded thesis page offer cancelling in step 4.
		ShadowActivity.IntentForResult asked = shadowOf(main).getNextStartedActivityForResult();
		student1().getAsJsonObject("defense").addProperty("id", 7001);
		shadowOf(main).receiveResult(asked.intent, Activity.RESULT_OK, null);
		final ThesisFragment page = (ThesisFragment) studyPage.getChildFragmentManager().findFragmentByTag("thesis");
		await(() -> page.getView().findViewById(R.id.step4_btn) != null && "取消申请".equals(text(page.getView(), R.id.step4_btn)));
	}

	@Test
	public void applyingForDefense() throws Exception {
		confirmed(true);
		ContainerActivity defense = openDefense();
		clickView(defense.findViewById(R.id.confirm));
		// The apply screen is started for a result from the defense screen and comes prefilled
		// with the student's name.
		ContainerActivity apply = container(shadowOf(defense).peekNextStartedActivityForResult().intent, ThesisDefenseApplyFragment.class);
		assertEquals("张三", ((TextView) apply.findViewById(R.id.tv_content1)).getText().toString());
		// The first tap, with nothing filled, is refused for the defense thesis. With that file
		// picked, the report is refused next, so both files are checked before the rate.
		clickView(apply.findViewById(R.id.confirm));
		assertEquals("请添加答辩论文", ShadowToast.getTextOfLatestToast());
		clickView(apply.findViewById(R.id.tv_dblw));
		pick(apply, file("defense.docx", 100));
		clickView(apply.findViewById(R.id.confirm));
		assertEquals("请添加查看报告", ShadowToast.getTextOfLatestToast());
		clickView(apply.findViewById(R.id.tv_ckbg));
		pick(apply, file("report.docx", 100));
		// The report must be a pdf; a docx is refused at pick time.
		assertEquals("请选pdf文档", ShadowToast.getTextOfLatestToast());
		clickView(apply.findViewById(R.id.tv_ckbg));
		pick(apply, file("report.pdf", 100));
		// Each pair is a rate and its expected toast: empty, above 30, and a lone dot that is not
		// a valid number.
		String[][] rates = { { "", "请填写重复率" }, { "30.5", "重复率不能大于30" }, { ".", "重复率填写错误" } };
		for (String[] rate : rates) {
			((TextView) apply.findViewById(R.id.tv_cfl)).setText(rate[0]);
			clickView(apply.findViewById(R.id.confirm));
			assertEquals(rate[1], ShadowToast.getTextOfLatestToast());
		}
		((TextView) apply.findViewById(R.id.tv_cfl)).setText("12");
		// A rate of 12 passes. The screen finishes with RESULT_OK, and the server stores both file
		// names and the rate as the string "12".
		clickView(apply.findViewById(R.id.confirm));
		awaitToast("申请成功");
		assertTrue(apply.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(apply).getResultCode());
		JsonObject def = student1().getAsJsonObject("defense");
		assertEquals("defense.docx", def.getAsJsonObject("thesis").get("name").getAsString());
		assertEquals("report.pdf", def.getAsJsonObject("report").get("name").getAsString());
		assertEquals("12", def.get("repetitionRate").getAsString());

		// Delivering the apply result makes the defense screen reload: the status becomes
		// applied-awaiting-review and cancel appears.
		shadowOf(defense).receiveResult(shadowOf(defense).getNextStartedActivityForResult().intent, Activity.RESULT_OK, null);
		await(() -> "已申请，待审核".equals(text(defense.findViewById(R.id.container), R.id.tv_content5)));
		assertEquals(View.VISIBLE, defense.findViewById(R.id.cancel).getVisibility());
	}

	/** Leaves a container screen while a call runs: its fragment, with any pages, is destroyed and detached. */
	private void leave(FragmentActivity activity) {
		// A call in flight shows a ProgressDialog; the check makes sure the fragment is removed
		// while the request is still running.
		ProgressDialog running = (ProgressDialog) ShadowDialog.getLatestDialog();
		assertTrue(running.isShowing());
		// commitNow removes the hosted fragment synchronously, so the call finishes against a
		// destroyed fragment. The wait passes only once the progress dialog is dismissed.
		activity.getSupportFragmentManager().beginTransaction().remove(hosted(activity, Fragment.class)).commitNow();
		await(() -> !running.isShowing());
	}

	@Test
	public void leavingWhileADraftOrApplicationIsSent() throws Exception {
		confirmed(true);
		View page = editorPage(1);
		clickView(page.findViewById(R.id.confirm));
		// No looper idle follows this click, so the submission is still running when leave removes
		// the editor.
		popup().getContentView().findViewById(R.id.dialog_button_negative).performClick(); // 确定
		leave(editor);
		assertNotEquals("2026-12-05 21:30:00", slot(1).get("submited").getAsString());

		ContainerActivity defense = openDefense();
		clickView(defense.findViewById(R.id.confirm));
		ContainerActivity apply = container(shadowOf(defense).peekNextStartedActivityForResult().intent, ThesisDefenseApplyFragment.class);
		clickView(apply.findViewById(R.id.tv_dblw));
		pick(apply, file("defense.docx", 100));
		clickView(apply.findViewById(R.id.tv_ckbg));
		pick(apply, file("report.pdf", 100));
		((TextView) apply.findViewById(R.id.tv_cfl)).setText("12");
		// Same pattern for the application: no idle after the click, so leave runs during the
		// request, and the server still stores the defense thesis file.
		apply.findViewById(R.id.confirm).performClick();
		leave(apply);
		assertEquals("defense.docx", student1().getAsJsonObject("defense").getAsJsonObject("thesis").get("name").getAsString());
	}

	@Test
	public void cancellingTheApplication() {
		confirmed(true);
		// Seeds an existing application with an id and an awaiting-review state, so the defense
		// screen shows cancel.
		JsonObject def = student1().getAsJsonObject("defense");
		def.addProperty("id", 7001);
		def.addProperty("state", "已申请，待审核");
		ContainerActivity defense = openDefense();
		clickView(defense.findViewById(R.id.cancel));
		awaitToast("取消申请成功");
		// Cancelling zeroes the record's id on the server and sets RESULT_OK for the thesis page
		// before the status reloads.
		assertEquals(0, def.get("id").getAsInt());
		assertEquals(Activity.RESULT_OK, shadowOf(defense).getResultCode());
		await(() -> "未申请".equals(text(defense.findViewById(R.id.container), R.id.tv_content5)));
	}

	/** Opens the messages from step 5. */
	private ContainerActivity openMessages() {
		// Sets the confirmed state itself, so tests using this helper do not call confirmed.
		confirmed(true);
		View thesis = openThesis("student1", "123456");
		clickView(thesis.findViewById(R.id.step5));
		// Opening the messages hides the count on step 5.
		assertEquals(View.GONE, thesis.findViewById(R.id.step5_num).getVisibility());
		ContainerActivity messages = container(nextStartedActivity(main), ThesisMessageFragment.class);
		// The list starts empty and fills after the load.
		await(() -> ((ListView) messages.findViewById(R.id.listView)).getCount() > 0);
		return messages;
	}

	private View row(ContainerActivity messages, int position) {
		// Uses the raw position, with no header offset, and builds a fresh row view.
		ListView list = messages.findViewById(R.id.listView);
		return list.getAdapter().getView(position, null, list);
	}

	@Test
	public void messagesShowPostsWithTheirReplies() {
		ContainerActivity messages = openMessages();
		// There are three posts, and row 0 is the newest.
		assertEquals(3, ((ListView) messages.findViewById(R.id.listView)).getCount());
		View latest = row(messages, 0);
		assertTrue(text(latest, R.id.content1).startsWith("初稿已收到"));
		assertEquals(View.VISIBLE, latest.findViewById(R.id.replay).getVisibility());
		// Row 2 carries an attachment and a tutor reply. The reply's attachment, fj2, opens the
		// attachment screen titled with its file name.
		View answered = row(messages, 2);
		assertEquals("thesis-question.png", text(answered, R.id.fj1));
		assertEquals(View.VISIBLE, answered.findViewById(R.id.llyt_reply).getVisibility());
		assertEquals("指导教师", text(answered, R.id.tag2));
		answered.findViewById(R.id.fj2).performClick();
		assertEquals("thesis-reply.pdf", nextStartedActivity(messages).getStringExtra("title"));
	}

	@Test
	public void postingAMessage() throws Exception {
		ContainerActivity messages = openMessages();
		// On this screen btn_rule opens the post screen for a result.
		clickView(messages.findViewById(R.id.btn_rule));
		Intent intent = shadowOf(messages).peekNextStartedActivityForResult().intent;
		ContainerActivity post = container(intent, ThesisMessagePostFragment.class);
		clickView(post.findViewById(R.id.confirm));
		assertEquals("请填写留言内容", ShadowToast.getTextOfLatestToast());
		// new String(new char[501]).replace turns 501 NUL characters into 501 copies of one
		// character. The field shows a toast and keeps only the first 500.
		setText(post.findViewById(R.id.container), R.id.tv_ly, new String(new char[501]).replace('\0', '字'));
		assertEquals("不能超过500字", ShadowToast.getTextOfLatestToast());
		assertEquals(500, text(post.findViewById(R.id.container), R.id.tv_ly).length());
		setText(post.findViewById(R.id.container), R.id.tv_ly, "老师好");
		clickView(post.findViewById(R.id.tv_fj));
		// An image is accepted as the post's attachment.
		pick(post, file("figure.png", 100));
		clickView(post.findViewById(R.id.confirm));
		awaitToast("留言成功");
		assertTrue(post.isFinishing());

		// Delivering the post result reloads the list to four rows, with the new post and its
		// attachment first.
		shadowOf(messages).receiveResult(shadowOf(messages).getNextStartedActivityForResult().intent, Activity.RESULT_OK, null);
		await(() -> ((ListView) messages.findViewById(R.id.listView)).getCount() == 4);
		assertEquals("figure.png", text(row(messages, 0), R.id.fj1));
	}

	@Test
	public void replyingToAMessage() throws Exception {
		ContainerActivity messages = openMessages();
		// The reply button on the newest post opens the reply screen for a result.
		row(messages, 0).findViewById(R.id.replay).performClick();
		ContainerActivity reply = container(shadowOf(messages).peekNextStartedActivityForResult().intent, ThesisMessageReplyFragment.class);
		clickView(reply.findViewById(R.id.confirm));
		assertEquals("请填写回复内容", ShadowToast.getTextOfLatestToast());
		setText(reply.findViewById(R.id.container), R.id.tv_ly, "好的，月底前补充");
		// an attachment picked and then removed is not sent; the one kept, from the documents picker, is
		clickView(reply.findViewById(R.id.tv_fj));
		pick(reply, file("figure.png", 100));
		clickView(reply.findViewById(R.id.fj).findViewById(R.id.iv_close));
		// The attachment title's tag is null after removal, and it stays null after the failed
		// pick below.
		assertNull(reply.findViewById(R.id.fj).findViewById(R.id.tv_title).getTag());
		clickView(reply.findViewById(R.id.tv_fj));
		pick(reply, new File(RuntimeEnvironment.getApplication().getCacheDir(), "gone.png"));
		assertEquals("找不到文件路径", ShadowToast.getTextOfLatestToast());
		assertNull(reply.findViewById(R.id.fj).findViewById(R.id.tv_title).getTag());
		clickView(reply.findViewById(R.id.tv_fj));
		pick(reply, document("Download/data.zip", "zip".getBytes()));
		clickView(reply.findViewById(R.id.confirm));
		awaitToast("回复成功");
		// The reply is stored under the second element of the seed's posts array, with its text
		// and the attachment from the content Uri.
		JsonObject sent = student1().getAsJsonArray("posts").get(1).getAsJsonObject().getAsJsonObject("reply");
		assertEquals("好的，月底前补充", sent.get("content").getAsString());
		assertEquals("data.zip", sent.getAsJsonObject("draft").get("name").getAsString());
		assertArrayEquals("zip".getBytes(), held(sent.getAsJsonObject("draft")));
	}

	@Test
	public void finalGradeAndFinalThesis() {
		confirmed(true);
		// A grade entry with a final thesis file, published through publishFinalGradeState 1,
		// switches the thesis page to the grade view.
		JsonObject grade = new JsonObject();
		grade.addProperty("draftGrade", 3);
		grade.addProperty("finalGrade", 4);
		grade.addProperty("finalThesisTitle", "移动学习平台在成人教育中的应用研究");
		JsonObject file = new JsonObject();
		file.addProperty("id", 5401);
		file.addProperty("name", "final.docx");
		file.addProperty("file", "thesis-draft1.docx");
		grade.add("finalThesis", file);
		student1().getAsJsonArray("finalGrades").add(grade);
		student1().addProperty("publishFinalGradeState", 1);

		View thesis = openThesis("student1", "123456");
		// The grade view shows the seeded thesis heading and the two grades as words.
		assertEquals("2026年秋季毕业论文", text(thesis, R.id.tv_content1));
		assertEquals("良好", text(thesis, R.id.tv_content4));
		assertEquals("优秀", text(thesis, R.id.tv_content5));
		clickView(thesis.findViewById(R.id.tv_content3));
		Intent intent = nextStartedActivity(main);
		// The attachment screen gets the stored name as its title and a local file name built from
		// base name, id and extension: final.docx with id 5401 gives final5401.docx.
		assertEquals("final.docx", intent.getStringExtra("title"));
		assertEquals("final5401.docx", intent.getBundleExtra("bundleExtra1").getString(AttachmentDetailFragment.FILE_NAME));
	}
}
