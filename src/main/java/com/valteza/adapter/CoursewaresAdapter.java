/*
 * Abstract list adapter that shows coursewares with a title, a 1-based number, a duration and a
 * download/progress control for each row. Download state comes from a SparseArray of SyncTaskInfo
 * keyed by courseware id, which callers supply through setSyncTaskInfos. getView and onClick both
 * read that state through getSyncTaskInfo, so a row's look and its tap action follow the same
 * progress value. A tap on the progress area calls the subclass's download when no task exists and
 * its startActivity when progress reached 100. Otherwise it starts or stops the task through the
 * SyncTaskHelper taken from the context.
 */
package com.valteza.adapter;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.valteza.api.bean.course.CoursewareListResult;
import com.valteza.comm.sync.SyncTask;
import com.valteza.comm.sync.SyncTaskInfo;
import com.valteza.comm.test.activity.i.SyncTaskHelper;
import com.valteza.xmuedu.R;

/**
 * 课件适配器。
 */
public abstract class CoursewaresAdapter extends BaseAdapter implements View.OnClickListener {
	private LayoutInflater inflater;
	private CoursewareListResult coursewareListResult;
	private Context mContext;
    /**
     * Looked up once from the context and used only in onClick to start or stop a task.
     */
    private SyncTaskHelper syncTaskHelper;
    /**
     * Keyed by courseware id (getItemId), not by list position; null means no task state is known,
     * so every row shows the download button.
     */
    private SparseArray<SyncTaskInfo> syncTaskInfos;
    /**
     * Overwritten by every getSyncTaskInfo call, so it only holds the id looked up last.
     */
    private int coursewareId;

	public CoursewaresAdapter(Context context) {
        // The context must supply a SyncTaskHelper under this service name; any other object makes
        // the cast throw ClassCastException.
        syncTaskHelper = (SyncTaskHelper)context.getSystemService("synctask_service");
		this.mContext = context;
        inflater = LayoutInflater.from(context);
	}

	public CoursewareListResult getCoursewareListResult() {
		return coursewareListResult;
	}

	public void setCoursewareListResult(CoursewareListResult coursewareListResult) {
		this.coursewareListResult = coursewareListResult;
	}

	@Override
	public int getCount() {
		// Zero while no result or no data list has been set, so the list shows empty instead of
		// failing in getItem.
		return coursewareListResult != null && coursewareListResult.getData() != null ? coursewareListResult.getData().size() : 0;
	}

	@Override
	public CoursewareListResult.Courseware getItem(int position) {
		// Valid only when a result with data is set and the position is below getCount.
		return coursewareListResult.getData().get(position);
	}

	@Override
	public long getItemId(int position) {
		// The courseware id returned here is also the key used in syncTaskInfos.
		return getItem(position).id;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
        CoursewareListResult.Courseware itemBean = getItem(position);
        ViewHolder holder;
        if(convertView == null){
            holder = new ViewHolder();
            // Passing the parent with attachToRoot false gives the row the parent's layout params
            // without adding it to the parent twice.
            convertView = inflater.inflate(R.layout.coursewares_list_item, parent, false);
            holder.tv_title = convertView.findViewById(R.id.tv_courseware_item_title);
            holder.tv_content = convertView.findViewById(R.id.tv_courseware_item_content);
            holder.tv_progress = convertView.findViewById(R.id.tv_courseware_item_progress);
            holder.tv_no = convertView.findViewById(R.id.tv_courseware_no);
            holder.btn_download = convertView.findViewById(R.id.btn_courseware_item_download);
            holder.pb_progress = convertView.findViewById(R.id.pb_courseware_download);
            holder.llyt_progress = convertView.findViewById(R.id.llyt_courseware_item_progress);
            convertView.setTag(holder);
        }else{
            holder = (ViewHolder)convertView.getTag();
        }

		holder.tv_title.setText(itemBean.name);
		// Position 0 shows "1、", position 1 shows "2、".
		holder.tv_no.setText(String.valueOf(position + 1) + "、");

        holder.tv_content.setText(mContext.getString(R.string.courseware_time) + itemBean.duration + mContext.getString(R.string.minute));

        // A missing task is passed on as progress -1, which setprogress treats as "not
        // downloaded".
        SyncTaskInfo syncTaskInfo = this.getSyncTaskInfo(position);
        if (syncTaskInfo != null) {
            setprogress(holder.llyt_progress, holder.btn_download, holder.pb_progress, holder.tv_progress, syncTaskInfo.progress, syncTaskInfo.state);
        } else {
            setprogress(holder.llyt_progress, holder.btn_download, holder.pb_progress, holder.tv_progress, -1, -1);
        }

        // Each bind writes the current position into the tag, so a recycled row's click refers to
        // the row it now shows.
        holder.llyt_progress.setTag(position);
        holder.llyt_progress.setOnClickListener(this);
		return convertView;
	}

