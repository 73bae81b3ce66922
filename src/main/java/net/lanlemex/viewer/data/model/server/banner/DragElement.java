/*
 * Draggable part of a banner, carrying a guid from BannerBase and two inner states read from
 * "open_element" and "close_element". Either state is null when its key is missing.
 */
package net.lanlemex.viewer.data.model.server.banner;

import com.google.gson.annotations.SerializedName;

public class DragElement extends BannerBase {
    @SerializedName(value = "open_element")
    private DragInnerElement openElement;

    @SerializedName(value = "close_element")
    private DragInnerElement closeElement;

    public DragInnerElement getOpenElement() {
        return openElement;
    }

    public DragInnerElement getCloseElement() {
        return closeElement;
    }
}
