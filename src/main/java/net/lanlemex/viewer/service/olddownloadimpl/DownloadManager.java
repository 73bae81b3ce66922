/*
 * Runs a single process-wide queue that downloads journal archives and banner zips to disk.
 * DownloadService pulls the head of the queue through tryDownloadNext. Progress and completion go
 * to the one registered ILoadProgressListener. A journal archive resumes from the length of its
 * partial file by sending an HTTP Range request and seeking to that offset before it writes.
 * Cancellation works by cooperation: cancel records the journal in canceledTasks, the read loop
 * and progress reporting check that list, and tryDownload then resets the journal and drops it.
 * Unzip progress from the archive manager is forwarded the same way, and retries are scheduled
 * through RepeatingAlarmReceiver.
 */
package net.lanlemex.viewer.service.olddownloadimpl;

import android.app.AlarmManager;
import android.content.Context;

import java.io.BufferedInputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;

import net.lanlemex.viewer.MagazineApplication;
import net.lanlemex.viewer.data.model.server.BannerInfo;
import net.lanlemex.viewer.data.model.server.Journal;
import net.lanlemex.viewer.data.sources.db.LanlemexDBService;
import net.lanlemex.viewer.files.ArchiveManager;
import net.lanlemex.viewer.files.FileManager;
import net.lanlemex.viewer.service.ProgressHelper;
import net.lanlemex.viewer.utils.Log;

public class DownloadManager implements ArchiveManager.IArchiveManagerListener {

    /**
     * Number of chunks written between progress recalculations. With chunks of at most 1024 bytes,
     * that is at most 500 × 1024 = 512,000 bytes between checks.
     */
    private static final int MAX_COUNT = 500;
    /**
     * Read timeout in milliseconds. Only the read timeout is set on the connection.
     */
    private static final int CONNECTION_READ_TIMEOUT = 5000;
    /**
     * Largest chunk read for a journal archive. Banners use their own 10 KB buffer.
     */
    private static final int BUFFER_SIZE = 1024;

    private ILoadProgressListener loadProgressListener;
    /**
     * Declared volatile so the double-checked locking in getInstance publishes a fully built
     * instance.
     */
    private static volatile DownloadManager instance;
    /**
     * Guarded by its own monitor in addToQueue and removeFromQueue. Its first entry is what
     * tryDownloadNext downloads.
     */
    private final List<IDownloadableObject> tasksQueue = new ArrayList<>();
    /**
     * Holds journals cancelled while active. tryDownload removes each entry once it has rolled
     * that journal back.
     */
    private List<IDownloadableObject> canceledTasks = new ArrayList<>();

    private LanlemexDBService journalDBService = new LanlemexDBService();
    private Context context;

    private final AlarmManager alarmManager;

    /**
     * Uses the application context, which lives as long as this singleton does.
     */
    private DownloadManager() {
        context = MagazineApplication.getInstance();
        alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
    }

    /**
     * Reads the volatile field once into a local and locks only when it is null. The recheck under
     * the lock ensures a single instance is created.
     */
    public static DownloadManager getInstance() {
        DownloadManager localInstance = instance;
        if (localInstance == null) {

            synchronized (DownloadManager.class) {
                localInstance = instance;
                if (localInstance == null) {
                    instance = localInstance = new DownloadManager();

                }
            }
        }
        return localInstance;
    }

    /**
     * Journals are queued as journal.clone(), not as the caller's reference; banners are queued as
     * given. Later removal and the contains checks match entries with equals.
     */
    public void addToQueue(IDownloadableObject iDownloadableObject) {

        synchronized (tasksQueue) {
            if (iDownloadableObject.isJournal()) {
                Journal journal = (Journal) iDownloadableObject;
                tasksQueue.add(journal.clone());
            } else {
                tasksQueue.add(iDownloadableObject);
            }
        }
    }

    public void removeFromQueue(IDownloadableObject task) {
        synchronized (tasksQueue) {
            tasksQueue.remove(task);
        }
    }

    /**
     * Tasks leave the queue only when they finish or are cancelled, so a task whose download threw
     * stays at the head and is tried again on the next call.
     */
    public boolean hasTasks() {
        return !tasksQueue.isEmpty();
    }

    /**
     * Always takes the head of the queue, so callers check hasTasks first, as DownloadService
     * does.
     */
    public void tryDownloadNext() throws Exception {
        tryDownload(tasksQueue.get(0));
    }

