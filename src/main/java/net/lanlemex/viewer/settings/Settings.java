/*
 * Keeps the app's persisted settings in one private SharedPreferences file reached through the
 * application instance, so every call needs MagazineApplication.onCreate to have run first.
 * Getters read a key with a default value. Setters write through apply, which updates the
 * in-memory values at once and saves to disk in the background. The file holds measured screen
 * sizes, login and coupon credentials, the last shown journal fragment, the last issue update
 * time, dialog and region flags, and a rate-me counter.
 */
package net.lanlemex.viewer.settings;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.DisplayMetrics;

import net.lanlemex.viewer.MagazineApplication;

/**
 * The app's persisted settings, kept in SharedPreferences.
 */
public class Settings {

    /**
     * This is the name of the preferences file; renaming it starts from empty settings, and every
     * stored value is lost.
     */
    private static final String PREFERENCES_NAME = "lanlemex_settings";

    private static final String DEVICE_WIDTH_PORTRAIT = "device_width_portrait";
    private static final String DEVICE_HEIGHT_PORTRAIT = "device_height_portrait";
    private static final String DEVICE_WIDTH_LANDSCAPE = "device_width_landscape";
    private static final String DEVICE_HEIGHT_LANDSCAPE = "device_height_landscape";
    private static final String USERNAME = "username";
    private static final String PASSWORD = "password";
    private static final String CURRENT_USERNAME = "current_username";
    private static final String CURRENT_PASSWORD = "current_password";
    private static final String COUPONS_SAVED_USERNAME = "coupons_saved_username";
    private static final String COUPONS_SAVED_PASSWORD = "coupons_saved_password";
    private static final String COUPONS_LOCAL_USERNAME = "coupons_local_username";
    private static final String COUPONS_LOCAL_PASSWORD = "coupons_local_password";
    private static final String LATEST_DISPLAY_JOURNAL_FRAGMENT = "latest_display_journal_fragment";
    private static final String LAST_JOURNAL_UPDATE = "last_journal_update";
    private static final String APPS_FLYER_DIALOG_ACCEPTED = "apps_flyer_dialog_accepted";
    private static final String REGION_SELECTED = "region_selected";
    private static final String SELECTED_REGION_CHANNEL = "selected_region_channel";
    private static final String RATE_ME_COUNT = "rate_me_count";

    /**
     * The preferences are fetched on every call rather than cached; getInstance is null before the
     * application is created, which would make this throw.
     */
    private static SharedPreferences getPreferences() {
        return MagazineApplication.getInstance().getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
    }

    /**
     * apply returns at once, so the value is visible to later reads in this process but may not
     * yet be on disk if the process dies.
     */
    private static void putString(String key, String value) {
        getPreferences().edit().putString(key, value).apply();
    }

    private static void putInt(String key, int value) {
        getPreferences().edit().putInt(key, value).apply();
    }

    /**
     * Returns null when the key was never stored, which callers see as no saved value.
     */
    private static String getString(String key) {
        return getPreferences().getString(key, null);
    }

    private static DisplayMetrics getDisplayMetrics() {
        return MagazineApplication.getInstance().getResources().getDisplayMetrics();
    }

    /** The screen sizes are measured once, by the first CalculationLinearLayout laid out. */
    public static boolean shouldCalculateScreenSize() {
        // Only the portrait width key is checked, so once it is stored this returns false even if
        // any of the other three sizes is missing.
        return !getPreferences().contains(DEVICE_WIDTH_PORTRAIT);
    }

    public static int getDeviceWidthPortrait() {
        DisplayMetrics metrics = getDisplayMetrics();
        // Until a size is stored, the default portrait width is the shorter display side, so it is
        // right in either current orientation. A 1080x1920 display gives 1080 whether it is held
        // upright or sideways.
        return getPreferences().getInt(DEVICE_WIDTH_PORTRAIT, Math.min(metrics.widthPixels, metrics.heightPixels));
    }

    public static int getDeviceHeightPortrait() {
        DisplayMetrics metrics = getDisplayMetrics();
        return getPreferences().getInt(DEVICE_HEIGHT_PORTRAIT, Math.max(metrics.widthPixels, metrics.heightPixels));
    }

    public static int getDeviceWidthLandscape() {
        DisplayMetrics metrics = getDisplayMetrics();
        // The default landscape width is the longer display side, for example 1920 for a 1080x1920
        // display in either orientation.
        return getPreferences().getInt(DEVICE_WIDTH_LANDSCAPE, Math.max(metrics.widthPixels, metrics.heightPixels));
    }

    public static int getDeviceHeightLandscape() {
        DisplayMetrics metrics = getDisplayMetrics();
        return getPreferences().getInt(DEVICE_HEIGHT_LANDSCAPE, Math.min(metrics.widthPixels, metrics.heightPixels));
    }

    public static void setDeviceWidthPortrait(int width) {
        putInt(DEVICE_WIDTH_PORTRAIT, width);
    }

    public static void setDeviceHeightPortrait(int height) {
        putInt(DEVICE_HEIGHT_PORTRAIT, height);
    }

