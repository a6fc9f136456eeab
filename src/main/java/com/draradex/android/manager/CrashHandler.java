/*
 * Logs each uncaught exception with its thread name and stack trace, then hands it to whichever
 * handler was installed before init.
 */
package com.draradex.android.manager;

import android.content.Context;

import com.draradex.android.utils.Logs;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * 类功能说明：未捕获异常的处理，记录日志后交给系统默认处理
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {
    private static final CrashHandler INSTANCE = new CrashHandler();
    private Thread.UncaughtExceptionHandler defaultHandler;

    public static CrashHandler getInstance() {
        return INSTANCE;
    }

    public void init(Context context) {
        // The check stops a second init from saving this handler as its own default, which would
        // make uncaughtException call itself without end.
        if (Thread.getDefaultUncaughtExceptionHandler() != this) {
            defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
            Thread.setDefaultUncaughtExceptionHandler(this);
        }
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        StringWriter writer = new StringWriter();
        ex.printStackTrace(new PrintWriter(writer));
        Logs.i("CrashHandler", thread.getName() + ": " + writer);
        // With no earlier handler, the exception stops here after it is logged.
        if (defaultHandler != null) {
            defaultHandler.uncaughtException(thread, ex);
        }
    }
}
