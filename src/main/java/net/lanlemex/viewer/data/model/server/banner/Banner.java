/*
 * Top-level banner node that Gson fills from snake_case keys: general parameters, one drag
 * element, and lists of visual and link elements, plus the guid inherited from BannerBase. Getters
 * hand back the stored references as they are, so a missing key yields null rather than an empty
 * object or list.
 */
package net.lanlemex.viewer.data.model.server.banner;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class Banner extends BannerBase {

    @SerializedName(value = "base_parameters")
    private BannerParams bannerParams;

    @SerializedName(value = "drag_element")
    private DragElement dragElement;

    @SerializedName(value = "visual_elements")
    private List<VisualElement> visualElements;

    @SerializedName(value = "link_elements")
    private List<LinkElement> linkElements;

    public BannerParams getBannerParams() {
        return bannerParams;
    }

    public DragElement getDragElement() {
        return dragElement;
    }

    public List<VisualElement> getVisualElements() {
        return visualElements;
    }

    public List<LinkElement> getLinkElements() {
        return linkElements;
    }
}
