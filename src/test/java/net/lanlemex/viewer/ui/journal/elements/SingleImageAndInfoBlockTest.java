/*
 * Checks two page elements on a tall phone-sized screen. Tapping the single image element launches
 * SinglePageSlideShowActivity, which shows the image filling its window with no button. The info
 * block's image slides out on one tap and back on the next. Both tests start from a reader opened
 * by TestSupport and drive it with taps and idling of the main looper.
 */
package net.lanlemex.viewer.ui.journal.elements;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import net.lanlemex.viewer.TestSupport;
import net.lanlemex.viewer.fourxfourclub.R;
import net.lanlemex.viewer.ui.activities.ActivityDisplayJournal;

import static net.lanlemex.viewer.TestSupport.page;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h900dp")
public class SingleImageAndInfoBlockTest {

    @Test
    public void singleImageOpensFullScreen() throws Exception {
        ActivityDisplayJournal reader = TestSupport.openReader();

        TestSupport.tap(reader, TestSupport.find(page(reader, 0), SingleSlideShowView.class).findViewById(R.id.btn));
        // The tap's effect shows only once the looper advances, so 400 ms of simulated time is
        // idled before the started activity is read.
        ShadowLooper.idleMainLooper(400, TimeUnit.MILLISECONDS);
        Intent fullScreen = shadowOf(reader).getNextStartedActivity();
        assertEquals(SinglePageSlideShowActivity.class.getName(), fullScreen.getComponent().getClassName());

        SinglePageSlideShowActivity shown = Robolectric.buildActivity(SinglePageSlideShowActivity.class, fullScreen).setup().get();
        ImageView image = shown.findViewById(R.id.image);
        assertNotNull(image.getDrawable());
        // An image as wide and as high as the decor view means it fills the whole window in both
        // directions.
        assertEquals(shown.getWindow().getDecorView().getWidth(), image.getWidth());
        assertEquals(shown.getWindow().getDecorView().getHeight(), image.getHeight());
        assertEquals(View.GONE, shown.findViewById(R.id.btn).getVisibility());
    }

    @Test
    public void infoBlockSlidesOutOnATapAndBackOnTheNext() throws Exception {
        ActivityDisplayJournal reader = TestSupport.openReader();
        // The test swipes, then waits until page 1's left edge equals the pager's scroll offset.
        // At that point the pager has settled on page 1, and positions can be measured.
        TestSupport.swipe(reader, 350, 50, 450);
        View pager = reader.findViewById(R.id.fragment_journal_view_pager);
        TestSupport.idleUntil(() -> {
            pager.computeScroll(); // what a drawn frame does; no frames are drawn here
            return page(reader, 1).getLeft() == pager.getScrollX();
        });

        InfoBlockView infoBlock = TestSupport.find(page(reader, 1), InfoBlockView.class);
        View image = infoBlock.findViewById(R.id.info_block_image_view_image);
        int[] frame = new int[2];
        int[] at = new int[2];
        infoBlock.getLocationOnScreen(frame);
        image.getLocationOnScreen(at);
        // Before any tap, the image starts to the right of the block's left edge. The tap must
        // move it until both left edges match.
        assertTrue(at[0] > frame[0]);

        // The tap goes to the image's current left edge, halfway down, so the touch lands on the
        // image wherever it is placed now.
        TestSupport.tap(reader, at[0], at[1] + image.getHeight() / 2);
        TestSupport.idleUntil(() -> {
            image.getLocationOnScreen(at);
            return at[0] == frame[0];
        });
        TestSupport.idleFor(300); // the animation's end is handled on the frame after its last value

        TestSupport.tap(reader, image);
        // The second tap must bring the image back to zero horizontal translation, which is where
        // layout put it.
        TestSupport.idleUntil(() -> image.getTranslationX() == 0);
    }
}
