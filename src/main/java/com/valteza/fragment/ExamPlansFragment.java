/*
 * Builds a two-tab host, one tab for exams not yet taken and one for exams already taken. Each tab
 * shows a view that already exists in the fragment's layout. The tab tags and their labels are the
 * same localized strings. Tab changes are received but not acted on.
 */
package com.valteza.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TabHost;
import android.widget.TextView;

import com.valteza.xmuedu.R;

public class ExamPlansFragment extends Fragment implements TabHost.OnTabChangeListener {

    private View contentView;

    TabHost mTabHost;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        contentView = inflater.inflate(R.layout.fragment_exam_plan, container,
                false);
        mTabHost = contentView.findViewById(R.id.tabhost);
        // A TabHost found by id must be set up before any tab is added.
        mTabHost.setup();

        mTabHost.addTab(mTabHost
                .newTabSpec(getString(R.string.exam_not))
                .setIndicator(
                        getIndicatorView(inflater, getString(R.string.exam_not), R.layout.tab_indicator_gray_line))
                .setContent(R.id.NoPassExam));

        mTabHost.addTab(mTabHost
                .newTabSpec(getString(R.string.exam_had))
                .setIndicator(
                        getIndicatorView(inflater, getString(R.string.exam_had), R.layout.tab_indicator_gray_line))
                .setContent(R.id.PassExam));


        mTabHost.setOnTabChangedListener(this);
        return contentView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }


    private View getIndicatorView(LayoutInflater inflater, String tag, int id) {
        // With a null parent the tab widget supplies the layout parameters; the given text becomes
        // the indicator's title.
        View view = inflater.inflate(id, null);
        TextView mTextView = view.findViewById(R.id.tv_title);
        mTextView.setText(tag);
        return view;
    }


    @Override
    public void onTabChanged(String tabId) {
        // fragment 中选项卡被点击时候的实现；
    }
}