    /**
     * For a journal, and while holding the journal's monitor, it restores the byte count, progress
     * and status from disk and the database if they are unknown. It then either marks the journal
     * downloaded, when the file is already full, or resumes from that byte count. Finally it
     * reports completion or rolls back a cancellation. A banner is always fetched from the start.
     */
    public void tryDownload(IDownloadableObject task) throws Exception {
        Log.d("Starting download");

        if (task.isJournal()) {
            Journal journal = (Journal) task;
            synchronized (journal) {
                // Zero means the count has not been loaded into this object yet.
                // getDownloadedBytes reads it from the partial file's length.
                if (journal.getDownloadedBytes() == 0) {
                    getDownloadedBytes(journal);
                }

                long downloadedBytes = journal.getDownloadedBytes();

                if (downloadedBytes == 0) {
                    journal.setSaveDirectory(null);
                }

                if (!isCanceled(journal)) {
                    // Example: with archiveSize 10,000,000 and a file of 10,000,000 bytes, no
                    // request is made and progress is set to the start-of-unpack value. With
                    // 4,000,000 bytes on disk it resumes from byte 4,000,000.
                    if (downloadedBytes == journal.getArchiveSize()) {
                        journal.setDownloadStatus(Journal.STATUS_DOWNLOADED);
                        journal.setDownloadProgress(ProgressHelper.getStartUnpack());
                        updateProgress(0, journal);
                    } else {
                        continueDownload(task, downloadedBytes);
                    }
                }

                // In the already-complete case above nothing else has reported completion, so it
                // is reported here and the journal leaves the queue.
                if (journal.getDownloadStatus() == Journal.STATUS_DOWNLOADED && !isCanceled(journal)
                        && loadProgressListener != null) {
                    Log.d("Loading end: oadProgressListener.onDownloadFinished(task)");
                    removeFromQueue(journal);
                    loadProgressListener.onDownloadFinished(journal);
                }

                // The journal is removed from canceledTasks before updateProgress runs. Otherwise
                // isCanceled would stop the listener from receiving the reset to 0 and
                // not-downloaded.
                if (isCanceled(journal)) {
                    canceledTasks.remove(journal);
                    removeFromQueue(journal);
                    journal.setDownloadedBytes(0);
                    journal.setDownloadStatus(Journal.STATUS_NOT_DOWNLOADED);
                    updateProgress(0, journal);
                }
            }
        } else {
            continueDownload(task, 0);
        }
    }

    /**
     * Opens the connection, marks the journal as downloading unless it was cancelled meanwhile,
     * and streams it through downloading. An exception raised after a cancel is swallowed, so
     * breaking a cancelled transfer is not treated as a failure. Any other exception is rethrown
     * with its type kept, which DownloadService uses to decide on a retry.
     */
    private void continueDownload(IDownloadableObject task, long startPosition) throws Exception {
        InputStream downloadInputStream = null;
        try {
            URL downloadableUrl = task.getDownloadableUrl();
            URLConnection urlConnection = downloadableUrl.openConnection();
            urlConnection.setReadTimeout(CONNECTION_READ_TIMEOUT);

            if (startPosition > 0 && task.isJournal()) {
                // Example: with 4,000,000 bytes on disk the header is "Range: bytes=4000000-",
                // which asks for the remainder that downloading then writes from the same offset.
                urlConnection.setRequestProperty("Range", "bytes=" + startPosition + "-");
            }
            downloadInputStream = urlConnection.getInputStream();

            boolean needDownload = true;
            // Checks for cancellation again between connecting and streaming.
            if (task.isJournal()) {
                if (!isCanceled(task)) {
                    Journal journal = (Journal) task;
                    journal.setDownloadStatus(Journal.STATUS_DOWNLOADING);
                    journal.updateDownloadProgress();
                } else {
                    needDownload = false;
                }
            }
            if (needDownload) {
                downloading(task, downloadInputStream);
            }
        } catch (IOException e) {
            // This catch must precede the general one so an IOException is rethrown as such and
            // DownloadService schedules a retry.
            Log.d(e);
            if (!isCanceled(task)) {
                throw e;
            }
        } catch (Exception e) {
            Log.e(e);
            if (!isCanceled(task)) {
                throw e;
            }
        } finally {
            if (downloadInputStream != null) {
                try {
                    downloadInputStream.close();
                } catch (IOException e) {
                    Log.e(e);
                }
            }
        }
    }

