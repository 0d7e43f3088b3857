/*
 * Shows news columns as tabs above a pager, with one list page for each column. onCreate starts an
 * asynchronous load of the column tree. The UI callback stores the result in titleBarResult and
 * hands it to updateView, which does nothing until onActivityCreated has installed the content
 * view and set createView. The pager adapter reads titleBarResult directly, so tab titles, the
 * page count and the page fragments all follow the last stored result. As MainFragment.CallBack it
 * hides the host title bar in createMenu and shows it again in destroyMenu.
 */
package com.valteza.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.shizhefei.view.indicator.IndicatorViewPager;
import com.shizhefei.view.indicator.ScrollIndicatorView;
import com.shizhefei.view.indicator.transition.OnTransitionTextListener;
import com.valteza.api.bean.news.TitleBarResult;
import com.valteza.comm.net.AsyncHelper;
import com.valteza.comm.test.activity.i.TitleBar;
import com.valteza.comm.test.fragment.ProgressFragment;
import com.valteza.service.NewsService;
import com.valteza.service.impl.AbstractNewsService;
import com.valteza.xmuedu.R;

import java.util.concurrent.Callable;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * @descript:资讯栏目频道
 */

public class NewsFragment extends ProgressFragment implements MainFragment.CallBack {
    /**
     * Created in onCreate before refresh runs, because the background call in refresh uses it.
     */
    private NewsService newsService;
    private TitleBarResult titleBarResult;                      //栏目数据
    private IndicatorViewPager indicatorViewPager;
    private boolean createView = false;
    private Logger logger = LoggerFactory.getLogger(getClass());
    /**
     * Inflated in onCreateView but installed only in onActivityCreated through setContentView.
     * onCreateView returns the superclass's progress container instead.
     */
    private View contentView;
    private ViewPager viewPager;
    private ScrollIndicatorView indicator;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        newsService = AbstractNewsService.newInstance(getActivity());
        refresh();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        logger.debug("onCreateView");
        contentView = inflater.inflate(R.layout.fragment_news, container, false);
        viewPager = contentView.findViewById(R.id.viewPager);
        indicator = contentView.findViewById(R.id.moretab_indicator);
        int selectColorId = R.color.news_column_text1;
        int unSelectColorId = R.color.news_column_text2;
        indicator.setOnTransitionListener(new OnTransitionTextListener().setColorId(getActivity(), selectColorId, unSelectColorId));
        // Keeps up to ten pages on each side of the current one attached, so moving among
        // neighbouring columns does not tear their list pages down.
        viewPager.setOffscreenPageLimit(10);
        indicatorViewPager = new IndicatorViewPager(indicator, viewPager);
        indicatorViewPager.setAdapter(new MyAdapter(getChildFragmentManager()));
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setContentView(contentView);
        // This is set only after setContentView, so updateView never touches the progress states
        // before the content view is in place. A result held when the view is rebuilt is drawn here.
        createView = true;
        if (titleBarResult != null) {
            updateView();
        }
    }

    /**
     * 新闻栏目适配器
     */
    private class MyAdapter extends IndicatorViewPager.IndicatorFragmentPagerAdapter {
        public MyAdapter(FragmentManager fragmentManager) {
            super(fragmentManager);
        }

        @Override
        public int getCount() {
            // Zero until a result with a data list arrives, so the pager starts with no tabs and
            // gains them when updateView calls notifyDataSetChanged.
            return titleBarResult != null && titleBarResult.getData() != null ? titleBarResult.getData().size() : 0;
        }

        @Override
        public View getViewForTab(int position, View convertView, ViewGroup container) {
            // A given tab view is reused. The root of news_title_item is cast to TextView, so that
            // layout's root must be a TextView.
            if (convertView == null) {
                convertView = LayoutInflater.from(getActivity()).inflate(R.layout.news_title_item, container, false);
            }
            TextView textView = (TextView) convertView;
            textView.setText(titleBarResult.getData().get(position).name);
            return textView;
        }

        @Override
        public Fragment getFragmentForPage(int position) {
            // Each page is a new NewsListFragment for the column id at that position, and it loads
            // its own items.
            return NewsListFragment.getInstance(titleBarResult.getData().get(position).id);
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE makes the pager drop and rebuild every page on notifyDataSetChanged,
            // so a new column tree leaves no pages of the old columns in place.
            return FragmentStatePagerAdapter.POSITION_NONE;
        }
    }

    /**
     * With a resultCode of 0 this refreshes tabs and pages and shows the content. A null result or
     * any other code shows the empty state with the network-error flag.
     */
    private void updateView() {
        if (!createView) {
            return;
        }
        if (hasData()) {
            indicatorViewPager.getAdapter().notifyDataSetChanged();
            setContentEmpty(false);
            setContentShown(true);
        } else {
            setContentEmpty(true);
            setNetworkError(true);
        }
    }

    private boolean hasData() {
        return titleBarResult != null && titleBarResult.resultCode == 0;
    }

    @Override
    public void refresh() {
        // The progress state is shown only when the view exists and no good result is drawn. A
        // reload over shown columns keeps them visible until the new result arrives.
        if (createView && !hasData()) {
            setContentEmpty(true);
            setContentShown(false);
        }
        AsyncHelper.getInstance().async(new Callable<TitleBarResult>() {
            @Override
            public TitleBarResult call() throws Exception {
                return newsService.getNewsTree(0);
            }
        }, new AsyncHelper.UIRunnable<TitleBarResult>() {
            @Override
            public void onPreExecute() {
            }

            @Override
            public void run(TitleBarResult result) {
                // Replaced even by a null or failed result, so a failed reload turns shown tabs
                // into the error state.
                titleBarResult = result;
                updateView();
            }
        });
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // After the view is gone, a pending result is still stored, and drawn when the view is rebuilt.
        createView = false;
    }

    @Override
    public void createMenu(TitleBar titleBar) {
        // Hidden while this screen is active; destroyMenu makes the same view visible again.
        titleBar.getTitleBarView().getView().setVisibility(View.GONE);
    }

    @Override
    public void destroyMenu(TitleBar titleBar) {
        titleBar.getTitleBarView().getView().setVisibility(View.VISIBLE);
    }
}
