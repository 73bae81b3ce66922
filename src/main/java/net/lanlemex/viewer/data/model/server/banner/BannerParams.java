/*
 * Display settings for a banner, filled by Gson: size, a background string, device, screen and
 * orientation filters, an edge position, show and hide times, and an alternative size modifier.
 * Fields without @SerializedName use their own names as JSON keys. Most fields have setters so
 * code can adjust parsed values, but the size modifier and orientation can only be read.
 */
package net.lanlemex.viewer.data.model.server.banner;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class BannerParams implements Serializable {
    /**
     * Gson maps the lowercase strings "left", "right", "top" and "bottom" to these constants; any
     * other string leaves the position field null.
     */
    public enum Position {
        @SerializedName("left")
        LEFT,
        @SerializedName("right")
        RIGHT,
        @SerializedName("top")
        TOP,
        @SerializedName("bottom")
        BOTTOM,
    }

    private Size size;

    private String background;

    private Devices devices;

    private Screens screens;

    private Position position;

    /**
     * Read from "on_show_time"; a missing key leaves 0.
     */
    @SerializedName(value = "on_show_time")
    private float showTime;

    /**
     * Read from "on_hide_time", with the same default of 0 when absent.
     */
    @SerializedName(value = "on_hide_time")
    private float hideTime;

    /**
     * Nested object from "alternative_size_modifier"; null when that key is absent.
     */
    @SerializedName(value = "alternative_size_modifier")
    private AlternativeSizeModifier alternativeSizeModifier;

    /**
     * Keyed "orientation"; null when absent, so callers must check before reading its flags.
     */
    private Orientation orientation;

    public Size getSize() {
        return size;
    }

    public void setSize(Size size) {
        this.size = size;
    }

    public String getBackground() {
        return background;
    }

    public void setBackground(String background) {
        this.background = background;
    }

    public Devices getDevices() {
        return devices;
    }

    public void setDevices(Devices devices) {
        this.devices = devices;
    }

    public Screens getScreens() {
        return screens;
    }

    public void setScreens(Screens screens) {
        this.screens = screens;
    }

    public Position getPosition() {
        return position;
    }

    public void setPosition(Position position) {
        this.position = position;
    }

    public float getShowTime() {
        return showTime;
    }

    public void setShowTime(float showTime) {
        this.showTime = showTime;
    }

    public float getHideTime() {
        return hideTime;
    }

    public void setHideTime(float hideTime) {
        this.hideTime = hideTime;
    }

    public AlternativeSizeModifier getAlternativeSizeModifier() {
        return alternativeSizeModifier;
    }

    public Orientation getOrientation() {
        return orientation;
    }
}
