package net.lanlemex.viewer.push;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.parse.ParsePushBroadcastReceiver;

import net.lanlemex.viewer.utils.AppUtils;

/**
 * Pushes that arrive while the app is in the foreground are dropped, not kept for later.
 */
public class ParsePushBroadcastReceiverCustom extends ParsePushBroadcastReceiver {
  public static final int PUSH_NOTIFICATION_ID = 1;

  // Pushes are shown only while the app is in the background, replacing any earlier notifications.
  @Override
  protected void onPushReceive(Context context, Intent intent) {
    if (!AppUtils.isApplicationInForeground(context)) {
        NotificationManager notificationManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Clears the earlier notifications before the parent posts the new one.
        notificationManager.cancelAll();
        super.onPushReceive(context, intent);
    }
  }
}
