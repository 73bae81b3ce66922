/*
 * Robolectric tests for the issue reader, ActivityDisplayJournal, on a fixed screen size: paging
 * by swipe and through the page table, edge taps that toggle the action bar, double-tap and pinch
 * zoom, restoring after recreation, and closing when the issue is deleted. Touches are sent
 * through TestSupport or dispatched to the window directly, and pause() then runs the main looper
 * for 400 ms so timed gesture work and pager scrolling finish before each assert.
 */
package net.lanlemex.viewer.ui.fragments;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;

import androidx.appcompat.app.ActionBar;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.viewpager.widget.ViewPager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import net.lanlemex.viewer.TestSupport;
import net.lanlemex.viewer.fourxfourclub.R;
import net.lanlemex.viewer.service.LanlemexService;
import net.lanlemex.viewer.ui.activities.ActivityDisplayJournal;

import static net.lanlemex.viewer.TestSupport.find;
import static net.lanlemex.viewer.TestSupport.idleUntil;
import static net.lanlemex.viewer.TestSupport.page;
import static net.lanlemex.viewer.TestSupport.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Fixes the screen size that the tap coordinates below are chosen against: y 10 near the top edge,
 * 870 near the bottom and 450 in the middle.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h900dp")
public class FragmentJournalViewTest {

    /** Lets the gesture detector's timeouts and the pager's frames pass. */
    private static void pause() {
        ShadowLooper.idleMainLooper(400, TimeUnit.MILLISECONDS);
    }

    /**
     * Two down/up pairs at one point, each up 50 ms after its down and the second down 150 ms
     * after the first, are read as a double tap.
     */
    private static void doubleTap(ActivityDisplayJournal reader, float x, float y) {
        long down = SystemClock.uptimeMillis();
        TestSupport.touch(reader, down, down, MotionEvent.ACTION_DOWN, x, y);
        TestSupport.touch(reader, down, down + 50, MotionEvent.ACTION_UP, x, y);
        TestSupport.touch(reader, down + 150, down + 150, MotionEvent.ACTION_DOWN, x, y);
        TestSupport.touch(reader, down + 150, down + 200, MotionEvent.ACTION_UP, x, y);
        pause();
    }

    private static ViewPager pager(ActivityDisplayJournal reader) {
        return reader.findViewById(R.id.fragment_journal_view_pager);
    }

    private static GridView openPageTable(ActivityDisplayJournal reader) {
        // The menu item opens the table; pause() lets its fragment attach before the grid is
        // looked up.
        shadowOf(reader).clickMenuItem(R.id.menu_item_pages_table);
        pause();
        return reader.findViewById(R.id.fragment_journal_table_view_grid);
    }

    @Test
    public void readsAnIssuePageByPageAndThroughThePageTable() throws Exception {
        ActivityDisplayJournal reader = TestSupport.openReader();

        TestSupport.swipe(reader, 350, 50, 450);
        // One swipe moves the pager from index 0 to 1.
        assertEquals(1, pager(reader).getCurrentItem());

        GridView table = openPageTable(reader);
        // One grid cell per page of the three-page issue.
        assertEquals(3, table.getChildCount());
        // Back closes only the page table, and the reader stays open.
        reader.onBackPressed();
        pause();
        assertNull(reader.findViewById(R.id.fragment_journal_table_view_grid));
        assertFalse(reader.isFinishing());

        // The cell labelled "3" maps to pager index 2, since the labels count from 1 and the pager
        // from 0.
        tap(reader, find(openPageTable(reader), "3"));
        pause();
        assertEquals(2, pager(reader).getCurrentItem());
        // The page image loads after the jump, so this waits for its drawable.
        idleUntil(() -> ((ImageView) page(reader, 2).findViewById(R.id.ivPage)).getDrawable() != null);
    }

