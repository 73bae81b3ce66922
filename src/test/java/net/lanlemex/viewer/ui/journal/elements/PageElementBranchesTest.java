/*
 * Covers two branches of the page elements: server parameters that switch element types off, and
 * media files deleted from an unpacked issue. Both tests open the reader through the open helper
 * at item 1, so the pages on either side are laid out as well. They then search the decor view for
 * elements by type.
 */
package net.lanlemex.viewer.ui.journal.elements;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;

import androidx.viewpager.widget.ViewPager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileNotFoundException;

import net.lanlemex.viewer.ServerConfiguration;
import net.lanlemex.viewer.TestSupport;
import net.lanlemex.viewer.data.model.server.Journal;
import net.lanlemex.viewer.data.model.server.ServerConfig;
import net.lanlemex.viewer.files.FileManager;
import net.lanlemex.viewer.fourxfourclub.R;
import net.lanlemex.viewer.stubs.StubServer;
import net.lanlemex.viewer.ui.activities.ActivityDisplayJournal;
import net.lanlemex.viewer.ui.activities.ActivityMagazineList;
import net.lanlemex.viewer.ui.journal.elements.htmlblock.HtmlBlockView;
import net.lanlemex.viewer.ui.journal.elements.journalmap.JournalMapView;
import net.lanlemex.viewer.ui.journal.elements.slideshow.SlideShowView;
import net.lanlemex.viewer.ui.journal.elements.video.VideoPlayerView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PageElementBranchesTest {

    /**
     * Builds the reader from the given intent and jumps the pager to item 1 without smooth
     * scrolling. It then idles the main looper so that work posted by the page switch has run
     * before the test searches the views.
     */
    private static ActivityDisplayJournal open(Intent intent) {
        ActivityDisplayJournal reader = Robolectric.buildActivity(ActivityDisplayJournal.class, intent).setup().get();
        ((ViewPager) reader.findViewById(R.id.fragment_journal_view_pager)).setCurrentItem(1, false);
        ShadowLooper.idleMainLooper();
        return reader;
    }

    @Test
    public void serverSwitchesTurnElementsOff() throws Exception {
        Intent intent = TestSupport.openNewestIssue(TestSupport.startLauncher());
        // Each listed feature parameter is set to the string "false", while infoblock is set to
        // "true" so that one element type stays on and shows the switches act per type.
        for (String feature : new String[] {"video", "audio", "slideshow", "map", "html", "text"}) {
            StubServer.setParameter(feature, "false");
        }
        StubServer.setParameter("infoblock", "true");
        // The magazine list is started so the configuration is read from the server again.
        // idleUntil then polls until VIDEO is refused, so the new parameters are in force before
        // the reader opens.
        Robolectric.buildActivity(ActivityMagazineList.class).setup();
        TestSupport.idleUntil(() -> !ServerConfiguration.getInstance().shouldAllowFeature(ServerConfig.ServerConfigName.VIDEO));

        // pages 1 to 3 are all in place around page 2
        View pages = open(intent).getWindow().getDecorView();
        // Each disabled type must be wholly absent from the laid-out pages, not just hidden. The
        // simple name labels whichever assertion fails.
        for (Class<? extends View> type : new Class[] {VideoPlayerView.class, MusicPlayerView.class, JournalMapView.class,
                HtmlBlockView.class, FormattedTextView.class}) {
            assertTrue(type.getSimpleName(), TestSupport.views(pages, type).isEmpty());
        }
        // the layer group's own slide shows are not switched, the page's are
        assertEquals(2, TestSupport.views(pages, SlideShowView.class).size());
        // Exactly one info block must appear, which shows the "true" infoblock parameter keeps
        // that element while the others are dropped.
        assertEquals(1, TestSupport.views(pages, InfoBlockView.class).size());
    }

    @Test
    public void missingMediaFiles() throws Exception {
        Intent intent = TestSupport.openNewestIssue(TestSupport.startLauncher());
        // The issue's directory comes from the Journal carried in the intent under "MagazineName".
        // File names are appended without a separator, here and in the data source path below.
        String directory = FileManager.getInstance().getMagazineDirectory((Journal) intent.getSerializableExtra("MagazineName"));
        // Each delete is asserted, so the test fails if the file was never unpacked instead of
        // passing without checking anything.
        assertTrue(new File(directory, "audio.mp3").delete());
        assertTrue(new File(directory, "block.html").delete());
        // as the device's player does for a file that is not there
        ShadowMediaPlayer.addException(DataSource.toDataSource(directory + "audio.mp3"), new FileNotFoundException());
        View pages = open(intent).getWindow().getDecorView();

        MusicPlayerView audio = TestSupport.views(pages, MusicPlayerView.class).get(0);
        // Play is clicked twice on a player whose data source throws. Keep-screen-on must stay off
        // after both clicks, so the failure neither starts playback nor leaves the screen held.
        audio.findViewById(R.id.bTplay).performClick();
        assertFalse(audio.getKeepScreenOn());
        audio.findViewById(R.id.bTplay).performClick();
        assertFalse(audio.getKeepScreenOn());

        // the web view reports the missing page of the HTML block, which offers a retry
        HtmlBlockView html = TestSupport.views(pages, HtmlBlockView.class).get(0);
        WebView webView = html.findViewById(R.id.html_block_web_view);
        String url = shadowOf(webView).getLastLoadedUrl();
        // The shadow WebView records URLs without loading them, so the client's error callback is
        // called by hand with the URL the block last loaded.
        shadowOf(webView).getWebViewClient().onReceivedError(webView, -1, "not found", url);
        assertEquals(View.VISIBLE, html.findViewById(R.id.html_block_text_view_no_internet).getVisibility());
        assertEquals(View.GONE, webView.getVisibility());
        // After the retry click only the button's own visibility is checked, not what the web view
        // loads next.
        html.findViewById(R.id.html_block_button_retry).performClick();
        assertEquals(View.GONE, html.findViewById(R.id.html_block_button_retry).getVisibility());
    }
}
