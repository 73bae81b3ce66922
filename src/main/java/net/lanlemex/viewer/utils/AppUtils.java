/*
 * Static helpers that read the device's Android release string, the application's version name
 * from the package manager, and whether an application process is in the foreground. None of them
 * keeps state.
 */
package net.lanlemex.viewer.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import java.util.List;

public class AppUtils {

    /**
     * @return Android version of the device, e.g. "14"
     */
    public static String getAndroidVersionString() {
        return Build.VERSION.RELEASE;
    }

    /**
     * @return version name of the application
     */
    public static String getApplicationVersion(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            Log.e(e);
            // An empty string instead of an exception, so callers always get a non-null result.
            return "";
        }
    }

    /**
     * @return true if a process of the application runs in the foreground
     */
    public static boolean isApplicationInForeground(Context context) {
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = activityManager.getRunningAppProcesses();
        // getRunningAppProcesses can return null; that case counts as not in the foreground.
        if (processes == null) {
            return false;
        }
        String packageName = context.getPackageName();
        for (ActivityManager.RunningAppProcessInfo process : processes) {
            // Only a process whose name equals the package name exactly counts, so a separate
            // process named with a ":" suffix never matches.
            if (process.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
                    && process.processName.equals(packageName)) {
                return true;
            }
        }
        return false;
    }
}
