/*
 * Carries a background size plus an X and Y offset between page and background, fixed at
 * construction and read through getters.
 */
package net.lanlemex.viewer.ui.journal.view.custom_view_pager;

public class IPadInformation {

    private Size backgroundSizeOnIPad;
    private int page2bgDeltaX;
    private int page2bgDeltaY;

    /**
     * The Y offset comes before the X offset in this parameter list, so callers must pass them in
     * that order.
     */
    public IPadInformation(Size backgroundSizeOnIPad, int page2bgDeltaY, int page2bgDeltaX) {
        this.backgroundSizeOnIPad = backgroundSizeOnIPad;
        this.page2bgDeltaY = page2bgDeltaY;
        this.page2bgDeltaX = page2bgDeltaX;
    }

    public int getPage2bgDeltaX() {
        return page2bgDeltaX;
    }

    public int getPage2bgDeltaY() {
        return page2bgDeltaY;
    }

    public Size getBackgroundSizeOnIPad() {
        return backgroundSizeOnIPad;
    }
}
