/*
 * Four flags naming the screens where a banner may appear, read from "document_list",
 * "page_navigation", "content_navigation" and "content_read". A key missing from the JSON leaves
 * its flag false, so a Screens object with no keys turns the banner off on every screen.
 */
package net.lanlemex.viewer.data.model.server.banner;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Screens implements Serializable {

    @SerializedName(value = "document_list")
    private boolean displayOnDocumentList;

    @SerializedName(value = "page_navigation")
    private boolean displayOnPageNavigation;

    @SerializedName(value = "content_navigation")
    private boolean displayOnContentNavigation;

    @SerializedName(value = "content_read")
    private boolean displayOnContentRead;

    public boolean isDisplayOnDocumentList() {
        return displayOnDocumentList;
    }

    public boolean isDisplayOnPageNavigation() {
        return displayOnPageNavigation;
    }

    public boolean isDisplayOnContentNavigation() {
        return displayOnContentNavigation;
    }

    public boolean isDisplayOnContentRead() {
        return displayOnContentRead;
    }
}
