package com.valteza.comm.test.activity.i;

import android.content.Context;

import java.lang.ref.WeakReference;

/**
 * Holds the foreground activity, kept up to date by BaseFragmentActivity.
 */
public class ContextThreadLocal {
	private static volatile WeakReference<Context> current;

	/** The resumed activity, or null when none is in the foreground. */
	public static Context myContext() {
		WeakReference<Context> ref = current;
		return ref == null ? null : ref.get();
	}

	public static void set(Context context) {
		current = context == null ? null : new WeakReference<Context>(context);
	}

	/** Clears the current context if it is this one. */
	public static void clear(Context context) {
		if (myContext() == context) {
			current = null;
		}
	}
}
