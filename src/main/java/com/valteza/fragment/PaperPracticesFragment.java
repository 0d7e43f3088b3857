/*
 * Shows a paged list of offline works for the category id in the fragment arguments, and opens a
 * ContainerActivity for a tapped work. Loading starts in onCreate. refresh fetches page 1 with 10
 * items and replaces the stored result, while more fetches the next page and appends it. Both run
 * their request through AsyncHelper and pass the reply to updateView on its callback. updateView
 * draws only while createView is true, which onActivityCreated sets and onDestroyView clears, and
 * it turns pull-up loading on or off from hasMore. Other screens are opened through Intent extras
 * that name the fragment class, a title and an arguments bundle.
 */
package com.valteza.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.valteza.activity.ContainerActivity;
import com.valteza.adapter.PaperPracticesAdapter;
import com.valteza.api.bean.course.OfflineWorkListResult;
import com.valteza.comm.net.AsyncHelper;
import com.valteza.comm.test.activity.i.TitleBar;
import com.valteza.comm.test.fragment.ProgressFragment;
import com.valteza.comm.util.FileUtils;
import com.valteza.service.impl.AbstractCourseService;
import com.valteza.xmuedu.R;

import java.util.concurrent.Callable;

/**
 * 试卷练习
 */
public class PaperPracticesFragment extends ProgressFragment implements PullToRefreshBase.OnRefreshListener2<ListView>, AdapterView.OnItemClickListener {

    private static final String CATEGORYID = "categoryId";

    private TitleBar titleBar;
    private View contentView;
    private PullToRefreshListView pullToRefreshListView;
    private PaperPracticesAdapter myAdapter;
    private OfflineWorkListResult offlineWorkListResult;
    private AbstractCourseService courseService;
    private boolean createView = false;
    /**
     * Last page loaded, counted from 1; more requests page + 1 and increments this only when the
     * reply succeeds.
     */
    int page = 1;

    public static Fragment newFragment(int categoryId) {
        PaperPracticesFragment categoryFragment = new PaperPracticesFragment();
        Bundle bundle = new Bundle();
        bundle.putInt(CATEGORYID, categoryId);
        categoryFragment.setArguments(bundle);
        return categoryFragment;
    }

    /**
     * Builds the same arguments as newFragment without creating a fragment.
     */
    public static Bundle getBundle(int categoryId) {
        Bundle bundle = new Bundle();
        bundle.putInt(CATEGORYID, categoryId);
        return bundle;
    }

    private int getCategoryId() {
        // Without arguments, the category id is 0.
        return getArguments() != null ? getArguments().getInt(CATEGORYID, 0) : 0;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        titleBar = (TitleBar) getActivity().getSystemService("titlebar_service");
        courseService = AbstractCourseService.newInstance(getActivity());
        myAdapter = new PaperPracticesAdapter(getActivity());

        // Loading starts before any view exists. If the result arrives first, updateView returns
        // early, but the result stays in offlineWorkListResult and onActivityCreated draws it.
        refresh();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView = inflater.inflate(R.layout.exam_list, container, false);

        pullToRefreshListView = contentView.findViewById(R.id.listView);

        pullToRefreshListView.setOnRefreshListener(this);
        // Starts with pull-down only; updateView turns on pull-up once hasMore holds.
        pullToRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        pullToRefreshListView.setAdapter(myAdapter);

        pullToRefreshListView.setOnItemClickListener(this);
        ListView listView = pullToRefreshListView.getRefreshableView();
        listView.setChoiceMode(ListView.CHOICE_MODE_NONE);

        // The list is not returned here. super's view is returned instead, and onActivityCreated
        // sets contentView as its content.
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setContentView(contentView);
        if (getActivity() instanceof ContainerActivity) {
            titleBar.setTitle(getString(R.string.paper_practice));
        }
        createView = true;
        if (offlineWorkListResult != null)
            updateView();
    }

    private boolean hasData() {
        return offlineWorkListResult != null;
    }

    private boolean hasMore() {
        // pageCount is summed over the loaded pages in more and compared with the total dataCount.
        // For example, with dataCount 25 and loads reporting 10, 10 and 5, the sum goes 10, 20,
        // 25, so pull-up stays on after the first two loads and is switched off after the third.
        return offlineWorkListResult != null && offlineWorkListResult.dataCount > offlineWorkListResult.pageCount;

    }

