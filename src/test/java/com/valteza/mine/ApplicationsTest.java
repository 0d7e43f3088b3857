/*
 * Tests the graduation and degree application screens against the fake server's per-student
 * records, which the test reads and changes through record(studentId, area). Screens are opened
 * from the mine tab or directly by fragment class, and awaitLoaded waits for their asynchronous
 * load before any check. Steps that send an application pass through a confirmation popup answered
 * with confirm, after which the test reads the status the server stored. Buttons that do not apply
 * in the current state only toast their label and leave the record unchanged. The degree path runs
 * through two forms that pass a DegreeAppEditBean between them in the intent.
 */
package com.valteza.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupWindow;

import com.google.gson.JsonObject;
import com.valteza.MainActivity;
import com.valteza.activity.ContainerActivity;
import com.valteza.api.bean.user.DegreeAppEditBean;
import com.valteza.fragment.DegreeApplicationFragment;
import com.valteza.fragment.DegreeEditFragment;
import com.valteza.fragment.DegreeEditFragment2;
import com.valteza.fragment.GraduateApplicationFragment;
import com.valteza.fragment.GraduateApplicationFragment2;
import com.valteza.xmuedu.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Date;

/** The graduation application, the graduation guide, and the degree application with its two forms. */
public class ApplicationsTest extends MineTestCase {

	/** Waits for the page's loaded state: the footer (laid out with the list) or the empty-state text. */
	private void awaitLoaded(ContainerActivity page, int footerView) {
		// The && binds tighter than ||. So either the empty text alone ends the wait, or a row
		// count, a laid-out first row and the footer must all be present at once.
		await(() -> page.findViewById(R.id.tv_null_content) != null
				|| rows(page).getCount() > 0 && shown(page, 0) != null && page.findViewById(footerView) != null);
	}

	@Test
	public void graduationApplicationSentAfterTheDialog() {
		ContainerActivity page = fromMine("student1", "123456", R.id.tv_mine_graduate_application);
		assertEquals("毕业申请", titleOf(page));
		awaitLoaded(page, R.id.btn_learn_process);
		assertEquals(5, rows(page).getCount());
		assertEquals("申请毕业", text(page, R.id.btn_learn_process));
		// After the view is rebuilt, the rows and footer must come back, so the wait runs again.
		rebuildView(page.getSupportFragmentManager().findFragmentById(R.id.container));
		awaitLoaded(page, R.id.btn_learn_process);

		click(page, R.id.btn_learn_process);
		// The click only opens the confirmation, so the server status stays UP_TO until it is
		// confirmed.
		assertEquals("UP_TO", record("1001", "graduation").get("status").getAsString());
		confirm("确定要申请毕业吗？");
		awaitToast("毕业申请成功，待审核");
		await(() -> page.findViewById(R.id.tv_audit_status) != null && shown(page, 0) != null
				&& "已申请未初审".equals(text(page, R.id.tv_audit_status)));
		// The confirmed request moves the stored status to NO_PRECHECK, and the page then shows it
		// as an audit status.
		assertEquals("NO_PRECHECK", record("1001", "graduation").get("status").getAsString());
		assertEquals("毕业申请情况", text(page, R.id.tv_application_title));
		// The certificate number row stays hidden in this state.
		assertEquals(View.GONE, page.findViewById(R.id.llyt_certificate_number).getVisibility());
	}

	@Test
	public void graduationButtonOnlyToastsInOtherStates() {
		login("student1", "123456");
		// Each case is a status, a graduation batch, and the button label, which is also the
		// toast. Even UP_TO with batch 0 only toasts.
		String[][] cases = { { "NO_UP_TO", "3", "未达毕业标准" }, { "NO_NEED_APPLY", "3", "高起专 学生无需申请毕业" }, { "UP_TO", "0", "申请毕业" } };
		for (String[] c : cases) {
			record("1001", "graduation").addProperty("status", c[0]);
			record("1001", "graduation").addProperty("batch", Integer.parseInt(c[1]));
			ContainerActivity page = open(GraduateApplicationFragment.class);
			awaitLoaded(page, R.id.btn_learn_process);
			assertEquals(c[2], text(page, R.id.btn_learn_process));
			PopupWindow before = popup();
			// Clearing earlier toasts makes sure the latest one comes from this click.
			ShadowToast.reset();
			click(page, R.id.btn_learn_process);
			assertEquals(c[2], ShadowToast.getTextOfLatestToast());
			// An unchanged popup means no confirmation opened, and the status check below shows
			// nothing was sent.
			assertTrue(popup() == before);
			assertEquals(c[0], record("1001", "graduation").get("status").getAsString());
		}
	}

