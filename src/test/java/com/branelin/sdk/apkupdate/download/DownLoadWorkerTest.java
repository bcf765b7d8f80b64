/*
 * Checks DownLoadWorker over Android's DownloadManager as Robolectric shadows it. start enqueues a
 * request whose id is kept in preferences under the file name, and content changes report
 * progress. The completion broadcast reports 0 and clears the id. A failure reports -1 once, and
 * cancel removes the request and stops the callbacks. Callback calls are recorded as strings and
 * compared in order.
 */
package com.branelin.sdk.apkupdate.download;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;

import com.base.util.io.PreferencesUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DownLoadWorkerTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final DownloadManager downloadManager = context.getSystemService(DownloadManager.class);
    private final List<String> calls = new ArrayList<>();
    /**
     * The file name "game.apk" is also the preferences key under which the worker keeps the
     * download id.
     */
    private final DownloadInfo info = new DownloadInfo("https://cdn.example/game.apk",
            Environment.DIRECTORY_DOWNLOADS, "game.apk", new DownloadCallback() {
        @Override
        public void onResult(int result) {
            calls.add("result " + result);
        }

        @Override
        public void onProgress(int total, int done) {
            calls.add("progress " + done + "/" + total);
        }

        @Override
        public void onMessage(String message) {
        }
    });

    /**
     * Starts the worker, idles the looper, then uses the id stored in preferences to find the
     * shadow request.
     */
    private ShadowDownloadManager.ShadowRequest started(DownLoadWorker worker) {
        worker.start();
        ShadowLooper.idleMainLooper();
        long id = PreferencesUtil.getLong(context, "game.apk");
        return shadowOf(shadowOf(downloadManager).getRequest(id));
    }

    /**
     * Sets the status and sizes, then notifies DownloadManagerPro.CONTENT_URI so the worker reads
     * them; done 30 with total 100 gives "progress 30/100".
     */
    private void changed(ShadowDownloadManager.ShadowRequest request, int status, int done) {
        request.setStatus(status);
        request.setTotalSize(100);
        request.setBytesSoFar(done);
        context.getContentResolver().notifyChange(DownloadManagerPro.CONTENT_URI, null);
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void downloadsWithProgressAndRemembersTheFinishedFile() throws Exception {
        ShadowDownloadManager.ShadowRequest request = started(new DownLoadWorker(info, context));
        assertEquals("https://cdn.example/game.apk", request.getUri().toString());

        changed(request, DownloadManager.STATUS_RUNNING, 30);
        changed(request, DownloadManager.STATUS_RUNNING, 60);
        // Success is signalled by the ACTION_DOWNLOAD_COMPLETE broadcast for this id, and "result
        // 0" follows it.
        request.setStatus(DownloadManager.STATUS_SUCCESSFUL);
        context.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE)
                .putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, request.getId()));
        ShadowLooper.idleMainLooper();

        assertEquals(List.of("progress 30/100", "progress 60/100", "result 0"), calls);
        // After success the stored id reads back as -1.
        assertEquals(-1, PreferencesUtil.getLong(context, "game.apk"));

        // the finished file is there: a second start answers at once, with no new download
        File file = new File(info.getFilePath());
        // The parent folder may already exist, so either mkdirs or isDirectory passing is enough.
        assertTrue(file.getParentFile().mkdirs() || file.getParentFile().isDirectory());
        assertTrue(file.createNewFile());
        // With the file in place, start answers "result 0" at once, with no looper idle, and the
        // request count stays at 1.
        new DownLoadWorker(info, context).start();
        assertEquals("result 0", calls.get(calls.size() - 1));
        assertEquals(1, shadowOf(downloadManager).getRequestCount());
    }

    @Test
    public void aFailedDownloadAnswersMinusOne() {
        ShadowDownloadManager.ShadowRequest request = started(new DownLoadWorker(info, context));
        // After FAILED the worker reports -1, and the RUNNING change that follows adds no
        // progress.
        changed(request, DownloadManager.STATUS_FAILED, 0);
        changed(request, DownloadManager.STATUS_RUNNING, 50);

        assertEquals(List.of("result -1"), calls);
    }

    @Test
    public void cancelRemovesTheDownloadAndStopsTheCallbacks() {
        DownLoadWorker worker = new DownLoadWorker(info, context);
        ShadowDownloadManager.ShadowRequest request = started(worker);
        changed(request, DownloadManager.STATUS_RUNNING, 10);
        // Cancel comes between the changes at 10 and 90, so only the first progress is recorded
        // and no request remains.
        worker.cancel();
        ShadowLooper.idleMainLooper();
        changed(request, DownloadManager.STATUS_RUNNING, 90);

        assertEquals(List.of("progress 10/100"), calls);
        assertEquals(0, shadowOf(downloadManager).getRequestCount());
    }
}
