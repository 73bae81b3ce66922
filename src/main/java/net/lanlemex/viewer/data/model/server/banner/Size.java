/*
 * Gson-mapped banner size: a width and a height as ints, zero when missing from the JSON.
 */
package net.lanlemex.viewer.data.model.server.banner;

import java.io.Serializable;

public class Size implements Serializable {
    private int width;

    private int height;

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }
}
