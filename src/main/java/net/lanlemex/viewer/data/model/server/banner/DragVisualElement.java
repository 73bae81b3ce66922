/*
 * A visual piece inside a drag state, with a background string and a list of animations keyed by
 * the field names.
 */
package net.lanlemex.viewer.data.model.server.banner;

import java.io.Serializable;
import java.util.List;

public class DragVisualElement implements Serializable {

    private String background;

    private List<BannerAnimation> animations;

    public String getBackground() {
        return background;
    }

    public List<BannerAnimation> getAnimations() {
        return animations;
    }
}
