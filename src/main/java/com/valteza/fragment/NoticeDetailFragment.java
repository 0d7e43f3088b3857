/*
 * Shows one notice: fetches its detail off the UI thread by id, then fills a list header with
 * title, date and HTML body and lists the attachments below it. onCreate reads the id and builds
 * the adapter and service, onCreateView builds the views, and onActivityCreated installs them,
 * sets createView and starts the first refresh. updateView draws only while createView is true.
 * Links tapped in the body and attachment rows both end in downloadAttachment or jumpWebPager,
 * which open ContainerActivity with a fragment class name, a title and an argument bundle.
 */
package com.valteza.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.DownloadListener;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.valteza.activity.ContainerActivity;
import com.valteza.api.bean.news.NoticeDetailResult;
import com.valteza.comm.net.AsyncHelper;
import com.valteza.comm.test.fragment.ProgressFragment;
import com.valteza.comm.util.FileUtils;
import com.valteza.service.NewsService;
import com.valteza.service.impl.AbstractNewsService;
import com.valteza.xmuedu.R;

import java.util.concurrent.Callable;

/**
 * 消息通知详情
 */
public class NoticeDetailFragment extends ProgressFragment implements AdapterView.OnItemClickListener {

    /**
     * Latest loaded detail; null until the first load returns. Both hasData and the adapter read
     * it.
     */
    private NoticeDetailResult mResult;
    private PullToRefreshListView mPullToRefreshListView;
    private MyAdapter mAdapter;

    private View headerView;
    private TextView tv_title;
    private TextView tv_time;
    private WebView wv_content;

    private View mContentView;

    private NewsService mNewsService;

    /**
     * Id passed to the service; -1 when the fragment has no arguments.
     */
    private int noticeId;
    public static final  String NOTICE_ID = "noticeId";
    static final String TAG = NoticeDetailFragment.class.getName();
    /**
     * True only between onActivityCreated and onDestroyView, so results that arrive late do not
     * touch a destroyed view.
     */
    private boolean createView = false;

