/*
 * An animated banner element with a guid, starting options, a visible flag, a background and three
 * animation sets for showing, hiding and after showing. Each set maps to its own snake_case key
 * and is null when missing.
 */
package net.lanlemex.viewer.data.model.server.banner;

import com.google.gson.annotations.SerializedName;

public class VisualElement extends BannerBase {
    @SerializedName(value = "initial")
    private InitialOptions initialOptions;

    /**
     * Separate from the visible flag inside InitialOptions, and read from the "visible" key at
     * this level; false when absent.
     */
    private boolean visible;

    @SerializedName(value = "on_show_animations")
    private BannerAnimations showAnimations;

    @SerializedName(value = "on_hide_animations")
    private BannerAnimations hideAnimations;

    @SerializedName(value = "did_show_animations")
    private BannerAnimations didShowAnimations;

    private String background;

    public InitialOptions getInitialOptions() {
        return initialOptions;
    }

    public String getBackground() {
        return background;
    }

    public boolean isVisible() {
        return visible;
    }

    public BannerAnimations getShowAnimations() {
        return showAnimations;
    }

    public BannerAnimations getHideAnimations() {
        return hideAnimations;
    }

    public BannerAnimations getDidShowAnimations() {
        return didShowAnimations;
    }
}
