/*
 * Robolectric tests of the main screen after logging in as student1. They cover the double back
 * press that exits, the three tabs and their titles, and the update dialog, which depends on the
 * version code seeded into the server.
 */
package com.valteza;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.PopupWindow;
import android.widget.TabHost;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.valteza.xmuedu.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

public class MainActivityTest extends AppTestCase {

	private MainActivity startMain() {
		// The user must be stored before MainActivity is built, so the screen starts logged in.
		login("student1", "123456");
		return Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	private PopupWindow latestPopup() {
		// The latest popup is tracked for the whole application, so it may belong to an activity
		// from an earlier test.
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
	}

	@Test
	public void backTwiceWithinTwoSecondsLeaves() {
		MainActivity activity = startMain();

		activity.onBackPressed();
		// The first press only shows the prompt toast; the activity keeps running until the second
		// press.
		assertEquals("再按一次返回退出！", ShadowToast.getTextOfLatestToast());
		assertFalse(activity.isFinishing());

		activity.onBackPressed();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void mainScreenHasTheThreeTabs() {
		MainActivity activity = startMain();
		// The fragment tagged "main" has a TabHost as its root view.
		TabHost tabHost = (TabHost) activity.getSupportFragmentManager().findFragmentByTag("main").getView();

		assertEquals(3, tabHost.getTabWidget().getTabCount());
		String[] titles = { "学习", "查询", "我的" };
		for (int i = 0; i < titles.length; i++) {
			tabHost.setCurrentTab(i);
			assertEquals(titles[i], tabHost.getCurrentTabTag());
			assertEquals(titles[i], ((TextView) tabHost.getTabWidget().getChildTabViewAt(i).findViewById(R.id.tv_title)).getText());
		}
	}

	@Test
	public void newerVersionOffersTheUpdate() {
		startMain();
		// The version check runs in the background, so the test waits until the popup is actually
		// showing.
		await(() -> latestPopup() != null && latestPopup().isShowing());

		TextView title = latestPopup().getContentView().findViewById(R.id.dialog_title);
		assertEquals("发现新版本", title.getText().toString());
		TextView content = latestPopup().getContentView().findViewById(R.id.dialog_content);
		// 1.0.24 is the newer version held in the server's seed data.
		assertTrue(content.getText().toString().startsWith("发现新版本 1.0.24"));
	}

	@Test
	public void noNewerVersionShowsNothing() throws Exception {
		JsonObject version = server.seed().getAsJsonArray("versions").get(0).getAsJsonObject();
		// Raising the seeded version code to 128 makes the server offer no newer version.
		version.addProperty("code", "128");
		MainActivity activity = startMain();
		// There is no event to await when nothing should appear, so the looper is idled 50 times
		// with 20 ms sleeps, about one second.
		for (int i = 0; i < 50; i++) {
			shadowOf(android.os.Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		// A dialog left over from an earlier test's check belongs to that test's activity.
		assertTrue(latestPopup() == null || latestPopup().getContentView().getContext() != activity);
	}
}
