/*
 * Exposes the engine to one activity or service. Each change the engine reports, for any task,
 * becomes a bare onChanged() on every observer registered here. The observers then reread the task
 * list through getAllSyncTaskInfo.
 */
package com.valteza.comm.sync.imp;

import android.content.Context;
import android.database.DataSetObserver;

import com.valteza.comm.sync.SyncTaskInfo;
import com.valteza.comm.test.activity.i.SyncTaskHelper;

import java.util.List;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * SyncTaskHelper of one activity or service over the shared SyncTaskEngine. destroy() drops the
 * observers registered through it.
 */
public class SyncTaskHelperImpl implements SyncTaskHelper {
	private final SyncTaskEngine engine;
	/**
	 * A copy-on-write set, so observers can unregister while a change is being dispatched; adding
	 * the same observer twice keeps it once.
	 */
	private final CopyOnWriteArraySet<DataSetObserver> observers = new CopyOnWriteArraySet<DataSetObserver>();
	/**
	 * The engine calls this on the main thread, so observers are notified there too; the changed
	 * task itself is not passed on.
	 */
	private final SyncTaskEngine.Listener listener = new SyncTaskEngine.Listener() {
		@Override
		public void onChanged(SyncTaskInfo info) {
			for (DataSetObserver observer : observers)
				observer.onChanged();
		}
	};

	/**
	 * Registering here has to be paired with destroy(): the engine instance is shared and keeps
	 * this listener, and through it the observers, until it is removed.
	 */
	public SyncTaskHelperImpl(Context context) {
		engine = SyncTaskEngine.getInstance(context);
		engine.addListener(listener);
	}

	@Override
	public void startTask(SyncTaskInfo info) {
		engine.startTask(info);
	}

	@Override
	public void stopTask(SyncTaskInfo info) {
		engine.stopTask(info);
	}

	@Override
	public void deleteTask(SyncTaskInfo info) {
		engine.deleteTask(info);
	}

	@Override
	public List<SyncTaskInfo> getAllSyncTaskInfo() {
		return engine.getAllSyncTaskInfo();
	}

	@Override
	public void registerDownloadObserver(DataSetObserver observer) {
		observers.add(observer);
	}

	@Override
	public void unregisterDownloadObserver(DataSetObserver observer) {
		observers.remove(observer);
	}

	public void destroy() {
		engine.removeListener(listener);
		observers.clear();
	}
}
