/*
 * Tests of the banner laid over the issue reader, driven against the stub server under
 * Robolectric. Each test starts the launcher, opens the newest issue, builds the reader and waits
 * in bannerOf until the banner is added as the second child of the reader's main layout. The tests
 * cover the show, click and hide events the server receives, offline storage of events in the
 * banner_events table, and where the banner opens for a given position and size modifier.
 * openedBanner serves an edited copy of the stub data and stops the server afterwards.
 */
package net.lanlemex.viewer.ui.activities;

import android.content.Intent;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.view.ViewGroup;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.apache.commons.io.FileUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

import net.lanlemex.viewer.TestSupport;
import net.lanlemex.viewer.fourxfourclub.R;
import net.lanlemex.viewer.stubs.StubServer;

import static net.lanlemex.viewer.TestSupport.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The fixed 411x900dp screen gives the window-location checks known bounds.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h900dp")
public class ActivityDisplayJournalBannerTest {

    /** Waits for the reader's banner: the view added on top of its content. */
    private ViewGroup bannerOf(ActivityDisplayJournal reader) throws Exception {
        ViewGroup main = reader.findViewById(R.id.activity_display_journal_main);
        // idleUntil keeps running the looper until the layout has exactly two children and the
        // second is visible.
        idleUntil(() -> main.getChildCount() == 2 && main.getChildAt(1).isShown());
        return (ViewGroup) main.getChildAt(1);
    }

    private long storedEvents() {
        String name = RuntimeEnvironment.getApplication().getString(R.string.databaseName);
        // The app's database is opened read-only under its resource name, and try-with-resources
        // closes it, so each poll opens and closes its own handle.
        try (SQLiteDatabase db = SQLiteDatabase.openDatabase(RuntimeEnvironment.getApplication().getDatabasePath(name).getPath(),
                null, SQLiteDatabase.OPEN_READONLY)) {
            return DatabaseUtils.queryNumEntries(db, "banner_events");
        }
    }

    @Test
    public void bannerIsShownAndItsLinkOpensWithEventsSent() throws Exception {
        Intent intent = TestSupport.openNewestIssue(TestSupport.startLauncher());
        ActivityDisplayJournal reader = Robolectric.buildActivity(ActivityDisplayJournal.class, intent).setup().get();
        ViewGroup banner = bannerOf(reader);
        int[] tab = new int[2];
        banner.getChildAt(1).getLocationInWindow(tab);
        // The tab's top edge must lie above the bottom of the decor view, meaning the tab is on
        // screen.
        assertTrue(tab[1] < reader.getWindow().getDecorView().getHeight());

        // The tab (child 1) opens the banner, then the last child of the background (child 0) is
        // clicked and should start an ACTION_VIEW intent for the link.
        banner.getChildAt(1).performClick();
        ViewGroup background = (ViewGroup) banner.getChildAt(0);
        background.getChildAt(background.getChildCount() - 1).performClick();
        Intent link = shadowOf(reader).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        assertEquals("http://www.club.example/shop", link.getDataString());

        // Exactly two events are expected: show, then a click on a web_link element carrying the
        // URL.
        idleUntil(() -> StubServer.bannerEvents().size() == 2);
        List<JsonObject> events = StubServer.bannerEvents();
        assertEquals("show", events.get(0).get("event_type").getAsString());
        assertEquals("club-banner-1", events.get(0).get("banner_id").getAsString());
        assertEquals("click", events.get(1).get("event_type").getAsString());
        assertEquals("web_link", events.get(1).get("element_type").getAsString());
        assertEquals("http://www.club.example/shop", events.get(1).getAsJsonObject("element_data").get("url").getAsString());
    }

