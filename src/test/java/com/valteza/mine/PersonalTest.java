/*
 * Tests the profile, password, settings and log-out screens, each hosted by ContainerActivity. A
 * test reaches a screen either by clicking a mine-tab entry through fromMine or by logging in and
 * opening the fragment class with open. Server data is read and changed through server.seed(). Two
 * tests let a server reply arrive after the screen or its fragment is gone and check what state or
 * toast is left. Both log-out paths end in assertBackToLogin, which replays the CLEAR_TOP intent
 * into a fresh MainActivity and expects it to hand over to LoginActivity.
 */
package com.valteza.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.valteza.MainActivity;
import com.valteza.activity.ContainerActivity;
import com.valteza.activity.LoginActivity;
import com.valteza.fragment.ModifyPasswordFragment;
import com.valteza.fragment.PersonalInfoEditFragment;
import com.valteza.fragment.SetFragment;
import com.valteza.service.impl.AbstractUserService;
import com.valteza.xmuedu.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** Personal information, password, settings and log-out; the version check in settings. */
public class PersonalTest extends MineTestCase {

	/** The CLEAR_TOP intent back to MainActivity, delivered as the system would: the login screen follows. */
	private void assertBackToLogin(Intent toMain) {
		// The intent is matched by class name because it only records the target; Robolectric does
		// not start it.
		assertEquals(MainActivity.class.getName(), toMain.getComponent().getClassName());
		// The flag is tested bit-wise because other flags may be set on the same intent.
		assertTrue((toMain.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
		// A new MainActivity is set up and given the intent through newIntent, the way the system
		// delivers it to the activity on top of the task.
		ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
		main.newIntent(toMain);
		// MainActivity has to finish on this intent. The activity it starts, traced with follow,
		// has to be a LoginActivity that stays open.
		assertTrue(main.get().isFinishing());
		assertFalse(follow(shadowOf(main.get()).getNextStartedActivity(), LoginActivity.class).isFinishing());
	}

	@Test
	public void personalInformationShowsTheProfile() {
		ContainerActivity page = fromMine("student1", "123456", R.id.tv_mine_personal_information);
		assertEquals("个人信息", titleOf(page));
		// The profile arrives from the server after the screen opens, so the test waits for the
		// name before it checks the other fields.
		await(() -> "张三".equals(text(page, R.id.tv_name)));

		assertEquals("男", text(page, R.id.tv_sex));
		assertEquals("125030101001", text(page, R.id.tv_student_no));
		assertEquals("1250.00", text(page, R.id.tv_man_account_balance));
		assertEquals("计算机科学与技术", text(page, R.id.tv_major));
		assertEquals("在籍", text(page, R.id.tv_learning_state));
		assertEquals("zhangsan@example.com", text(page, R.id.tv_email));

		// No wait follows the rebuild, so the recreated view has to show the name straight away
		// from data loaded earlier.
		rebuildView(page.getSupportFragmentManager().findFragmentById(R.id.container));
		assertEquals("张三", text(page, R.id.tv_name));
	}

	@Test
	public void editVariantShowsBirthdayAndStatusText() {
		// The second user supplies a different profile. The edit fragment is opened directly,
		// because its mine-tab entry starts no screen.
		login("student2", "654321");
		ContainerActivity page = open(PersonalInfoEditFragment.class);
		await(() -> "李四".equals(text(page, R.id.tv_man_name)));

		assertEquals("女", text(page, R.id.tv_man_sex));
		assertEquals("1993-11-02", text(page, R.id.tv_man_birthdate));
		assertEquals("毕业", text(page, R.id.tv_learning_state));

		rebuildView(page.getSupportFragmentManager().findFragmentById(R.id.container));
		assertEquals("李四", text(page, R.id.tv_man_name));
	}

	/**
	 * Fills old, new and confirm in that order. The loop is bounded by the three ids, so a fourth
	 * element such as an expected message is ignored.
	 */
	private void typePasswords(ContainerActivity page, String... texts) {
		int[] ids = { R.id.et_old_password, R.id.et_new_password, R.id.et_ensure_password };
		for (int i = 0; i < ids.length; i++) {
			((EditText) page.findViewById(ids[i])).setText(texts[i]);
		}
		// Resetting just before the submit makes getTextOfLatestToast report only this submit's
		// toast, or null if it shows none.
		ShadowToast.reset();
		click(page, R.id.btn_submit);
	}

	@Test
	public void passwordChangeChecksLocallyThenLogsOut() {
		ContainerActivity page = fromMine("student1", "123456", R.id.tv_mine_modify);
		assertEquals("修改密码", titleOf(page));

		// 31 characters, one more than the 30 allowed, while "abc12" has 5, one fewer than 6.
		String long31 = "abcdefghijklmnopqrstuvwxyz12345";
		// Each case breaks exactly one rule, and c[3] holds the toast expected for it. All of them
		// are asserted right after the click without waiting, including the wrong old password, so
		// each refusal has to happen before any server reply.
		String[][] refused = { { "123456", "", "abcdef", "原密码、新密码和确认新密码都必须填写" }, { "123456", "abc12", "abc12", "新密码的长度必须是6到30字符" },
				{ "123456", long31, long31, "新密码的长度必须是6到30字符" }, { "123456", "abcdef", "abcdeg", "新密码与确认密码必须一致" },
				{ "654321", "abcdef", "abcdef", "原密码输入有误" } };
		for (String[] c : refused) {
			typePasswords(page, c);
			assertEquals(c[3], ShadowToast.getTextOfLatestToast());
		}
		// No refused attempt may start an activity.
		assertNull(nextStartedActivity(page));

		// A valid change goes to the server, so the success toast is awaited rather than read at
		// once.
		typePasswords(page, "123456", "newpass1", "newpass1");
		awaitToast("修改成功");
		// A successful change leaves the user marked as logged out before the screen returns to
		// the login flow.
		assertTrue(AbstractUserService.newInstance(page).isHaslogout());
		assertBackToLogin(nextStartedActivity(page));
		// The server must now accept the new password; a resultCode of 0 is the success the test
		// expects.
		assertEquals(0, AbstractUserService.newInstance(page).login("student1", "newpass1", false).resultCode);
	}

	@Test
	public void passwordChangeAnsweredAfterTheScreenIsGone() {
		login("student1", "123456");
		// A controller is kept so the test can drive the screen's lifecycle by hand.
		ActivityController<ContainerActivity> screen = Robolectric.buildActivity(ContainerActivity.class,
				new Intent().putExtra("className", ModifyPasswordFragment.class.getName())).setup();
		ContainerActivity page = screen.get();
		int[] ids = { R.id.et_old_password, R.id.et_new_password, R.id.et_ensure_password };
		String[] texts = { "123456", "newpass1", "newpass1" };
		for (int i = 0; i < ids.length; i++) {
			((EditText) page.findViewById(ids[i])).setText(texts[i]);
		}
		page.findViewById(R.id.btn_submit).performClick();
		// The screen is destroyed before the reply can arrive, and the test still expects the
		// reply to mark the user as logged out.
		screen.pause().stop().destroy();
		await(() -> AbstractUserService.newInstance(page).isHaslogout());
	}

	@Test
	public void aboutUsAndFeedbackShowTheirTitleOnly() {
		ContainerActivity settings = fromMine("student1", "123456", R.id.tv_mine_set);
		assertEquals("设置", titleOf(settings));

		int[] ids = { R.id.tv_set_about_us, R.id.tv_set_feedback };
		String[] titles = { "关于我们", "意见反馈" };
		for (int i = 0; i < ids.length; i++) {
			click(settings, ids[i]);
			ContainerActivity page = startContainer(nextStartedActivity(settings));
			assertEquals(titles[i], titleOf(page));
			// These two screens set only the title and put no fragment in the container.
			assertNull(page.getSupportFragmentManager().findFragmentById(R.id.container));
		}
	}

	@Test
	public void logOutAsksThenOpensTheLoginScreen() {
		login("student1", "123456");
		ContainerActivity settings = open(SetFragment.class);
		click(settings, R.id.btn_login_out);
		// The button alone must not log out; the user has to accept the dialog first.
		assertFalse(AbstractUserService.newInstance(settings).isHaslogout());

		// confirm checks that the popup is showing with this text and then presses its positive
		// button.
		confirm("确定退出登录吗？");
		assertTrue(AbstractUserService.newInstance(settings).isHaslogout());
		assertBackToLogin(nextStartedActivity(settings));
	}

	@Test
	public void versionCheckOffersTheNewVersion() {
		login("student1", "123456");
		ContainerActivity settings = open(SetFragment.class);
		// The update icon appears once the check that runs on opening finds a newer version,
		// before any click.
		await(() -> settings.findViewById(R.id.iv_update_icon).getVisibility() == View.VISIBLE);

		click(settings, R.id.llyt_set_version_updates);
		await(() -> popup() != null && popup().isShowing());
		assertEquals("发现新版本", text(popup().getContentView(), R.id.dialog_title));
		// Only the start of the content is checked, up to the first item of the change notes.
		assertTrue(text(popup().getContentView(), R.id.dialog_content).startsWith("发现新版本 1.0.24\n更新内容：1.修复"));
	}

	@Test
	public void versionCheckWithoutNewerVersionOrWithABadFile() throws Exception {
		login("student1", "123456");
		// The first seeded version's code is lowered to "1" so the check finds no newer version.
		server.seed().getAsJsonArray("versions").get(0).getAsJsonObject().addProperty("code", "1");
		ContainerActivity settings = open(SetFragment.class);
		click(settings, R.id.llyt_set_version_updates);
		awaitToast("已是最新版本");
		assertEquals(View.GONE, settings.findViewById(R.id.iv_update_icon).getVisibility());
		// popup() returning null shows that no popup window was opened in this test at all.
		assertNull(popup());

		// A non-zero versionsResultCode makes the server answer with an error, which the app
		// reports as a bad config file.
		server.seed().addProperty("versionsResultCode", 1);
		click(settings, R.id.llyt_set_version_updates);
		awaitToast("版本升级配置文件错误");

		// the answer to a check arrives after the user left the screen
		ShadowToast.reset();
		// The click is made directly and the fragment is removed at once with commitNow, so the
		// reply can only reach a detached fragment.
		settings.findViewById(R.id.llyt_set_version_updates).performClick();
		settings.getSupportFragmentManager().beginTransaction().remove(settings.getSupportFragmentManager().findFragmentById(R.id.container)).commitNow();
		// 50 rounds of idling the main looper with 20 ms sleeps give the background reply about a
		// second to arrive and be posted.
		for (int i = 0; i < 50; i++) {
			shadowOf(android.os.Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		// A reply that reaches the removed fragment must show no toast.
		assertNull(ShadowToast.getTextOfLatestToast());
	}
}
