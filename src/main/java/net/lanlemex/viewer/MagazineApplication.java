package net.lanlemex.viewer;

import android.app.Application;

import com.parse.Parse;

import net.lanlemex.viewer.settings.Settings;
import net.lanlemex.viewer.utils.FileChannelHelper;
import net.lanlemex.viewer.utils.ImageDownloaderWrapper;
import net.lanlemex.viewer.utils.Log;

public class MagazineApplication extends Application {

    private static MagazineApplication instance;
    // Parse is set up once per process; the test host makes a new Application in the same process for each test
    private static boolean parseInitialized;

    public static MagazineApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        Log.setApplicationContext(this);
        ImageDownloaderWrapper.init(this);
        FileChannelHelper.getInstance().parseChannelFile(this);
        if (!parseInitialized) {
            Parse.initialize(this);
            parseInitialized = true;
        }
    }

    public boolean isTablet() {
        return getResources().getConfiguration().smallestScreenWidthDp >= 600;
    }

    public boolean isTwoPagesPerScreenSupported() {
        return isTablet() && BuildConfiguration.twoPagesPerScreen != BuildConfiguration.TwoPagesPerScreen.NONE;
    }

    /** The selected region's channel in a build with regions, otherwise the channel shipped in the assets. */
    public int getChannelId() {
        if (BuildConfiguration.isRegionsSupported && Settings.getSelectedRegionChannel() != -1) {
            return Settings.getSelectedRegionChannel();
        }
        return FileChannelHelper.getInstance().getFileChannelId();
    }
}
