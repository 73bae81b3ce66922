/*
 * Entry point for Gson parsing: the object under the JSON key "root" becomes the Banner.
 */
package net.lanlemex.viewer.data.model.server.banner;

import com.google.gson.annotations.SerializedName;

public class Root {

    @SerializedName(value = "root")
    Banner banner;

    public Banner getBanner() {
        return banner;
    }
}
