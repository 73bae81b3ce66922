/*
 * Mutable rectangle: the position inherited from Position plus a width and height, with equality
 * over all four values and a conversion to RelativeLayout parameters.
 */
package net.lanlemex.viewer.ui.journal.view.custom_view_pager;

import android.widget.RelativeLayout;

public class Rect extends Position {
	public int width;
	public int height;

    public Rect() {
    }

    Rect(int x, int y, int width, int height) {
		super(x, y);
		this.width = width;
		this.height = height;
	}

	/**
	 * Copy constructor; later changes to either rectangle leave the other untouched because all
	 * four fields are ints.
	 */
	public Rect(Rect rect) {
		this(rect.x, rect.y, rect.width, rect.height);
	}

	public Rect(int width, int height) {
		this(0, 0, width, height);
	}

	public void set(int x, int y, int width, int height) {
		set(x, y);
		this.width = width;
		this.height = height;
	}

	@Override
	public String toString() {
		return String.format("Rect pos (%d, %d) size (%d, %d)", x, y, width, height);
	}

	/**
	 * Two rects are equal only when position and size all match; VisualBackground relies on this
	 * to tell whether a page has moved or zoomed.
	 */
	@Override
	public boolean equals(Object o) {

        if (!(o != null && o instanceof Rect)) {
            return false;
        }

        Rect tempRect = (Rect) o;

        return this.x == tempRect.x && this.y == tempRect.y && this.width == tempRect.width && this.height == tempRect.height;

    }

    public void set(Rect rectToCopy) {

        this.width = rectToCopy.width;
        this.height = rectToCopy.height;
        this.x = rectToCopy.x;
        this.y = rectToCopy.y;

    }

    /**
     * x and y become the left and top margins, and the right and bottom margins are set negative:
     * for a 100x50 rect, bottomMargin is -300 and rightMargin is -150.
     */
    public RelativeLayout.LayoutParams toLayoutParams() {
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width, height);
		params.leftMargin = x;
		params.topMargin = y;
		params.bottomMargin = -params.width * 3;
		params.rightMargin = -params.height * 3;
		return params;
	}
}
