/*
 * Link target holding the string under the "android" key; null when that key is absent.
 */
package net.lanlemex.viewer.data.model.server.banner;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Url implements Serializable {

    @SerializedName("android")
    private String androidUrl;

    public String getAndroidUrl() {
        return androidUrl;
    }
}
