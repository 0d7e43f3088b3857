/*
 * Shows the news items of one column as a pull-to-refresh list, with the column id passed in
 * through getInstance's arguments. refresh loads page 1 and replaces the stored result, while more
 * loads the next page and appends it to that result. Both hand off to updateView, which waits for
 * createView. When the first item of a pull-down result carries a banner photo, that item moves
 * into a header view above the list and leaves the data, and hasMore and onItemClick correct for
 * the missing item. onDestroyView puts the banner item back, so a rebuilt view starts from the
 * full first page.
 */
package com.valteza.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.valteza.activity.ContainerActivity;
import com.valteza.adapter.NewsItemAdapter;
import com.valteza.api.bean.news.TitleBarItemListResult;
import com.valteza.comm.net.AsyncHelper;
import com.valteza.comm.test.fragment.ProgressFragment;
import com.valteza.service.NewsService;
import com.valteza.service.impl.AbstractNewsService;
import com.valteza.xmuedu.R;

import java.util.concurrent.Callable;

/**
 * @descript:资讯列表界面
 */
public class NewsListFragment extends ProgressFragment implements AdapterView.OnItemClickListener, PullToRefreshBase.OnRefreshListener2<ListView> {
    private PullToRefreshListView pullToRefreshListView;
    private NewsItemAdapter mAdapter;
    private TitleBarItemListResult itemListResult;
    private NewsService newsService;
    private int id;//栏目id
    /**
     * Last page appended. refresh resets it to 1, and more raises it only after a successful
     * result, so a failed page is asked for again on the next pull-up.
     */
    private int page = 1;
    private boolean createView = false;
    private static final String TITLEID = "titleId";
    /**
     * Set to true together with bannerView and bannerData. While true, bannerView is a list header
     * and bannerData has been taken out of the list data.
     */
    private boolean isHasBanner = false;
    private boolean isRefresh = false;//是否为下拉刷新
    private View bannerView;//横幅
    private TitleBarItemListResult.Data bannerData;//横幅显示的条目，已从列表中移除
    /**
     * Banner images fall back to the news_banner drawable when the URL is empty or loading fails,
     * and they are cached in memory and on disk.
     */
    ImageLoader  imageLoader=ImageLoader.getInstance();
    DisplayImageOptions options=new DisplayImageOptions.Builder().showImageForEmptyUri(R.drawable.news_banner).
            showImageOnFail(R.drawable.news_banner).cacheInMemory(true).cacheOnDisc(true).considerExifParams(false).
            imageScaleType(ImageScaleType.EXACTLY_STRETCHED).build();
    /**
     * The column id travels in the arguments Bundle, so onCreate can read it again when the system
     * recreates the fragment.
     */
    public static NewsListFragment getInstance(int titleId) {
        NewsListFragment newsListFragment = new NewsListFragment();
        Bundle mBundle = new Bundle();
        mBundle.putInt(TITLEID, titleId);
        newsListFragment.setArguments(mBundle);
        return newsListFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        pullToRefreshListView = (PullToRefreshListView) inflater.inflate(R.layout.news_list, container, false);
        pullToRefreshListView.getRefreshableView().setFooterDividersEnabled(true);
        pullToRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
        pullToRefreshListView.getRefreshableView().setOnItemClickListener(this);
        pullToRefreshListView.setOnRefreshListener(this);
        // The adapter is made once in onCreate, so a rebuilt view shows the items already held.
        pullToRefreshListView.setAdapter(mAdapter);
        return super.onCreateView(inflater, container, savedInstanceState);
    }



    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setContentView(pullToRefreshListView);
        createView = true;
        // A result that arrived before this point, or is held when the view is rebuilt, is drawn here.
        if (itemListResult != null) {
            updateView();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        newsService = AbstractNewsService.newInstance(getActivity());
        mAdapter = new NewsItemAdapter(getActivity());
        // Read before refresh, because the background call uses id.
        id = getArguments().getInt(TITLEID);
        refresh();
    }