	@Test
	public void graduationRefusedByTheServerShowsItsMessage() {
		login("student1", "123456");
		ContainerActivity page = open(GraduateApplicationFragment.class);
		awaitLoaded(page, R.id.btn_learn_process);
		// Batch 4 is set after the page has loaded, so the page still offers the application and
		// the server refuses it.
		record("1001", "graduation").addProperty("batch", 4);
		click(page, R.id.btn_learn_process);
		confirm("确定要申请毕业吗？");
		// getError() gives the reply's data as JSON text, so the message arrives in quotes
		await(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).contains("毕业批次不正确"));
		// The refused request leaves the status as it was.
		assertEquals("UP_TO", record("1001", "graduation").get("status").getAsString());
	}

	@Test
	public void graduationGuideSectionsFold() {
		ContainerActivity page = open(GraduateApplicationFragment2.class);
		// Sections 1 and 5 start open.
		for (int id : new int[] { R.id.llyt_graduate_application_content1, R.id.llyt_graduate_application_content5 }) {
			assertEquals(View.VISIBLE, page.findViewById(id).getVisibility());
		}
		// Clicking a section header folds only its own body while the next section stays open. A
		// second click unfolds it.
		click(page, R.id.llyt_graduate_application_2);
		assertEquals(View.GONE, page.findViewById(R.id.llyt_graduate_application_content2).getVisibility());
		assertEquals(View.VISIBLE, page.findViewById(R.id.llyt_graduate_application_content3).getVisibility());
		click(page, R.id.llyt_graduate_application_2);
		assertEquals(View.VISIBLE, page.findViewById(R.id.llyt_graduate_application_content2).getVisibility());
	}

	@Test
	public void auditStatesAndMessagePages() {
		login("student2", "654321");
		// area, status, audit text, certificate number ("" when its row is hidden)
		String[][] cases = { { "graduation", "GOT_DIPLOMA", "已毕业", "103845202607001234" }, { "graduation", "PRECHECK_NO_PASS", "毕业申初审不通过", "" },
				{ "degree", "FINAL_CHECK_NO_PASS", "终审不通过", "" }, { "degree", "FINAL_CHECK_PASS", "终审通过", "处理中" } };
		for (String[] c : cases) {
			record("1002", c[0]).addProperty("status", c[1]);
			// The area picks the screen: degree records go to the degree page and graduation
			// records to the graduation page.
			ContainerActivity page = open(c[0].equals("degree") ? DegreeApplicationFragment.class : GraduateApplicationFragment.class);
			awaitLoaded(page, R.id.tv_audit_status);
			assertEquals(c[0].equals("degree") ? "学位申请情况" : "毕业申请情况", text(page, R.id.tv_application_title));
			assertEquals(c[2], text(page, R.id.tv_audit_status));
			// The certificate row shows only for states that have a number, here a graduate and a
			// final degree pass.
			assertEquals(c[3].isEmpty() ? View.GONE : View.VISIBLE, page.findViewById(R.id.llyt_certificate_number).getVisibility());
			if (!c[3].isEmpty()) {
				assertEquals(c[3], text(page, R.id.tv_certificate_number));
			}
		}

		// student3 gets an empty-state text instead of a list on both pages, and awaitLoaded ends
		// on that text.
		login("student3", "abc123");
		ContainerActivity graduation = open(GraduateApplicationFragment.class);
		awaitLoaded(graduation, R.id.btn_learn_process);
		assertEquals("学生不在籍，不能申请毕业", text(graduation, R.id.tv_null_content));
		ContainerActivity degree = open(DegreeApplicationFragment.class);
		awaitLoaded(degree, R.id.btn_learn_process);
		assertEquals("非本科学生，无需申请学位", text(degree, R.id.tv_null_content));
	}

	@Test
	public void degreeApplicationThroughBothForms() throws Exception {
		login("student1", "123456");
		ContainerActivity status = open(DegreeApplicationFragment.class);
		awaitLoaded(status, R.id.btn_learn_process);
		assertEquals(3, rows(status).getCount());
		// The first requirement row shows the student's current value; the second row hides that
		// part.
		assertEquals("学位课程平均成绩不低于70分", text(shown(status, 0), R.id.tv_ask_for));
		assertEquals("78分", text(shown(status, 0), R.id.tv_currently));
		assertEquals(View.GONE, shown(status, 1).findViewById(R.id.llyt_currently).getVisibility());
		assertEquals("申请学位", text(status, R.id.btn_learn_process));
		rebuildView(status.getSupportFragmentManager().findFragmentById(R.id.container));
		awaitLoaded(status, R.id.btn_learn_process);
		click(status, R.id.btn_learn_process);
		Intent toForm = nextStartedActivity(status);
		assertEquals(DegreeEditFragment.class.getName(), toForm.getStringExtra("className"));

		ContainerActivity form = startContainer(toForm);
		assertEquals("学位申请", titleOf(form));
		String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
		// The test date defaults to today in yyyy-MM-dd form, and PETS3 starts selected.
		assertEquals(today, text(form, R.id.et_englist_time));
		assertTrue(form.findViewById(R.id.btn_english_pets3).isSelected());
		// The score is still empty, so next is refused with a toast and nothing starts.
		click(form, R.id.btn_next_step);
		assertEquals("需要填写的内容不能为空", ShadowToast.getTextOfLatestToast());
		assertNull(nextStartedActivity(form));

		click(form, R.id.btn_english_cet4);
		// The English levels act as a single choice, so selecting CET4 clears PETS3.
		assertFalse(form.findViewById(R.id.btn_english_pets3).isSelected());
		click(form, R.id.btn_crime_yes);
		((EditText) form.findViewById(R.id.et_englist_result)).setText("480");
		click(form, R.id.btn_next_step);
		Intent toResume = nextStartedActivity(form);
		assertEquals(DegreeEditFragment2.class.getName(), toResume.getStringExtra("className"));
		// The first form's answers reach the second form as a serializable bean, here with level
		// CET_4 and score 480.
		DegreeAppEditBean bean = (DegreeAppEditBean) toResume.getSerializableExtra(DegreeEditFragment.DEGREE_EDIT_BEAN);
		assertEquals("CET_4", bean.englishLevel);
		assertEquals(480, bean.result);

		ContainerActivity resume = startContainer(toResume);
		ShadowToast.reset();
		// An empty resume is refused the same way.
		click(resume, R.id.btn_submit);
		assertEquals("需要填写的内容不能为空", ShadowToast.getTextOfLatestToast());
		((EditText) resume.findViewById(R.id.et_resume_of_personal)).setText("2019年至今在厦门工作。");
		click(resume, R.id.btn_submit);
		// Once the server has stored the application, the popup appears. The stored record then
		// holds every field from both forms, with punished false because it was never changed on
		// the form.
		await(() -> popup() != null && popup().isShowing());
		JsonObject degree = record("1001", "degree");
		assertEquals("NO_PRECHECK", degree.get("status").getAsString());
		JsonObject sent = degree.getAsJsonObject("application");
		assertEquals("CET_4", sent.get("englishTestKind").getAsString());
		assertEquals(480, sent.get("englishTestScore").getAsInt());
		assertEquals(today, sent.get("englishTestTime").getAsString());
		assertTrue(sent.get("crime").getAsBoolean());
		assertFalse(sent.get("punished").getAsBoolean());
		assertEquals("2019年至今在厦门工作。", sent.get("resume").getAsString());
		confirm("学位申请成功，待审核");
		// Confirming the popup goes back to MainActivity.
		Intent home = nextStartedActivity(resume);
		assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());

		ShadowToast.reset();
		// The status is now NO_PRECHECK, so a second submit from the same screen is refused with a
		// toast.
		click(resume, R.id.btn_submit);
		awaitToast("当前状态不能申请学位");
	}
}
