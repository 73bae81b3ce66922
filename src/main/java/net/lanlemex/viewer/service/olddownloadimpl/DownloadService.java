/*
 * Runs one download attempt for each intent on the IntentService worker thread. It cancels any
 * pending retry alarm, registers itself as the manager's listener, and downloads the head of the
 * queue. Progress and completion are passed on to static methods of LanlemexService. An
 * IOException schedules a retry alarm that sends a new intent here, while other exceptions are
 * only logged.
 */
package net.lanlemex.viewer.service.olddownloadimpl;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

import java.io.IOException;

import net.lanlemex.viewer.data.model.server.BannerInfo;
import net.lanlemex.viewer.data.model.server.Journal;
import net.lanlemex.viewer.service.LanlemexService;
import net.lanlemex.viewer.utils.Log;

public class DownloadService extends IntentService implements ILoadProgressListener {

    public DownloadService() {
        super("DownloadService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // With an empty queue the intent does nothing.
        if (DownloadManager.getInstance().hasTasks()) {
            download();
        }
    }

    /**
     * Each intent processes only the head of the queue; the remaining tasks wait for later
     * intents.
     */
    private void download() {
        DownloadManager downloadManager = DownloadManager.getInstance();
        downloadManager.stopRetryDownload();
        downloadManager.setOnProgressUpdateListener(this);
        try {
            downloadManager.tryDownloadNext();
            Log.d("All downloaded");
        } catch (IOException e) {
            Log.i(e);
            downloadManager.retryDownload();
        } catch (Exception e) {
            Log.e(e);
        }
    }

    /**
     * Builds the explicit intent that starts this service.
     */
    public static Intent build(Context context) {
        return new Intent(context, DownloadService.class);
    }

    @Override
    public void updateProgress(long id, int progress, short status) {
        LanlemexService.updateProgress(id, progress, status);
    }

    @Override
    public void onDownloadFinished(Journal task) {
        LanlemexService.downloadFinished(task);
    }

    @Override
    public void onBannerDownloadFinished(BannerInfo task) {
        LanlemexService.bannerDownloadFinished(task, true);
    }
}
