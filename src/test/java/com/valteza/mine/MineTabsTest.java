/*
 * Checks the main screen's tabs, the query tab's per-course progress and the mine tab's entries.
 * Each test logs in and builds MainActivity through startMain, then reaches a tab's page fragment
 * with page(). page() first switches the TabHost to the tag and then looks the fragment up in the
 * main fragment's child manager. Rows are read through shown(), which lays the list out so that
 * row views and their text colours are real.
 */
package com.valteza.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TabHost;

import com.valteza.MainActivity;
import com.valteza.activity.ContainerActivity;
import com.valteza.fragment.LearnResultFragment;
import com.valteza.xmuedu.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** Tab switching, the query tab and the mine tab. */
public class MineTabsTest extends MineTestCase {

	@Test
	public void switchingTabsSwapsThePageMenus() {
		MainActivity main = startMain("student1", "123456");
		TabHost tabs = tabHost(main);

		// Switching back and forth checks that the title is set again on every switch, not only
		// once at start.
		tabs.setCurrentTabByTag("查询");
		assertEquals("学习进度", titleOf(main));
		tabs.setCurrentTabByTag("我的");
		assertEquals("厦大网院", titleOf(main));
		tabs.setCurrentTabByTag("查询");
		assertEquals("学习进度", titleOf(main));
		// After coming back from the mine tab, the right menu must hold no child views; any view
		// still left there would make this count non-zero.
		assertEquals(0, ((ViewGroup) main.findViewById(R.id.right_menu)).getChildCount());
	}

	@Test
	public void queryTabShowsPerCourseProgress() {
		MainActivity main = startMain("student1", "123456");
		View query = page(main, "查询").getView();
		// The rows load from the test server after the page is created, so the test waits for all
		// three adapter rows before it reads any view.
		await(() -> rows(query).getCount() == 3);

		View maths = shown(query, 0);
		assertEquals("高等数学", text(maths, R.id.tv_title));
		assertEquals("1", text(maths, R.id.tv_playCount));
		assertEquals("58", text(maths, R.id.tv_homework));
		// 58 and 60 both expect text_score_2 and 85 expects text_score_1. The score colour
		// therefore changes somewhere above 60 and at or below 85.
		color(maths, R.id.tv_homework, R.color.text_score_2);
		assertEquals("85", text(maths, R.id.tv_test));
		color(maths, R.id.tv_test, R.color.text_score_1);
		View english = shown(query, 1);
		assertEquals("60", text(english, R.id.tv_homework));
		color(english, R.id.tv_homework, R.color.text_score_2);
		// For these fields of the seeded English course the row shows a dash instead of a number.
		assertEquals("—", text(english, R.id.tv_test));
		assertEquals("—", text(english, R.id.tv_offLine_homework));
	}

	@Test
	public void mineTabShowsTheUserAndOpensItsEntries() {
		MainActivity main = startMain("student1", "123456");
		View page = page(main, "我的").getView();
		assertEquals("张三", text(page, R.id.tv_mine_username));
		assertEquals("账号：student1", text(page, R.id.tv_mine_account));

		// None of these four entries may start an activity. Three of them show the
		// under-construction toast and the personal-info edit row shows none.
		for (int id : new int[] { R.id.tv_mine_degree_application, R.id.tv_mine_homework_record, R.id.tv_mine_play_record,
				R.id.rlyt_personalinfo_edit }) {
			// The toast is reset on each pass so that the toast from the previous click is not
			// read as this click's result.
			ShadowToast.reset();
			page.findViewById(id).performClick();
			assertEquals(id == R.id.rlyt_personalinfo_edit ? null : "建设中…", ShadowToast.getTextOfLatestToast());
			assertNull(nextStartedActivity(main));
		}

		// The grades entry is the one here that does start a screen; fromMine clicks it and builds
		// the ContainerActivity from the recorded intent.
		ContainerActivity grades = fromMine(main, R.id.tv_mine_learn_result);
		assertEquals("学习成绩", titleOf(grades));
		// assertSame on the class requires exactly LearnResultFragment, not a subclass, in the
		// container.
		assertSame(LearnResultFragment.class, grades.getSupportFragmentManager().findFragmentById(R.id.container).getClass());
	}
}