    @Test
    public void offlineTheStoredBannerShowsAndItsEventsWaitForTheNextEventOnline() throws Exception {
        Intent intent = TestSupport.openNewestIssue(TestSupport.startLauncher());
        bannerOf(Robolectric.buildActivity(ActivityDisplayJournal.class, intent).setup().get());
        // The first, online reader has already loaded the banner, so the second reader opened
        // after the server stops works from the stored copy.
        StubServer.stop();

        ViewGroup banner = bannerOf(Robolectric.buildActivity(ActivityDisplayJournal.class, intent).setup().get());
        banner.getChildAt(1).performClick();
        // The offline tap should leave one row in banner_events instead of reaching the server.
        idleUntil(() -> storedEvents() == 1);

        StubServer.start();
        // Once the server is back, the next tap should deliver in order show and then hide,
        // leaving the table empty.
        banner.getChildAt(1).performClick();
        idleUntil(() -> StubServer.bannerEvents().size() == 2);
        assertEquals("show", StubServer.bannerEvents().get(0).get("event_type").getAsString());
        assertEquals("hide", StubServer.bannerEvents().get(1).get("event_type").getAsString());
        assertEquals(0, storedEvents());
    }

    /**
     * Opens the reader with the stand-in's banner moved to the position and its height modifier set, taps the banner's
     * tab once it is shown on the screen, and returns the banner when its show animation has ended.
     */
    private ViewGroup openedBanner(String position, int heightModifier) throws Exception {
        File data = Files.createTempDirectory("data").toFile();
        // A temporary copy is edited, so the shared stub data stays unchanged for other tests.
        FileUtils.copyDirectory(new File("stubs/server/data"), data);
        File json = new File(data, "banner/banner.json");
        JsonObject root = JsonParser.parseString(FileUtils.readFileToString(json, StandardCharsets.UTF_8)).getAsJsonObject();
        JsonObject params = root.getAsJsonObject("root").getAsJsonObject("base_parameters");
        params.addProperty("position", position);
        params.getAsJsonObject("alternative_size_modifier").addProperty("height", heightModifier);
        FileUtils.writeStringToFile(json, root.toString(), StandardCharsets.UTF_8);
        // The running server is stopped before restarting it on the edited copy.
        StubServer.stop();
        StubServer.start(data.toPath());
        try {
            Intent intent = TestSupport.openNewestIssue(TestSupport.startLauncher());
            ActivityDisplayJournal reader = Robolectric.buildActivity(ActivityDisplayJournal.class, intent).setup().get();
            ViewGroup banner = bannerOf(reader);
            ViewGroup tab = (ViewGroup) banner.getChildAt(1);
            View openElement = tab.getChildAt(0);
            // Before opening, the tab's top-left corner must lie inside the banner's parent, so it
            // is reachable on screen.
            assertTrue(location(tab)[1] >= location(banner.getParent())[1]);
            assertTrue(location(tab)[0] >= location(banner.getParent())[0]);
            tab.performClick();
            // The wait ends when the tab's first child is no longer the element that was there
            // before the tap.
            idleUntil(() -> tab.getChildAt(0) != openElement);
            return banner;
        } finally {
            // The server is stopped in finally, so a failed assertion does not leave it serving
            // the edited data.
            StubServer.stop();
        }
    }

    /**
     * It takes Object so getParent's ViewParent can be passed without a cast at each call site.
     */
    private static int[] location(Object view) {
        int[] location = new int[2];
        ((View) view).getLocationInWindow(location);
        return location;
    }

    @Test
    public void topBannerShowsItsTabAndOpensOntoTheScreenInItsModifiedSize() throws Exception {
        ViewGroup banner = openedBanner("top", 2);
        // A top banner's background should start at the parent's top edge once open.
        assertEquals(location(banner.getParent())[1], location(banner.getChildAt(0))[1]);
        View closeElement = ((ViewGroup) banner.getChildAt(1)).getChildAt(0);
        // With height modifier 2, the tab's first child after opening is expected to have 40 by 40
        // layout params.
        assertEquals(40, closeElement.getLayoutParams().width);
        assertEquals(40, closeElement.getLayoutParams().height);
    }

    @Test
    public void leftBannerOpensOntoTheScreen() throws Exception {
        ViewGroup banner = openedBanner("left", 1);
        // A left banner's background should start at the parent's left edge once open.
        assertEquals(location(banner.getParent())[0], location(banner.getChildAt(0))[0]);
    }
}
