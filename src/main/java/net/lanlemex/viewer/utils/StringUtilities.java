/*
 * Static string helpers for empty checks, email matching against the platform pattern, SQL literal
 * quoting and date parsing.
 */
package net.lanlemex.viewer.utils;

import android.util.Patterns;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class StringUtilities {

    public static boolean isNullOrEmpty(CharSequence string) {
        return string == null || string.length() == 0;
    }

    public static boolean isEmailValid(CharSequence email) {
        return Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    @Deprecated
    public static String getStringForQuery(String string) {
        // single quotes are doubled so the value stays one SQL literal
        return "'" + String.valueOf(string).replace("'", "''") + "'";
    }

    /**
     * Parses the "yyyy-MM-dd HH:mm:ss" form in the default time zone and returns null when parsing
     * fails, so callers must check the result.
     */
    public static Date getDateFromString(String string) {
        Date d = null;
        try {
            d = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(string);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return d;
    }
}
