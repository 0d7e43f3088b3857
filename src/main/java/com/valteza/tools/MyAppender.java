/*
 * Logback appender that writes each event's logger name and unformatted message to Android logcat
 * at debug level.
 */
package com.valteza.tools;

import android.util.Log;

import ch.qos.logback.classic.spi.ILoggingEvent;
import ch.qos.logback.core.UnsynchronizedAppenderBase;

public class MyAppender extends UnsynchronizedAppenderBase<ILoggingEvent> {

    @Override
    protected void append(ILoggingEvent eventObject) {
        Log.d("MyAppender", String.format("getLoggerName=%s, getMessage=%s", eventObject.getLoggerName(), eventObject.getMessage()));
    }
}
