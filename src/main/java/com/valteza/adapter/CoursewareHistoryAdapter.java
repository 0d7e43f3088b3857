/*
 * Shows an expandable list of courses as groups, each with its courseware items as children, for
 * either download history or viewing history. It mirrors download task state from a SparseArray of
 * SyncTaskInfo keyed by courseware id. Subclasses supply the actions: single download, the
 * download-all prompt, opening a finished item and updating a delete-count title. The adapter
 * itself is the click and checked-change listener for every row, and edit mode follows the parent
 * ListView's choice mode. Checked rows collect ids in deleteIds for delete(), and position lookups
 * go through idsLists, a per-group id cache that getItemIds builds lazily.
 */
package com.valteza.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.valteza.api.bean.course.DownHistoryListResult;
import com.valteza.api.bean.course.DownHistoryListResult.DownHistory.CoursewareVos;
import com.valteza.comm.sync.SyncTask;
import com.valteza.comm.sync.SyncTaskInfo;
import com.valteza.comm.test.activity.i.SyncTaskHelper;
import com.valteza.xmuedu.R;

import java.util.ArrayList;
import java.util.List;

public abstract class CoursewareHistoryAdapter extends BaseExpandableListAdapter
        implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {

    private Context mContext;
    private LayoutInflater inflater;
    private DownHistoryListResult downHistoryListResult;
    /**
     * Download task state keyed by courseware id, supplied through setSyncTaskInfos. While it is
     * null, every item is treated as having no task.
     */
    private SparseArray<SyncTaskInfo> syncTaskInfos;

    /**
     * Rewritten in getChildView from the parent's choice mode; it decides whether clicks on the
     * row and the icon toggle the checkbox.
     */
    private boolean isEditState;
    /**
     * Chooses what the time line under each child shows: the download date when true, the
     * accumulated viewing minutes otherwise.
     */
    private boolean isDownHistory;

    /**
     * Per-group lists of child ids, built by getItemIds. Once it is non-null, getId and the
     * id-to-position lookup reuse it.
     */
    private List<List<Integer>> idsLists;

    private SyncTaskHelper syncTaskHelper;
    ImageLoader imageLoader = ImageLoader.getInstance();

    DisplayImageOptions options = new DisplayImageOptions.Builder()
            .showImageForEmptyUri(R.drawable.courseware)
            .showImageOnFail(R.drawable.courseware).cacheInMemory(true)
            .cacheOnDisc(true).considerExifParams(false)
            .imageScaleType(ImageScaleType.EXACTLY_STRETCHED).build();

    /**
     * Holds the id most recently looked up by getSyncTaskInfo and is overwritten on each call.
     */
    int resId;

    /**
     * Ids selected for deletion, each stored as both key and value; membership checks use
     * indexOfValue.
     */
    SparseIntArray deleteIds = new SparseIntArray();

    public CoursewareHistoryAdapter(Context context, boolean isDownHistory) {
        this.isDownHistory = isDownHistory;
        // The helper is fetched from the context as a system service registered under this name.
        syncTaskHelper = (SyncTaskHelper) context
                .getSystemService("synctask_service");
        mContext = context;
        inflater = LayoutInflater.from(context);
    }

    public DownHistoryListResult getDownHistoryListResult() {
        return downHistoryListResult;
    }

    public void setDownHistoryListResult(
            DownHistoryListResult downHistoryListResult) {
        this.downHistoryListResult = downHistoryListResult;

    }

    public boolean isEditState() {
        return isEditState;
    }

    public void setEditState(boolean isEditState) {
        this.isEditState = isEditState;
    }

    @Override
    public int getGroupCount() {
        // Zero groups when either the result or its data list is null.
        return (downHistoryListResult == null || downHistoryListResult
                .getData() == null) ? 0 : downHistoryListResult.getData()
                .size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // A group whose coursewareVos list is null counts as having zero children.
        return (downHistoryListResult == null
                || downHistoryListResult.getData() == null || downHistoryListResult
                .getData().get(groupPosition).coursewareVos == null) ? 0
                : downHistoryListResult.getData().get(groupPosition).coursewareVos
                .size();
    }

    @Override
    public DownHistoryListResult.DownHistory getGroup(int groupPosition) {
        return downHistoryListResult.getData().get(groupPosition);
    }

    @Override
    public CoursewareVos getChild(int groupPosition, int childPosition) {
        // Assumes the group's coursewareVos is non-null and the child position is below
        // getChildrenCount.
        return getGroup(groupPosition).coursewareVos.get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        return getGroup(groupPosition).id;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return getChild(groupPosition, childPosition).id;
    }

    @Override
    public boolean hasStableIds() {
        // Ids are reported as unstable, so the list does not rely on group or child ids across
        // data changes.
        return false;
    }

    @Override
    public View getGroupView(final int groupPosition, boolean isExpanded,
                             View convertView, ViewGroup parent) {
        groupHolder groupHolderVH;
        if (convertView == null) {
            groupHolderVH = new groupHolder();
            convertView = inflater.inflate(R.layout.courseware_history_group_item, null);
            groupHolderVH.tv_title = convertView
                    .findViewById(R.id.tv_courseware_history_group_title);
            groupHolderVH.tv_content = convertView
                    .findViewById(R.id.tv_courseware_history_group_content);
            groupHolderVH.btn_download_all = convertView
                    .findViewById(R.id.btn_download_all);
            // The download-all button is made visible once, when the row is inflated.
            groupHolderVH.btn_download_all.setVisibility(View.VISIBLE);

            groupHolderVH.iv_icon = convertView
                    .findViewById(R.id.iv_courseware_history_group_category);
            convertView.setTag(groupHolderVH);
        } else {
            groupHolderVH = (groupHolder) convertView.getTag();
        }

        final DownHistoryListResult.DownHistory group = getGroup(groupPosition);

        List<CoursewareVos> coursewareVos = group.coursewareVos;

        // Starts true and is cleared when any child lacks a finished task, so a group with a null
        // or empty child list keeps it true. For example, children at 100, 100 and 40 clear it at
        // the third and break out of the loop; a child with no task info also clears it, but the
        // loop goes on.
        boolean isAllDownFinish = true;

        if (coursewareVos != null) {
            for (int i = 0; i < coursewareVos.size(); i++) {
                if (syncTaskInfos != null) {
                    SyncTaskInfo syncTaskInfo = syncTaskInfos.get(coursewareVos
                            .get(i).id);

                    if (syncTaskInfo != null) {
                        if (syncTaskInfo.progress < 100) {

                            isAllDownFinish = false;

                            break;
                        }
                    } else {
                        isAllDownFinish = false;
                    }

                } else {
                    isAllDownFinish = false;
                }

            }

        }

        // A finished group gets a disabled button with the unenabled background. Otherwise the
        // group position goes into the button's tag so onClick can pass it to downloadAllTip.
        if (isAllDownFinish) {
            groupHolderVH.btn_download_all.setEnabled(false);
            groupHolderVH.btn_download_all
                    .setBackgroundResource(R.drawable.download_all_unenable);
        } else {
            groupHolderVH.btn_download_all.setEnabled(true);
            groupHolderVH.btn_download_all.setBackgroundResource(R.drawable.download_all);

            groupHolderVH.btn_download_all.setTag(groupPosition);

            groupHolderVH.btn_download_all.setOnClickListener(this);
        }

        groupHolderVH.tv_title.setText(group.name);
        // The subtitle is the child count with a fixed lesson suffix; five children render as
        // "5节".
        groupHolderVH.tv_content.setText(getChildrenCount(groupPosition) + "节");
        if (!isExpanded) {
            groupHolderVH.iv_icon.setImageResource(R.drawable.group_closed);
        } else {
            groupHolderVH.iv_icon.setImageResource(R.drawable.group_opened);
        }
        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition,
                             boolean isLastChild, View convertView, ViewGroup parent) {
        CoursewareVos child = getChild(groupPosition, childPosition);

        ViewHolder viewHolder;
        // On inflate, both the icon and llyt1 carry the holder as their tag, so onClick can reach
        // that row's checkbox.
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = inflater.inflate(R.layout.courseware_history_list_item, null);
            viewHolder.iv_icon = convertView.findViewById(R.id.iv_course_history_icon);
            viewHolder.iv_line = convertView.findViewById(R.id.iv_history_line);
            viewHolder.iv_icon.setTag(viewHolder);
            viewHolder.iv_icon.setOnClickListener(this);

              viewHolder.llyt1 = convertView.findViewById(R.id.llyt1);
            viewHolder.llyt1.setOnClickListener(this);
            viewHolder.llyt1.setTag(viewHolder);

            viewHolder.tv_title = convertView.findViewById(R.id.tv_course_history_name);
            viewHolder.tv_content = convertView.findViewById(R.id.tv_course_history_meno);
            viewHolder.tv_palyTime = convertView.findViewById(R.id.tv_course_history_palytime);
            viewHolder.tv_progress = convertView.findViewById(R.id.tv_course_history_progress);
            viewHolder.btn_download = convertView.findViewById(R.id.btn_course_history_download);
            viewHolder.pb_progress = convertView.findViewById(R.id.pb_course_history_download);
            viewHolder.llyt_progress = convertView.findViewById(R.id.llyt_course_history_progress);
            viewHolder.checkBox = convertView.findViewById(R.id.checkBox);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        getChildrenCount(groupPosition);

        imageLoader.displayImage(child.imgUrl, viewHolder.iv_icon, options);
        viewHolder.tv_title.setText(child.name);
        // A null or empty memo shows the temporary_none_introduce string.
        viewHolder.tv_content.setText((child.memo != null && !""
                .equals(child.memo)) ? child.memo : mContext
                .getString(R.string.temporary_none_introduce));

        // Download history shows the download date; viewing history shows the play duration with
        // the minute string.
        if (isDownHistory) {
            viewHolder.tv_palyTime.setText("下载时间：" + child.downloadDate);
        } else {
            viewHolder.tv_palyTime.setText("累积观看时长："
                    + child.playDuration + mContext.getString(R.string.minute));
        }

        // The task state is looked up by the child's id. With no task info, -1/-1 sends
        // setprogress into its not-downloaded branch.
        SyncTaskInfo syncTaskInfo = getSyncTaskInfo(groupPosition,
                childPosition);

        if (syncTaskInfo != null) {
            setprogress(viewHolder.llyt_progress, viewHolder.btn_download, viewHolder.pb_progress,
                    viewHolder.tv_progress, syncTaskInfo.progress, syncTaskInfo.state);
        } else {
            setprogress(viewHolder.llyt_progress, viewHolder.btn_download, viewHolder.pb_progress,
                    viewHolder.tv_progress, -1, -1);
        }

        // The listener is detached before the check state is restored, so rebinding a recycled row
        // does not add ids to deleteIds or remove them; it is reattached right after.
        viewHolder.checkBox.setOnCheckedChangeListener(null);
        // The checkbox tag holds the child id, which onCheckedChanged parses back.
        viewHolder.checkBox.setTag(child.id);

        viewHolder.checkBox.setChecked(deleteIds.indexOfValue(child.id) != -1);
        viewHolder.checkBox.setOnCheckedChangeListener(this);

        // CHOICE_MODE_NONE hides the checkboxes, clears the whole selection and makes the icon and
        // the row non-clickable. Any other choice mode shows the checkboxes and enables the clicks
        // that toggle them.
        if (parent instanceof ExpandableListView) {
            if (((ListView) parent).getChoiceMode() == ListView.CHOICE_MODE_NONE) {
                isEditState = false;
                viewHolder.checkBox.setVisibility(View.GONE);

                if (deleteIds != null) {
                    deleteIds.clear();
                }

                viewHolder.checkBox.setChecked(false);
                   viewHolder.llyt1.setClickable(false);
                viewHolder.iv_icon.setClickable(false);

            } else {
                isEditState = true;
                viewHolder.llyt1.setClickable(true);
                viewHolder.iv_icon.setClickable(true);
                viewHolder.checkBox.setVisibility(View.VISIBLE);
            }
        }

        // The subclass title hook is called with an empty string after every child bind.
        setTitleDeleteState("");

        // The progress area carries the child id in its tag so onClick can resolve the item's
        // positions.
        viewHolder.llyt_progress.setTag(child.id);
        viewHolder.llyt_progress.setOnClickListener(this);
        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    /**
     * Rebuilds idsLists from the current data and returns all child ids flattened in
     * group-then-child order. For example, groups holding ids [7, 9] and [4] give [7, 9, 4]. Each
     * long id is narrowed to int.
     */
    @SuppressLint("UseSparseArrays")
    public int[] getItemIds() {
        idsLists = new ArrayList<List<Integer>>();

        List<Integer> idList;

        int length = 0;

        for (int i = 0; i < getGroupCount(); i++) {
            idList = new ArrayList<Integer>();
            for (int j = 0; j < getChildrenCount(i); j++) {
                idList.add((int) getChildId(i, j));
                length++;
            }

            idsLists.add(idList);
        }
        int[] resIds = new int[length];
        int index = 0;
        for (int i = 0; i < getGroupCount(); i++) {
            for (int j = 0; j < getChildrenCount(i); j++) {
                resIds[index] = idsLists.get(i).get(j);
                index++;
            }
        }

        return resIds;
    }

    public int getId(int groupPosition, int childPosition) {

        // idsLists is built on first use only; later calls read the cached lists.
        if (idsLists == null) {
            getItemIds();
        }

        return idsLists.get(groupPosition).get(childPosition);
    }

    /**
     * Scans every group and child for resId and returns {group, child}. With duplicate ids the
     * last match wins, and an id that is not found yields {0, 0}.
     */
    private int[] getGroupAndChildPositionByResId(int resId) {

        if (idsLists == null) {
            getItemIds();
        }

        int childPosition = 0;
        int groupPosition = 0;

        for (int i = 0; i < getGroupCount(); i++) {
            for (int j = 0; j < getChildrenCount(i); j++) {
                if (resId == idsLists.get(i).get(j)) {
                    groupPosition = i;
                    childPosition = j;
                }
            }
        }

        return new int[]{groupPosition, childPosition};
    }

    @SuppressLint("NewApi")
	@Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

        // The tag is the child id set in getChildView.
        int resId =  Integer.parseInt(buttonView.getTag().toString());

        int index = deleteIds.indexOfValue(resId);

        // A checked id is added once, and an unchecked id has its entry removed. Checking an id
        // twice or unchecking an absent id changes nothing.
        if (isChecked) {
            if (index == -1) {
                deleteIds.put(resId, resId);
            }

        } else {
            if (index != -1) {
                deleteIds.removeAt(index);
            }
        }

    }

    /**
     * For each selected id, finds its positions and asks the helper to delete the matching task if
     * one exists. Ids without task info are only dropped from the selection, which is cleared at
     * the end.
     */
    public void delete() {
        for (int i = 0; i < deleteIds.size(); i++) {
            int resId = deleteIds.valueAt(i);

            int[] groupAndChildPosition = getGroupAndChildPositionByResId(resId);

            int groupPositon = groupAndChildPosition[0];

            int childrenPositon = groupAndChildPosition[1];

            SyncTaskInfo syncTaskInfo = getSyncTaskInfo(groupPositon,
                    childrenPositon);

            if (syncTaskInfo != null && syncTaskHelper != null) {
                syncTaskHelper.deleteTask(syncTaskInfo);
            }

        }

        deleteIds.clear();
    }

    public SparseIntArray getDeleteIds() {
        return deleteIds;
    }

    class ViewHolder {
        ImageView iv_icon;
        ImageView iv_line;
        View llyt1;
        TextView tv_title;
        TextView tv_content;
        TextView tv_palyTime;
        TextView btn_download;
        LinearLayout llyt_progress;
        TextView tv_progress;
        ProgressBar pb_progress;
        CheckBox checkBox;
    }

    class groupHolder {
        ImageView iv_icon;
        TextView tv_title;
        TextView tv_content;
        Button btn_download_all;
    }

    /**
     * Picks one of three displays from progress: -1 shows the download button, 100 or more shows
     * the play button, and anything in between shows the bar and a label. In the middle case the
     * label shows the percent only while the state equals START; for example, 42 while started
     * reads "42%". In any other state it shows the resume text that onClick checks for.
     */
    private void setprogress(LinearLayout llyt_progress, TextView btn_download,
                             ProgressBar pb_progress, TextView tv_progress, int progress, int state) {

        if (progress == -1) {
            btn_download.setTextColor(mContext.getResources().getColor(
                    R.color.background_white));
            btn_download.setVisibility(View.VISIBLE);
            btn_download.setText(mContext.getString(R.string.download));
            btn_download.setBackgroundResource(R.drawable.download_roundbutton_bg);
            tv_progress.setVisibility(View.GONE);
            pb_progress.setProgress(0);
            pb_progress.setVisibility(View.GONE);
        } else if (progress >= 100) {
            btn_download.setTextColor(mContext.getResources().getColor(
                    R.color.title_bar_bg));
            btn_download.setVisibility(View.VISIBLE);
            btn_download.setText(mContext.getString(R.string.play));
            btn_download.setBackgroundResource(R.drawable.play_button_bg);
            tv_progress.setVisibility(View.GONE);
            pb_progress.setProgress(100);
            pb_progress.setVisibility(View.GONE);
        } else {
            if (state != SyncTask.State.START.getValue()) {
                tv_progress.setText("继续");
            } else {
                tv_progress.setText(String.valueOf(progress) + "%");
            }
            btn_download.setVisibility(View.GONE);
            tv_progress.setVisibility(View.VISIBLE);
            pb_progress.setProgress(progress);
            pb_progress.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Subclass hook for the delete-count title; getChildView passes an empty string.
     */
    public abstract void setTitleDeleteState(String deleteCount);

    public abstract void startActivity(SyncTaskInfo syncTaskInfo,
                                       int groupPositon, int childrenPositon);

    public abstract void download(int groupPositon, int childrenPositon);

    public abstract void downloadAllTip(int groupPositon);

    @Override
    public void onClick(View v) {
        // Dispatches by view id. The download-all button forwards its group position, row and icon
        // clicks toggle the checkbox only in edit mode, and the progress area acts on the item's
        // download progress.
        switch (v.getId()) {
            case R.id.btn_download_all: {
                int groupPositon = Integer.parseInt(v.getTag().toString());

                downloadAllTip(groupPositon);
            }
            break;
            case R.id.iv_course_history_icon:
            case R.id.llyt1: {
                if (isEditState) {
                    ViewHolder viewHolder = (ViewHolder) v.getTag();
                    viewHolder.checkBox.performClick();
                }
            }
            break;
            case R.id.llyt_course_history_progress: {
                int resId = Integer.parseInt(v.getTag().toString());

                int[] groupAndChildPosition = getGroupAndChildPositionByResId(resId);

                int groupPositon = groupAndChildPosition[0];

                int childrenPositon = groupAndChildPosition[1];

                SyncTaskInfo syncTaskInfo = getSyncTaskInfo(groupPositon,
                        childrenPositon);

                // No task info maps to -1, which starts a download. A progress of 100 or more
                // opens the item through the subclass.
                int progress = syncTaskInfo == null ? -1
                        : syncTaskInfo.progress;

                if (progress < 0) {
                    download(groupPositon, childrenPositon);
                } else if (progress >= 100) {
                    startActivity(syncTaskInfo, groupPositon, childrenPositon);
                } else {
                    // For a partial download, the label set by setprogress decides the action: the
                    // resume text starts the task, and a percent stops it.
                    final TextView tv = v
                            .findViewById(R.id.tv_course_history_progress);
                    String text = tv.getText().toString();
                    if ("继续".equals(text)) {
                        syncTaskHelper.startTask(syncTaskInfo);
                    } else {
                        syncTaskHelper.stopTask(syncTaskInfo);
                    }
                }
            }
            break;
            default:
                break;
        }

    }

    /**
     * Records the looked-up id in resId, then returns the task info for that id, or null when no
     * task map has been set.
     */
    public SyncTaskInfo getSyncTaskInfo(int groupPositon, int childrenPositon) {
        resId = getId(groupPositon, childrenPositon);

        if (syncTaskInfos == null) {
            return null;
        }

        return syncTaskInfos.get(resId);
    }

    /**
     * Replaces the task map without notifying the list; rows show the new state the next time they
     * are bound.
     */
    public void setSyncTaskInfos(SparseArray<SyncTaskInfo> syncTaskInfos) {
        this.syncTaskInfos = syncTaskInfos;
    }

}
