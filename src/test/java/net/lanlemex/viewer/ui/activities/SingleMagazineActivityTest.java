/*
 * Robolectric tests for the single-issue build's launcher, SingleMagazineActivity. Each test sets
 * the static build type to Single, prepares the stub server and singletons, starts the launcher
 * and follows what it does. The helpers share the launcher field: start() builds it, opened()
 * waits for the reader it launches, finishes it off and returns the Journal handed over, and
 * answerUpdate() relaunches and presses a button of the update dialog. The tests cover the first
 * download, a download status that arrives early, the update offer and a failed download.
 */
package net.lanlemex.viewer.ui.activities;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import net.lanlemex.viewer.BuildConfiguration;
import net.lanlemex.viewer.TestSupport;
import net.lanlemex.viewer.data.model.server.Journal;
import net.lanlemex.viewer.files.FileManager;
import net.lanlemex.viewer.service.DownloadStatusUpdateIntent;
import net.lanlemex.viewer.stubs.StubServer;

import static net.lanlemex.viewer.TestSupport.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SingleMagazineActivityTest {

    /**
     * Replaced on each start(), and opened() reads it, so opened() must follow the start() whose
     * reader it waits for.
     */
    private ActivityController<SingleMagazineActivity> launcher;

    @Before
    public void setUp() throws Exception {
        // appType is static, so it must be set before the activity is built for the launcher to
        // take the single-issue path.
        BuildConfiguration.appType = BuildConfiguration.AppType.Single;
        StubServer.start();
        StubServer.reset();
        TestSupport.resetSingletons();
    }

    @After
    public void tearDown() {
        // The static build type outlives this class, so it is put back to Magazines for the tests
        // that follow.
        BuildConfiguration.appType = BuildConfiguration.AppType.Magazines;
    }

    private void start() {
        // setup() runs create, start and resume, so the launcher begins its work straight away.
        launcher = Robolectric.buildActivity(SingleMagazineActivity.class).setup();
    }

    /** Waits for the reader that the single build's launcher opens, and returns its journal; the launcher has finished and goes away, as on a device. */
    private Journal opened() throws Exception {
        // A one-element array because the lambda may only capture effectively final locals, yet it
        // must hand the found intent back.
        Intent[] reader = new Intent[1];
        // getNextStartedActivity() removes the intent it returns, so it is stored inside the
        // condition; reading it again later would give null.
        idleUntil(() -> (reader[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        assertTrue(launcher.get().isFinishing());
        // Runs the finished launcher through the rest of its lifecycle so it no longer exists when
        // a later start() builds the next one.
        launcher.pause().stop().destroy();
        assertEquals(ActivityDisplayJournal.class.getName(), reader[0].getComponent().getClassName());
        // The reader receives the issue as a Serializable extra under the key "MagazineName".
        return (Journal) reader[0].getSerializableExtra("MagazineName");
    }

    private void answerUpdate(int button) throws Exception {
        // Cleared so the wait below sees the dialog of this launch, not the one answered on the
        // previous call.
        ShadowAlertDialog.reset();
        start();
        idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(button).performClick();
    }

    @Test
    public void firstStartDownloadsTheNewestIssueAndOpensIt() throws Exception {
        start();
        // The progress dialog must be captured while it shows; otherwise the later assertFalse
        // would pass without proving it was dismissed.
        idleUntil(() -> ShadowDialog.getLatestDialog() instanceof ProgressDialog && ShadowDialog.getLatestDialog().isShowing());
        Dialog progress = ShadowDialog.getLatestDialog();

        Journal journal = opened();
        assertEquals("club_2024_06.zip", journal.getArchiveName());
        // A document.xml inside the issue's directory shows the archive was unpacked as well as
        // downloaded.
        assertTrue(new File(FileManager.getInstance().getMagazineDirectory(journal), "document.xml").isFile());
        assertFalse(progress.isShowing());
    }

    @Test
    public void aDownloadStatusBeforeAnIssueIsChosenIsPassedOver() throws Exception {
        // With the server down, the issue list cannot load and the launcher toasts the connection
        // message, which the next line waits for.
        StubServer.stop();
        start();
        idleUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        // sendBroadcastSync delivers on this thread before it returns, so the assert right after
        // already sees the result: the latest toast is still the connection message.
        LocalBroadcastManager.getInstance(launcher.get()).sendBroadcastSync(DownloadStatusUpdateIntent.build(99, 10, 2));
        assertEquals("No internet connection", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void newerIssueIsOfferedAsUpdateAndReplacesTheOldOne() throws Exception {
        // Unlisting the newer issue makes club_2024_05 the newest on the first start.
        StubServer.setListed("club_2024_06", false);
        start();
        Journal old = opened();
        assertEquals("club_2024_05.zip", old.getArchiveName());
        // The old folder is captured now so its removal can be watched after the update is
        // accepted.
        File oldFolder = new File(FileManager.getInstance().getMagazineDirectory(old));
        // Listing the newer issue again makes the next launch find something newer than the
        // installed issue.
        StubServer.setListed("club_2024_06", true);

        // Declining keeps the old issue, and the reader opens it again.
        answerUpdate(DialogInterface.BUTTON_NEGATIVE);
        assertEquals("club_2024_05.zip", opened().getArchiveName());

        answerUpdate(DialogInterface.BUTTON_POSITIVE);
        assertEquals("club_2024_06.zip", opened().getArchiveName());
        // Removal of the old folder may finish after the reader opens, so this waits instead of
        // asserting at once.
        idleUntil(() -> !oldFolder.exists());
    }

    @Test
    public void failedDownloadSaysSoAndClosesTheProgress() throws Exception {
        start();
        idleUntil(() -> ShadowDialog.getLatestDialog() instanceof ProgressDialog && ShadowDialog.getLatestDialog().isShowing());
        // The server stops while the progress dialog is up, so the download in progress fails.
        StubServer.stop();

        idleUntil(() -> "The issue could not be downloaded".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }
}
