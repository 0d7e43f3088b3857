package com.valteza.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.View.MeasureSpec;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TabHost;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.valteza.AppTestCase;
import com.valteza.MainActivity;
import com.valteza.activity.ContainerActivity;
import com.valteza.xmuedu.R;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** Helpers of the mine and query tab tests. */
public abstract class MineTestCase extends AppTestCase {

	protected MainActivity startMain(String user, String password) {
		login(user, password);
		return Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	protected static TabHost tabHost(MainActivity main) {
		return (TabHost) main.getSupportFragmentManager().findFragmentByTag("main").getView();
	}

	/** The page fragment of a main tab, found by the tab's tag as MainFragment does. */
	protected static Fragment page(MainActivity main, String tag) {
		tabHost(main).setCurrentTabByTag(tag);
		return main.getSupportFragmentManager().findFragmentByTag("main").getChildFragmentManager().findFragmentByTag(tag);
	}

	/** Clicks an entry of the mine tab and starts the screen it asks for. */
	protected ContainerActivity fromMine(MainActivity main, int entry) {
		page(main, "我的").getView().findViewById(entry).performClick();
		return startContainer(nextStartedActivity(main));
	}

	protected ContainerActivity fromMine(String user, String password, int entry) {
		return fromMine(startMain(user, password), entry);
	}

	/** Starts ContainerActivity with a className, as the code does for its screens. */
	protected ContainerActivity open(Class<?> fragment) {
		return startContainer(new Intent().putExtra("className", fragment.getName()));
	}

	protected static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	protected static String text(Activity activity, int id) {
		return text(activity.findViewById(android.R.id.content), id);
	}

	protected static String titleOf(Activity activity) {
		return text(activity, R.id.title);
	}

	protected static int color(View row, int id, int colorRes) {
		assertEquals(row.getResources().getColor(colorRes), ((TextView) row.findViewById(id)).getCurrentTextColor());
		return colorRes;
	}

	protected static PopupWindow popup() {
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
	}

	/** Checks the shown MyDialog's text and presses its positive button. */
	protected static void confirm(String content) {
		assertTrue(popup().isShowing());
		assertEquals(content, text(popup().getContentView(), R.id.dialog_content));
		popup().getContentView().findViewById(R.id.dialog_button_positive).performClick();
	}

	protected JsonObject record(String userId, String key) {
		return server.seed().getAsJsonObject("userRecords").getAsJsonObject(userId).getAsJsonObject(key);
	}

	protected static PullToRefreshListView pullList(View v) {
		if (v instanceof PullToRefreshListView) {
			return (PullToRefreshListView) v;
		}
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			PullToRefreshListView found = pullList(((ViewGroup) v).getChildAt(i));
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	/** The adapter of the page's pull-to-refresh list, without the list's loading header and footer. */
	protected static BaseAdapter rows(Activity page) {
		return rows(page.findViewById(android.R.id.content));
	}

	protected static BaseAdapter rows(View root) {
		ListView list = pullList(root).getRefreshableView();
		return (BaseAdapter) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
	}

	/** The row the list shows for an adapter position, after laying the list out tall enough for all rows and footers. */
	protected static View shown(Activity page, int position) {
		return shown(page.findViewById(android.R.id.content), position);
	}

	protected static View shown(View root, int position) {
		ListView list = pullList(root).getRefreshableView();
		list.measure(MeasureSpec.makeMeasureSpec(480, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(4000, MeasureSpec.EXACTLY));
		list.layout(0, 0, 480, 4000);
		return list.getChildAt(position + list.getHeaderViewsCount() - list.getFirstVisiblePosition());
	}
}
