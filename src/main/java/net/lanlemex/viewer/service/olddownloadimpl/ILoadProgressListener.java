/*
 * Receives DownloadManager's progress as a journal id, percentage and status, and completion for
 * journals and banners.
 */
package net.lanlemex.viewer.service.olddownloadimpl;

import net.lanlemex.viewer.data.model.server.BannerInfo;
import net.lanlemex.viewer.data.model.server.Journal;

public interface ILoadProgressListener {

    void updateProgress(long id, int progress, short status);

    void onDownloadFinished(Journal journal);

    void onBannerDownloadFinished(BannerInfo task);
}