    /**
     * Picks one of three looks from progress. With -1 it shows the download button. With 100 or
     * more it shows the play button. Any other value shows the bar and a label. For example,
     * progress 42 with state START shows "42%" and a 42 bar, and progress 42 in any other state
     * shows "继续".
     */
    private void setprogress(LinearLayout llyt_progress, TextView btn_download, ProgressBar pb_progress, TextView tv_progress, int progress, int state) {
        if (progress == -1) {
            btn_download.setTextColor(mContext.getResources().getColor(R.color.background_white));
            btn_download.setVisibility(View.VISIBLE);
            btn_download.setText(mContext.getString(R.string.download));
            btn_download.setBackgroundResource(R.drawable.download_roundbutton_bg);

            tv_progress.setVisibility(View.GONE);

            pb_progress.setProgress(0);
            pb_progress.setVisibility(View.GONE);
        } else if (progress >= 100) {
            btn_download.setTextColor(mContext.getResources().getColor(R.color.title_bar_bg));
            btn_download.setVisibility(View.VISIBLE);
            btn_download.setText(mContext.getString(R.string.play));
            btn_download.setBackgroundResource(R.drawable.play_button_bg);

            tv_progress.setVisibility(View.GONE);

            pb_progress.setProgress(100);
            pb_progress.setVisibility(View.GONE);
        } else {
            // Any state other than START counts as paused, and the label offers to continue.
            if(state != SyncTask.State.START.getValue()){
                tv_progress.setText("继续");
            }else {
                tv_progress.setText(progress + "%");
            }
            btn_download.setVisibility(View.GONE);
            tv_progress.setVisibility(View.VISIBLE);
            pb_progress.setProgress(progress);
            pb_progress.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View v) {
        // The tag is the Integer set in getView, read back through its text form.
        int position = Integer.parseInt(v.getTag().toString());
        SyncTaskInfo syncTaskInfo = this.getSyncTaskInfo(position);
        int progress;
        if(syncTaskInfo == null){
            progress = -1;
        }else{
            progress = syncTaskInfo.progress;
        }

        switch (v.getId()) {
            case R.id.llyt_courseware_item_progress:
                if (progress < 0) {
                    this.download(position);
                } else if (progress >= 100) {
                    // Progress is -1 when no info exists, so this branch only runs with a non-null
                    // syncTaskInfo.
                    startActivity(syncTaskInfo, position);
                } else {
                    // The label text written by setprogress acts as the paused flag. "继续" resumes
                    // the task and any other text stops it, so changing that label changes what a
                    // tap does.
                    TextView textView = v.findViewById(R.id.tv_courseware_item_progress);
                    if("继续".equals(textView.getText().toString())){
                        syncTaskHelper.startTask(syncTaskInfo);
                    }else{
                        syncTaskHelper.stopTask(syncTaskInfo);
                    }
                }
                break;
            default:
                break;
        }
    }


    public abstract void startActivity(final SyncTaskInfo syncTaskInfo, int position);

    public abstract void download(int position);

    /**
     * Returns the courseware ids in list order, or an empty array when there is no data.
     */
    public int[] getItemIds(){
        int[] ids = new int[getCount()];

        for(int i = getCount() - 1; i >= 0; --i){
            ids[i] = (int)getItemId(i);
        }

        return ids;
    }

    /**
     * Has a side effect: it stores the looked-up id in coursewareId before reading the map.
     */
    public SyncTaskInfo getSyncTaskInfo(int position) {
        coursewareId = (int)getItemId(position);
        return syncTaskInfos == null ? null : syncTaskInfos.get(coursewareId);
    }

    public void setSyncTaskInfos(SparseArray<SyncTaskInfo> syncTaskInfos) {
        this.syncTaskInfos = syncTaskInfos;
    }

    class ViewHolder{
        TextView tv_title;
        TextView tv_content;
        TextView tv_progress;
        TextView tv_no;
        TextView btn_download;
        ProgressBar pb_progress;
        LinearLayout llyt_progress;
    }
}
