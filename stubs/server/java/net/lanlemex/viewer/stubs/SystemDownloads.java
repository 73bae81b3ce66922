// Stand-in for the system's download service: Robolectric's DownloadManager shadow only records the
// requests, so this does the system's part for the start and the tests.
package net.lanlemex.viewer.stubs;

import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;

import org.apache.commons.io.FileUtils;
import org.robolectric.shadows.ShadowDownloadManager;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import static org.robolectric.Shadows.shadowOf;

public class SystemDownloads {

    /**
     * For each recorded request still pending: fetches its URI, writes its destination, marks it
     * successful (or failed when the fetch fails) and broadcasts ACTION_DOWNLOAD_COMPLETE.
     * Returns how many requests it completed.
     */
    public static int completePending(Context context) {
        ShadowDownloadManager downloads = shadowOf((DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE));
        int completed = 0;
        for (long id = 0, seen = 0; seen < downloads.getRequestCount(); id++) {
            DownloadManager.Request request = downloads.getRequest(id);
            if (request == null) {
                continue;
            }
            seen++;
            ShadowDownloadManager.ShadowRequest shadowRequest = shadowOf(request);
            if (shadowRequest.getStatus() == DownloadManager.STATUS_SUCCESSFUL || shadowRequest.getStatus() == DownloadManager.STATUS_FAILED) {
                continue;
            }
            try {
                HttpURLConnection connection = (HttpURLConnection) new URL(shadowRequest.getUri().toString()).openConnection();
                try (InputStream in = connection.getInputStream()) {
                    File destination = new File(shadowRequest.getDestination().getPath());
                    FileUtils.copyInputStreamToFile(in, destination);
                    shadowRequest.setTotalSize(destination.length());
                    shadowRequest.setBytesSoFar(destination.length());
                    shadowRequest.setStatus(DownloadManager.STATUS_SUCCESSFUL);
                }
            } catch (IOException e) {
                shadowRequest.setStatus(DownloadManager.STATUS_FAILED);
            }
            context.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
            completed++;
        }
        return completed;
    }
}
