package net.lanlemex.viewer.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public class DialUtils {

    /**
     * Opens the dialer with the number.
     *
     * @param telUri number with the "tel:" prefix
     */
    public static void performCall(Context context, String telUri) {
        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(telUri));
        context.startActivity(intent);
    }
}
