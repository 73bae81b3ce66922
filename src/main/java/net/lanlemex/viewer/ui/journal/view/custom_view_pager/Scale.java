/*
 * Horizontal and vertical scale factors, both 1 by default, meaning no scaling.
 */
package net.lanlemex.viewer.ui.journal.view.custom_view_pager;

public class Scale {
    public float x = 1;
    public float y = 1;

    public Scale() {
    }

    public Scale(float x, float y) {
        this.x = x;
        this.y = y;
    }

    /**
     * Uses exact float comparison, so even x=1 with y=1.0001 counts as scaled.
     */
    public boolean isScaled() {
        return x != 1 || y != 1;
    }

    @Override
    public String toString() {
        return "Scale{x=" + x + ", y=" +y + '}';
    }

    public void set(float x, float y) {
        this.x = x;
        this.y = y;
    }
}
