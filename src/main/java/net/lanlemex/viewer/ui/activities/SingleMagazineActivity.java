/*
 * Chooses the one journal to open, downloads it when needed, and hands it to
 * ActivityDisplayJournal. onCreate asks the service for the stored journals.
 * onDatabaseJournalsLoaded either uses them or requests the server list, and both paths meet in
 * processJournals, which passes the top journal and the first loaded one to determinateBehavior.
 * startMagazineLoad either launches the reader or starts a download behind a progress dialog.
 * Download broadcasts, received only while resumed, drive onDownloadStatusUpdate; it updates that
 * dialog and, once the journal is unzipped, deletes any replaced journal and opens the reader.
 */
package net.lanlemex.viewer.ui.activities;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.Window;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.util.Pair;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.util.Calendar;
import java.util.List;

import net.lanlemex.viewer.data.model.server.Journal;
import net.lanlemex.viewer.data.model.server.Series;
import net.lanlemex.viewer.data.model.server.ServerDataJournal;
import net.lanlemex.viewer.fourxfourclub.R;
import net.lanlemex.viewer.service.DownloadStatusUpdateIntent;
import net.lanlemex.viewer.service.LanlemexService;
import net.lanlemex.viewer.service.ProgressHelper;
import net.lanlemex.viewer.service.listeners.IGetDatabaseJournals;
import net.lanlemex.viewer.service.listeners.LanlemexServiceCallback;
import net.lanlemex.viewer.settings.Settings;
import net.lanlemex.viewer.utils.NetworkUtils;

public class SingleMagazineActivity extends AppCompatActivity implements IGetDatabaseJournals, LanlemexServiceCallback {

    /**
     * Registered in onResume and unregistered in onPause, so progress broadcasts sent while paused
     * are not seen.
     */
    private DownloadBroadcastReceiver downloadReceiver;
    /**
     * Archive size in whole megabytes, at least 1. It is set by showLoadingProgressDialog and used
     * to turn percents into megabytes.
     */
    private int downloadedJournalSize;
    /**
     * The previously loaded journal when the user chose to update. It is deleted once the new
     * journal reaches STATUS_UNZIPPED.
     */
    private Journal journalToArchive;
    /**
     * The journal being opened or downloaded; broadcasts for any other id are ignored.
     */
    private Journal journal;
    private ProgressDialog progressDialog;

