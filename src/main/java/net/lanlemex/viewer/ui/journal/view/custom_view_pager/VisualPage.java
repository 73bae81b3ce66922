/*
 * Per-page state: the background wrapper, the element views placed on the page, and optional
 * offset information. The background is null until initBackground runs, and isZoomed and clear
 * both need it.
 */
package net.lanlemex.viewer.ui.journal.view.custom_view_pager;

import android.widget.ImageView;

import java.util.ArrayList;
import java.util.List;

import net.lanlemex.viewer.ui.journal.elements.PageElementView;

public class VisualPage {

    private IPadInformation iPadInformation;

    private VisualBackground background;
    private List<PageElementView> pageViews;

    public VisualPage() {
        pageViews = new ArrayList<>();
    }

    public void initBackground(ImageView view, Rect startRectForRotation) {
        background = new VisualBackground(view, startRectForRotation);
    }

    /**
     * Returns the live list itself, so callers add and remove the page's views through it.
     */
    public List<PageElementView> getPageViews() {
        return pageViews;
    }

    public VisualBackground getBackground() {
        return background;
    }

    /**
     * A page counts as zoomed only when its background scale differs from 1 on some axis; movement
     * alone does not count.
     */
    public boolean isZoomed() {
        return background.getScale().isScaled();
    }

    public IPadInformation getIPadInformation() {
        return iPadInformation;
    }

    public void setIPadInformation(IPadInformation iPadInformation) {
        this.iPadInformation = iPadInformation;
    }

    /**
     * Clears each element view, then empties the list, then releases the background image.
     */
    public void clear() {
        for (PageElementView view : pageViews) {
            view.clear();
        }
        pageViews.clear();
        background.clear();
    }
}
