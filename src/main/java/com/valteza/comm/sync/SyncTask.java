package com.valteza.comm.sync;

/**
 * A unit of background work run by the sync-task engine. The engine calls {@link #execute()} on a
 * worker thread, {@link #stop()} and {@link #delete()} from any thread, and learns about state and
 * progress through the {@link StateListener}.
 */
public interface SyncTask<T> {

	/**
	 * Task state as stored in SyncTaskInfo.state. The values are persisted: never change them, and
	 * never use -1 (callers use it for "no task").
	 */
	enum State {
		/** Created or deleted, not started. */
		INVALID(0),
		/** Running. */
		START(1),
		/** Stopped, or finished when progress is 100. */
		STOP(2),
		/** Failed. */
		ERROR(3);

		private final int value;

		State(int value) {
			this.value = value;
		}

		public int getValue() {
			return value;
		}
	}

	interface StateListener {
		/** param is the new serialized ParamBean, or null when it did not change. */
		void onStateChange(State state, int progress, String param);
	}

	void setStateListener(StateListener listener);

	/** Runs the task on the calling thread until it ends. */
	T execute() throws Exception;

	void stop();

	void delete();
}
