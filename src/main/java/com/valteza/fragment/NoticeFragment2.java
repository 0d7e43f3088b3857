/*
 * Shows a paged list of notices for one category and opens a notice's detail screen on tap. The
 * argument noticeType indexes both categoryIds, for the service request, and noticeTypes, for the
 * detail title. refresh loads the page held in page off the UI thread. A successful result
 * replaces the list on page 1 or is appended otherwise, and page then advances. Pull down resets
 * page to 1, pull up loads the next page, and updateView enables pull-up only while isHasMore is
 * true.
 */
package com.valteza.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.valteza.activity.ContainerActivity;
import com.valteza.api.bean.news.NoticeListResult;
import com.valteza.comm.net.AsyncHelper;
import com.valteza.comm.test.fragment.ProgressFragment;
import com.valteza.service.NewsService;
import com.valteza.service.impl.AbstractNewsService;
import com.valteza.tools.HelpTools;
import com.valteza.xmuedu.R;

import java.util.concurrent.Callable;

public class NoticeFragment2 extends ProgressFragment implements PullToRefreshBase.OnRefreshListener2, AdapterView.OnItemClickListener {
    private NoticeListResult mResult;
    private PullToRefreshListView mPullToRefreshListView;
    private MyAdapter mAdapter;

    private View mContentView;

    private NewsService mNewsService;

    public static final  String NOTICE_TYPE = "noticeType";
    /**
     * Stays 0 when the fragment has no arguments, which selects the first category.
     */
    public int noticeType;
    private boolean createView = false;

    /**
     * Parallel arrays indexed by noticeType: entry i of noticeTypes is the detail title for
     * requests made with entry i of categoryIds.
     */
    int[] categoryIds = {10053, 10052, 10051,10126, 10198, 10199};
    String[] noticeTypes = {"考务", "教务", "学务", "综合", "统考", "论文"};
    String noticeDetailTitle;

    public static NoticeFragment2 newInstance(int noticeType) {
        NoticeFragment2 mFragment = new NoticeFragment2();
        Bundle mBundle = new Bundle();
        mBundle.putInt(NOTICE_TYPE, noticeType);
        mFragment.setArguments(mBundle);
        return mFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mAdapter = new MyAdapter();
        mNewsService = AbstractNewsService.newInstance(getActivity());
        Bundle bundle = getArguments();
        if (bundle != null){
            noticeType = bundle.getInt(NOTICE_TYPE);
        }
        // Out-of-range types fall back to a generic title. For example, noticeType 2 picks
        // noticeTypes[2], while 9 picks the fallback.
        noticeDetailTitle = noticeType >= 0 && noticeType <= noticeTypes.length - 1 ? noticeTypes[noticeType] : "通知";
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mContentView = inflater.inflate(R.layout.fragment_notice2, container, false);
        mPullToRefreshListView = mContentView.findViewById(R.id.listView);
        // The empty view appears when the adapter has no rows, for example when a page-1 load
        // returns no notices.
        mPullToRefreshListView.setEmptyView(HelpTools.getNullDataView(getActivity(), R.drawable.message_null, "暂无消息"));
        mPullToRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        mPullToRefreshListView.setOnRefreshListener(this);
        mPullToRefreshListView.setAdapter(mAdapter);
        mPullToRefreshListView.setOnItemClickListener(this);
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setContentView(mContentView);
        createView = true;
        refresh();
    }
    /**
     * Adapter index of the last tapped row.
     */
    int currentClickPosition = -1;
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        int headerCount = mPullToRefreshListView.getRefreshableView().getHeaderViewsCount();
        // A tap on a header row is clamped to the first notice instead of being ignored.
        position = position - headerCount < 0 ? 0 : position - headerCount;
        currentClickPosition = position;

        NoticeListResult.Data data = mAdapter.getItem(position);

        Intent intent = new Intent(getActivity(), ContainerActivity.class);
        String className = NoticeDetailFragment.class.getName();
        // ContainerActivity reads these extras, and NoticeDetailFragment.getBundle carries the
        // notice id.
        intent.putExtra("title", TextUtils.isEmpty(noticeDetailTitle) ? "消息详情" : noticeDetailTitle);
        intent.putExtra("className", className);
        intent.putExtra("bundleExtra1", NoticeDetailFragment.getBundle(data.id));
        startActivity(intent);
    }
    /**
     * Restarts from page 1 only when no load is in flight, so repeated calls do not stack
     * requests.
     */
    public void handleRefreshData(){
        if (!isRefreshing){
            page = 1;
            refresh();
            System.out.print("Notice start refresh data!");
        }
    }