    @SuppressLint("AppCompatMethod")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Requested before setContentView, as window features must be.
        requestWindowFeature(Window.FEATURE_ACTION_BAR_OVERLAY);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_display_journal);
        getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_TITLE | ActionBar.DISPLAY_SHOW_HOME);
        getSupportActionBar().hide();
        downloadReceiver = new DownloadBroadcastReceiver();
        // This activity is the listener that receives the stored journals.
        LanlemexService.getInstance().getJournalsAndSeriesFromDatabase(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        downloadReceiver.register();
    }

    @Override
    protected void onPause() {
        super.onPause();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(downloadReceiver);
    }

    @Override
    public void onBannerLoaded(LanlemexService.BannerResponse bannerResponse) {
    }

    @Override
    public void onDatabaseJournalsLoaded(List<Journal> journals) {
        // -1 means no update time was ever saved. A time saved by onDownloadStatusUpdate always
        // lies in the past, so with a connection the server list is requested. The stored journals
        // are used only without a connection.
        long lastJournalUpdate = Settings.getLastJournalUpdate();
        boolean shouldTakeNetworkJournalsList = (lastJournalUpdate == -1 ||
                lastJournalUpdate < Calendar.getInstance().getTimeInMillis()) && NetworkUtils.hasConnection();

        if (shouldTakeNetworkJournalsList) {
            LanlemexService.getInstance().getJournalsFromServer(this);
        } else {
            processJournals(journals);
        }
    }

    @Override
    public void onDatabaseJournalsAndSeriesLoaded(Pair<List<Journal>, List<Series>> dbData) {
        // Only the journal list is used; the series list is ignored.
        onDatabaseJournalsLoaded(dbData.first);
    }


    @Override
    public void onNetworkJournalsLoaded(ServerDataJournal serverDataJournals) {
        processJournals(serverDataJournals.getJournals());
    }

    /**
     * A failed server load only shows a toast. The stored journals are not used instead, and
     * nothing is opened.
     */
    @Override
    public void onNetworkJournalsLoadingFailed(Error error) {
        switch (error) {
            case NO_INTERNET_CONNECTION:
                Toast.makeText(SingleMagazineActivity.this,
                        getString(R.string.no_connection), Toast.LENGTH_LONG).show();
                break;
            default:
                Toast.makeText(SingleMagazineActivity.this,
                        getString(R.string.journal_list_cant_load), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * List order matters. The first entry is treated as the top journal, and the first entry with
     * isLoaded() true as the one already on the device. An empty list shows an error and stops.
     */
    private void processJournals(List<Journal> journals) {
        if (journals.size() < 1) {
            Toast.makeText(SingleMagazineActivity.this,
                    getString(R.string.journal_list_cant_load), Toast.LENGTH_LONG).show();
            return;
        }

        Journal topLoadedJournal = null;
        Journal topJournal = journals.get(0);

        for (Journal journal : journals) {
            if (journal.isLoaded()) {
                topLoadedJournal = journal;
                break;
            }
        }

        determinateBehavior(topLoadedJournal, topJournal);
    }

    /**
     * There are three outcomes. If nothing is loaded, the top journal is opened or downloaded. If
     * the loaded journal equals the top one, it is opened. Otherwise the user is asked whether to
     * update; for example, with [B, A] and only A loaded, journal becomes A and the dialog offers
     * B.
     */
    private void determinateBehavior(Journal loadedJournal, final Journal topJournal) {
        if (loadedJournal == null) {
            if (topJournal == null) {
                Toast.makeText(this, getString(R.string.no_journals_in_the_channel),
                        Toast.LENGTH_LONG).show();
                journal = null;
                return;
            }
            journal = topJournal;
            startMagazineLoad();
        } else {
            journal = loadedJournal;
            if (loadedJournal.equals(topJournal)) {
                startMagazineLoad();
            } else {
                askForUpdate(topJournal);
            }
        }
    }

    /**
     * Journals already downloaded or unzipped open straight away with no banner, which makes
     * ActivityDisplayJournal fetch one itself. Otherwise the download is started and its progress
     * comes back through DownloadBroadcastReceiver.
     */
    private void startMagazineLoad() {
        if (journal.getDownloadStatus() == Journal.STATUS_DOWNLOADED
                || journal.getDownloadStatus() == Journal.STATUS_UNZIPPED) {
            Intent intent = ActivityDisplayJournal.initActivity(journal, null);
            finish();
            startActivity(intent);
        } else {
            LanlemexService.getInstance().startJournalDownload(journal);
            showLoadingProgressDialog(journal);
        }
    }

    private void askForUpdate(final Journal topJournal) {

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.update_dialog_title);
        builder.setMessage(R.string.update_journal_question);

        builder.setPositiveButton(R.string.update_button,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The old journal is remembered so it is deleted only after the new one is
                        // unzipped.
                        journalToArchive = journal;
                        journal = topJournal;
                        startMagazineLoad();
                    }
                });

        builder.setNegativeButton(android.R.string.cancel,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Declining keeps journal as the loaded one and opens it.
                        startMagazineLoad();
                    }
                });

        AlertDialog alert = builder.create();
        // Not cancelable, so the user must press one of the two buttons to continue.
        alert.setCancelable(false);
        alert.show();
    }

    private void onDownloadStatusUpdate(long magId, int percent, int status) {
        // Ignores updates for other journals and any that arrive before a journal is chosen.
        if (journal == null || journal.getId() != magId) {
            return;
        }
        // -2 signals a failed download
        if (status == Journal.STATUS_DOWNLOAD_ERROR) {
            Toast.makeText(this, getString(R.string.toast_journal_download_error), Toast.LENGTH_SHORT).show();
            progressDialog.dismiss();
            return;
        }
        if (status == Journal.STATUS_UNZIPPED) {
            // Records the time of this completed update for the next startup check.
            Settings.saveLastJournalUpdate(Calendar.getInstance().getTimeInMillis());

            if (journalToArchive != null) {
                LanlemexService.getInstance().deleteJournal(journalToArchive);
                journalToArchive = null;
            }

            progressDialog.dismiss();

            Intent intent = ActivityDisplayJournal.initActivity(journal, null);
            finish();
            startActivity(intent);
        } else {
            progressDialog.setProgress(percent);
            // Estimates megabytes received as percent × size ÷ ProgressHelper.getStartUnpack(), so
            // the estimate reaches the full size when percent reaches that value. If it returned
            // 60 for a 12 MB archive, percent 30 would give 6.0 of the 12. From 60 on, the message
            // switches to unpacking.
            double currentProgress = ((double) percent * (double) downloadedJournalSize) / (double) ProgressHelper.getStartUnpack();
            // Rounds to one decimal; for example, 5.97 becomes round(59.7) / 10 = 6.0.
            currentProgress = (double) Math.round(currentProgress * 10) / 10;
            if (currentProgress >= downloadedJournalSize) {
                progressDialog.setMessage(getString(R.string.journals_view_adapter_unpacking));
            } else {
                // A negative percent would give a negative amount, so it is shown as 0.
                if (currentProgress < 0) {
                    currentProgress = 0.0;
                }
                progressDialog.setMessage(getString(R.string.downlodDialogMessage) + " " + getString(R.string.journals_view_adapter_item_of, currentProgress, downloadedJournalSize));
            }
        }
    }

    private void showLoadingProgressDialog(Journal journal) {
        progressDialog = new ProgressDialog(this);
        progressDialog.setTitle(R.string.downlodDialogTitle);
        // Converts bytes to megabytes, rounding to the nearest whole number by adding 0.5 before
        // the int cast: 2.6 MB gives 3. Archives under 0.5 MB round to 0, which is raised to 1.
        downloadedJournalSize = (int) (((double) journal.getArchiveSize() / 1024 / 1024) + 0.5);
        if (downloadedJournalSize == 0) {
            downloadedJournalSize = 1;
        }
        progressDialog.setMessage(getString(R.string.downlodDialogMessage) + " " + getString(R.string.journals_view_adapter_item_of, 0, downloadedJournalSize));
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        // Broadcast percents are set directly as the bar value, against a maximum of
        // ProgressHelper.DONE.
        progressDialog.setMax(ProgressHelper.DONE);
        progressDialog.setCancelable(false);
        // Hides the numeric counter under the bar; setProgressNumberFormat exists only from
        // Honeycomb on.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            progressDialog.setProgressNumberFormat(null);
        }
        progressDialog.show();
    }

    /**
     * Reads the id, percent and status from each download broadcast and passes them to
     * onDownloadStatusUpdate.
     */
    private class DownloadBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            int percent = DownloadStatusUpdateIntent.getPercent(intent);
            int status = DownloadStatusUpdateIntent.getStatus(intent);
            long magId = DownloadStatusUpdateIntent.getMagId(intent);

            onDownloadStatusUpdate(magId, percent, status);
        }

        /**
         * Filters with DownloadStatusUpdateIntent.filter(); onPause removes the receiver through
         * LocalBroadcastManager.
         */
        public void register() {
            LocalBroadcastManager.getInstance(SingleMagazineActivity.this).registerReceiver(
                    this, DownloadStatusUpdateIntent.filter());
        }
    }
}
