/*
 * Mutable integer x/y pair; set changes both values in place, so one instance can be reused.
 */
package net.lanlemex.viewer.ui.journal.view.custom_view_pager;

public class Position {
    public int x;
    public int y;

    public Position() {
    }

    public Position(int x, int y) {
        this.x = x;
        this.y = y;
    }

    public void set(int x, int y) {
        this.x = x;
        this.y = y;
    }
}