    /**
     * Builds the argument bundle that onCreate reads; NoticeFragment2 uses it when opening a
     * notice.
     */
    public static Bundle getBundle(int noticeId) {
        Bundle bundle = new Bundle();
        bundle.putInt(NOTICE_ID, noticeId);
        return bundle;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // If arguments exist but lack the key, getInt gives 0 rather than -1.
        noticeId = getArguments() == null ? -1 : getArguments().getInt(NOTICE_ID);
        mAdapter = new MyAdapter();
        mNewsService = AbstractNewsService.newInstance(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The list is the real content. It is kept here and handed to setContentView in
        // onActivityCreated, while the view returned below is the progress wrapper from the
        // superclass.
        mContentView = inflater.inflate(R.layout.list_view2, container, false);
        mPullToRefreshListView = mContentView.findViewById(R.id.listView);

        // The header scrolls with the attachment rows, so title, date and body sit above them in
        // one list.
        headerView = inflater.inflate(R.layout.layout_notice_detai_topl, null);

        tv_title = headerView.findViewById(R.id.tv_title);
        tv_time = headerView.findViewById(R.id.tv_time);
        wv_content = headerView.findViewById(R.id.wv_content);

        WebSettings webSettings = wv_content.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setAllowFileAccess(false);
        wv_content.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Log.d(TAG, "---> 打开链接url：" + url);
                // Every link in the body is handled here and true is returned, so the WebView
                // itself never navigates. URLs that match one of AttachmentDetailFragment's
                // file-type checks open the attachment screen with id 0; all others open the
                // in-app web page.
                if (AttachmentDetailFragment.isTxt(url) || AttachmentDetailFragment.isWord(url) || AttachmentDetailFragment.isExcel(url) ||
                        AttachmentDetailFragment.isPpt(url) || AttachmentDetailFragment.isPdf(url) || AttachmentDetailFragment.isPicture(url) ) {
                    String fileName = FileUtils.getFileName(url);
                    downloadAttachment(url, fileName, 0);
                } else {
                    jumpWebPager(url);
                }
                return true;
            }
        });
        // Downloads that the WebView starts on its own go to the same attachment screen, also with
        // id 0.
        wv_content.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart( String url, String userAgent,  String contentDisposition,  String mimetype, long contentLength) {
                Log.d(TAG, "---> 下载附件url：" + url);
                String fileName = FileUtils.getFileName(url);
                downloadAttachment(url, fileName, 0);

            }
        });

        // The transparent selector removes the tap highlight, and DISABLED turns off both pull
        // gestures because the detail is loaded once.
        mPullToRefreshListView.getRefreshableView().setSelector(new ColorDrawable(Color.TRANSPARENT));
        mPullToRefreshListView.setMode(PullToRefreshBase.Mode.DISABLED);
        mPullToRefreshListView.setAdapter(mAdapter);
        mPullToRefreshListView.getRefreshableView().addHeaderView(headerView);
        mPullToRefreshListView.getRefreshableView().setOnItemClickListener(this);
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Must run after onCreateView has set mContentView. createView is raised before refresh so
        // the first result can be drawn.
        setContentView(mContentView);
        createView = true;
        refresh();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // ListView positions count the header row, so subtracting the header count gives the
        // adapter index. A negative result, from tapping the header itself, opens nothing;
        // with no attachments there is nothing to open either.
        int headerCount = mPullToRefreshListView.getRefreshableView().getHeaderViewsCount();
        position = position - headerCount;
        if (position >= 0 && position < mAdapter.getCount()) {
            openAttachment(position);
        }
    }

    /**
     * 在应用内网页界面打开链接
     */
    private void jumpWebPager(String url) {
        // ContainerActivity reads the fragment class, title and bundle from these extras, and
        // NoticeWebFragment reads the URL stored under WEBURL.
        Intent intent = new Intent(getActivity(), ContainerActivity.class);
        intent.putExtra("className", NoticeWebFragment.class.getName());
        intent.putExtra("title", "通知详情");
        Bundle mBundle = new Bundle();
        mBundle.putString(NoticeWebFragment.WEBURL, url);
        intent.putExtra("bundleExtra1", mBundle);
        startActivity(intent);
    }

    /**
     * Position is an adapter index already reduced by the header count in onItemClick.
     */
    private void openAttachment(int position) {
        NoticeDetailResult.AttachmentList attachment = mAdapter.getItem(position);
        String fileName = attachment.name;
        String url = attachment.url;
        int attachmentId = attachment.id;
        downloadAttachment(url, fileName, attachmentId);
    }

    public void downloadAttachment(String url, String fileName, int attachmentId) {
        Intent intent = new Intent(getActivity(), ContainerActivity.class);
        intent.putExtra("className", AttachmentDetailFragment.class.getName());
        intent.putExtra("title", "附件详情");
        // The attachment id is inserted before the extension, so two attachments with the same
        // name get different names. If getFileSuffix returns "pdf" for "report.pdf" and the id is
        // 7, the text ".pdf" is replaced by "7.pdf", giving "report7.pdf". Body links use id 0 and
        // give "report0.pdf".
        String name = fileName.replace("." + FileUtils.getFileSuffix(fileName), String.valueOf(attachmentId) + "." + FileUtils.getFileSuffix(fileName));
        intent.putExtra("bundleExtra1", AttachmentDetailFragment.getBundle(url, name));
        startActivity(intent);
    }

    @Override
    public void refresh() {
        super.refresh();
        // Before anything is loaded the progress state is shown; when data is already present the
        // old content stays visible during a reload.
        if (createView && !hasData()) {
            setContentEmpty(true);
            setContentShown(false);
        }
        // The service call runs in the background callable. run then receives its result, which
        // may be null, and stores it before drawing.
        AsyncHelper.getInstance().async(new Callable<NoticeDetailResult>() {
            @Override
            public NoticeDetailResult call() throws Exception {
                return mNewsService.getNoticeDetail(noticeId);
            }
        }, new AsyncHelper.UIRunnable<NoticeDetailResult>() {
            @Override
            public void onPreExecute() {

            }

            @Override
            public void run(NoticeDetailResult t) {
                mResult = t;
                updateView();
            }
        });
    }

    private void updateView() {
        // A result that arrives after onDestroyView is kept in mResult but not drawn.
        if (!createView) {
            return;
        }
        if (hasData()) {
            // Tells the calling activity that the notice loaded. The title cast below requires the
            // host to be a ContainerActivity.
            getActivity().setResult(Activity.RESULT_OK);
            if (!TextUtils.isEmpty(mResult.data.categoryName)) {
                ((ContainerActivity) getActivity()).setActivityTitle(mResult.data.categoryName);
            }
            tv_title.setText(mResult.data.title);
            tv_time.setText(mResult.data.publishDate);
            // Loaded as plain HTML rather than a data URL, so '#' and '%' in the body stay as written.
            wv_content.loadDataWithBaseURL(null, mResult.data.content, "text/html", "utf-8", null);
            // Attachments are read from mResult, so the adapter only needs to be told that the
            // data changed.
            mAdapter.notifyDataSetChanged();
            setContentEmpty(false);
            setContentShown(true);
        } else {
            // A null result or null data is shown as a network error with empty content.
            setContentEmpty(true);
            setNetworkError(true);
        }
    }

    private boolean hasData() {
        return mResult != null && mResult.data != null;
    }

    @Override
    public void onDestroyView() {
        createView = false;
        super.onDestroyView();
    }

    class MyAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // A null at any level counts as zero rows, so the list can be drawn before the first
            // load.
            return mResult != null && mResult.data != null && mResult.data.attachmentList != null ? mResult.data.attachmentList.size() : 0;
        }

        @Override
        public NoticeDetailResult.AttachmentList getItem(int position) {
            // No null checks here; callers only pass positions below getCount.
            return mResult.data.attachmentList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return getItem(position).id;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // Rows are inflated once and reused, and the holder stored in the tag avoids repeated
            // findViewById calls.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(getActivity()).inflate(R.layout.notice_attachment_list_item, null);
                holder.tv_name = convertView.findViewById(R.id.tv_attachment);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            NoticeDetailResult.AttachmentList attachment = getItem(position);
            holder.tv_name.setText(attachment.name);

            return convertView;
        }

        class ViewHolder {
            TextView tv_name;
        }
    }

}
