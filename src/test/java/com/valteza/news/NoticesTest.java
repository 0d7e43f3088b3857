/*
 * Exercises the notices screens against the local test server: the category tabs and their paging,
 * a notice's detail with its body and attachment, the links inside the body, and a failed load.
 * Each test opens a ContainerActivity after logging in, then finds the NoticesFragment in the
 * container and the NoticeFragment2 child that belongs to each tab. It waits with await for the
 * asynchronous loads to reach the views before asserting anything. Detail screens are reached by
 * capturing the intent a tap produces and starting it with startContainer, so each hop of
 * navigation is checked before it is followed.
 */
package com.valteza.news;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.webkit.WebView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.valteza.AppTestCase;
import com.valteza.ValtezaConfig;
import com.valteza.activity.ContainerActivity;
import com.valteza.fragment.AttachmentDetailFragment;
import com.valteza.fragment.NoticeDetailFragment;
import com.valteza.fragment.NoticeFragment2;
import com.valteza.fragment.NoticeWebFragment;
import com.valteza.fragment.NoticesFragment;
import com.valteza.xmuedu.R;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;

public class NoticesTest extends AppTestCase {
	/**
	 * Base URL of the files the seeded notices link to; expected attachment URLs are built by
	 * appending a file name to it.
	 */
	private static final String FILES = "http://127.0.0.1:18080/files/";

