/*
 * Runs one computation on a named worker thread and hands its result to the main thread.
 * Subclasses supply doInBackground and may override onResult. Each execute call posts the work
 * again; its params are accepted but not passed to doInBackground.
 */
package com.qiyukf.unicorn.task;

import android.os.Handler;

import com.qiyukf.basesdk.util.HandlerManager;

public abstract class BackgroundTask<Param, Result> {
    private Handler workHandler;
    Handler mainHandler = HandlerManager.getMainHandler();

    protected abstract Result doInBackground();

    protected void onResult(Result result) {
    }

    public BackgroundTask(String threadName) {
        workHandler = HandlerManager.getInstance().newHandler(threadName);
    }

    // runs doInBackground on the worker thread and delivers its result on the main thread
    public final void execute(Param... params) {
        workHandler.post(new Runnable() {
            @Override
            public final void run() {
                // If this throws, the exception stays on the worker thread and onResult is not
                // called.
                final Result result = doInBackground();
                mainHandler.post(new Runnable() {
                    @Override
                    public final void run() {
                        onResult(result);
                    }
                });
            }
        });
    }
}
