/*
 * Runs journal and banner downloads through the platform DownloadManager. startJournalDownload
 * enqueues a request, records its id in a map guarded by lockObject, and starts one background
 * polling task if none is running; that task reads the bytes downloaded for every mapped id and
 * reports scaled progress through LanlemexService until the map is empty. A completion receiver,
 * registered in the constructor, looks up the finished id, drops the journal from the map and
 * reports success or error, or reports the banner result when the id matches the latest banner
 * request.
 */
package net.lanlemex.viewer.service;

import android.annotation.TargetApi;
import android.app.DownloadManager;
import android.app.DownloadManager.Query;
import android.app.DownloadManager.Request;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.lanlemex.viewer.MagazineApplication;
import net.lanlemex.viewer.data.model.server.BannerInfo;
import net.lanlemex.viewer.data.model.server.Journal;
import net.lanlemex.viewer.files.FileManager;
import net.lanlemex.viewer.utils.Log;

//Android 2.3 and upper has DownloadManager engine
@TargetApi(Build.VERSION_CODES.GINGERBREAD)
public class JournalDownloadServiceNewImpl implements IJournalDownloadService{

	private DownloadManager downloadManager;
	/**
	 * Id of the most recent banner request; each startBannerDownload overwrites it and bannerInfo,
	 * so only the latest banner is reported on completion.
	 */
	private long bannerLoadId;
	private BannerInfo bannerInfo;
	/**
	 * Journal to DownloadManager id for downloads not yet finished, failed or cancelled; every
	 * read and write happens under lockObject, and an empty map ends polling.
	 */
	private Map<Journal,Long> mapJournalDownloadId = new LinkedHashMap<Journal, Long>();
	private Object lockObject = new Object();
	/**
	 * True while a polling task runs; it is flipped only under lockObject, so at most one task is
	 * started at a time.
	 */
	private boolean polling;
	