	/**
	 * Logs in before building the intent, then passes the fragment class and its arguments under
	 * the same "className" and "bundleExtra1" extras that the app's own navigation intents carry,
	 * as the detail tests assert.
	 */
	private ContainerActivity open(String className, android.os.Bundle args) {
		login("student1", "123456");
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ContainerActivity.class);
		intent.putExtra("className", className);
		intent.putExtra("bundleExtra1", args);
		return startContainer(intent);
	}

	/**
	 * The NoticesFragment host in R.id.container; each tab's list lives in its child fragment
	 * manager, not in the activity's.
	 */
	private Fragment notices(ContainerActivity activity) {
		return activity.getSupportFragmentManager().findFragmentById(R.id.container);
	}

	/**
	 * Tags seen in the tests: "NOTICE_TYPE" is the default list, "NOTICE_TYPE0" belongs to
	 * tv_type, "NOTICE_TYPE1" to tv_type2 and "NOTICE_TYPE5" to tv_type6. The result is null while
	 * a tab has not been opened yet.
	 */
	private NoticeFragment2 child(ContainerActivity activity, String tag) {
		return (NoticeFragment2) notices(activity).getChildFragmentManager().findFragmentByTag(tag);
	}

	private static PullToRefreshListView ptr(Fragment fragment) {
		return fragment.getView().findViewById(R.id.listView);
	}

	/**
	 * Counts only data rows by unwrapping the HeaderViewListAdapter, so the pull-to-refresh header
	 * and footer are left out; it gives 0 until the first load sets an adapter.
	 */
	private static int rows(ListView list) {
		return list.getAdapter() == null ? 0 : ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getCount();
	}

	private static View row(ListView list, int index) {
		// Data index 0 maps to adapter position getHeaderViewsCount(), because adapter positions
		// include the header rows.
		int position = list.getHeaderViewsCount() + index;
		return list.getAdapter().getView(position, null, list);
	}

	private static void clickRow(ListView list, int index) {
		int position = list.getHeaderViewsCount() + index;
		// Passes the same view, position and id a real tap would give, so the app's
		// OnItemClickListener runs unchanged.
		list.performItemClick(row(list, index), position, list.getAdapter().getItemId(position));
	}

	private static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	@Test
	public void defaultListAndCategoryTabs() {
		ContainerActivity activity = open(NoticesFragment.class.getName(), null);
		ListView all = ptr(child(activity, "NOTICE_TYPE")).getRefreshableView();
		// The default list loads all 22 rows.
		await(() -> rows(all) == 22);
		assertEquals("元旦放假安排", text(row(all, 0), R.id.tv_notice_title));
		assertEquals("2026-12-16 17:00:00", text(row(all, 0), R.id.tv_notice_time));
		// Only pull-down is offered here, so the default list asks for no further pages.
		assertEquals(PullToRefreshBase.Mode.PULL_FROM_START, ptr(child(activity, "NOTICE_TYPE")).getMode());

		// 教务 has 12 notices: ten on page 1, pull-up adds the last two and turns pull-up off
		click(activity, R.id.tv_type2);
		NoticeFragment2 teaching = child(activity, "NOTICE_TYPE1");
		ListView list = ptr(teaching).getRefreshableView();
		await(() -> rows(list) == 10);
		assertTrue(activity.findViewById(R.id.tv_type2).isSelected());
		// Switching tabs shows only the chosen tab's child and hides the other children rather
		// than leaving them on screen.
		assertTrue(teaching.isVisible() && !child(activity, "NOTICE_TYPE0").isVisible() && !child(activity, "NOTICE_TYPE").isVisible());
		assertEquals("2026-2027学年第一学期选课通知", text(row(list, 0), R.id.tv_notice_title));
		assertEquals(PullToRefreshBase.Mode.BOTH, ptr(teaching).getMode());
		// Calls the pull-up listener directly instead of simulating a drag. Page 2 brings back the
		// remaining 2 rows, which are appended: 10 + 2 = 12.
		teaching.onPullUpToRefresh(ptr(teaching));
		await(() -> rows(list) == 12);
		assertEquals("新学期开学教务工作安排", text(row(list, 11), R.id.tv_notice_title));
		assertEquals(PullToRefreshBase.Mode.PULL_FROM_START, ptr(teaching).getMode());

		// tapping the active tab reloads it from page 1
		click(activity, R.id.tv_type2);
		// The count drops from 12 back to 10, so the reload replaced the rows rather than
		// appending page 1 again.
		await(() -> rows(list) == 10);
		assertEquals(PullToRefreshBase.Mode.BOTH, ptr(teaching).getMode());

		// 论文 has none
		click(activity, R.id.tv_type6);
		assertTrue(!activity.findViewById(R.id.tv_type2).isSelected() && activity.findViewById(R.id.tv_type6).isSelected());
		ListView thesis = ptr(child(activity, "NOTICE_TYPE5")).getRefreshableView();
		// Waits for the empty view instead of for the row count, since the count is 0 both before
		// and after this tab loads and so cannot show that the load finished.
		await(() -> child(activity, "NOTICE_TYPE5").getView().findViewById(R.id.tv_null_content).isShown());
		assertEquals(0, rows(thesis));
		// The empty-state text belongs to the list's own empty view.
		assertEquals("暂无消息", ((TextView) thesis.getEmptyView().findViewById(R.id.tv_null_content)).getText().toString());

		// a rebuilt view starts again from the default list, and its tabs still switch
		rebuildView(notices(activity));
		click(activity, R.id.tv_type2);
		// Looks the child and its list up again rather than reusing the earlier list, so the check
		// targets whatever child the rebuilt view now holds.
		await(() -> rows(ptr(child(activity, "NOTICE_TYPE1")).getRefreshableView()) == 10);
		assertTrue(activity.findViewById(R.id.tv_type2).isSelected());
	}

	private ContainerActivity openFirstExamNotice() {
		// Opens the tv_type tab (tag "NOTICE_TYPE0", 3 notices) and taps its first row. It checks
		// that the captured intent targets NoticeDetailFragment with the tab's name as title, then
		// starts it and waits for the notice title to appear.
		ContainerActivity activity = open(NoticesFragment.class.getName(), null);
		click(activity, R.id.tv_type);
		ListView list = ptr(child(activity, "NOTICE_TYPE0")).getRefreshableView();
		await(() -> rows(list) == 3);
		clickRow(list, 0);
		Intent intent = nextStartedActivity(activity);
		assertEquals(NoticeDetailFragment.class.getName(), intent.getStringExtra("className"));
		assertEquals("考务", intent.getStringExtra("title"));
		ContainerActivity detail = startContainer(intent);
		await(() -> "关于2026年秋季学期期末考试安排的通知".equals(((TextView) detail.findViewById(R.id.tv_title)).getText().toString()));
		return detail;
	}

	private WebView body(Activity detail) {
		return detail.findViewById(R.id.wv_content);
	}

	@Test
	public void noticeShowsBodyAndOpensItsAttachment() {
		ContainerActivity detail = openFirstExamNotice();
		assertEquals("2026-12-15 09:30:00", ((TextView) detail.findViewById(R.id.tv_time)).getText().toString());
		assertEquals("考务", ((TextView) detail.findViewById(R.id.title)).getText().toString());
		// The body is handed to the WebView as HTML data. The check confirms it holds both the
		// notice text and the absolute link to its attachment file.
		ShadowWebView.LoadDataWithBaseURL body = shadowOf(body(detail)).getLastLoadDataWithBaseURL();
		assertTrue(body.data.contains("2027年1月9日至1月10日") && body.data.contains(FILES + "news-exam-schedule.pdf"));
		assertTrue(body(detail).getSettings().getJavaScriptEnabled());
		// The detail screen has set RESULT_OK for its caller by the time the notice is shown.
		assertEquals(Activity.RESULT_OK, shadowOf(detail).getResultCode());

		ListView list = ((PullToRefreshListView) detail.findViewById(R.id.listView)).getRefreshableView();
		// The notice itself sits in the list's header, so the single data row is its one
		// attachment.
		assertEquals(1, rows(list));
		// a tap on the notice's own header row opens no attachment
		list.performItemClick(null, list.getHeaderViewsCount() - 1, 0);
		assertNull(nextStartedActivity(detail));
		assertEquals("期末考试安排表.pdf", text(row(list, 0), R.id.tv_attachment));
		clickRow(list, 0);
		Intent intent = nextStartedActivity(detail);
		assertEquals(AttachmentDetailFragment.class.getName(), intent.getStringExtra("className"));
		assertEquals(FILES + "news-exam-schedule.pdf", intent.getBundleExtra("bundleExtra1").getString(AttachmentDetailFragment.ATTACHMENT_URL));
		// The saved file name inserts the attachment id 801 before the extension: "期末考试安排表" +
		// "801" + ".pdf".
		assertEquals("期末考试安排表801.pdf", intent.getBundleExtra("bundleExtra1").getString(AttachmentDetailFragment.FILE_NAME));

		// two quick taps on 下载 run one download
		File file = new File(ValtezaConfig.getInstance().getAttachmentPath(), "期末考试安排表801.pdf");
		// Deletes any earlier copy so the tap really downloads instead of finding the file already
		// saved.
		file.delete();
		ContainerActivity attachment = startContainer(intent);
		TextView download = attachment.findViewById(R.id.download);
		download.performClick();
		download.performClick();
		await(() -> "已下载，选择其他应用打开".equals(download.getText().toString()));
		// After the label changes, a further half second lets a second download, had the double
		// tap started one, finish and launch its own viewer intent.
		long settled = System.currentTimeMillis() + 500;
		await(() -> System.currentTimeMillis() > settled);
		assertEquals(Intent.ACTION_VIEW, nextStartedActivity(attachment).getAction());
		// Exactly one ACTION_VIEW intent was started, so the second tap ran no second download.
		assertNull(nextStartedActivity(attachment));
		// The saved size matches the file on the test server, which shows the download completed.
		assertEquals(new File("stubs/server/data/files/news-exam-schedule.pdf").length(), file.length());
	}

	@Test
	public void bodyLinksOpenTheWebPageOrTheAttachmentScreen() {
		ContainerActivity detail = openFirstExamNotice();
		WebView body = body(detail);

		// Returning true means the WebView does not load an .html link itself; the app opens it in
		// NoticeWebFragment instead.
		assertTrue(shadowOf(body).getWebViewClient().shouldOverrideUrlLoading(body, FILES + "news-notice-guide.html"));
		Intent intent = nextStartedActivity(detail);
		assertEquals(NoticeWebFragment.class.getName(), intent.getStringExtra("className"));
		ContainerActivity web = startContainer(intent);
		// The web screen's WebView loaded exactly the tapped URL.
		assertEquals(FILES + "news-notice-guide.html", shadowOf(find(web.getSupportFragmentManager().findFragmentById(R.id.container).getView(), WebView.class)).getLastLoadedUrl());

		// a document link goes to the attachment screen, with attachment id 0 in its file name
		shadowOf(body).getWebViewClient().shouldOverrideUrlLoading(body, FILES + "news-exam-schedule.pdf");
		intent = nextStartedActivity(detail);
		assertEquals(AttachmentDetailFragment.class.getName(), intent.getStringExtra("className"));
		// Body links carry no attachment id, so 0 is inserted: "news-exam-schedule" + "0" +
		// ".pdf".
		assertEquals("news-exam-schedule0.pdf", intent.getBundleExtra("bundleExtra1").getString(AttachmentDetailFragment.FILE_NAME));
	}

	/** The first view of the type in the tree. */
	static <T extends View> T find(View root, Class<T> type) {
		// Breadth-first walk: the root is tested first, and a shallower match wins over a deeper
		// one. The result is null when no view of the type exists.
		java.util.ArrayDeque<View> queue = new java.util.ArrayDeque<View>();
		queue.add(root);
		while (!queue.isEmpty()) {
			View v = queue.poll();
			if (type.isInstance(v)) {
				return type.cast(v);
			}
			if (v instanceof android.view.ViewGroup) {
				for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
					queue.add(((android.view.ViewGroup) v).getChildAt(i));
				}
			}
		}
		return null;
	}

	@Test
	public void unknownNoticeShowsTheNetworkError() {
		// Opens the detail directly with getBundle(4242) instead of going through the list.
		ContainerActivity detail = open(NoticeDetailFragment.class.getName(), NoticeDetailFragment.getBundle(4242));
		await(() -> findText(detail, "网络") != null);
		// The title stays empty when the load fails.
		assertEquals("", ((TextView) detail.findViewById(R.id.tv_title)).getText().toString());
	}

	static TextView findText(Activity activity, String part) {
		// Searches only the activity's own decor view and only views that are shown, matching by
		// substring. A dialog or toast has a window of its own and would not be found.
		java.util.ArrayDeque<View> queue = new java.util.ArrayDeque<View>();
		queue.add(activity.getWindow().getDecorView());
		while (!queue.isEmpty()) {
			View v = queue.poll();
			if (v instanceof TextView && v.isShown() && ((TextView) v).getText().toString().contains(part)) {
				return (TextView) v;
			}
			if (v instanceof android.view.ViewGroup) {
				for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
					queue.add(((android.view.ViewGroup) v).getChildAt(i));
				}
			}
		}
		return null;
	}
}
