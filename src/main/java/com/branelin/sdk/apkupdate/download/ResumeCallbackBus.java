/*
 * Passes progress, messages and the final result from a download worker to one DownloadCallback,
 * posting each call to the main thread. release() drops the callback, so any event reported after
 * it is discarded.
 */
package com.branelin.sdk.apkupdate.download;

import com.base.util.ThreadUtil;

/**
 * Hands the worker's news to the caller's callback on the main thread; after release() nothing
 * more is handed on.
 */
public class ResumeCallbackBus {
    /**
     * Volatile, so a worker thread sees release() from another thread.
     */
    private volatile DownloadCallback callback;

    public ResumeCallbackBus(DownloadCallback callback) {
        this.callback = callback;
    }

    public void onResult(final int result) {
        // The callback is read once into a local, so the null check and the posted call see the
        // same object. A call posted just before release() still reaches it, because the runnable
        // holds that copy.
        final DownloadCallback target = callback;
        if (target != null) {
            ThreadUtil.runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    target.onResult(result);
                }
            });
        }
    }

    public void onProgress(final int total, final int done) {
        final DownloadCallback target = callback;
        if (target != null) {
            ThreadUtil.runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    target.onProgress(total, done);
                }
            });
        }
    }

    public void onMessage(final String message) {
        final DownloadCallback target = callback;
        if (target != null) {
            ThreadUtil.runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    target.onMessage(message);
                }
            });
        }
    }

    public void release() {
        callback = null;
    }
}