	JournalDownloadServiceNewImpl()
	{
		downloadManager = (DownloadManager) MagazineApplication.getInstance().getSystemService(Context.DOWNLOAD_SERVICE);
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
		DownloadManagerBroadcastReceiver receiver = new DownloadManagerBroadcastReceiver();
		// Completion broadcasts arrive through this receiver, registered on the application
		// context.
		MagazineApplication.getInstance().registerReceiver(receiver, intentFilter);
	}
	
	
	private class DownloadManagerBroadcastReceiver extends BroadcastReceiver
	{
		@Override
		public void onReceive(Context context, Intent intent) {
			if(intent==null||intent.getAction()==null)
			{
				return;
			}
			if(intent.getAction().equals(DownloadManager.ACTION_DOWNLOAD_COMPLETE))
			{
				long downloadId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID,-1);
				Log.d("Download: finished Journal downloadId "+downloadId);
				Query query = new Query();
				query.setFilterById(downloadId);
				// Stays -1 unless the query returns a row; any status other than successful, -1
				// included, takes the failure path below.
				int downloadStatus = -1;
				Cursor c = null;
				try
				{
					c = downloadManager.query(query);
					if(c!=null&&c.moveToFirst())
					{
						downloadStatus = c.getInt(c.getColumnIndex(DownloadManager.COLUMN_STATUS));
					}
				}finally
				{
					if(c!=null&&!c.isClosed())
					{
						c.close();
					}
				}
				Journal journal = getJournalByDownloadId(downloadId);
				// On failure a journal is reported as an error at 0 percent; a banner is reported
				// as not downloaded.
				if(downloadStatus!=DownloadManager.STATUS_SUCCESSFUL)
				{
					if(journal!=null)
					{
						synchronized (lockObject) {
							mapJournalDownloadId.remove(journal);
						}
						LanlemexService.updateProgress(journal.getId(), 0, Journal.STATUS_DOWNLOAD_ERROR);
					}
					else if(downloadId==bannerLoadId)
					{
						LanlemexService.bannerDownloadFinished(bannerInfo,false);
					}
					return;
				}
				if(journal!=null)
				{
					// downloadFinished runs while the lock is held, so start, cancel and the
					// polling task wait until it returns.
					synchronized (lockObject) {
						mapJournalDownloadId.remove(journal);
						LanlemexService.downloadFinished(journal);
					}
					return;
				}
				if(downloadId==bannerLoadId)
				{
					LanlemexService.bannerDownloadFinished(bannerInfo,true);
				}
			}
		}
	}
	
	/**
	 * Linear scan returning the first journal mapped to the id, or null when none is;
	 * containsValue compares with Long.equals before the scan.
	 */
	private Journal getJournalByDownloadId(Long downloadId) {
		synchronized (lockObject) {
			if(mapJournalDownloadId.containsValue(downloadId))
			{
				for(Map.Entry<Journal, Long> entry:mapJournalDownloadId.entrySet())
				{
					if(downloadId.longValue()==entry.getValue().longValue())
					{
						return entry.getKey();
					}
				}
			}
			return null;
		}
	}


	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	@Override
	public boolean startJournalDownload(Journal magazine) {
		Request request = new Request(Uri.parse(magazine.getDownloadUrl().toString()));
		// The file goes under the app's external Downloads directory, in the journal downloading
		// path plus the archive name.
		request.setDestinationInExternalFilesDir(MagazineApplication.getInstance(), Environment.DIRECTORY_DOWNLOADS, FileManager.getInstance().getJournalDownloadingDir()+magazine.getArchiveName());
		if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.HONEYCOMB)
		{
			request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_HIDDEN);
		}
		
		boolean needInit = false;
		synchronized (lockObject) {
			long id=-1; 
			try
			{
				// Enqueue and put share one lock, so a completion broadcast that arrives at once
				// blocks in getJournalByDownloadId until the id is in the map.
				id = downloadManager.enqueue(request);
			}catch(IllegalArgumentException ex)
			{
				ex.printStackTrace();
				// A rejected request returns false before polling or the map change.
				return false;
			}	
			// Only the caller that flips polling from false to true starts a task; later calls
			// rely on the running task reading the new map entry on its next pass.
			needInit = !polling;
			polling = true;
			mapJournalDownloadId.put(magazine, id);
		}
		
		AsyncTask<Void,Integer,Integer> asyncTask = new AsyncTask<Void, Integer, Integer>() {
			
			private static final int PROGRESS_ID = 0;
			private static final int PROGRESS_DONE_PERCENT = 1;
			
			@Override
			protected Integer doInBackground(Void... params) {
				long[] downloadIdArray;
				long lastBytes = 0;
				Cursor cursor = null;
				while(true)
				{
					try
					{
						synchronized (lockObject) {
							// Clearing polling under the same lock as the size check lets the next
							// startJournalDownload launch a fresh task.
							if(mapJournalDownloadId.size()==0)
							{
								polling = false;
								break;
							}
							// Ids are copied out so the DownloadManager query runs without holding
							// the lock.
							downloadIdArray = new long[mapJournalDownloadId.values().size()];
							List<Long> values = new ArrayList<Long>(mapJournalDownloadId.values());
							for(int i = 0; i < downloadIdArray.length; i++)
							{
								downloadIdArray[i] = values.get(i);
							}
						}
						Query query = new Query();
						query.setFilterById(downloadIdArray);
						cursor = downloadManager.query(query);
						if(cursor==null||!cursor.moveToFirst())
						{
							// No rows: the finally block closes the cursor and the loop re-reads
							// the map right away.
							continue;
						}
						do {
							long bytes = cursor.getLong(cursor.getColumnIndex(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR));
							long currentDownloadId = cursor.getLong(cursor.getColumnIndex(DownloadManager.COLUMN_ID));
							// continue inside a do-while jumps to moveToNext, so a row is skipped
							// when its byte count equals the previous row's; lastBytes is one
							// value shared by all rows.
							if(lastBytes==bytes)
							{
								continue;
							}
							// Defaults used when the row's id is no longer mapped: allBytes 1
							// keeps the division defined and id stays -1.
							long allBytes = 1L;
							long id =-1;
							synchronized (lockObject) {
								// Map emptied since the snapshot: break leaves only the row loop,
								// and the outer loop then clears polling and stops.
								if(mapJournalDownloadId.size()==0)
								{
									lastBytes = bytes;
									break;
								}
								for(Map.Entry<Journal, Long> entry:mapJournalDownloadId.entrySet())
								{
									if(currentDownloadId==entry.getValue())
									{
										allBytes = entry.getKey().getBytes();
										id = entry.getKey().getId();
										break;
									}
								}
							}
							// download progress is scaled up to the point where unpacking starts
							int currentPercent = (int) ((bytes*ProgressHelper.getStartUnpack())/allBytes);
							// Example: if getStartUnpack() returned 80, 500 of 1000 bytes gives 40
							// and is published; values at or above 80 are not.
							if(currentPercent<ProgressHelper.getStartUnpack())
							{
								// AsyncTask delivers the id, cast to int, and percent to
								// onProgressUpdate on the main thread.
								publishProgress((int)id,currentPercent);
							}
							lastBytes = bytes;
						} while (cursor.moveToNext());
					}finally
					{
						if(cursor!=null&&!cursor.isClosed())
						{
							cursor.close();
						}
					}
				}
				return null;
			}
			@Override
			protected void onProgressUpdate(Integer... values) {
				super.onProgressUpdate(values);
				LanlemexService.updateProgress(values[PROGRESS_ID], values[PROGRESS_DONE_PERCENT], Journal.STATUS_DOWNLOADING);
			}
		};
		if(needInit)
		{
			if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
			{
				// The thread pool keeps this long-running loop off the serial executor that
				// execute() uses on these versions.
				asyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			} else
			{
				asyncTask.execute();
			}
		}
		return true;
	}

	@Override
	public void retryDownload() {
		// in Android DownloadManager will retry if can
	}

	@Override
	public void cancelJournalDownload(Journal journal) {
		cancelDownload(journal);
	}

	/**
	 * An unknown journal is ignored; otherwise it leaves the map before DownloadManager removes
	 * it, all under the lock, so polling and the receiver stop seeing it together.
	 */
	private void cancelDownload(Journal magazine) {
		synchronized (lockObject) {
			long id;
			if(mapJournalDownloadId.size()==0)
			{
				return;
			}
			if(mapJournalDownloadId.containsKey(magazine))
			{
				id = mapJournalDownloadId.remove(magazine);
				downloadManager.remove(id);
			}
		}
		
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	@Override
	public boolean startBannerDownload(BannerInfo info) {
		// Assigned before the directory check, so a call that returns false still replaces the
		// stored banner.
		bannerInfo = info;
		Request request = new Request(Uri.parse(info.getBannerUrl()));
		if(!FileManager.getInstance().isDownloadDirExist()&&!FileManager.getInstance().createDownloadDir())
		{
			return false;
		}	
		request.setDestinationInExternalFilesDir(MagazineApplication.getInstance(), Environment.DIRECTORY_DOWNLOADS, FileManager.getInstance().getJournalDownloadingDir()+info.getBannerZipFileName());
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
		{
			request.setNotificationVisibility(Request.VISIBILITY_HIDDEN);
		}
		synchronized (lockObject) {
			try
			{
				// The banner id is not added to the map, so it gets no progress polling; only the
				// completion receiver reports it.
				bannerLoadId = downloadManager.enqueue(request);
			}catch(IllegalArgumentException ex)
			{
				ex.printStackTrace();
				return false;
			}	
		}
		
		return true;
	}

}
