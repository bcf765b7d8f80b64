/*
 * Downloads a file through the system DownloadManager and reports progress and result to the
 * callback, wrapped in a ResumeCallbackBus. start returns at once when preferences record a
 * finished download. Otherwise it deletes any partial file and, on the main thread, creates the
 * handler and manager and enqueues the request. A ContentObserver and a completion
 * BroadcastReceiver both trigger queries whose bytes and status reach ProgressHandler, which
 * reports progress, failure or success. The cancelled flag is set by cancel, by a recorded finish
 * and when listeners are unregistered, and it stops further reporting.
 */
package com.branelin.sdk.apkupdate.download;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Message;

import com.base.util.LogUtil;
import com.base.util.ThreadUtil;
import com.base.util.io.PreferencesUtil;

import java.io.File;

public class DownLoadWorker {

    DownloadInfo info;
    ResumeCallbackBus callbackBus;

    private ProgressHandler progressHandler;

    private DownloadManager downloadManager;
    private DownloadManagerPro downloadManagerPro;
    private DownloadReceiver downloadReceiver;
    private DownloadObserver downloadObserver;
    private long downloadId = 0;
    Context context;
    String downloadUrl;

    /**
     * lastPercent is the highest percent reported so far, so progress callbacks fire only when the
     * whole-number percent rises.
     */
    int lastPercent = 0;
    int bytesDone = 0;
    int bytesTotal = 0;
    int percent = 0;

    /**
     * Volatile so that a write from another thread is seen by the handler and receiver, which read
     * it on the main thread.
     */
    volatile boolean cancelled = false;

    public DownLoadWorker(DownloadInfo info, Context context) {
        this.callbackBus = new ResumeCallbackBus(info.getCallback());
        this.info = info;
        this.context = context.getApplicationContext();
    }

    public void start() {
        if(info == null) {
            return;
        }

        downloadUrl = info.getUrl();

        LogUtil.d("testLogpath"+info.getFilePath());
        File file = new File(info.getFilePath());
        if(file.exists()) {
            // A stored id of -1 marks a download that already finished
            long downloadId = PreferencesUtil.getLong(context, info.getFileName());
            if(downloadId == -1) {
                callbackBus.onResult(0);
                cancelled = true;
                return ;
            } else {
                // Any other stored value means an earlier download did not finish, so the partial
                // file is deleted and the download starts over.
                file.delete();
            }
        }
        // The no-argument Handler binds to the looper of the thread that creates it, so building
        // it here ties all progress handling to the main thread.
        Runnable prepareDownloadRunnable = new Runnable() {
            @Override
            public void run() {
                progressHandler = new ProgressHandler();

                downloadManager = (DownloadManager)context.getSystemService(Context.DOWNLOAD_SERVICE);
                downloadManagerPro = new DownloadManagerPro(downloadManager);

                startDownload();
            }
        };

        ThreadUtil.runOnMainThread(prepareDownloadRunnable);
    }


    /**
     * Reloads the id that startDownload saved under the file name before querying.
     */
    private void restoreDownloadId() {
        downloadId = PreferencesUtil.getLong(context, info.getFileName());
        queryProgress();
        return ;
    }

    /**
     * The query yields downloaded bytes, total bytes and status, sent as arg1, arg2 and obj (the
     * status boxed to Integer) of a what-0 message. start's runnable must have run first, since
     * progressHandler and downloadManagerPro are null until then.
     */
    public void queryProgress() {
        int[] bytesAndStatus = downloadManagerPro.getBytesAndStatus(downloadId);
        progressHandler.sendMessage(progressHandler.obtainMessage(0, bytesAndStatus[0],
                bytesAndStatus[1], bytesAndStatus[2]));
    }