    private void updateView() {
        if (!createView) {
            return;
        }
        if (hasData()) {
            // A pull-down result starts from its own first item, so the banner of the earlier one goes.
            if (isHasBanner && isRefresh) {
                pullToRefreshListView.getRefreshableView().removeHeaderView(bannerView);
                isHasBanner = false;
            }
            // Non-empty data places a banner if one is due, fills the adapter and picks the pull
            // modes. Empty data takes the else branch, which shows a no-news message and allows
            // only pull-down.
            if (itemListResult.getData()!=null&&itemListResult.getData().size()>0) {
                final TitleBarItemListResult.Data data = itemListResult.getData().get(0);
                int counts = pullToRefreshListView.getRefreshableView().getHeaderViewsCount();
                // The banner is added only when the list has exactly one header view. Once it is
                // added the count is 2, so page appends do not stack a second banner; after a
                // pull-down the old banner was just removed, which brings the count back to 1.
                if (1 == counts && data != null && data.bannerPhotoUrl != null && !"".equals(data.bannerPhotoUrl)) {
                    View headerView = LayoutInflater.from(getActivity()).inflate(R.layout.news_banner, null);
                    headerView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(getActivity(), ContainerActivity.class);
                            intent.putExtra("className", NewsDetailFragment.class.getName());
                            // The click handler keeps the data from this load, so it opens the
                            // item that was first when the banner was built.
                            intent.putExtra("bundleExtra1", NewsDetailFragment.getBundle(data));
                            startActivity(intent);
                        }
                    });
                    TextView tv_title = headerView.findViewById(R.id.tv_banner_title);
                    ImageView iv_icon= headerView.findViewById(R.id.iv_banner_icon);
                    tv_title.setText(data.title);
                    imageLoader.displayImage(data.bannerPhotoUrl,iv_icon,options);
                    pullToRefreshListView.getRefreshableView().addHeaderView(headerView);
                    bannerView = headerView;
                    bannerData = data;
                    isHasBanner = true;
                }
                // On a pull-down refresh with a banner, the first item is dropped from the list
                // because the banner now shows it. Loads from more() only append, so the
                // removal is skipped for them.
                if (isHasBanner && isRefresh) {
                    itemListResult.getData().remove(0);
                }
                mAdapter.setData(itemListResult);
                mAdapter.notifyDataSetChanged();//通知数据改变
                pullToRefreshListView.onRefreshComplete();
                // Pull-up is offered only while the server reports more items than are held;
                // otherwise the list allows only pull-down.
                if (hasMore()) {
                    pullToRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
                } else {
                    pullToRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                }
                mAdapter.notifyDataSetChanged();
            }else {
                View view=LayoutInflater.from(getActivity()).inflate(R.layout.layout_null,null);
                TextView tv_null= view.findViewById(R.id.tv_null_content);
                tv_null.setText(R.string.have_no_any_news);
                pullToRefreshListView.getRefreshableView().setEmptyView(view);
                pullToRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                mAdapter.setData(itemListResult);
                mAdapter.notifyDataSetChanged();
                pullToRefreshListView.onRefreshComplete();
            }
            setContentEmpty(false);
            setContentShown(true);
        } else {
            setContentEmpty(true);
            setNetworkError(true);
        }
    }

    private boolean hasData() {
        return itemListResult != null && itemListResult.resultCode == 0;
    }

    /**
     * Counts the banner item back in, since it was taken out of the data. Example: dataCount 25
     * with 23 listed items plus the banner gives 24, so there is more. With 24 listed plus the
     * banner the size is 25 and pull-up is turned off.
     */
    private boolean hasMore() {
        int size = 0;
        if (isHasBanner) {
            size = itemListResult.getData().size() + 1;
        } else {
            size = itemListResult.getData().size();
        }
        return itemListResult != null && itemListResult.dataCount > size;
    }


    @Override
    public void refresh() {
        // Set before the load so updateView treats the result as a fresh first page and rebuilds
        // the banner from it.
        isRefresh = true;
        if (createView && !hasData()) {
            setContentEmpty(true);
            setContentShown(false);
        }
        AsyncHelper.getInstance().async(new Callable<TitleBarItemListResult>() {
            @Override
            public TitleBarItemListResult call() throws Exception {
                return newsService.getNewsDocumentById(id, 1, -1);
            }
        }, new AsyncHelper.UIRunnable<TitleBarItemListResult>() {
            @Override
            public void onPreExecute() {

            }

            @Override
            public void run(TitleBarItemListResult result) {
                // The whole result is replaced, even by a null or failed one, which updateView
                // shows as the network-error state.
                itemListResult = result;
                page = 1;
                updateView();
            }
        });
    }

    private void more() {
        // Marks the load as an append, so updateView keeps the banner and drops no further first
        // item.
        isRefresh = false;
        AsyncHelper.getInstance().async(new Callable<TitleBarItemListResult>() {
            @Override
            public TitleBarItemListResult call() throws Exception {
                return newsService.getNewsDocumentById(id, page + 1, -1);
            }
        }, new AsyncHelper.UIRunnable<TitleBarItemListResult>() {
            @Override
            public void onPreExecute() {

            }

            @Override
            public void run(TitleBarItemListResult result) {
                if (result != null && result.resultCode == 0) {
                    page++;
                    // The new page's items go after those held. pageCount is summed over pages,
                    // while dataCount takes the latest reported total.
                    itemListResult.getData().addAll(result.getData());
                    itemListResult.pageCount += result.pageCount;
                    itemListResult.dataCount = result.dataCount;
                }
                // Also reached on failure. The held result is unchanged, and updateView still ends
                // the pull-up through onRefreshComplete.
                updateView();
            }
        });
    }


    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The list position counts header views, so they are subtracted to index the data.
        // Example: with two header views (a banner added), position 2 opens data item 0, the first
        // item below the banner.
        int counts = pullToRefreshListView.getRefreshableView().getHeaderViewsCount();
        Intent intent = new Intent(getActivity(), ContainerActivity.class);
        intent.putExtra("className", NewsDetailFragment.class.getName());
        intent.putExtra("bundleExtra1", NewsDetailFragment.getBundle(itemListResult.getData().get(position - counts)));
        startActivity(intent);
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
        refresh();
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
        more();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        createView = false;
        // The banner goes with the view: its item returns to the list, and the rebuilt view draws
        // the banner again as after a pull-down refresh.
        if (isHasBanner && hasData()) {
            itemListResult.getData().add(0, bannerData);
            isHasBanner = false;
            isRefresh = true;
        }
    }
}
