/*
 * A tappable banner area with a guid from BannerBase, a position, a target Url, an optional
 * highlight effect, a background and a type. The only type Gson maps is "web_link"; other strings
 * leave type null.
 */
package net.lanlemex.viewer.data.model.server.banner;

import com.google.gson.annotations.SerializedName;

public class LinkElement extends BannerBase {
    public enum Type {
        @SerializedName(value = "web_link")
        WEB_LINK
    }

    private Position position;

    private Url url;

    private Highlight highlight;

    private Type type;

    private String background;

    public Position getPosition() {
        return position;
    }

    public Url getUrl() {
        return url;
    }

    public Highlight getHighlight() {
        return highlight;
    }

    public Type getType() {
        return type;
    }

    public String getBackground() {
        return background;
    }
}
