/*
 * Hosts two tabs, the exam record and the error record, and keeps the shared title bar's menu in
 * step with the selected tab. Each tab's tag is its label text. The fragment registered under that
 * same tag in the activity's fragment manager, if it implements MenuCallBack, gets createMenu when
 * its tab is shown and destroyMenu when its tab is left.
 */
package com.valteza.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TabHost;
import android.widget.TextView;

import com.valteza.comm.test.activity.i.TitleBar;
import com.valteza.tools.MenuCallBack;
import com.valteza.xmuedu.R;

public class ExamRecordFragment extends Fragment implements TabHost.OnTabChangeListener {

    private TitleBar titleBar;

    /**
     * Tag of the tab whose menu is on the title bar; needed because onTabChanged receives only the
     * new tag.
     */
    private String mLastTabId;

    private TabHost mTabHost;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The hosting activity must answer this service name with a TitleBar, or the cast fails.
        titleBar = (TitleBar) getActivity().getSystemService("titlebar_service");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View contentView = inflater.inflate(R.layout.exam_record, container,
                false);
        mTabHost = contentView.findViewById(android.R.id.tabhost);
        mTabHost.setup();
        String[] tags = new String[]{
                getString(R.string.exam_record), getString(R
                .string.exam_error_record)};

        int[] contentViews = new int[]{R.id.exam_record, R.id.exam_error_record};
        for (int i = 0, len = tags.length; i < len; i++)
            mTabHost.addTab(mTabHost
                    .newTabSpec(tags[i])
                    .setIndicator(
                            getIndicatorView(inflater, tags[i], R.layout.top_tab_indicator))
                    .setContent(contentViews[i]));
        // The listener is attached after the tabs are added, so no change callback fires for the
        // first tab; its menu is created by hand just below.
        mTabHost.setOnTabChangedListener(this);
        // 为当前选中的选项卡创建标题栏菜单
        mLastTabId = mTabHost.getCurrentTabTag();
        // instanceof is false for null, so a tab with no fragment under its tag is skipped.
        Fragment newFragment = getActivity().getSupportFragmentManager().findFragmentByTag(mLastTabId);
        if (newFragment instanceof MenuCallBack) {
            ((MenuCallBack) newFragment).createMenu(titleBar);
        }
        return contentView;
    }

    private View getIndicatorView(LayoutInflater inflater, String tag, int id) {
        View view = inflater.inflate(id, null);
        TextView textView = view.findViewById(R.id.tv_title);
        textView.setText(tag);
        return view;
    }


    @Override
    public void onTabChanged(String tabId) {
        // fragment 中选项卡被点击时候的实现；
        Fragment oldFragment = getActivity().getSupportFragmentManager().findFragmentByTag(mLastTabId);
        if (oldFragment instanceof MenuCallBack) {
            ((MenuCallBack) oldFragment).destroyMenu(titleBar);
        }

        Fragment newFragment = getActivity().getSupportFragmentManager().findFragmentByTag(tabId);
        if (newFragment instanceof MenuCallBack) {
            ((MenuCallBack) newFragment).createMenu(titleBar);
        }
        mLastTabId = tabId;
    }

}
