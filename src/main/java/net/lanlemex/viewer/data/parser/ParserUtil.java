/*
 * Provides helpers for the parsers: decoding "1" flags, and formatting byte counts as whole
 * megabytes with the app's current locale and localized unit.
 */
package net.lanlemex.viewer.data.parser;

import android.content.Context;

import java.util.Locale;

import net.lanlemex.viewer.MagazineApplication;
import net.lanlemex.viewer.fourxfourclub.R;

public class ParserUtil {

    public static boolean convertStringToBoolean(String booleanString) {
        // Only exactly "1" is true. A null value, "0" and "true" all give false.
        return "1".equals(booleanString);
    }

    public static String formatFileSize(long fileSizeInBytes) {
        Context context = MagazineApplication.getInstance();
        Locale locale = context.getResources().getConfiguration().locale;

        // Convert to megabytes
        int fileSize = (int) (fileSizeInBytes / 1048576d + 0.5d);
        // A non-empty file under half a megabyte would round to 0, so it is shown as 1 instead.
        if (fileSize == 0 && fileSizeInBytes != 0) {
            fileSize = 1;
        }

        return String.format(locale, "%d %s", fileSize, context.getString(R.string.mb));
    }
}
