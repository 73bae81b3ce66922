package net.lanlemex.viewer;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import net.lanlemex.viewer.banners.BannerEventsSender;
import net.lanlemex.viewer.files.FileManager;
import net.lanlemex.viewer.service.LanlemexService;
import net.lanlemex.viewer.utils.JournalThumbnailUtil;

/**
 * Robolectric makes a new Application for each test but keeps the classes' static state:
 * the app's singletons, bound to the previous Application, are dropped before each test.
 */
public class TestSupport {

    public static void resetSingletons() throws Exception {
        for (Class<?> type : new Class<?>[] {LanlemexService.class, FileManager.class,
                Class.forName("net.lanlemex.viewer.data.sources.db.LanlemexDbHelper"),
                ServerConfiguration.class, BannerEventsSender.class, JournalThumbnailUtil.class}) {
            Field field = type.getDeclaredField("instance");
            field.setAccessible(true);
            field.set(null, null);
        }
        Field broadcasts = LocalBroadcastManager.class.getDeclaredField("mInstance");
        broadcasts.setAccessible(true);
        broadcasts.set(null, null);
    }

    /** Runs the main looper until the condition holds, as the app's AsyncTasks finish on other threads. */
    public static void idleUntil(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
            Thread.sleep(10);
        }
    }
}
