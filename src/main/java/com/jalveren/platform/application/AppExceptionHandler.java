/*
 * Installs a process-wide handler for uncaught throwables that prints the trace, turns the
 * throwable and each chained cause into one text block passed to AppFileManager.saveLog2Sdcard,
 * and then forwards to the handler that was installed before it. init must run before any crash,
 * because it both saves the previous handler and registers this singleton.
 */
package com.jalveren.platform.application;

import com.jalveren.platform.applog.AppFileManager;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;

/**
 * 异常捕获
 */
public class AppExceptionHandler implements Thread.UncaughtExceptionHandler {

    private static AppExceptionHandler instance = new AppExceptionHandler();
    private Thread.UncaughtExceptionHandler mDefaultHandler;

    private AppExceptionHandler() {

    }

    public static AppExceptionHandler getInstance() {
        return instance;
    }

    @Override
    public void uncaughtException(Thread t, Throwable e) {
        e.printStackTrace();
        saveCrashInfo2File(e);
        // mDefaultHandler is set only in init, so this forwarding depends on init having run
        // first; it hands the crash on to whatever handling was in place before.
        mDefaultHandler.uncaughtException(t, e);
    }

    public void init() {
        // The old handler must be read before replacing it, otherwise this instance would be saved
        // and forwarding would call itself.
        mDefaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(this);
    }

    /**
     * 将异常信息保存到本地文件
     */
    private void saveCrashInfo2File(Throwable ex) {
        final Writer writer = new StringWriter();
        final PrintWriter printWriter = new PrintWriter(writer);
        ex.printStackTrace(printWriter);
        Throwable cause = ex.getCause();
        // Follows getCause until it returns null, printing each cause's trace after the top-level
        // one.
        while (cause != null) {
            cause.printStackTrace(printWriter);
            cause = cause.getCause();
        }
        // Closing flushes any pending output into the StringWriter before its text is read.
        printWriter.close();
        String buf="fybuyuAppCrashLog="+"\n"+writer.toString();
        AppFileManager.saveLog2Sdcard(buf);
    }
}
