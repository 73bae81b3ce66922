/*
 * Builds and reads the broadcast Intent that carries a journal's download progress and status, so
 * the sender and the receivers share one action string and one set of extra keys.
 */
package net.lanlemex.viewer.service;

import android.content.Intent;
import android.content.IntentFilter;

public class DownloadStatusUpdateIntent {

	private static final String BROADCAST_ACTION = "net.lanlemex.viewer.DOWNLOAD_STATUS_UPDATE";
	private static final String PROGRESS_EXTRA = "result";
	private static final String STATUS_EXTRA = "status";
	private static final String JOURNAL_ID_EXTRA = "JOURNAL_ID_EXTRA";
	
	public static Intent build(long journalId,int progress,int status)
	{
		Intent intent = new Intent(BROADCAST_ACTION);
		intent.putExtra(PROGRESS_EXTRA, progress);
		intent.putExtra(STATUS_EXTRA,status);
		intent.putExtra(JOURNAL_ID_EXTRA, journalId);
		return intent;
	}
	
	/**
	 * Matches only the action set in build, so receivers registered with it get exactly these
	 * status broadcasts.
	 */
	public static IntentFilter filter(){return new IntentFilter(BROADCAST_ACTION);};
	/**
	 * Returns -1 when the Intent lacks the extra; getStatus and getMagId fall back to -1 the same
	 * way.
	 */
	public static int getPercent(Intent intent)
	{
		return intent.getIntExtra(PROGRESS_EXTRA, -1);
	}
	
	public static int getStatus(Intent intent)
	{
		return intent.getIntExtra(STATUS_EXTRA,-1);
	}
	public static long getMagId(Intent intent)
	{
		return intent.getLongExtra(JOURNAL_ID_EXTRA,-1);
	}
	
}
