/*
 * Records crashes from any thread. init stores a context and installs the one shared instance as
 * the process-wide default handler, keeping the previous handler. On a crash the stack trace is
 * logged, written to a timestamped crash file in the cache directory, then passed on to the
 * previous handler.
 */
package com.valteza;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 未捕获异常处理：把崩溃信息写入缓存目录下的 crash 文件，再交给系统默认处理
 */
public class AppUncaughtExceptionHandler implements Thread.UncaughtExceptionHandler {
	private static final AppUncaughtExceptionHandler instance = new AppUncaughtExceptionHandler();
	private Thread.UncaughtExceptionHandler defaultHandler;
	private Context context;

	public static AppUncaughtExceptionHandler getInstance() {
		return instance;
	}

	public void init(Context context) {
		this.context = context;
		// This check stops a second init from saving this instance as its own previous handler,
		// which would make uncaughtException call itself without end.
		if (Thread.getDefaultUncaughtExceptionHandler() != this) {
			defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
			Thread.setDefaultUncaughtExceptionHandler(this);
		}
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		Log.e("AppUncaughtException", "crash in " + thread.getName(), ex);
		String time = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.CHINA).format(new Date());
		try (PrintWriter writer = new PrintWriter(new FileWriter(new File(context.getCacheDir(), "crash-" + time + ".log")))) {
			ex.printStackTrace(writer);
		} catch (Exception e) {
			Log.e("AppUncaughtException", "save crash log", e);
		}
		if (defaultHandler != null) {
			defaultHandler.uncaughtException(thread, ex);
		}
	}
}
