/*
 * Describes one banner bundle read from server JSON: its id, the URL of its zip archive and an
 * events URL. Both local file names are cut from the archive URL. The parsed URL is handed to the
 * download service as a non-journal item.
 */
package net.lanlemex.viewer.data.model.server;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.net.MalformedURLException;
import java.net.URL;

import net.lanlemex.viewer.service.olddownloadimpl.IDownloadableObject;

/**
 * Class-container of parameters for the banner
 */
public class BannerInfo implements Serializable, IDownloadableObject {
    public static final String BANNER_STRUCTURE_FILENAME = "/banner.json";
    @SerializedName("banner_id")
    String bannerId;

    @SerializedName("banner_url")
    String bannerUrl;

    @SerializedName("events_url")
    String eventsUrl;

    public String getBannerId() {
        return bannerId;
    }

    public String getBannerUrl() {
        return bannerUrl;
    }

    public String getEventsUrl() {
        return eventsUrl;
    }

    public void setBannerId(String bannerId) {
        this.bannerId = bannerId;
    }

    public void setBannerUrl(String bannerUrl) {
        this.bannerUrl = bannerUrl;
    }

    public void setEventsUrl(String eventsUrl) {
        this.eventsUrl = eventsUrl;
    }

    /**
     * Generate the name of the archive banners
     *
     * @return full name
     */
    public String getBannerZipFileName() {
        // The result keeps the slash, so a URL ending in "/banners/promo.zip" gives "/promo.zip".
        int startIndex = bannerUrl.lastIndexOf("/");
        return bannerUrl.substring(startIndex);
    }

    /**
     * Generate name folder for unzipping bundle banners
     *
     * @return full name
     */
    public String getBannerUnzipFileName() {
        int startIndex = bannerUrl.lastIndexOf("/");
        // The URL needs ".zip" after its last slash, and the same URL gives "promo". Without
        // ".zip", indexOf returns -1 and substring throws.
        int stopIndex = bannerUrl.indexOf(".zip");
        return bannerUrl.substring(startIndex + 1, stopIndex);
    }

    @Override
    public URL getDownloadableUrl() {
        try {
            return new URL(getBannerUrl());
        } catch (MalformedURLException e) {
            // A malformed URL prints the stack trace and then yields null, so callers must handle
            // a null result.
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public boolean isJournal() {
        return false;
    }
}
