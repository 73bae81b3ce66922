/*
 * Tests the launcher's first-start flow and its dialogs: the explanation screen and consent, the
 * rate-me prompt, region choice for builds with regions, and purchases through the stub Billing.
 * start clears the recorded dialog, builds a new list activity and idles 500 ms, so dialog()
 * returns only a dialog shown by that start. restoreBuild resets the static region fields of
 * BuildConfiguration after every test, so changes made in one test do not carry into the next.
 */
package net.lanlemex.viewer.ui.activities;

import android.app.AlertDialog;
import android.content.DialogInterface;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.LinkedHashMap;

import net.lanlemex.viewer.BuildConfiguration;
import net.lanlemex.viewer.TestSupport;
import net.lanlemex.viewer.data.model.server.Journal;
import net.lanlemex.viewer.data.sources.db.LanlemexDBService;
import net.lanlemex.viewer.fourxfourclub.R;
import net.lanlemex.viewer.stubs.Billing;
import net.lanlemex.viewer.stubs.StubServer;
import net.lanlemex.viewer.ui.adapters.JournalsViewAdapterCallback;

import static net.lanlemex.viewer.TestSupport.find;
import static net.lanlemex.viewer.TestSupport.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h900dp")
public class FirstStartAndDialogsTest {

    @After
    public void restoreBuild() {
        BuildConfiguration.isRegionsSupported = false;
        BuildConfiguration.regionsMap = new LinkedHashMap<>();
    }

    private ActivityMagazineList start() throws Exception {
        ShadowAlertDialog.reset();
        ActivityMagazineList list = Robolectric.buildActivity(ActivityMagazineList.class).setup().get();
        TestSupport.idleFor(500);
        return list;
    }

    private AlertDialog dialog() {
        return (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
    }

    @Test
    public void firstStartShowsTheExplanationThenTheConsent() throws Exception {
        StubServer.start();
        TestSupport.resetSingletons();
        ActivityMagazineList list = start();
        // On a first start the list launches the explanation screen, and accepting there finishes
        // it.
        assertEquals(ActivityExplanation.class.getName(), shadowOf(list).getNextStartedActivity().getComponent().getClassName());
        ActivityExplanation explanation = Robolectric.buildActivity(ActivityExplanation.class).setup().get();
        explanation.onAcceptPressed(null);
        assertTrue(explanation.isFinishing());

        // Declining the consent dialog is expected to finish the list activity.
        dialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        ActivityMagazineList declined = list;
        idleUntil(declined::isFinishing);

        list = start();
        // On the second start the explanation is not launched again, and accepting consent starts
        // a fresh list activity.
        assertNull(shadowOf(list).getNextStartedActivity());
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSupport.idleFor(500);
        assertEquals(ActivityMagazineList.class.getName(), shadowOf(list).getNextStartedActivity().getComponent().getClassName());

        list = start();
        // By the third start no dialog appears and the list loads.
        assertNull(dialog());
        idleUntil(TestSupport.shows(list, "4x4 Club June 2024"));
    }

    @Test
    public void rateMeShowsAfterFiveStartsAndRemindLaterCountsAgain() throws Exception {
        TestSupport.startLauncher();
        // startLauncher counts as the first start, so starts two to four show no dialog and the
        // fifth shows rate-me.
        for (int i = 2; i <= 4; i++) {
            start();
            assertNull(dialog());
        }
        start();
        assertEquals(dialog().getContext().getString(R.string.rate_me_dialog_fragment_message), shadowOf(dialog()).getMessage());
        // The negative button stands for remind later, so the next start again shows no dialog.
        dialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        TestSupport.idleFor(500);
        start();
        assertNull(dialog());
    }

    @Test
    public void buildWithRegionsAsksForOneAndLoadsItsChannel() throws Exception {
        BuildConfiguration.isRegionsSupported = true;
        // LinkedHashMap keeps insertion order, so dialog item 1 is South and maps to channel 43.
        BuildConfiguration.regionsMap.put("North", 42);
        BuildConfiguration.regionsMap.put("South", 43);
        StubServer.start();
        StubServer.reset();
        TestSupport.resetSingletons();
        TestSupport.passFirstStart();

        ActivityMagazineList list = start();
        // No magazine list should be requested before a region is chosen.
        assertFalse(StubServer.requests().toString().contains("/magazines"));
        shadowOf(dialog()).clickOnItem(1);
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        idleUntil(TestSupport.shows(list, "4x4 Club April 2024"));
        // Channel 43's list should contain the April issue but not the June one.
        assertTrue(StubServer.requests().toString().contains("/channels/43/magazines"));
        assertNull(find(list.getWindow().getDecorView(), "4x4 Club June 2024"));
    }

    @Test
    public void purchasesStayUnpaidUnlessTheStoreSaysPaid() throws Exception {
        ActivityMagazineList list = TestSupport.startLauncher();
        find(list.getWindow().getDecorView(), "$2.99").performClick();
        TestSupport.idleFor(500);
        assertNotNull(find(list.getWindow().getDecorView(), "$2.99"));
        // Without a paid answer from the store, the price stays shown and no system download
        // request is made.
        assertEquals(0, shadowOf((android.app.DownloadManager) list.getSystemService(android.content.Context.DOWNLOAD_SERVICE)).getRequestCount());

        Journal paid = null;
        for (Journal journal : new LanlemexDBService().getAllJournals()) {
            // The loop keeps the last metered journal among the stored ones.
            paid = journal.isMetered() ? journal : paid;
        }
        Billing.setPaid("net.lanlemex.club.subscription_6m");
        list.onTopJournalAction(JournalsViewAdapterCallback.JournalAction.SUBSCRIBE, paid);
        idleUntil(() -> dialog() != null);
        shadowOf(dialog()).clickOnItem(0);
        // The purchase is expected to be posted to the subscription script in form fields.
        idleUntil(() -> !StubServer.posts("api.viewer-service.example/editorscripts/subscription.php").isEmpty());

        String post = StubServer.posts("api.viewer-service.example/editorscripts/subscription.php").get(0);
        assertEquals("net.lanlemex.club.subscription_6m", StubServer.form(post).get("purchase_id"));
        // Dividing the seconds difference by 86400 with integer division gives whole days; for
        // example, 15811200 s gives 183, which is inside the 181 to 184 range allowed for six
        // months.
        long days = (Long.parseLong(StubServer.form(post).get("end_date")) - Long.parseLong(StubServer.form(post).get("start_date"))) / 86400;
        assertTrue(days >= 181 && days <= 184);
    }
}
