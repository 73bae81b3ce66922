/*
 * Turns touches on a stored view into clicks: a subclass gets onClickConfirmed when a finger lifts
 * inside that view's bounds.
 */
package net.lanlemex.viewer.ui.customviews;

import android.view.MotionEvent;
import android.view.View;

public abstract class OnInfoWindowElementTouchListener implements
		View.OnTouchListener {
	private final View view;

	public OnInfoWindowElementTouchListener(View view) {
		this.view = view;
	}

	@Override
	public boolean onTouch(View vv, MotionEvent event) {
		// Handle clicks on the 'info window'
		if (0f <= event.getX() && event.getX() <= view.getWidth()
				&& 0f <= event.getY() && event.getY() <= view.getHeight()) {
			// Bounds come from the view given to the constructor, not from vv; every event, inside
			// or outside, returns true and so is consumed.
			switch (event.getActionMasked()) {
			case MotionEvent.ACTION_UP:
				onClickConfirmed();
				return true;
			}
		}

		// Here we can simply consume the event
		return true;
	}

	protected abstract void onClickConfirmed();
}