    @Override
    public void refresh() {
        super.refresh();

        // The loading state is shown only when a view exists and nothing has loaded yet; a reload
        // over a shown list keeps the list visible.
        if (createView && !hasData()) {
            setContentEmpty(true);
            setContentShown(false);
        }

        AsyncHelper.getInstance().async(new Callable<OfflineWorkListResult>() {
            @Override
            public OfflineWorkListResult call() throws Exception {
                return courseService.getOfflineWorks(getCategoryId(), 1, 10);
            }
        }, new AsyncHelper.UIRunnable<OfflineWorkListResult>() {
            @Override
            public void onPreExecute() {

            }

            @Override
            public void run(OfflineWorkListResult result) {
                // A missing or non-zero reply keeps the previous result. updateView still runs, so
                // a shown list ends its refresh, and a failure with nothing loaded shows the
                // network error.
                if (result != null && result.resultCode == 0) {
                    page = 1;
                    offlineWorkListResult = result;
                }
                updateView();
            }
        });
    }

    /**
     * Within this class, more is reached only through pull-up. updateView enables pull-up only
     * when hasMore holds, so offlineWorkListResult is non-null when a reply is merged.
     */
    public void more() {
        if (createView && !hasData()) {
            setContentEmpty(true);
            setContentShown(false);
        }

        AsyncHelper.getInstance().async(new Callable<OfflineWorkListResult>() {
            @Override
            public OfflineWorkListResult call() throws Exception {
                return courseService.getOfflineWorks(getCategoryId(), page + 1, 10);
            }
        }, new AsyncHelper.UIRunnable<OfflineWorkListResult>() {
            @Override
            public void onPreExecute() {

            }

            @Override
            public void run(OfflineWorkListResult result) {
                if (result != null && result.resultCode == 0) {
                    page++;
                    // Appends the new page, adds its pageCount to the running sum and takes the
                    // latest total, so hasMore compares the sum with the current total.
                    offlineWorkListResult.getData().addAll(result.getData());
                    offlineWorkListResult.pageCount += result.pageCount;
                    offlineWorkListResult.dataCount = result.dataCount;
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
            // An empty list replaces the list view with a no-exam message. Only onActivityCreated
            // sets the list as content again.
            if (offlineWorkListResult.getData() != null && offlineWorkListResult.getData().size() > 0) {
                pullToRefreshListView.onRefreshComplete();
                myAdapter.setData(offlineWorkListResult);
                myAdapter.notifyDataSetChanged();
                if (hasMore()) {
                    pullToRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
                } else {
                    pullToRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                }
            } else {
                View view = LayoutInflater.from(getActivity()).inflate(R.layout.layout_null, null);
                TextView tv_null_content = view.findViewById(R.id.tv_null_content);
                tv_null_content.setText(R.string.no_exam);
                setContentView(view);
            }
            setContentEmpty(false);
            setContentShown(true);
        } else {
            // No successful reply has been stored, so the network error state is shown.
            setContentEmpty(true);
            setNetworkError(true);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        createView = false;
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
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The adapter index is position minus one, which skips the header row that the
        // pull-to-refresh list places before the items.
        OfflineWorkListResult.OfflineWork work = myAdapter.getItem(position - 1);
        Intent intent = new Intent(getActivity(), ContainerActivity.class);
        intent.putExtra("title", work.name);
        intent.putExtra("className", PaperPracticeFragment.class.getName());
        // The work id goes into PaperPracticeFragment's arguments bundle, which ContainerActivity
        // receives as bundleExtra1 along with the class name and title.
        intent.putExtra("bundleExtra1", PaperPracticeFragment.getBundle(work.id));
        startActivity(intent);
    }

    /**
     * Opens NoticeWebFragment in a ContainerActivity with the given title and with the URL in its
     * arguments bundle.
     */
    private void jumpWebPager(String url, String title) {
        Intent intent = new Intent(getActivity(), ContainerActivity.class);
        intent.putExtra("className", NoticeWebFragment.class.getName());
        intent.putExtra("title", title);
        Bundle mBundle = new Bundle();
        mBundle.putString(NoticeWebFragment.WEBURL, url);
        intent.putExtra("bundleExtra1", mBundle);
        startActivity(intent);
    }


    public void downloadAttachment(final String title, final String fileLink, final String originName, int attachmentId) {
        Intent intent = new Intent(getActivity(), ContainerActivity.class);
        intent.putExtra("className", AttachmentDetailFragment.class.getName());
        intent.putExtra("title", title);
        String newName;
        // A missing or blank original name falls back to the name taken from the link. Otherwise
        // the attachment id is inserted before the extension: report.pdf with id 42 and suffix pdf
        // gives report42.pdf.
        if (originName == null || "".equals(originName.trim())) {
            newName = FileUtils.getFileName(fileLink);
        } else {
            String suffix = FileUtils.getFileSuffix(originName);
            newName = originName.replace("." + suffix, String.valueOf(attachmentId) + "." + suffix);
        }
        intent.putExtra("bundleExtra1", AttachmentDetailFragment.getBundle(fileLink, newName));
        startActivity(intent);
    }
}
