package net.lanlemex.viewer;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import net.lanlemex.viewer.banners.BannerEventsSender;
import net.lanlemex.viewer.files.FileManager;
import net.lanlemex.viewer.service.LanlemexService;
import net.lanlemex.viewer.settings.Settings;
import net.lanlemex.viewer.stubs.StubServer;
import net.lanlemex.viewer.stubs.SystemDownloads;
import net.lanlemex.viewer.ui.activities.ActivityMagazineList;
import net.lanlemex.viewer.ui.journal.elements.CustomMediaPlayer;
import net.lanlemex.viewer.utils.JournalThumbnailUtil;
import net.lanlemex.viewer.utils.JournalThumbnailUtil;

/**
 * Robolectric makes a new Application for each test but keeps the classes' static state:
 * the app's singletons, bound to the previous Application, are dropped before each test.
 */
public class TestSupport {

    /**
     * Every listed class must have a static field named instance, or getDeclaredField throws. A
     * singleton added to the app also needs adding to this list.
     */
    public static void resetSingletons() throws Exception {
        for (Class<?> type : new Class<?>[] {LanlemexService.class, FileManager.class, CustomMediaPlayer.class,
                Class.forName("net.lanlemex.viewer.data.sources.db.LanlemexDbHelper"),
                ServerConfiguration.class, BannerEventsSender.class, JournalThumbnailUtil.class}) {
            Field field = type.getDeclaredField("instance");
            field.setAccessible(true);
            field.set(null, null);
        }
        // LocalBroadcastManager keeps the first Application's context and the receivers of
        // activities from earlier tests.
        Field broadcasts = LocalBroadcastManager.class.getDeclaredField("mInstance");
        broadcasts.setAccessible(true);
        broadcasts.set(null, null);
        // the nineoldandroids animations (info block, banner) keep their frame handler on an earlier test's looper
        for (Field field : com.nineoldandroids.animation.ValueAnimator.class.getDeclaredFields()) {
            if (field.getType() == ThreadLocal.class) {
                field.setAccessible(true);
                ((ThreadLocal<?>) field.get(null)).remove();
            }
        }
    }

