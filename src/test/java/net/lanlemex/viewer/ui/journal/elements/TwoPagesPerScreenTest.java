/*
 * Covers the two-pages-per-screen mode on a landscape tablet-sized configuration. The reader pairs
 * pages into spreads, a spread's background combines two page images, and each page's elements sit
 * on its own half. A second test checks that the Page copy constructor leaves the source page's
 * links unchanged when the spread takes the next page's links. A third rebuilds an issue archive
 * without one page background and checks that the download still ends with the list offering Read.
 */
package net.lanlemex.viewer.ui.journal.elements;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;

import androidx.viewpager.widget.ViewPager;

import org.apache.commons.io.IOUtils;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import net.lanlemex.viewer.TestSupport;
import net.lanlemex.viewer.data.model.journal.Link;
import net.lanlemex.viewer.data.model.journal.Page;
import net.lanlemex.viewer.data.model.server.Journal;
import net.lanlemex.viewer.data.sources.db.LanlemexDBService;
import net.lanlemex.viewer.files.FileManager;
import net.lanlemex.viewer.fourxfourclub.R;
import net.lanlemex.viewer.service.LanlemexService;
import net.lanlemex.viewer.ui.activities.ActivityMagazineList;
import net.lanlemex.viewer.ui.activities.ActivityDisplayJournal;
import net.lanlemex.viewer.ui.journal.elements.video.VideoPlayerView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-land")
public class TwoPagesPerScreenTest {

    /**
     * Compares colors by the sum of the absolute red, green and blue differences, and fails at 40
     * or more, because scaling blends neighbouring pixels. Alpha is ignored. For example,
     * 0xff808080 against 0xff8a8080 differs by 10 and passes.
     */
    private static void assertSimilar(int expected, int actual) {
        int difference = Math.abs(Color.red(expected) - Color.red(actual)) + Math.abs(Color.green(expected) - Color.green(actual))
                + Math.abs(Color.blue(expected) - Color.blue(actual));
        assertTrue(Integer.toHexString(expected) + " vs " + Integer.toHexString(actual), difference < 40);
    }

    @Test
    public void tabletInLandscapeShowsPagesTwoAndThreeSideBySide() throws Exception {
        ActivityDisplayJournal reader = TestSupport.openReaderAt(1);
        ViewPager pager = reader.findViewById(R.id.fragment_journal_view_pager);
        // With pages paired two to a screen, the adapter must offer exactly 2 items for this
        // issue.
        assertEquals(2, pager.getAdapter().getCount());

        // Pager children are found by their tag, here 1, the item the reader was opened at.
        View spread = pager.findViewWithTag(1);
        ImageView background = spread.findViewById(R.id.ivPage);
        TestSupport.idleUntil(() -> background.getDrawable() != null);
        Bitmap shown = ((BitmapDrawable) background.getDrawable()).getBitmap();
        // page 2's background now holds both pages at half size, page 3 on the right
        Journal journal = (Journal) reader.getIntent().getSerializableExtra("MagazineName");
        Bitmap page3 = BitmapFactory.decodeFile(FileManager.getInstance().getMagazineDirectory(journal) + "page3l.jpg");
        // Each page is drawn at half width, so the spread is page 3's width rounded down to even.
        // A 1001-pixel page gives 500 * 2 = 1000.
        assertEquals(page3.getWidth() / 2 * 2, shown.getWidth());
        assertEquals(page3.getHeight() / 2, shown.getHeight());
        // The centre of page 3 must appear at three quarters of the spread's width, which is the
        // centre of its right half.
        assertSimilar(page3.getPixel(page3.getWidth() / 2, page3.getHeight() / 2),
                shown.getPixel(shown.getWidth() * 3 / 4, shown.getHeight() / 2));
        // page 2's elements on the left half of the screen, page 3's on the right half
        int half = pager.getWidth() / 2;
        VideoPlayerView video = TestSupport.views(spread, VideoPlayerView.class).get(0);
        CombinedLayerView layers = TestSupport.views(spread, CombinedLayerView.class).get(0);
        // isFromNextPage tells which page of the spread an element came from. The video belongs to
        // page 2 and the layer view to page 3.
        assertFalse(video.isFromNextPage());
        assertTrue(layers.isFromNextPage());
        int[] at = new int[2];
        video.getLocationOnScreen(at);
        // Each element must fit wholly inside its half. The failure message carries its screen x
        // and width.
        assertTrue(at[0] + " " + video.getWidth(), at[0] >= 0 && at[0] + video.getWidth() <= half);
        layers.getLocationOnScreen(at);
        assertTrue(at[0] + " " + layers.getWidth(), at[0] >= half && at[0] + layers.getWidth() <= pager.getWidth());
    }

    @Test
    public void aSpreadMadeFromACopyLeavesThePageItCopies() {
        Page page = new Page();
        page.addLink(new Link());
        Page next = new Page();
        next.addLink(new Link());
        // The spread is built as a copy of page. Giving it the next page's links must grow only
        // the copy's list, to 2, while the original keeps its single link.
        Page spread = new Page(page);
        spread.setLinksFor2PPSMode(next.getLinks());
        assertEquals(2, spread.getLinks().size());
        assertEquals(1, page.getLinks().size());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // a missing file decodes to no bitmap, as on a device
    public void issueWhosePageBackgroundIsMissingStillUnpacks() throws Exception {
        ActivityMagazineList list = TestSupport.startLauncher();
        // The issue is looked up by archive name in the app's database, and get() fails the test
        // if no such journal exists.
        Journal journal = new LanlemexDBService().getAllJournals().stream()
                .filter(j -> j.getArchiveName().equals("club_2024_06.zip")).findFirst().get();
        // the newest issue's archive without page 3's landscape background, which page 2's spread takes
        try (ZipInputStream in = new ZipInputStream(journal.getDownloadUrl().openStream());
             ZipOutputStream out = new ZipOutputStream(new FileOutputStream(
                     new File(FileManager.getInstance().getArchivesDirectory(), journal.getArchiveName())))) {
            // Every entry except page3l.jpg is copied under a new ZipEntry that carries only the
            // name, so the source entry's sizes and other metadata are not reused.
            for (ZipEntry entry = in.getNextEntry(); entry != null; entry = in.getNextEntry()) {
                if (!entry.getName().equals("page3l.jpg")) {
                    out.putNextEntry(new ZipEntry(entry.getName()));
                    IOUtils.copy(in, out);
                }
            }
        }

        // The download is reported as finished for the rebuilt archive. The test passes once the
        // list shows Read, meaning the issue was processed despite the missing image.
        LanlemexService.downloadFinished(journal);
        TestSupport.idleUntil(TestSupport.shows(list, "Read"));
    }
}
