/*
 * Shows per-task progress notifications for courseware and book downloads and passes app-update
 * tasks, and tasks TaskInfo cannot parse, to the base service. One builder per task id is cached
 * and reused on each update, so the title and percentage change in place. A task in the INVALID
 * state has its notification hidden.
 */
package com.valteza;

import android.support.v4.app.NotificationCompat;
import android.util.SparseArray;

import com.valteza.comm.service.NotificationService;
import com.valteza.comm.sync.SyncTask;
import com.valteza.comm.sync.SyncTaskInfo;
import com.valteza.comm.util.FileUtils;
import com.valteza.service.synctask.paramBean.TaskInfo;

public class MyNotificationService extends NotificationService {

	SparseArray<NotificationCompat.Builder> builderSparseArray = new SparseArray<NotificationCompat.Builder>();

	// 处理自己的任务
	@Override
	protected void handle(SyncTaskInfo syncTaskInfo) {
		TaskInfo taskInfo = TaskInfo.parse(syncTaskInfo);
		if (taskInfo != null) {
			if (taskInfo.taskType == TaskInfo.TYPE_APP) {
				super.handle(syncTaskInfo);
			} else if (taskInfo.taskType == TaskInfo.TYPE_COURSEWARE
					|| taskInfo.taskType == TaskInfo.TYPE_BOOK) {
				// An INVALID task only hides its notification; its cached builder is left in the
				// array.
				if (syncTaskInfo.state == SyncTask.State.INVALID.getValue()) {
					hideNotification(syncTaskInfo);
				} else {
					NotificationCompat.Builder mBuilder = builderSparseArray
							.get(syncTaskInfo._id);

					// The first update for an id builds and caches the notification; later updates
					// reuse it and only reset the title and progress, for example "45%".
					if (mBuilder == null) {
						mBuilder = new NotificationCompat.Builder(this)
								.setSmallIcon(
										getApplicationInfo().icon)
								.setContentTitle(
										FileUtils.removeParam(FileUtils
												.getFileName(syncTaskInfo.name)))
								.setContentText(syncTaskInfo.progress + "%");
						builderSparseArray.put(syncTaskInfo._id, mBuilder);
					} else {
						mBuilder.setContentTitle(
								FileUtils.removeParam(FileUtils
										.getFileName(syncTaskInfo.name)))
								.setContentText(syncTaskInfo.progress + "%");
					}
					showNotification(syncTaskInfo, mBuilder.build());
				}
			}
		} else {
			super.handle(syncTaskInfo);
		}
	}

}
