package com.valteza.comm.test.activity.i;

import android.database.DataSetObserver;

import com.valteza.comm.sync.SyncTaskInfo;

import java.util.List;

/**
 * The persistent sync-task queue, handed out by getSystemService("synctask_service").
 */
public interface SyncTaskHelper {

	/**
	 * Runs a task. A new info (no _id) is stored, or reuses the stored task with the same id; an
	 * existing one is restarted.
	 */
	void startTask(SyncTaskInfo info);

	/** Stops the task; its state becomes STOP. */
	void stopTask(SyncTaskInfo info);

	/** Deletes the task's files and removes it. */
	void deleteTask(SyncTaskInfo info);

	/** All stored tasks of all users. Never null. */
	List<SyncTaskInfo> getAllSyncTaskInfo();

	/** onChanged() is called on the main thread whenever a task's state or progress changes. */
	void registerDownloadObserver(DataSetObserver observer);

	/** Stops calling an observer given to registerDownloadObserver. */
	void unregisterDownloadObserver(DataSetObserver observer);
}