    @Test
    public void edgeTapsToggleTheNavigationAndDoubleTapsAndPinchesZoom() throws Exception {
        ActivityDisplayJournal reader = TestSupport.openReader();
        ActionBar bar = reader.getSupportActionBar();

        // A middle tap hides the bar, taps at the top or bottom edge show it again, and the final
        // middle tap leaves it hidden for the zoom checks.
        tap(reader, 200, 450);
        pause();
        assertFalse(bar.isShowing());
        tap(reader, 200, 10);
        pause();
        assertTrue(bar.isShowing());
        tap(reader, 200, 450);
        pause();
        assertFalse(bar.isShowing());
        tap(reader, 200, 870);
        pause();
        assertTrue(bar.isShowing());
        tap(reader, 200, 450);
        pause();

        View background = page(reader, 0).findViewById(R.id.ivPage);
        // Width before any zoom, the base for the 3x and pinch comparisons.
        int width = background.getLayoutParams().width;
        doubleTap(reader, 200, 450);
        // A double tap zooms the page image to three times its width.
        assertEquals(3 * width, background.getLayoutParams().width);
        TestSupport.swipe(reader, 350, 50, 450);
        // While zoomed, a swipe does not turn the page.
        assertEquals(0, pager(reader).getCurrentItem());
        doubleTap(reader, 200, 450);
        // A second double tap restores the original width.
        assertEquals(width, background.getLayoutParams().width);

        MotionEvent.PointerProperties[] fingers = {new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties()};
        MotionEvent.PointerCoords[] at = {new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords()};
        // The second pointer needs its own id; the first keeps the default 0.
        fingers[1].id = 1;
        View window = reader.getWindow().getDecorView();
        long down = SystemClock.uptimeMillis();
        // Eleven steps, 20 ms apart, each moving the fingers 10 px apart: their gap grows from 100
        // px (400 to 500) to 300 px (300 to 600).
        for (int step = 0; step <= 10; step++) {
            at[0].x = 200;
            at[0].y = 400 - 10 * step;
            at[1].x = 210;
            at[1].y = 500 + 10 * step;
            // The first finger goes down alone as a one-pointer event; the second then joins with
            // POINTER_DOWN at index 1, and later steps are moves.
            if (step == 0) {
                window.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 1, fingers, at, 0, 0, 1, 1, 0, 0, 0, 0));
            }
            int action = step == 0 ? MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT) : MotionEvent.ACTION_MOVE;
            window.dispatchTouchEvent(MotionEvent.obtain(down, down + 20 * step, action, 2, fingers, at, 0, 0, 1, 1, 0, 0, 0, 0));
        }
        // The fingers lift in reverse order: pointer index 1 first, then the last finger with a
        // one-pointer ACTION_UP.
        window.dispatchTouchEvent(MotionEvent.obtain(down, down + 220,
                MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 2, fingers, at, 0, 0, 1, 1, 0, 0, 0, 0));
        window.dispatchTouchEvent(MotionEvent.obtain(down, down + 220, MotionEvent.ACTION_UP, 1, fingers, at, 0, 0, 1, 1, 0, 0, 0, 0));
        int pinched = background.getLayoutParams().width;
        // A pinch widens the page but not beyond the same 3x cap that a double tap reaches.
        assertTrue(pinched > width && pinched <= 3 * width);
    }

    @Test
    public void aTurnedReaderIsRestored() throws Exception {
        ActivityController<ActivityDisplayJournal> controller = Robolectric.buildActivity(ActivityDisplayJournal.class,
                TestSupport.openNewestIssue(TestSupport.startLauncher())).setup();
        // recreate() destroys and rebuilds the reader as a rotation would; the restored pager must
        // still have all three pages.
        controller.recreate();
        assertEquals(3, pager(controller.get()).getAdapter().getCount());
    }

    @Test
    public void aReaderPausedAndResumedClosesWhenItsIssueIsDeleted() throws Exception {
        ActivityController<ActivityDisplayJournal> controller = Robolectric.buildActivity(ActivityDisplayJournal.class,
                TestSupport.openNewestIssue(TestSupport.startLauncher())).setup();
        // Pausing and resuming first checks that the deletion broadcast still reaches the reader
        // afterwards.
        controller.pause().resume();
        // Delivered synchronously, so the reader's finishing can be asserted on the next line.
        LocalBroadcastManager.getInstance(controller.get()).sendBroadcastSync(new Intent(LanlemexService.JOURNAL_DELETED));
        assertTrue(controller.get().isFinishing());
    }
}
