/*
 * Drives the news screen, NewsFragment in a ContainerActivity, against the test server. Channel
 * tabs are built from the server's groups, and each channel is a NewsListFragment page in a
 * ViewPager. A page shows a banner header above paged rows and loads more on pull-down and
 * pull-up. Items and the banner open NewsDetailFragment. Other tests cover summaries cut to
 * length, empty channels, a failed channel load with tap-to-retry, and the log appender. The
 * helpers get the current page by asking the pager adapter for the item at the current position,
 * and count rows through the wrapped adapter so headers are not counted.
 */
package com.valteza.news;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.valteza.AppTestCase;
import com.valteza.activity.ContainerActivity;
import com.valteza.fragment.NewsDetailFragment;
import com.valteza.fragment.NewsFragment;
import com.valteza.fragment.NewsListFragment;
import com.valteza.xmuedu.R;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

public class NewsTest extends AppTestCase {
	/**
	 * The base that each article URL loaded by the detail WebView is expected to start with.
	 */
	private static final String FILES = "http://127.0.0.1:18080/files/";

	private ContainerActivity openNews() {
		login("student1", "123456");
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ContainerActivity.class);
		intent.putExtra("className", NewsFragment.class.getName());
		return startContainer(intent);
	}

	private static ViewGroup tabs(ContainerActivity activity) {
		// The indicator's first child holds the tab row, whose children are the channel tabs as
		// TextViews.
		return (ViewGroup) ((ViewGroup) activity.findViewById(R.id.moretab_indicator)).getChildAt(0);
	}

	private static ViewPager pager(ContainerActivity activity) {
		return activity.findViewById(R.id.viewPager);
	}

	/** The list page of the pager's current channel. */
	private static NewsListFragment page(ContainerActivity activity) {
		ViewPager pager = pager(activity);
		// The page comes from the pager adapter's item at the current position rather than from a
		// fragment manager search.
		return (NewsListFragment) pager.getAdapter().instantiateItem(pager, pager.getCurrentItem());
	}

	private static PullToRefreshListView ptr(ContainerActivity activity) {
		// The pull-to-refresh list is found inside the current page's view through
		// NoticesTest.find.
		return NoticesTest.find(page(activity).getView(), PullToRefreshListView.class);
	}

	private static int rows(ListView list) {
		// A list without an adapter counts as 0, so waits can poll before the list is set up;
		// HeaderViewListAdapter is unwrapped so headers are left out.
		return list.getAdapter() == null ? 0 : ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getCount();
	}

	private static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	private static int color(ContainerActivity activity, int index) {
		return ((TextView) tabs(activity).getChildAt(index)).getCurrentTextColor();
	}

	@Test
	public void channelsWithTheirPagedListsAndBanner() {
		ContainerActivity activity = openNews();
		await(() -> tabs(activity).getChildCount() == 3);
		assertEquals("学院新闻", ((TextView) tabs(activity).getChildAt(0)).getText().toString());
		assertEquals("媒体报道", ((TextView) tabs(activity).getChildAt(2)).getText().toString());
		int selected = activity.getResources().getColor(R.color.news_column_text1);
		// The selected tab is drawn in news_column_text1 and any other tab in a different colour.
		assertEquals(selected, color(activity, 0));
		assertTrue(color(activity, 1) != selected);

		// 学院新闻: 12 items; the first has a banner, so it leaves the rows for the banner header
		await(() -> page(activity).getView() != null && rows(ptr(activity).getRefreshableView()) > 0);
		ListView list = ptr(activity).getRefreshableView();
		// 9 rows plus the banner make a first page of 10 of the channel's 12 items.
		assertEquals(9, rows(list));
		// Adapter position 1 is the banner header and position 2 is the first row, because two
		// headers come before the rows.
		View banner = list.getAdapter().getView(1, null, list);
		assertEquals("网络教育学院举行2026年冬季毕业典礼", text(banner, R.id.tv_banner_title));
		View row = list.getAdapter().getView(2, null, list);
		assertEquals("学院召开学习中心工作会议", text(row, R.id.tv_item_title));
		assertEquals("总结本年度教学支持服务工作", text(row, R.id.tv_item_about));
		assertEquals("2026-12-05 16:00", text(row, R.id.tv_item_date));
		assertEquals(View.VISIBLE, row.findViewById(R.id.iv_item_icon).getVisibility());
		// The item at position 4 has no icon, so its icon view is gone.
		assertEquals(View.GONE, list.getAdapter().getView(4, null, list).findViewById(R.id.iv_item_icon).getVisibility());
		// Both pull directions are allowed while more pages remain. After the pull-up loads the
		// last 2 items (9 + 2 = 11 rows), only pull-down stays.
		assertEquals(PullToRefreshBase.Mode.BOTH, ptr(activity).getMode());
		page(activity).onPullUpToRefresh(ptr(activity));
		await(() -> rows(list) == 11);
		assertEquals(PullToRefreshBase.Mode.PULL_FROM_START, ptr(activity).getMode());

		// a rebuilt page draws its banner and rows again
		rebuildView(page(activity));
		ListView rebuilt = ptr(activity).getRefreshableView();
		// After the rebuild the list again has two headers with the banner at position 1, and
		// keeps all 11 rows.
		assertEquals(2, rebuilt.getHeaderViewsCount());
		assertEquals("网络教育学院举行2026年冬季毕业典礼", text(rebuilt.getAdapter().getView(1, null, rebuilt), R.id.tv_banner_title));
		assertEquals(11, rows(rebuilt));

		// a pull-down whose first item is new puts that item in the banner and lists the old one
		JsonObject item = server.seed().getAsJsonArray("newsItems").get(0).getAsJsonObject().deepCopy();
		// A deep copy is changed so the seeded first item stays as it was. The new id and later
		// createTime make this the newest item.
		item.addProperty("id", 9100);
		item.addProperty("title", "新学期课程全面上线");
		item.addProperty("createTime", "2026-12-14 10:00:00");
		server.seed().getAsJsonArray("newsItems").add(item);
		page(activity).onPullDownToRefresh(ptr(activity));
		// The pull-down reloads the first page: the new item becomes the banner and 9 rows remain.
		// The former banner item moves to the first row.
		await(() -> rows(rebuilt) == 9);
		assertEquals(2, rebuilt.getHeaderViewsCount());
		assertEquals("新学期课程全面上线", text(rebuilt.getAdapter().getView(1, null, rebuilt), R.id.tv_banner_title));
		assertEquals("网络教育学院举行2026年冬季毕业典礼", text(rebuilt.getAdapter().getView(2, null, rebuilt), R.id.tv_item_title));

		// a tab tap turns the page, a page turn selects the tab
		tabs(activity).getChildAt(2).performClick();
		// Tapping the third tab turns the pager to item 2 and moves the selected colour to that
		// tab.
		assertEquals(2, pager(activity).getCurrentItem());
		assertEquals(selected, color(activity, 2));
		assertTrue(color(activity, 0) != selected);
		// The third channel has 2 rows.
		await(() -> page(activity).getView() != null && rows(ptr(activity).getRefreshableView()) == 2);
		assertEquals("移动学习平台新版本上线", text(ptr(activity).getRefreshableView().getAdapter().getView(1, null, null), R.id.tv_item_title));
		pager(activity).setCurrentItem(1);
		// Turning the pager to item 1 selects tab 1 and deselects tab 2.
		assertTrue(tabs(activity).getChildAt(1).isSelected() && !tabs(activity).getChildAt(2).isSelected());
		assertEquals(selected, color(activity, 1));
	}

	@Test
	public void newsItemOpensItsPage() {
		ContainerActivity activity = openNews();
		await(() -> pager(activity).getAdapter().getCount() > 0 && page(activity).getView() != null
				&& rows(ptr(activity).getRefreshableView()) > 0);
		ListView list = ptr(activity).getRefreshableView();
		// Position 2 is the first row after the two headers, and the detail screen loads that
		// item's article, news-article-2.html.
		list.performItemClick(list.getAdapter().getView(2, null, list), 2, 0);
		Intent intent = nextStartedActivity(activity);
		assertEquals(NewsDetailFragment.class.getName(), intent.getStringExtra("className"));
		ContainerActivity detail = startContainer(intent);
		WebView web = detail.findViewById(R.id.wv_news_detail_content);
		assertEquals(FILES + "news-article-2.html", shadowOf(web).getLastLoadedUrl());
		assertEquals("学院召开学习中心工作会议", ((TextView) detail.findViewById(R.id.title)).getText().toString());

		// the banner opens the first item
		list.getAdapter().getView(1, null, list).performClick();
		ContainerActivity bannerDetail = startContainer(nextStartedActivity(activity));
		assertEquals(FILES + "news-article-1.html", shadowOf((WebView) bannerDetail.findViewById(R.id.wv_news_detail_content)).getLastLoadedUrl());
	}

	@Test
	public void longSummariesAreCutAndAnEmptyChannelSaysSo() {
		JsonObject seed = server.seed();
		seed.getAsJsonArray("newsItems").forEach(e -> {
			JsonObject o = e.getAsJsonObject();
			// In channel 302 the banner is removed and each summary becomes 40 characters long.
			if (o.get("groupId").getAsInt() == 302) {
				o.remove("banner");
				o.addProperty("about", "一二三四五六七八九十一二三四五六七八九十一二三四五六七八九十一二三四五六七八九十");
			}
			if (o.get("groupId").getAsInt() == 303) {
				// Group 399 is not one of the channels, so the third channel ends up empty.
				o.addProperty("groupId", 399);
			}
		});
		ContainerActivity activity = openNews();
		await(() -> tabs(activity).getChildCount() == 3);
		tabs(activity).getChildAt(1).performClick();
		await(() -> page(activity).getView() != null && rows(ptr(activity).getRefreshableView()) == 3);
		ListView list = ptr(activity).getRefreshableView();
		assertEquals(1, list.getHeaderViewsCount());
		// The 40-character summary comes back at 25 characters on the first row and 35 on the
		// third, so the cut length differs between these rows.
		assertEquals(25, text(list.getAdapter().getView(1, null, list), R.id.tv_item_about).length());
		assertEquals(35, text(list.getAdapter().getView(3, null, list), R.id.tv_item_about).length());

		// a pull-down that finds the channel emptied empties the list
		seed.getAsJsonArray("newsItems").forEach(e -> {
			// Moving every 302 item away empties the channel before the next pull-down.
			if (e.getAsJsonObject().get("groupId").getAsInt() == 302) {
				e.getAsJsonObject().addProperty("groupId", 399);
			}
		});
		page(activity).onPullDownToRefresh(ptr(activity));
		// The pull-down must empty the list instead of keeping the old rows.
		await(() -> rows(list) == 0);

		tabs(activity).getChildAt(2).performClick();
		await(() -> page(activity).getView() != null && ptr(activity).getRefreshableView().getEmptyView() != null);
		// An empty channel shows the have_no_any_news text as the list's empty view and allows
		// only pull-down.
		assertEquals(activity.getString(R.string.have_no_any_news), text(ptr(activity).getRefreshableView().getEmptyView(), R.id.tv_null_content));
		assertEquals(PullToRefreshBase.Mode.PULL_FROM_START, ptr(activity).getMode());
	}

	@Test
	public void aFailedChannelLoadShowsTheErrorAndRetriesOnTap() {
		// A string in place of the groups makes the channel load fail; the removed groups are kept
		// for the retry.
		com.google.gson.JsonElement groups = server.seed().remove("newsGroups");
		server.seed().addProperty("newsGroups", "broken");
		ContainerActivity activity = openNews();
		// The error text is searched for anywhere in the activity, and no tabs may be built.
		await(() -> NoticesTest.findText(activity, "网络异常") != null);
		assertEquals(0, tabs(activity).getChildCount());

		server.seed().add("newsGroups", groups);
		// With the groups restored, a tap on the error text retries and builds the three tabs.
		NoticesTest.findText(activity, "网络异常").performClick();
		await(() -> tabs(activity).getChildCount() == 3);
		assertTrue(activity.findViewById(R.id.viewPager).isShown());
	}

	@Test
	public void newsFragmentLogReachesTheAppAppender() {
		openNews();
		// ShadowLog collects the log, and the message must have this exact format, naming
		// NewsFragment as the logger.
		assertTrue(ShadowLog.getLogsForTag("MyAppender").stream().anyMatch(l ->
				l.msg.equals("getLoggerName=" + NewsFragment.class.getName() + ", getMessage=onCreateView")));
	}
}
