package net.lanlemex.viewer.utils;

import android.os.Build;
import android.provider.Settings;

import net.lanlemex.viewer.MagazineApplication;

public class DeviceUtils {

    private static final String MANUFACTURER_MEIZU = "Meizu";
    private static final String MODEL_MEIZU_MX3 = "M353";

    /**
     * @return current orientation of the application,
     * {@link android.content.res.Configuration#ORIENTATION_PORTRAIT} or
     * {@link android.content.res.Configuration#ORIENTATION_LANDSCAPE}
     */
    public static int getOrientation() {
        return MagazineApplication.getInstance().getResources().getConfiguration().orientation;
    }

    /**
     * @return device id (ANDROID_ID), stable for this device and application signing key
     */
    public static String getId() {
        return Settings.Secure.getString(MagazineApplication.getInstance().getContentResolver(),
                Settings.Secure.ANDROID_ID);
    }

    /**
     * @return manufacturer and model of the device, e.g. "samsung SM-G960F"
     */
    public static String getDeviceName() {
        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;
        if (model.startsWith(manufacturer)) {
            return model;
        }
        return manufacturer + " " + model;
    }

    /**
     * @return true if the device runs Android older than 4.1 Jelly Bean
     */
    public static boolean isPreJBDevice() {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN;
    }

    /**
     * @return true if the device is a Meizu MX3 (model M353)
     */
    public static boolean isMeizu353Device() {
        return MANUFACTURER_MEIZU.equalsIgnoreCase(Build.MANUFACTURER)
                && MODEL_MEIZU_MX3.equalsIgnoreCase(Build.MODEL);
    }
}
