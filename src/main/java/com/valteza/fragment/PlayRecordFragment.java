/*
 * Shows the user's courseware play history as an expandable list grouped by course. The user can
 * pull down to reload, pull up for more pages, play items that have finished downloading, and
 * start downloads of one item or a whole group. refresh and more fetch pages through AsyncHelper
 * and hand each result back to updateView, which draws only while createView is true.
 * downHistoryListResult holds the merged pages and is shared by the adapter callbacks, downloadAll
 * and the paging checks. A download observer is registered in onCreate and removed in onDestroy,
 * and it keeps each row's SyncTaskInfo, and so its progress, current.
 */
package com.valteza.fragment;

import android.database.DataSetObserver;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshExpandableListView;
import com.valteza.ValtezaConfig;
import com.valteza.adapter.CoursewareHistoryAdapter;
import com.valteza.api.bean.course.DownHistoryListResult;
import com.valteza.comm.net.AsyncHelper;
import com.valteza.comm.sync.SyncTaskInfo;
import com.valteza.comm.test.activity.i.SyncTaskHelper;
import com.valteza.comm.test.activity.i.TitleBar;
import com.valteza.comm.test.fragment.ProgressFragment;
import com.valteza.service.impl.AbstractCourseService;
import com.valteza.tools.HelpTools;
import com.valteza.tools.MyDialog;
import com.valteza.xmuedu.R;

import java.util.List;
import java.util.concurrent.Callable;

/**
 * 播放记录列表
 */
public class PlayRecordFragment extends ProgressFragment implements ExpandableListView.OnChildClickListener, PullToRefreshBase.OnRefreshListener2<ExpandableListView>{


    private PullToRefreshExpandableListView pullToRefreshListView;
    private AbstractCourseService courseService;
    /**
     * Number of the last page merged into downHistoryListResult. refresh resets it to 1, and more
     * advances it only after a successful fetch, so a failed pull-up asks for the same page again.
     */
    private int page = 1;
    private CoursewareHistoryAdapter myAdapter;
    /**
     * True only between onActivityCreated and onDestroyView. updateView returns early otherwise,
     * so a result that arrives with no view is stored, and drawn in onActivityCreated.
     */
    private boolean createView = false;
    private SyncTaskHelper syncTaskHelper;
    private TitleBar titleBar;
    /**
     * Merged result of every loaded page. The adapter callbacks and downloadAll index its data by
     * group and child position, so those positions only mean something against this object.
     */
    private DownHistoryListResult downHistoryListResult;
    private MyDialog downloadAllDialog;
    private MyDialog.DialogBean dialogBean;
    private DataSetObserver downloadObserver;
    private View contentView;
    /**
     * Group chosen in downloadAllTip and read by downloadAll when the dialog is confirmed; it
     * stays -1 until a tip has been shown.
     */
    private int groupPosition = -1;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Gets the sync task helper from the activity's getSystemService under a custom name, so
        // the hosting activity must answer that name. The helper is used to watch downloads and to
        // stop or delete tasks.
        syncTaskHelper = (SyncTaskHelper) getActivity().getSystemService("synctask_service");
        courseService = AbstractCourseService.newInstance(getActivity());
        dialogBean = new MyDialog.DialogBean();
        // Confirming the dialog runs downloadAll for the group stored by downloadAllTip, so
        // downloadAllTip must run before the dialog can act.
        downloadAllDialog = new MyDialog(getActivity(), getActivity().getWindow()) {
			public void ClickPositiveButton() {
				downloadAll();
			};
		};
        myAdapter = new CoursewareHistoryAdapter(getActivity(),false){

            @Override
            public void startActivity(SyncTaskInfo syncTaskInfo, int groupPosition, int childPosition) {
                // Looks up the courseware by the group and child indexes the list reports, then
                // plays the file at the destination path of that item's sync task.
                DownHistoryListResult.DownHistory.CoursewareVos one = downHistoryListResult.getData().get(groupPosition).coursewareVos.get(childPosition);
                HelpTools.playVideo(getActivity(), one.name, courseService.getResParamBean(syncTaskInfo).getDestPath(), one.id);
            }

            @Override
            public void download(int groupPosition, int childPosition) {
                DownHistoryListResult.DownHistory.CoursewareVos coursewareVos = downHistoryListResult.getData().get(groupPosition).coursewareVos.get(childPosition);
                // Builds the target file from the configured download folder, the courseware name
                // and the VideoSuffix resource. A name Lesson1 gives the folder path, then
                // Lesson1, a dot and that suffix; downloadAll builds the same path.
                String destPath = ValtezaConfig.getInstance().getCoursewareDownloadPath() + coursewareVos.name + "." + (getString(R.string.VideoSuffix));
                courseService.download(coursewareVos.id,1,coursewareVos.url,destPath,coursewareVos.name);
            }

            @Override
            public void setTitleDeleteState(String title) {
                if(titleBar!=null){
                    titleBar.setTitle(title);
                }
            }
/**
 * 弹出下载本课程全部课件的提示框
 */
			@Override
			public void downloadAllTip( int position) {
				// Remembered for downloadAll, which runs later only if the user confirms the
				// dialog.
				groupPosition = position;
				dialogBean.title = "下载提示";
				dialogBean.content = "确定下载本课程下的所有课件吗？";
				dialogBean.positive = "确定";
				dialogBean.negative = "取消";
				downloadAllDialog.show(dialogBean, getView());
			}
        };

