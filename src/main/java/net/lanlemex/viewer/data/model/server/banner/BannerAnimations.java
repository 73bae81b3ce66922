/*
 * Groups the animations for one phase: an "initial" object with starting options and an
 * "animation" list of BannerAnimation steps. Either is null when its key is missing.
 */
package net.lanlemex.viewer.data.model.server.banner;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class BannerAnimations implements Serializable {
    @SerializedName(value = "initial")
    private InitialOptions initialOptions;

    @SerializedName(value = "animation")
    private List<BannerAnimation> bannerAnimation;

    public InitialOptions getInitialOptions() {
        return initialOptions;
    }

    public List<BannerAnimation> getBannerAnimation() {
        return bannerAnimation;
    }
}
