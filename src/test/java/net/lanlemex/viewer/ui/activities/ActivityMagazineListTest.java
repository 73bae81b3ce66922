/*
 * UI tests of the issue list screen against the stub server: the top issue, series rows and
 * prices, then opening, downloading, cancelling and deleting issues, the offline cached list and
 * the landscape layouts. Views are located by their text through TestSupport.find. Because loading
 * and state changes finish later, checks wait with idleUntil instead of asserting right away.
 * confirm waits for the newest alert dialog and presses its positive button.
 */
package net.lanlemex.viewer.ui.activities;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import net.lanlemex.viewer.TestSupport;
import net.lanlemex.viewer.fourxfourclub.R;
import net.lanlemex.viewer.stubs.StubServer;

import static net.lanlemex.viewer.TestSupport.find;
import static net.lanlemex.viewer.TestSupport.idleUntil;
import static net.lanlemex.viewer.TestSupport.shows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h900dp")
public class ActivityMagazineListTest {

    private void confirm() throws Exception {
        // The dialog may not exist yet right after the click that requests it.
        TestSupport.idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    @Test
    public void listShowsTheServersIssuesNewestOnTop() throws Exception {
        ActivityMagazineList list = TestSupport.startLauncher();
        View screen = list.getWindow().getDecorView();

        // The top slot is expected to hold the June issue, the newest one the server lists.
        assertEquals("4x4 Club June 2024", ((android.widget.TextView) screen.findViewById(R.id.activity_magazine_list_top_journal)
                .findViewById(R.id.journals_view_adapter_item_text_view)).getText().toString());
        assertNotNull(find(screen, "Trail Guides"));
        assertNotNull(find(screen, "4x4 Club May 2024"));
        assertNotNull(find(screen, "$2.99"));
    }

    @Test
    public void downloadedIssueOpensAndIsDeletedAfterConfirmation() throws Exception {
        ActivityMagazineList list = TestSupport.startLauncher();

        // openNewestIssue returns the intent it started, which should target the reader.
        Intent reader = TestSupport.openNewestIssue(list);
        assertEquals(ActivityDisplayJournal.class.getName(), reader.getComponent().getClassName());

        // On a downloaded issue the close button asks for deletion, and after confirming, the
        // slot's label is expected to go back to Download.
        list.findViewById(R.id.activity_magazine_list_top_journal).findViewById(R.id.journals_view_adapter_item_image_button_close).performClick();
        confirm();
        idleUntil(() -> find(list.findViewById(R.id.activity_magazine_list_top_journal), "Download") != null);
    }

    @Test
    public void deletionConfirmedAfterTheListIsRecreatedDeletesTheIssue() throws Exception {
        TestSupport.startLauncher();
        ActivityController<ActivityMagazineList> controller = Robolectric.buildActivity(ActivityMagazineList.class).setup();
        // A second list instance is built and the test waits until it shows the June issue before
        // acting on it.
        idleUntil(shows(controller.get(), "4x4 Club June 2024"));
        TestSupport.openNewestIssue(controller.get());

        controller.get().findViewById(R.id.activity_magazine_list_top_journal).findViewById(R.id.journals_view_adapter_item_image_button_close).performClick();
        TestSupport.idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        // reset clears the latest dialog, so confirm succeeds only if the recreated activity shows
        // the deletion dialog again.
        ShadowAlertDialog.reset();
        controller.recreate();
        confirm();
        idleUntil(() -> find(controller.get().findViewById(R.id.activity_magazine_list_top_journal), "Download") != null);
    }

    @Test
    public void downloadFromASeriesRowOtherThanTheLastShowsReadInItsRow() throws Exception {
        ActivityMagazineList list = TestSupport.startLauncher();
        android.widget.ListView series = list.findViewById(R.id.activity_magazine_list_series);
        assertEquals(View.VISIBLE, series.getVisibility());
        // The first row of the series list is the Trail Guides series.
        View trailGuides = series.getChildAt(0);
        assertNotNull(find(trailGuides, "Trail Guides"));

        find(trailGuides, "Download").performClick();
        // After the download, that same row should switch to Read and still show the May issue.
        idleUntil(() -> find(series.getChildAt(0), "Read") != null);
        assertNotNull(find(series.getChildAt(0), "4x4 Club May 2024"));
    }

    @Test
    public void cancelAndClearLibraryReturnIssuesToDownload() throws Exception {
        ActivityMagazineList list = TestSupport.startLauncher();
        View top = list.findViewById(R.id.activity_magazine_list_top_journal);

        find(top, "Download").performClick();
        // Pressing close during the download cancels it, and the slot returns to Download.
        top.findViewById(R.id.journals_view_adapter_item_image_button_close).performClick();
        idleUntil(() -> find(top, "Download") != null);

        TestSupport.openNewestIssue(list);
        // Clearing the library from the menu, once confirmed, should remove every downloaded
        // state, so Read disappears from the top slot.
        list.onOptionsItemSelected(new RoboMenuItem(R.id.menu_item_clear_library));
        confirm();
        idleUntil(() -> find(top, "Download") != null);
        assertNull(find(top, "Read"));
    }

    @Test
    public void offlineShowsTheCachedListAndSaysSo() throws Exception {
        TestSupport.startLauncher();
        // The first launch stored the list, so a new instance built with the server stopped should
        // show the cached issues along with the no_connection toast.
        StubServer.stop();

        ActivityMagazineList list = Robolectric.buildActivity(ActivityMagazineList.class).setup().get();
        idleUntil(() -> ShadowToast.getTextOfLatestToast() != null);

        assertEquals(list.getString(R.string.no_connection), ShadowToast.getTextOfLatestToast());
        assertNotNull(find(list.getWindow().getDecorView(), "4x4 Club May 2024"));
    }

    @Test
    public void landscapeShowsTheCarouselAndTheGridWhenTheServerAsks() throws Exception {
        // The "+land" qualifier adds landscape to the configured qualifiers, and by default the
        // carousel pager shows while the top slot is hidden.
        RuntimeEnvironment.setQualifiers("+land");
        ActivityMagazineList list = TestSupport.startLauncher();
        assertEquals(View.VISIBLE, list.findViewById(R.id.activity_magazine_list_pager).getVisibility());
        assertEquals(View.GONE, list.findViewById(R.id.activity_magazine_list_top_journal).getVisibility());

        // With the server parameter set to 1, a new instance should show the series grid and hide
        // the pager once the parameter has loaded.
        StubServer.setParameter("magazine_design_landscape", "1");
        ActivityMagazineList grid = Robolectric.buildActivity(ActivityMagazineList.class).setup().get();
        idleUntil(() -> grid.findViewById(R.id.activity_magazine_list_series).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, grid.findViewById(R.id.activity_magazine_list_pager).getVisibility());
    }
}
