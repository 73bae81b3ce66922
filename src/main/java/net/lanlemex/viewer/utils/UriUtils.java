package net.lanlemex.viewer.utils;

import android.net.Uri;

public class UriUtils {

    /**
     * Converts a link from a magazine or a banner into a Uri, without the surrounding whitespace
     */
    public static Uri convertStringToUri(String string) {
        return Uri.parse(string.trim());
    }
}
