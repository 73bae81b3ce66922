/*
 * Holds two independent flags, one for portrait and one for landscape, saying whether to stretch a
 * video; both start false, and the class is Serializable so it can travel serialized.
 */
package net.lanlemex.viewer.ui.journal.elements.video;

import java.io.Serializable;

public class VideoStretchInfo implements Serializable {

    private boolean stretchPortrait;

    private boolean stretchLandscape;

    public boolean isStretchPortrait() {
        return stretchPortrait;
    }

    public void setStretchPortrait(boolean stretchPortrait) {
        this.stretchPortrait = stretchPortrait;
    }

    public boolean isStretchLandscape() {
        return stretchLandscape;
    }

    public void setStretchLandscape(boolean stretchLandscape) {
        this.stretchLandscape = stretchLandscape;
    }
}
