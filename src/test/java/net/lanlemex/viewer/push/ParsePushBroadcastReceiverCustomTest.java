/*
 * Tests that a Parse push broadcast becomes a system notification only while the app is in the
 * background, under Robolectric. appProcess replaces the shadow ActivityManager's process list
 * with one entry for the app at the given importance. push then sends the receive intent, runs the
 * main looper and reads back every posted notification. Each test sets the importance before
 * pushing, because the expected outcome depends on it.
 */
package net.lanlemex.viewer.push;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ParsePushBroadcastReceiverCustomTest {

    /** The system's part: the app's process with the given importance. */
    private void appProcess(int importance) {
        Context app = RuntimeEnvironment.getApplication();
        ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo(app.getPackageName(), 1, null);
        process.importance = importance;
        // setProcesses replaces the whole list, so a later call switches the app between
        // foreground and background within one test.
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(List.of(process));
    }

    /** The push service's part: Parse's push broadcast with the push's JSON. */
    private List<Notification> push(String json) {
        Context app = RuntimeEnvironment.getApplication();
        // setPackage limits delivery to this app's receivers, and the push's JSON travels in the
        // com.parse.Data extra.
        app.sendBroadcast(new Intent("com.parse.push.intent.RECEIVE").setPackage(app.getPackageName()).putExtra("com.parse.Data", json));
        // Robolectric queues the broadcast on the main looper, so the looper is idled first to let
        // the receiver run before notifications are read.
        ShadowLooper.idleMainLooper();
        // Every notification still posted is returned, not only the ones from this push, which
        // lets the second test check for replacement.
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    @Test
    public void pushInTheBackgroundShowsANotification() {
        appProcess(ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED);

        List<Notification> shown = push("{\"title\":\"4x4 Club\",\"alert\":\"The July issue is out\"}");

        assertEquals(1, shown.size());
        assertEquals("4x4 Club", shown.get(0).extras.getString(Notification.EXTRA_TITLE));
        assertEquals("The July issue is out", shown.get(0).extras.getString(Notification.EXTRA_TEXT));
    }

    @Test
    public void inFrontNoneShowsAndInTheBackgroundANewPushReplacesTheEarlierOne() {
        appProcess(ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND);
        // With the process at foreground importance, no notification is expected.
        assertEquals(0, push("{\"alert\":\"Seen in the app\"}").size());

        appProcess(ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED);
        push("{\"alert\":\"First\"}");
        // After two background pushes, only one notification should remain, and it should carry
        // the second text.
        List<Notification> shown = push("{\"alert\":\"Second\"}");
        assertEquals(1, shown.size());
        assertEquals("Second", shown.get(0).extras.getString(Notification.EXTRA_TEXT));
    }
}
