package net.lanlemex.viewer.data.model.server;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class ServerConfig {

    /**
     * Holds 16 of the 22 names, in an order that differs from the enum. The six names left out are
     * the band text and position, the message, and the three magazine design and preview settings.
     */
    public static List<ServerConfigName> booleanFeatures = new ArrayList<>();

    static {
        booleanFeatures.add(ServerConfigName.SHOW_BANNERS);
        booleanFeatures.add(ServerConfigName.ALLOW_LOGIN);
        booleanFeatures.add(ServerConfigName.ALLOW_COUPONS);
        booleanFeatures.add(ServerConfigName.ALLOW_PAYMENTS);
        booleanFeatures.add(ServerConfigName.VIDEO);
        booleanFeatures.add(ServerConfigName.AUDIO);
        booleanFeatures.add(ServerConfigName.SLIDESHOW);
        booleanFeatures.add(ServerConfigName.MAP);
        booleanFeatures.add(ServerConfigName.INFOBLOCK);
        booleanFeatures.add(ServerConfigName.TEXT);
        booleanFeatures.add(ServerConfigName.HTML);
        booleanFeatures.add(ServerConfigName.WEB_LINK);
        booleanFeatures.add(ServerConfigName.MAIL_LINK);
        booleanFeatures.add(ServerConfigName.PHONE_LINK);
        booleanFeatures.add(ServerConfigName.AVAILABLE_BY_SUBS_ONLY);
        booleanFeatures.add(ServerConfigName.SELECT_PERIOD_START_DIALOG);
    }

    public static List<ServerConfigName> allFeatures;

    static {
        // Holds each enum constant once, in declaration order. A new constant must also be added
        // here to keep this full coverage.
        allFeatures = new ArrayList<>();
        allFeatures.add(ServerConfigName.NEW_ISSUE_BAND_TEXT);
        allFeatures.add(ServerConfigName.NEW_ISSUE_BAND_POSITION);
        allFeatures.add(ServerConfigName.MESSAGE);
        allFeatures.add(ServerConfigName.MAGAZINE_DESIGN_LANDSCAPE);
        allFeatures.add(ServerConfigName.MAGAZINE_DESIGN_TYPE);
        allFeatures.add(ServerConfigName.MAGAZINE_PREVIEW_TYPE);
        allFeatures.add(ServerConfigName.PHONE_LINK);
        allFeatures.add(ServerConfigName.MAIL_LINK);
        allFeatures.add(ServerConfigName.WEB_LINK);
        allFeatures.add(ServerConfigName.HTML);
        allFeatures.add(ServerConfigName.TEXT);
        allFeatures.add(ServerConfigName.INFOBLOCK);
        allFeatures.add(ServerConfigName.MAP);
        allFeatures.add(ServerConfigName.SLIDESHOW);
        allFeatures.add(ServerConfigName.AUDIO);
        allFeatures.add(ServerConfigName.VIDEO);
        allFeatures.add(ServerConfigName.ALLOW_PAYMENTS);
        allFeatures.add(ServerConfigName.ALLOW_COUPONS);
        allFeatures.add(ServerConfigName.ALLOW_LOGIN);
        allFeatures.add(ServerConfigName.SHOW_BANNERS);
        allFeatures.add(ServerConfigName.AVAILABLE_BY_SUBS_ONLY);
        allFeatures.add(ServerConfigName.SELECT_PERIOD_START_DIALOG);
    }

    public enum ServerConfigName {
        /**
         * Each annotation gives the JSON string for its constant, and some strings differ from the
         * constant names. For example, "available_by_subscription_only" maps to
         * AVAILABLE_BY_SUBS_ONLY and "select_periodical_start_dialog" maps to
         * SELECT_PERIOD_START_DIALOG. A constant can be renamed and still match the JSON as long
         * as its annotation stays.
         */
        @SerializedName("new_issue_band_text")
        NEW_ISSUE_BAND_TEXT, @SerializedName("new_issue_band_position")
        NEW_ISSUE_BAND_POSITION, @SerializedName("message")
        MESSAGE, @SerializedName("magazine_design_landscape")
        MAGAZINE_DESIGN_LANDSCAPE, @SerializedName("magazine_design_type")
        MAGAZINE_DESIGN_TYPE, @SerializedName("magazine_preview_type")
        MAGAZINE_PREVIEW_TYPE, @SerializedName("phone_link")
        PHONE_LINK, @SerializedName("mail_link")
        MAIL_LINK, @SerializedName("web_link")
        WEB_LINK, @SerializedName("html")
        HTML, @SerializedName("text")
        TEXT, @SerializedName("infoblock")
        INFOBLOCK, @SerializedName("map")
        MAP, @SerializedName("slideshow")
        SLIDESHOW, @SerializedName("audio")
        AUDIO, @SerializedName("video")
        VIDEO, @SerializedName("allow_payments")
        ALLOW_PAYMENTS, @SerializedName("allow_coupons")
        ALLOW_COUPONS, @SerializedName("allow_login")
        ALLOW_LOGIN, @SerializedName("show_banners")
        SHOW_BANNERS, @SerializedName("available_by_subscription_only")
        AVAILABLE_BY_SUBS_ONLY, @SerializedName("select_periodical_start_dialog")
        SELECT_PERIOD_START_DIALOG
    }

    /**
     * Parameter name
     */
    private ServerConfigName name;

    /**
     * Setting Value
     */
    private String value;

    public ServerConfigName getName() {
        return name;
    }

    /**
     * This is raw text for every name, including the boolean features, so callers parse it
     * themselves.
     */
    public String getValue() {
        return value;
    }

    public void setName(ServerConfigName name) {
        this.name = name;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
