/*
 * Tracks a page background view along with its starting rectangle, its current rectangle, its
 * scale and its touch offset, so callers can tell whether the user has moved or zoomed it.
 */
package net.lanlemex.viewer.ui.journal.view.custom_view_pager;

import android.widget.ImageView;

public class VisualBackground {

    private Rect startParams;
    private Rect currentParams;
    private Scale scale;
    private Position touchDelta;
    private ImageView view;

    public VisualBackground(ImageView view, Rect startRectForRotation) {
        this.view = view;
        touchDelta = new Position();
        scale = new Scale();
        // Start and current rects are separate copies of the given rect, so changes to
        // currentParams leave the starting rect intact for comparison.
        startParams = new Rect(startRectForRotation);
        currentParams = new Rect(startRectForRotation);
    }

    public ImageView getView() {
        return view;
    }

    public Position getTouchDelta() {
        return touchDelta;
    }

    public Rect getStartParams() {
        return startParams;
    }

    public Rect getCurrentParams() {
        return currentParams;
    }

    public Scale getScale() {
        return scale;
    }

    /**
     * Removes the displayed bitmap from the view; the rects and scale are left as they are.
     */
    public void clear() {
        view.setImageBitmap(null);
    }

    /**
     * True as soon as any of x, y, width or height differs between the current and starting rects;
     * scale alone is not compared.
     */
    public boolean isMovedOrZoomed() {
        return !startParams.equals(currentParams);
    }
}
