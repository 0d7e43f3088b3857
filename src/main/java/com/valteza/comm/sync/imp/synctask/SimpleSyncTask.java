package com.valteza.comm.sync.imp.synctask;

import com.valteza.comm.sync.SyncTask;

import java.util.concurrent.Callable;

/**
 * SyncTask over a SimpleCallable: execute() runs call(), and the callable's stateChange calls
 * reach the engine's listener.
 */
public class SimpleSyncTask<T> implements SyncTask<T> {
	private final SimpleCallable<T> callable;

	public SimpleSyncTask(SimpleCallable<T> callable) {
		this.callable = callable;
	}

	@Override
	public void setStateListener(StateListener listener) {
		callable.listener = listener;
	}

	@Override
	public T execute() throws Exception {
		return callable.call();
	}

	@Override
	public void stop() {
		callable.stop();
	}

	@Override
	public void delete() {
		callable.delete();
	}

	public static abstract class SimpleCallable<T> implements Callable<T> {
		private volatile StateListener listener;

		public abstract void stop();

		public abstract void delete();

		protected void stateChange(SyncTask.State state, int progress) {
			stateChange(state, progress, null);
		}

		/** param, when not null, replaces the stored ParamBean string of the task. */
		protected void stateChange(SyncTask.State state, int progress, String param) {
			StateListener l = listener;
			if (l != null)
				l.onStateChange(state, progress, param);
		}
	}
}