/**
 * Set in onPreExecute and cleared when the result arrives, whether or not the load succeeded.
 */
private boolean isRefreshing = false;
    @Override
    public void refresh() {
        super.refresh();
        if (createView && !hasData()) {
            setContentEmpty(true);
            setContentShown(false);
        }
        AsyncHelper.getInstance().async(new Callable<NoticeListResult>() {
            @Override
            public NoticeListResult call() throws Exception {
                // A negative type requests -1 for category, page and size. Any other type sends
                // its category id with the current page and a page size of 10. With noticeType 1
                // and page 2, the request is category 10052, page 2, size 10.
                int categoryId = noticeType < 0 ? -1 : categoryIds[noticeType];
                if(categoryId < 0){
                    return mNewsService.getNoticeList(-1, -1, -1);
                }else{
                    return mNewsService.getNoticeList(categoryId, page, DEFAULT_PAGE_SIZE);
                }
            }
        }, new AsyncHelper.UIRunnable<NoticeListResult>() {
            @Override
            public void onPreExecute() {
                isRefreshing = true;
            }

            @Override
            public void run(NoticeListResult t) {
                isRefreshing = false;
                // A failed or null result leaves mResult and page unchanged, so the next pull-up
                // asks for the same page again.
                if (t != null && t.resultCode == 0) {
                    if (mResult == null || 1 == page) {
                        mResult = t;
                        // For a negative type, dataCount is overwritten with the number of
                        // returned items, so isHasMore compares the returned pageCount against
                        // that count.
                        if(noticeType < 0){
                            mResult.dataCount = t.data != null ? t.data.size() : 0;
                        }
                    } else {
                        // Appending expects mResult.data to be non-null from an earlier page.
                        // pageCount accumulates across pages, while dataCount takes the newest
                        // value. For example, two pages reporting pageCount 10 each, with
                        // dataCount 25, give 20 < 25, so pull-up stays enabled.
                        mResult.data.addAll(t.data);
                        mResult.pageCount = mResult.pageCount + t.pageCount;
                        mResult.dataCount = t.dataCount;
                    }
                    // page now names the next page to request: after the first load it is 2.
                    page++;
                }
                updateView();
            }
        });
    }

    private void updateView() {
        if (!createView) {
            return;
        }
        if (hasData()) {
            // Ends the pull animation before the mode changes below.
            mPullToRefreshListView.onRefreshComplete();
            if (isHasMore()) {
                mPullToRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
            } else {
                mPullToRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
            }
            mAdapter.notifyDataSetChanged();
            // A page value of 2 means the list was just replaced by a first page, so it scrolls
            // back to the top. Appended pages keep the scroll position.
            if (2 == page && mAdapter.getCount() > 0) {
                mPullToRefreshListView.getRefreshableView().setSelection(0);
            }
            setContentEmpty(false);
            setContentShown(true);
        } else {
            // Reached only when no load has ever succeeded; later failures keep showing the
            // earlier list.
            setContentEmpty(true);
            setNetworkError(true);
        }
    }

    private boolean hasData() {
        return mResult != null;
    }

    private boolean isHasMore() {
        // Pull-up stays available while this is true.
        return mResult.pageCount < mResult.dataCount;
    }

    private final int DEFAULT_PAGE_SIZE = 10;

    private int page = 1;

    @Override
    public void onPullDownToRefresh(PullToRefreshBase refreshView) {
        // Resetting page before refresh makes the run callback replace the list instead of
        // appending to it.
        page = 1;
        refresh();
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase refreshView) {
        refresh();
    }

    @Override
    public void onDestroyView() {
        createView = false;
        super.onDestroyView();
    }

    class MyAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return mResult != null && mResult.data != null ? mResult.data.size() : 0;
        }

        @Override
        public NoticeListResult.Data getItem(int position) {
            return mResult.data.get(position);
        }

        @Override
        public long getItemId(int position) {
            return getItem(position).id;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(getActivity()).inflate(R.layout.notice_list_item2, null);
                holder.tv_title = convertView.findViewById(R.id.tv_notice_title);
                holder.tv_time = convertView.findViewById(R.id.tv_notice_time);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            NoticeListResult.Data notice = getItem(position);
            holder.tv_title.setText(notice.title);
            holder.tv_time.setText(notice.publishDate);
            return convertView;
        }

        class ViewHolder {
            TextView tv_title;
            TextView tv_time;
        }

    }

}