    /**
     * Runs the main looper until the condition holds, as the app's AsyncTasks finish on other threads,
     * doing the system download service's part meanwhile.
     */
    public static void idleUntil(Callable<Boolean> condition) throws Exception {
        // The wait is bounded by 20 s of wall time, not by the looper's clock.
        long end = System.currentTimeMillis() + 20000;
        // A condition that already holds returns at once, without any idling.
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            // Each round completes pending downloads, runs 20 ms of main looper time, then sleeps
            // 10 ms of real time for the background threads.
            SystemDownloads.completePending(RuntimeEnvironment.getApplication());
            ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
            Thread.sleep(10);
        }
    }

    /** Lets the app work for a while: the main looper runs and downloads complete. */
    public static void idleFor(long millis) throws Exception {
        final long end = System.currentTimeMillis() + millis;
        // This counts wall time, so more than 20000 ms ends in the timeout error; idleFor(3000)
        // takes about 3 s.
        idleUntil(() -> System.currentTimeMillis() > end);
    }

    /** The first shown view with the text, in the view's tree. */
    public static TextView find(View view, String text) {
        // Matches the whole text, case-sensitive, spanned text included. The search is depth first
        // and gives null when no shown view has the text.
        if (view instanceof TextView && view.isShown() && text.contentEquals(((TextView) view).getText())) {
            return (TextView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    public static Callable<Boolean> shows(final Activity activity, final String text) {
        return new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Searches again on every call, so it follows the screen as it changes.
                return find(activity.getWindow().getDecorView(), text) != null;
            }
        };
    }

    /**
     * Marks the first start done: the explanation read and the tracking consent given. The device gets
     * its id, which Robolectric leaves unset.
     */
    public static void passFirstStart() {
        // ANDROID_ID is set before anything reads the device id.
        android.provider.Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
                android.provider.Settings.Secure.ANDROID_ID, "robolectric-device");
        // These are the same package-named preferences and firstrun key the launcher reads; apply
        // makes the value visible in memory at once.
        RuntimeEnvironment.getApplication().getSharedPreferences(RuntimeEnvironment.getApplication().getPackageName(), 0)
                .edit().putBoolean("firstrun", false).apply();
        Settings.appsFlyerDialogAccepted();
    }

    /**
     * Starts the stand-in server and the launcher, as a person opens the app after its first start,
     * and waits for the issue list.
     */
    public static ActivityMagazineList startLauncher() throws Exception {
        // The order matters. The server is started and cleared, and singletons are dropped so they
        // bind to this test's Application. The first start is passed before onCreate reads the
        // flag and the consent; otherwise the list never loads.
        StubServer.start();
        StubServer.reset();
        resetSingletons();
        passFirstStart();
        ActivityMagazineList list = Robolectric.buildActivity(ActivityMagazineList.class).setup().get();
        // The newest issue's title from StubServer shows that the list has loaded.
        idleUntil(shows(list, "4x4 Club June 2024"));
        return list;
    }

    /** From the launcher: downloads the newest issue (the stand-in's element issue) with its button and opens it. */
    public static Intent openNewestIssue(ActivityMagazineList list) throws Exception {
        find(list.getWindow().getDecorView(), "Download").performClick();
        // Read appears once the download finishes, which idleUntil drives through SystemDownloads.
        idleUntil(shows(list, "Read"));
        find(list.getWindow().getDecorView(), "Read").performClick();
        // Only the intent is returned and the reader is not started here; it is null when nothing
        // was started.
        return org.robolectric.Shadows.shadowOf(list).getNextStartedActivity();
    }

    /** From the launcher: opens the newest issue in the reader and waits until its first page is drawn. */
    public static net.lanlemex.viewer.ui.activities.ActivityDisplayJournal openReader() throws Exception {
        Intent intent = openNewestIssue(startLauncher());
        net.lanlemex.viewer.ui.activities.ActivityDisplayJournal reader =
                Robolectric.buildActivity(net.lanlemex.viewer.ui.activities.ActivityDisplayJournal.class, intent).setup().get();
        // The first page counts as ready once its ivPage image has a drawable.
        idleUntil(() -> ((android.widget.ImageView) page(reader, 0)
                .findViewById(net.lanlemex.viewer.fourxfourclub.R.id.ivPage)).getDrawable() != null);
        return reader;
    }

    /** The reader opened as by {@link #openReader()}, showing the page at the index. */
    public static net.lanlemex.viewer.ui.activities.ActivityDisplayJournal openReaderAt(int page) throws Exception {
        net.lanlemex.viewer.ui.activities.ActivityDisplayJournal reader = openReader();
        androidx.viewpager.widget.ViewPager pager = reader.findViewById(net.lanlemex.viewer.fourxfourclub.R.id.fragment_journal_view_pager);
        // Without a smooth scroll the page switches at once, and one idle lays it out. Its image
        // may still be loading afterwards.
        pager.setCurrentItem(page, false);
        ShadowLooper.idleMainLooper();
        return reader;
    }

    /** The reader's page at the position, while the pager holds it. */
    public static ViewGroup page(Activity reader, int position) {
        // Pages are found by a tag equal to their position.
        return reader.findViewById(net.lanlemex.viewer.fourxfourclub.R.id.fragment_journal_view_pager).findViewWithTag(position);
    }

    /**
     * A finger event at (x, y) of the activity's window. Gestures give their events their own times: threads that
     * earlier tests left running may move the looper's clock on while a test idles.
     */
    public static void touch(Activity activity, long downTime, long eventTime, int action, float x, float y) {
        // Coordinates are relative to the window, with no meta keys. The event returns to the pool
        // after dispatch, so it must not be kept.
        android.view.MotionEvent event = android.view.MotionEvent.obtain(downTime, eventTime, action, x, y, 0);
        activity.getWindow().getDecorView().dispatchTouchEvent(event);
        event.recycle();
    }

    /** A finger put down at (x, y) of the activity's window and lifted 50 ms later. */
    public static void tap(Activity activity, float x, float y) {
        long down = android.os.SystemClock.uptimeMillis();
        // Down and up share the same down time and are 50 ms apart.
        touch(activity, down, down, android.view.MotionEvent.ACTION_DOWN, x, y);
        touch(activity, down, down + 50, android.view.MotionEvent.ACTION_UP, x, y);
    }

    /** A tap on the middle of the view as it is shown on the screen. */
    public static void tap(Activity activity, View view) {
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        // The middle is found by integer halving: a view 101 px wide is tapped 50 px from its left
        // edge.
        tap(activity, location[0] + view.getWidth() / 2, location[1] + view.getHeight() / 2);
    }

    /** A finger drawn from (x1, y) to (x2, y) of the activity's window in 100 ms. */
    public static void swipe(Activity activity, float x1, float x2, float y) {
        long down = android.os.SystemClock.uptimeMillis();
        touch(activity, down, down, android.view.MotionEvent.ACTION_DOWN, x1, y);
        // Ten moves 10 ms apart, each a tenth further along. From 100 to 600 they land at 150, 200
        // … 600, then up at 100 ms: 5000 px per second.
        for (int i = 1; i <= 10; i++) {
            touch(activity, down, down + 10 * i, android.view.MotionEvent.ACTION_MOVE, x1 + (x2 - x1) * i / 10, y);
        }
        touch(activity, down, down + 100, android.view.MotionEvent.ACTION_UP, x2, y);
    }

    /** The views of the type in the view's tree, in drawing order. */
    public static <T extends View> java.util.List<T> views(View view, Class<T> type) {
        java.util.List<T> found = new java.util.ArrayList<>();
        // A parent comes before its children.
        if (type.isInstance(view)) {
            found.add(type.cast(view));
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                found.addAll(views(((ViewGroup) view).getChildAt(i), type));
            }
        }
        return found;
    }

    /** The first view of the type in the view's tree. */
    public static <T extends View> T find(View view, Class<T> type) {
        // null when the tree has no view of the type.
        java.util.List<T> found = views(view, type);
        return found.isEmpty() ? null : found.get(0);
    }
}
