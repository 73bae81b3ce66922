/*
 * Holds a highlight type, duration and colour string; the only mapped type value is
 * "border_blink", and no getters are declared.
 */
package net.lanlemex.viewer.data.model.server.banner;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Highlight implements Serializable {
    public enum Type {
        @SerializedName("border_blink")
        BORDER_BLINK
    }

    private Type type;

    private float time;

    private String color;
}