    public static void setDeviceWidthLandscape(int width) {
        putInt(DEVICE_WIDTH_LANDSCAPE, width);
    }

    public static void setDeviceHeightLandscape(int height) {
        putInt(DEVICE_HEIGHT_LANDSCAPE, height);
    }

    /** Remembered login data, to fill the login form in. */
    public static void saveUserData(String username, String password) {
        // Both values go into one edit, so they are stored together or not at all.
        getPreferences().edit().putString(USERNAME, username).putString(PASSWORD, password).apply();
    }

    /**
     * Clears both remembered values in one edit; afterwards getUsername and getPassword return
     * null.
     */
    public static void removeUserData() {
        getPreferences().edit().remove(USERNAME).remove(PASSWORD).apply();
    }

    public static String getUsername() {
        return getString(USERNAME);
    }

    public static String getPassword() {
        return getString(PASSWORD);
    }

    /** The logged-in user, whose library the Viewer build shows. */
    public static void saveCurrentUserData(String username, String password) {
        // These keys are separate from the remembered form data, so removeUserData leaves the
        // current user in place.
        getPreferences().edit().putString(CURRENT_USERNAME, username).putString(CURRENT_PASSWORD, password).apply();
    }

    public static String getCurrentUsername() {
        return getString(CURRENT_USERNAME);
    }

    /** Remembered coupon credentials, to fill the login form in. */
    public static void saveCouponsSavedData(String username, String password) {
        getPreferences().edit().putString(COUPONS_SAVED_USERNAME, username).putString(COUPONS_SAVED_PASSWORD, password).apply();
    }

    public static void clearCouponsSavedData() {
        getPreferences().edit().remove(COUPONS_SAVED_USERNAME).remove(COUPONS_SAVED_PASSWORD).apply();
    }

    public static String getCouponsSavedUsername() {
        return getString(COUPONS_SAVED_USERNAME);
    }

    public static String getCouponsSavedPassword() {
        return getString(COUPONS_SAVED_PASSWORD);
    }

    /** The coupon credentials the issue list is asked with. */
    public static void saveCouponsLocalData(String username, String password) {
        // These keys are separate from the saved coupon credentials, so clearCouponsSavedData does
        // not touch them.
        getPreferences().edit().putString(COUPONS_LOCAL_USERNAME, username).putString(COUPONS_LOCAL_PASSWORD, password).apply();
    }

    public static String getCouponsLocalUsername() {
        return getString(COUPONS_LOCAL_USERNAME);
    }

    public static String getCouponsLocalPassword() {
        return getString(COUPONS_LOCAL_PASSWORD);
    }

    public static int getLatestActivityDisplayJournalFragment() {
        // Returns zero when no fragment has been stored yet.
        return getPreferences().getInt(LATEST_DISPLAY_JOURNAL_FRAGMENT, 0);
    }

    public static void setLatestActivityDisplayJournalFragment(int fragment) {
        putInt(LATEST_DISPLAY_JOURNAL_FRAGMENT, fragment);
    }

    public static long getLastJournalUpdate() {
        // Returns -1 when no update time has been saved; the unit is whatever the caller passes to
        // saveLastJournalUpdate.
        return getPreferences().getLong(LAST_JOURNAL_UPDATE, -1);
    }

    public static void saveLastJournalUpdate(long time) {
        getPreferences().edit().putLong(LAST_JOURNAL_UPDATE, time).apply();
    }

    public static void appsFlyerDialogAccepted() {
        getPreferences().edit().putBoolean(APPS_FLYER_DIALOG_ACCEPTED, true).apply();
    }

    public static boolean isAppsFlyerDialogAccepted() {
        // Returns false until appsFlyerDialogAccepted has been called once; nothing here sets it
        // back.
        return getPreferences().getBoolean(APPS_FLYER_DIALOG_ACCEPTED, false);
    }

    public static boolean isRegionSelected() {
        return getPreferences().getBoolean(REGION_SELECTED, false);
    }

    public static void saveRegionSelection() {
        getPreferences().edit().putBoolean(REGION_SELECTED, true).apply();
    }

    public static int getSelectedRegionChannel() {
        // Returns -1 when no channel was chosen, and MagazineApplication.getChannelId then falls
        // back to the channel shipped in the assets.
        return getPreferences().getInt(SELECTED_REGION_CHANNEL, -1);
    }

    public static void setSelectedRegionChannel(int channel) {
        putInt(SELECTED_REGION_CHANNEL, channel);
    }

    /**
     * Resets the counter, so the next incrementRateMeCount returns 1.
     */
    public static void annulRateMeCount() {
        putInt(RATE_ME_COUNT, 0);
    }

    /** Counts a start of the app for the rate-me dialog and returns the count. */
    public static int incrementRateMeCount() {
        // The count is read, increased by one and written back. Starting with no stored value, the
        // first call returns 1 and the third returns 3.
        int count = getPreferences().getInt(RATE_ME_COUNT, 0) + 1;
        putInt(RATE_ME_COUNT, count);
        return count;
    }
}
