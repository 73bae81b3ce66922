package net.lanlemex.viewer.settings;

import android.net.Uri;

import net.lanlemex.viewer.BuildConfiguration;
import net.lanlemex.viewer.MagazineApplication;

/**
 * The addresses of the publisher's server for the current channel.
 */
public class ServerSettings {

    private static final String SERVER_BASE_URL = "https://api.magazine-viewer.example/api/v2/channels/";

    /**
     * The issue list of the current channel: the logged-in user's library in the Viewer build,
     * the coupon holder's issues when coupon credentials are saved, otherwise the channel's issues.
     * The address is built anew each time, since the channel and the user may change.
     */
    public static String buildServerUrl(String previousUrl) {
        // The address is built fresh on each call from the current channel and saved credentials.
        // A logged-in user counts only in the Viewer build and takes precedence over saved
        // coupons. For example, channel 7 and user "a b" give …/channels/7/users/a%20b/magazines.
        StringBuilder url = new StringBuilder(SERVER_BASE_URL).append(MagazineApplication.getInstance().getChannelId());
        String currentUsername = Settings.getCurrentUsername();
        String couponsUsername = Settings.getCouponsLocalUsername();
        if (BuildConfiguration.appType == BuildConfiguration.AppType.Viewer && currentUsername != null) {
            url.append("/users/").append(Uri.encode(currentUsername));
        } else if (couponsUsername != null) {
            url.append("/coupons/").append(Uri.encode(couponsUsername))
                    .append('/').append(Uri.encode(Settings.getCouponsLocalPassword()));
        }
        return url.append("/magazines").toString();
    }

    /**
     * The banner address is the same for every user, e.g. …/channels/7/banner.
     */
    public static String buildServerUrlForBanner() {
        return SERVER_BASE_URL + MagazineApplication.getInstance().getChannelId() + "/banner";
    }
}
