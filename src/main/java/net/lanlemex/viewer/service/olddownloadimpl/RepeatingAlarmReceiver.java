/*
 * Schedules and receives a wakeup alarm that restarts DownloadService after a delay, which is how
 * failed downloads are retried. The alarm is set with set, so it fires once per start. startAlarm
 * and stopAlarm build the same broadcast PendingIntent (same request code and component), so
 * stopAlarm cancels what startAlarm set and a new start replaces a pending one.
 */
package net.lanlemex.viewer.service.olddownloadimpl;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

import net.lanlemex.viewer.utils.Log;

public class RepeatingAlarmReceiver extends BroadcastReceiver {

    private static final int REQUEST_CODE = 0;
    private static final int DEFAULT_DELAY = 5000;

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.d("Download Receiver start");
        context.startService(new Intent(context, DownloadService.class));
    }

    public static void startAlarm(Context context, AlarmManager alarmManager) {
        startAlarm(context, alarmManager, DEFAULT_DELAY);
    }

    public static void startAlarm(Context context, AlarmManager alarmManager, int delay) {
        Log.d("Start Alarm");
        // Enforces a 50 ms minimum delay; for example, a delay of 10 becomes 50.
        delay = delay < 50 ? 50 : delay;
        PendingIntent pendingIntent = getPendingIntent(context);
        // ELAPSED_REALTIME_WAKEUP counts time since boot, including sleep, and wakes the device
        // when the alarm fires.
        alarmManager.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + delay, pendingIntent);
    }

    public static void stopAlarm(Context context, AlarmManager alarmManager) {
        Log.d("Stop Alarm");
        alarmManager.cancel(getPendingIntent(context));
    }

    private static PendingIntent getPendingIntent(Context context) {
        return PendingIntent.getBroadcast(context, REQUEST_CODE, build(context), 0);
    }

    private static Intent build(Context context) {
        return new Intent(context, RepeatingAlarmReceiver.class);
    }
}
