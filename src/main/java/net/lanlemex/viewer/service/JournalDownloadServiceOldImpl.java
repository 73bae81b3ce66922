/*
 * Hands journal and banner downloads to the olddownloadimpl queue and starts DownloadService to
 * process it; each start call returns true, and retryDownload only starts the service again.
 */
package net.lanlemex.viewer.service;

import android.content.Context;
import android.content.Intent;

import net.lanlemex.viewer.data.model.server.BannerInfo;
import net.lanlemex.viewer.data.model.server.Journal;
import net.lanlemex.viewer.service.olddownloadimpl.DownloadManager;
import net.lanlemex.viewer.service.olddownloadimpl.DownloadService;

//Android 2.2 and lower has old download engine
public class JournalDownloadServiceOldImpl implements IJournalDownloadService{

	/**
	 * Used only to start DownloadService.
	 */
	private Context context;
	
	JournalDownloadServiceOldImpl(Context context)
	{
		this.context = context;
		
	}
	
	@Override
	public void cancelJournalDownload(Journal journal) {
		DownloadManager.getInstance().cancel(journal);
	}

	@Override
	public boolean startJournalDownload(Journal journal) {
		DownloadManager.getInstance().addToQueue(journal);
		this.startDownloadService();
		return true;
	}

	@Override
	public boolean startBannerDownload(BannerInfo info) {
		DownloadManager.getInstance().addToQueue(info);
		this.startDownloadService();
		return true;
	}
	
	@Override
	public void retryDownload() {
		this.startDownloadService();
	}
	
	/**
	 * Each start or retry sends a start request built by DownloadService.build; the queue must be
	 * filled first so the service finds the new entry.
	 */
	private void startDownloadService()
	{
		Intent intent = DownloadService.build(context);
		context.startService(intent);
	}

}