    /**
     * A banner's whole stream is copied into the archives directory under the banner zip name. A
     * journal is written into its archive file from the current byte count, in chunks capped at
     * the bytes still missing, until the archive is full, the stream ends early or the journal is
     * cancelled.
     */
    private void downloading(IDownloadableObject task, InputStream downloadInputStream) throws IOException {
        Log.i("Start Download archive");

        if (!task.isJournal()) {
            BannerInfo banner = (BannerInfo) task;
            FileManager.getInstance().createDownloadDir();
            File file = new File(FileManager.getInstance().getArchivesDirectory(), banner.getBannerZipFileName());
            FileOutputStream fos = new FileOutputStream(file);
            BufferedInputStream in = new BufferedInputStream(downloadInputStream);
            byte data[] = new byte[10 * 1024];
            int count;
            try {
                while ((count = in.read(data)) != -1) {
                    fos.write(data, 0, count);
                }
            } finally {
                fos.close();
            }
            // Only when a listener is registered is the banner removed from the queue and reported
            // finished.
            if (loadProgressListener != null) {
                removeFromQueue(task);
                loadProgressListener.onBannerDownloadFinished(banner);
            }
            return;
        }

        Journal journal = (Journal) task;
        RandomAccessFile randomAccessFile = FileManager.getInstance().getArchiveFile(journal);

        try {

            // Seeks to the resume offset so the bytes of a Range response land right after those
            // already on disk.
            if (journal.getDownloadedBytes() > 0) {
                randomAccessFile.seek(journal.getDownloadedBytes());
            }

            long archiveSize = journal.getArchiveSize();
            boolean isComplete = false;
            int lastProgress = 0;
            int counter = 0;
            while (!isComplete && !isCanceled(journal)) {
                // Each buffer is capped at the bytes remaining. Example: archiveSize 2,500 with
                // 2,048 downloaded gives tailSize 452, so a 452-byte buffer is used.
                long tailSize = archiveSize - journal.getDownloadedBytes();
                byte[] bytes = tailSize > BUFFER_SIZE ? new byte[BUFFER_SIZE] : new byte[(int) (tailSize)];

                int size = downloadInputStream.read(bytes);
                // End of stream before archiveSize means the server closed early. EOFException is
                // an IOException, so a retry follows and resumes from the file length.
                if (size < 0) {
                    throw new EOFException("Connection closed after " + journal.getDownloadedBytes() + " of " + archiveSize + " bytes");
                } else if (size == 0) {
                    isComplete = true;
                } else {
                    randomAccessFile.write(bytes, 0, size);
                    journal.addDownloadedBytes(size);
                    counter++;

                    // progress is only reported every MAX_COUNT chunks
                    if (counter >= MAX_COUNT) {
                        counter = 0;
                        // The percentage is recalculated here and reported only when it rises, so
                        // repeated values are not sent.
                        int progress = journal.updateDownloadProgress();
                        if (progress > lastProgress) {
                            updateProgress(progress, journal);
                            lastProgress = progress;
                        }
                    }
                    if (journal.getDownloadedBytes() == archiveSize) {
                        isComplete = true;
                    }
                }
            }
        } finally {
            if (randomAccessFile != null) {
                try {
                    randomAccessFile.close();
                } catch (IOException e) {
                }
            }
        }

        // A cancelled download reports nothing here; tryDownload performs the rollback.
        if (!isCanceled(journal)) {
            Log.d("Loading end");
            if (loadProgressListener != null) {
                removeFromQueue(task);
                loadProgressListener.onDownloadFinished(journal);
            }
        }
    }

    @Override
    public void onUnzippingProgressChanged(int progress, Journal journal) {
        updateProgress(progress, journal);
    }

    /**
     * Schedules a one-shot alarm that restarts DownloadService after the default delay.
     */
    public void retryDownload() {
        RepeatingAlarmReceiver.startAlarm(context, alarmManager);
    }

    /**
     * Cancels any pending retry alarm. DownloadService calls this before each attempt.
     */
    public void stopRetryDownload() {
        RepeatingAlarmReceiver.stopAlarm(context, alarmManager);
    }

    /**
     * Only journals still in the queue are handled; anything else is ignored. A journal whose
     * status lies strictly between STATUS_NOT_DOWNLOADED and STATUS_UNZIPPED is marked cancelled
     * so the running loop stops. Either way it leaves the queue.
     */
    public void cancel(IDownloadableObject task) {
        if (tasksQueue.contains(task) && task.isJournal()) {
            Journal journal = (Journal) task;
            if (journal.getDownloadStatus() > Journal.STATUS_NOT_DOWNLOADED
                    && journal.getDownloadStatus() < Journal.STATUS_UNZIPPED) {
                canceledTasks.add(task);
            }
            removeFromQueue(task);
        }
    }

    public boolean isCanceled(IDownloadableObject task) {
        return canceledTasks.contains(task);
    }

    /**
     * Progress is always stored on the journal, but the listener hears about it only while the
     * journal is not cancelled.
     */
    public void updateProgress(int progress, Journal journal) {
        journal.setDownloadProgress(progress);
        if (loadProgressListener != null && !isCanceled(journal)) {
            short status = journal.getDownloadStatus();
            long id = journal.getId();
            loadProgressListener.updateProgress(id, progress, status);
        }
    }

    /**
     * Restores the journal's state: the byte count from the length of its archive file in the
     * archives directory, and the progress and status from the database by id.
     */
    private void getDownloadedBytes(Journal journal) {
        journal.setDownloadedBytes(new File(FileManager.getInstance().getArchivesDirectory(), journal.getArchiveName()).length());
        journal.setDownloadProgress(journalDBService.getJournalProgress(journal.getId()));
        journal.setDownloadStatus(journalDBService.getJournalStatus(journal.getId()));
    }

    /**
     * Holds a single listener that each call replaces. DownloadService registers itself before
     * every attempt.
     */
    public void setOnProgressUpdateListener(ILoadProgressListener loadProgressListener) {
        this.loadProgressListener = loadProgressListener;
    }


}
