/*
 * Gson-mapped banner placement: a width, a height and x and y offsets, all ints that stay zero
 * when absent.
 */
package net.lanlemex.viewer.data.model.server.banner;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Position implements Serializable {
    /**
     * The width and height use their field names as JSON keys.
     */
    private int width;

    private int height;

    /**
     * Either the camel-case key or the snake-case "x_offset" fills this field, and the same holds
     * for yOffset below.
     */
    @SerializedName(value = "xOffset", alternate = {"x_offset"})
    private int xOffset;

    @SerializedName(value = "yOffset", alternate = {"y_offset"})
    private int yOffset;

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public int getxOffset() {
        return xOffset;
    }

    public int getyOffset() {
        return yOffset;
    }
}
