/*
 * Base for page element views: a FrameLayout that gives subclasses a layout inflater, a
 * confirmed-tap flag, a next-page flag and a size rectangle, and makes each subclass free its
 * resources in clear().
 */
package net.lanlemex.viewer.ui.journal.elements;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import net.lanlemex.viewer.ui.journal.view.custom_view_pager.Rect;
import net.lanlemex.viewer.ui.journal.view.custom_view_pager.Scale;

/**
 * this class represents page element view
 */
public abstract class PageElementView extends FrameLayout {
    /**
     * Set by onSingleTapConfirmed() and left for subclasses to read and reset, as InternalLinkView
     * does.
     */
    protected boolean onSingleTapConfirmed = false;
    /**
     * flag that this view is from a different (next) page
     */
    private boolean isFromNextPage = false;
    private Rect viewSize = new Rect();

    /**
     * Initialized after the FrameLayout constructor returns, so getContext() is already set.
     */
    protected LayoutInflater layoutInflater = (LayoutInflater)
            getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

    public PageElementView(Context context) {
        super(context);
    }

    public Rect getViewSize() {
        return viewSize;
    }

    public final void onSingleTapConfirmed() {
        onSingleTapConfirmed = true;
    }

    public boolean isFromNextPage() {
        return isFromNextPage;
    }

    public void setFromNextPage(boolean isFromNext) {
        isFromNextPage = isFromNext;
    }

    /**
     * Releases resources held by this view.
     */
    public abstract void clear();

    public void onSaveInstanceState(Bundle bundle) {
    }

    public void scaleInternalElements(Scale currentScale) {
    }
}
