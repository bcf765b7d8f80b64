/*
 * Moves work onto the main thread or onto a shared pool of daemon background threads.
 */
package com.base.util;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

public class ThreadUtil {
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * A cached pool starts threads as needed and reuses idle ones; tasks run in no set order
     * relative to each other.
     */
    private static final ExecutorService background = Executors.newCachedThreadPool(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable runnable) {
            Thread thread = new Thread(runnable, "branelin-background");
            thread.setDaemon(true);
            return thread;
        }
    });

    /**
     * Runs at once when called on the main thread, otherwise posts to it.
     */
    public static void runOnMainThread(Runnable runnable) {
        // On the main thread, the runnable runs before this method returns, so a caller's callback
        // may fire inside the call that requested it.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            mainHandler.post(runnable);
        }
    }

    public static void runInBackground(Runnable runnable) {
        background.execute(runnable);
    }
}