        // Each change reported by the download helper reloads the SyncTaskInfos for the ids the
        // adapter currently shows. The redraw is skipped while the fragment is not added, but the
        // infos are still replaced, so the next draw shows current progress.
        downloadObserver = new DataSetObserver() {
            @Override
            public void onChanged() {
                myAdapter.setSyncTaskInfos(courseService.getSyncTaskInfo(myAdapter.getItemIds()));
                if(isAdded()){
                    myAdapter.notifyDataSetChanged();
                }
            }
        };
        // Registered here and removed in onDestroy, so the observer lives as long as the fragment,
        // not just its view.
        syncTaskHelper.registerDownloadObserver(downloadObserver);

        // Loading starts before any view exists; the result is kept and drawn in
        // onActivityCreated.
        refresh();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
         // Kept in a field and only installed by setContentView in onActivityCreated; the view
         // returned from this method comes from ProgressFragment.
         contentView = inflater.inflate(R.layout.exam_expandablelist, container, false);

        pullToRefreshListView = contentView.findViewById(R.id.listView);
        pullToRefreshListView.setOnRefreshListener(this);
        pullToRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        pullToRefreshListView.getRefreshableView().setAdapter(myAdapter);
        pullToRefreshListView.getRefreshableView().setOnChildClickListener(this);
        pullToRefreshListView.getRefreshableView().setChoiceMode(ListView.CHOICE_MODE_NONE);

        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setContentView(contentView);
        createView = true;
        if (downHistoryListResult != null)
            updateView();
    }

    private boolean hasData(){
        // A result counts only if it exists and its resultCode is 0, so a null result from a
        // failed fetch counts as no data.
        return downHistoryListResult != null && downHistoryListResult.resultCode == 0;
    }

    private boolean hasMore(){
        // pageCount accumulates across merged pages, while dataCount is the latest total. With 10
        // of 25 loaded this is true and pull-up stays on; once the pages add up to 25 it turns
        // false.
        return downHistoryListResult != null && downHistoryListResult.dataCount > downHistoryListResult.pageCount;
    }



    public void refresh(){
        super.refresh();
        // Shows the loading state only when nothing valid is on screen; with data already shown,
        // the list stays visible during the reload.
        if(createView  && !hasData()){
            setContentEmpty(true);
            setContentShown(false);
        }

        AsyncHelper.getInstance().async(new Callable<DownHistoryListResult>() {
            @Override
            public DownHistoryListResult call() throws Exception {
                return courseService.getCoursewarePlayHistory(1,-1);
            }

        }, new AsyncHelper.UIRunnable<DownHistoryListResult>() {

            @Override
            public void run(DownHistoryListResult t) {
                // Any result, even a null or failed one, replaces the stored result and resets
                // paging, so a failed reload ends in the network error state.
                page = 1;
                downHistoryListResult = t;
                updateView();
            }

            @Override
            public void onPreExecute() {

            }
        });
    }


    private void more(){
        if(createView  && !hasData()){
            setContentEmpty(true);
            setContentShown(false);
        }

        AsyncHelper.getInstance().async(new Callable<DownHistoryListResult>() {
            @Override
            public DownHistoryListResult call() throws Exception {
                // Asks for the page after the last one merged; refresh passes 1 in the same slot.
                return courseService.getCoursewarePlayHistory(page + 1,-1);
            }

        }, new AsyncHelper.UIRunnable<DownHistoryListResult>() {

            @Override
            public void run(DownHistoryListResult t) {
                // Only a successful page is merged: its rows are appended, pageCount grows by the
                // page's own count, and dataCount takes the latest total. A failed page leaves the
                // stored result and page number unchanged.
                if(t!=null && t.resultCode==0){
                    page++;
                    downHistoryListResult.getData().addAll(t.getData());
                    downHistoryListResult.pageCount += t.pageCount;

                    downHistoryListResult.dataCount = t.dataCount;
                }
                updateView();
            }

            @Override
            public void onPreExecute() {

            }
        });
    }

    private void updateView(){
        if(!createView){
            return;
        }
        if(hasData()){
            // A successful result with no rows replaces the list with a "no play records" view.
            if(downHistoryListResult.getData()!=null&& downHistoryListResult.getData().size()>0) {


                pullToRefreshListView.onRefreshComplete();
                myAdapter.setDownHistoryListResult(downHistoryListResult);
                // Task infos are fetched again for the ids now in the adapter, because paging may
                // have added rows.
                myAdapter.setSyncTaskInfos(courseService.getSyncTaskInfo(myAdapter.getItemIds()));
                myAdapter.notifyDataSetChanged();
                // Pull-up is offered only while hasMore holds, so more is not reached after the
                // last page.
                if(hasMore()){
                    pullToRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
                }else{
                    pullToRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                }
            }else{
                View view = HelpTools.getContentIsNullView(getActivity(), "暂无播放记录");
                setContentView(view);
            }
            setContentEmpty(false);
            setContentShown(true);
        }else{
            // A failed or missing result keeps the content hidden and shows the network error
            // state.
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
    public void onDestroy() {
        // Pairs with the registration in onCreate.
        syncTaskHelper.unregisterDownloadObserver(downloadObserver);
        super.onDestroy();
    }

	@Override
	public boolean onChildClick(ExpandableListView parent, View v,
			int groupPosition, int childPosition, long id) {
		   SyncTaskInfo syncTaskInfo = myAdapter.getSyncTaskInfo(groupPosition, childPosition);
           // Only a task at 100 progress or more is played; other clicks do nothing, and the click
           // is consumed either way.
           if (syncTaskInfo != null&&syncTaskInfo.progress>=100) {
               myAdapter.startActivity(syncTaskInfo, groupPosition, childPosition);
           }
           return true;
	}
	private void downloadAll(){
		if(  downHistoryListResult !=null){
			List<DownHistoryListResult.DownHistory.CoursewareVos> coursewares = downHistoryListResult.getData()
					.get(this.groupPosition).coursewareVos;
			// For each courseware in the group stored by downloadAllTip, any existing task is
			// stopped and deleted first. A fresh download then starts, using the same path rule as
			// a single download.
			for(DownHistoryListResult.DownHistory.CoursewareVos coursewareVos : coursewares){
				/** 不判断是否已经下载好,先停止、删除原来的任务 **/
				 SyncTaskInfo syncTaskInfo = courseService.getSyncTaskInfo(coursewareVos.id).get(coursewareVos.id);
		                if (syncTaskInfo != null) {
		                    syncTaskHelper.stopTask(syncTaskInfo);
		                    syncTaskHelper.deleteTask(syncTaskInfo);
		                }
		        String destPath = ValtezaConfig.getInstance().getCoursewareDownloadPath() + coursewareVos.name + "." + (getString(R.string.VideoSuffix));
		        courseService.download(coursewareVos.id,1,coursewareVos.url,destPath,coursewareVos.name);
			}
		}
	}
	



    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ExpandableListView> refreshView) {
        refresh();
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ExpandableListView> refreshView) {
        // Pull-up only fires in Mode.BOTH, which updateView sets while hasMore holds.
        more();
    }
  

}
