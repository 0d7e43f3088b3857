package com.valteza.comm.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;

import com.valteza.comm.sync.SyncTask;
import com.valteza.comm.sync.SyncTaskInfo;
import com.valteza.comm.sync.imp.SyncTaskEngine;

/**
 * Shows sync-task progress as notifications. handle(info) is called on the main thread for every
 * state or progress change; subclasses override it and use showNotification/hideNotification.
 */
public class NotificationService extends Service {
	private static final String CHANNEL_ID = "sync_task";

	private final SyncTaskEngine.Listener listener = new SyncTaskEngine.Listener() {
		@Override
		public void onChanged(SyncTaskInfo info) {
			handle(info);
		}
	};

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		SyncTaskEngine.getInstance(this).addListener(listener);
	}

	@Override
	public void onDestroy() {
		SyncTaskEngine.getInstance(this).removeListener(listener);
		super.onDestroy();
	}

	/** Default: a progress notification titled info.name, removed when the task is INVALID. */
	protected void handle(SyncTaskInfo info) {
		if (info.state == SyncTask.State.INVALID.getValue()) {
			hideNotification(info);
			return;
		}
		boolean running = info.state == SyncTask.State.START.getValue();
		NotificationCompat.Builder builder = new NotificationCompat.Builder(this, CHANNEL_ID)
				.setSmallIcon(getApplicationInfo().icon)
				.setContentTitle(info.name)
				.setContentText(info.progress + "%")
				.setOnlyAlertOnce(true)
				.setOngoing(running)
				.setAutoCancel(!running);
		if (info.progress < 100)
			builder.setProgress(100, info.progress, false);
		showNotification(info, builder.build());
	}

	/** Posts n under info._id; without a channel, on Android 8+ it gets this service's channel. */
	protected void showNotification(SyncTaskInfo info, Notification n) {
		NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		if (Build.VERSION.SDK_INT >= 26) {
			if (manager.getNotificationChannel(CHANNEL_ID) == null)
				manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "下载任务", NotificationManager.IMPORTANCE_LOW));
			if (n.getChannelId() == null)
				n = Notification.Builder.recoverBuilder(this, n).setChannelId(CHANNEL_ID).build();
		}
		manager.notify(info._id, n);
	}

	protected void hideNotification(SyncTaskInfo info) {
		NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		manager.cancel(info._id);
	}
}
