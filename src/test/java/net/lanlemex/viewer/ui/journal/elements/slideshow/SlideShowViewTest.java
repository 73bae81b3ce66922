/*
 * Checks the slide show element on the reader at item 1. Its first slide image loads, and a click
 * opens FullScreenSlideShowActivity with two slides. A left swipe moves the underline indicator
 * from the left edge to half its width, and the close button then finishes the activity. The
 * helpers read the indicator's drawn rectangle from Robolectric's legacy canvas shadow and build
 * the swipe from raw touch events.
 */
package net.lanlemex.viewer.ui.journal.elements.slideshow;

import android.content.Intent;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import androidx.viewpager.widget.ViewPager;

import com.viewpagerindicator.UnderlinePageIndicator;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLegacyCanvas;

import net.lanlemex.viewer.TestSupport;
import net.lanlemex.viewer.fourxfourclub.R;
import net.lanlemex.viewer.ui.activities.ActivityDisplayJournal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SlideShowViewTest {

    /** Left edge of the underline that the indicator draws. */
    private static float underline(UnderlinePageIndicator indicator) {
        // The indicator draws onto a fresh canvas, so the last rectangle the canvas shadow
        // recorded is the indicator's own.
        Canvas canvas = new Canvas();
        indicator.draw(canvas);
        ShadowLegacyCanvas drawn = Shadow.extract(canvas);
        return drawn.getLastDrawnRect().left;
    }

    private static void swipeLeft(View view) {
        // Sends a down at 90% of the width, then ten moves 10 ms apart, each 8% further left, then
        // an up at 10%. The tenth move reaches 0.9 - 0.8 = 10%, the up's position, after 100 ms.
        long start = SystemClock.uptimeMillis();
        int y = view.getHeight() / 2;
        view.dispatchTouchEvent(MotionEvent.obtain(start, start, MotionEvent.ACTION_DOWN, view.getWidth() * 0.9f, y, 0));
        for (int i = 1; i <= 10; i++) {
            view.dispatchTouchEvent(MotionEvent.obtain(start, start + i * 10, MotionEvent.ACTION_MOVE, view.getWidth() * (0.9f - i * 0.08f), y, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(start, start + 110, MotionEvent.ACTION_UP, view.getWidth() * 0.1f, y, 0));
    }

    @Test
    public void showsFirstSlideAndOpensFullScreenWhereASwipeMovesTheUnderline() throws Exception {
        ActivityDisplayJournal reader = TestSupport.openReaderAt(1);
        SlideShowView slideShow = TestSupport.views(reader.getWindow().getDecorView(), SlideShowView.class).get(0);
        ImageView firstSlide = slideShow.findViewById(R.id.slide_show_image_view_first_element);
        TestSupport.idleUntil(() -> firstSlide.getDrawable() != null);

        slideShow.findViewById(R.id.slide_show_image_view_main_layout).performClick();
        Intent intent = shadowOf(reader).getNextStartedActivity();
        assertEquals(FullScreenSlideShowActivity.class.getName(), intent.getComponent().getClassName());
        FullScreenSlideShowActivity fullScreen = Robolectric.buildActivity(FullScreenSlideShowActivity.class, intent).setup().get();
        ViewPager pager = fullScreen.findViewById(R.id.slide_show_full_screen_pager);
        UnderlinePageIndicator indicator = fullScreen.findViewById(R.id.slide_show_full_screen_pager_page_indicator);
        assertEquals(2, pager.getAdapter().getCount());
        // Before any swipe, the underline must start exactly at x 0, with no tolerance.
        assertEquals(0f, underline(indicator), 0f);

        swipeLeft(pager);
        assertEquals(1, pager.getCurrentItem());
        // the pager settles as it is drawn, frame by frame
        TestSupport.idleUntil(() -> {
            pager.computeScroll();
            // With two slides, the underline is half the indicator wide, so on the second slide
            // its left edge settles exactly at width / 2.
            return underline(indicator) == indicator.getWidth() / 2f;
        });

        fullScreen.findViewById(R.id.slide_show_full_screen_button_close).performClick();
        assertTrue(fullScreen.isFinishing());
    }
}
