/*
 * Holds two integer modifiers that Gson fills from the JSON keys "width" and "height"; either
 * stays 0 when its key is absent.
 */
package net.lanlemex.viewer.data.model.server.banner;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class AlternativeSizeModifier implements Serializable {
    @SerializedName("width")
    private int widthModifier;

    @SerializedName("height")
    private int heightModifier;

    public int getWidthModifier() {
        return widthModifier;
    }

    public int getHeightModifier() {
        return heightModifier;
    }
}
