/*
 * Starting state of an animated element: position, scale, rotation and visibility, keyed by field
 * names. Absent numbers stay 0 and an absent visible flag stays false.
 */
package net.lanlemex.viewer.data.model.server.banner;

import java.io.Serializable;

public class InitialOptions implements Serializable {
    Position position;
    float scale;
    float rotation;
    boolean visible;

    public Position getPosition() {
        return position;
    }

    public float getScale() {
        return scale;
    }

    public float getRotation() {
        return rotation;
    }

    public boolean isVisible() {
        return visible;
    }
}
