/*
 * Orientation filter keyed "portrait" and "landscape"; both flags default to false when their keys
 * are missing.
 */
package net.lanlemex.viewer.data.model.server.banner;

import java.io.Serializable;

public class Orientation implements Serializable {
    private boolean portrait;
    private boolean landscape;

    public boolean isPortrait() {
        return portrait;
    }

    public boolean isLandscape() {
        return landscape;
    }
}
