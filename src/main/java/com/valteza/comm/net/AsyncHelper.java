package com.valteza.comm.net;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs a Callable in the background and hands its result to a UIRunnable on the main thread.
 */
public class AsyncHelper {

	private static final AsyncHelper instance = new AsyncHelper();

	private final ExecutorService executor = Executors.newCachedThreadPool();
	private final Handler handler = new Handler(Looper.getMainLooper());

	public static AsyncHelper getInstance() {
		return instance;
	}

	/**
	 * Calls ui.onPreExecute() on the calling thread, then task.call() on a background thread, then
	 * ui.run(result) on the main thread. If call() throws, the exception is printed and run(null)
	 * is posted.
	 */
	public <T> void async(final Callable<T> task, final UIRunnable<T> ui) {
		ui.onPreExecute();
		executor.execute(new Runnable() {
			@Override
			public void run() {
				T result = null;
				try {
					result = task.call();
				} catch (Throwable e) {
					e.printStackTrace();
				}
				final T value = result;
				handler.post(new Runnable() {
					@Override
					public void run() {
						ui.run(value);
					}
				});
			}
		});
	}

	public static abstract class UIRunnable<T> {

		/** Called on the calling thread before the task starts. */
		public abstract void onPreExecute();

		/** Called on the main thread with the result; null when the task failed. */
		public abstract void run(T t);
	}
}
