/*
 * Contract for starting, cancelling and retrying journal and banner downloads; start methods
 * return whether the request was accepted.
 */
package net.lanlemex.viewer.service;

import net.lanlemex.viewer.data.model.server.BannerInfo;
import net.lanlemex.viewer.data.model.server.Journal;

public interface IJournalDownloadService {

	void cancelJournalDownload(Journal journal);

	boolean startJournalDownload(Journal journal);

	boolean startBannerDownload(BannerInfo info);

	void retryDownload();
}