    private class ProgressHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if(cancelled) {
                return ;
            }
            if(0 == msg.what) {
                // obj carries the download status
                int status = (Integer) msg.obj;

                if (isInProgressStatus(status)) {
                    if (msg.arg2 < 0) { // Unknown Download Size
                        // do nothing
                    } else {
                        bytesDone = msg.arg1;
                        bytesTotal = msg.arg2;
                        // Whole-number percent, e.g. 5,000,000 of 20,000,000 bytes gives 25. The
                        // float division keeps the ratio from truncating to 0 before the multiply.
                        percent = (int) (((float) bytesDone / bytesTotal) * 100);

                        if(percent > lastPercent) { // Progress changed
                            lastPercent = percent;
                            callbackBus.onProgress(bytesTotal, bytesDone);
                        }
                    }
                } else if (status == DownloadManager.STATUS_FAILED) { // Download manager failed the download
                    if (!cancelled) {
                        callbackBus.onResult(-1);
                        callbackBus.release();
                        unregisterListeners();
                    }
                } else if (status == DownloadManager.STATUS_SUCCESSFUL) {
                    if (!cancelled) {
                        callbackBus.onResult(0);
                        // The -1 marker lets a later start on the same file report success without
                        // downloading again.
                        PreferencesUtil.putLong(context, info.getFileName(), -1);
                        unregisterListeners();
                    }
                } else { // Unknown status
                    callbackBus.onMessage("Download Manager " );
                }
            }

        }

    }

    /**
     * Created in startDownload after progressHandler exists, so onChange is delivered on that
     * handler's thread. Any change under the downloads content URI triggers a fresh query.
     */
    class DownloadObserver extends ContentObserver {

        public DownloadObserver() {
            super(progressHandler);
        }

        @Override
        public void onChange(boolean selfChange) {
            queryProgress();
        }
    }

    class DownloadReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if(cancelled) {
                return;
            }
            // Completion broadcasts arrive for every download, so only those carrying this
            // worker's id pass; a missing extra reads as -1.
            if (intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID,   - 1) != downloadId) {
                return;
            } else {
                restoreDownloadId();
                queryProgress();

                // Success is checked here directly. Reporting it calls unregisterListeners, which
                // sets cancelled, so the handler then ignores the messages queued by the two
                // queries just above.
                int status = downloadManagerPro.getStatusById(downloadId);
                if(status == DownloadManager.STATUS_SUCCESSFUL && !cancelled) {
                    callbackBus.onResult(0);
                    PreferencesUtil.putLong(context, info.getFileName(), -1);
                    unregisterListeners();
                }
            }
        }
    }

    public static boolean isInProgressStatus(int status) {
        return status == DownloadManager.STATUS_RUNNING ||
                status == DownloadManager.STATUS_PAUSED ||
                status == DownloadManager.STATUS_PENDING;
    }

    private void startDownload() {
        callbackBus.onMessage("Download Manager ");

        File file = info.getDirectory();

        if (!file.exists() || !file.isDirectory()) {
            file.mkdirs();
        }

        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(downloadUrl));
        // The file goes under getFileName in the public external directory of type getDirType.
        // With the notification hidden and the entry kept out of the Downloads UI, the user sees
        // no system entry for it.
        request.setDestinationInExternalPublicDir(info.getDirType(), info.getFileName());

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_HIDDEN);
        }
        request.setVisibleInDownloadsUi(false);

        // A cancel that arrived before this point leaves the request unenqueued and no listeners
        // registered.
        if(!cancelled) {
            downloadId = downloadManager.enqueue(request);
            downloadObserver = new DownloadObserver();
            downloadReceiver = new DownloadReceiver();
            context.registerReceiver(downloadReceiver, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
            context.getContentResolver().registerContentObserver(DownloadManagerPro.CONTENT_URI, true, downloadObserver);
        }

        // The id is stored under the file name, where restoreDownloadId and a later start look it
        // up.
        PreferencesUtil.putLong(context, info.getFileName(), downloadId);
        queryProgress();
    }

    /**
     * Once set up, this removes the download from DownloadManager, queries once more, releases the
     * bus and unregisters the listeners. Because unregistering sets cancelled, the queued query
     * result is ignored.
     */
    public void cancel() {
        // Cancelled before the download is set up on the main thread: it is never enqueued
        if(downloadManager == null) {
            cancelled = true;
            callbackBus.release();
            return ;
        }
        downloadManager.remove(downloadId);
        queryProgress();
        callbackBus.release();
        unregisterListeners();
    }

    /**
     * Each listener is unregistered only while still held and is then nulled, so repeated calls do
     * not unregister twice.
     */
    private void unregisterListeners() {
        if (downloadReceiver != null) {
            context.unregisterReceiver(downloadReceiver);
            downloadReceiver = null;
        }
        if (downloadObserver != null) {
            context.getContentResolver().unregisterContentObserver(downloadObserver);
            downloadObserver = null;
        }
        cancelled = true;
    }
}
