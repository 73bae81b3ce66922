/*
 * Adds two measuring modes, chosen by setters, to the platform video view: stretch fills the size
 * the parent offers, and popup logic sizes the view from screen sizes stored in Settings. With
 * neither flag set, the platform's own measuring runs.
 */
package net.lanlemex.viewer.ui.customviews;

import android.content.Context;
import android.content.res.Configuration;
import android.util.AttributeSet;

import net.lanlemex.viewer.settings.Settings;
import net.lanlemex.viewer.utils.DeviceUtils;

public class VideoView extends android.widget.VideoView {

	private boolean stretch;

	public VideoView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setStretch(boolean stretch) {
		this.stretch = stretch;
	}

	private boolean popupLogic;

	public void setPopupLogic(boolean popupLogic) {
		this.popupLogic = popupLogic;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

		// Stretch wins if both flags are set; getDefaultSize with 0 takes the spec's size for
		// AT_MOST or EXACTLY, and 0 for UNSPECIFIED.
		if (stretch) {
			setMeasuredDimension(getDefaultSize(0, widthMeasureSpec),
					getDefaultSize(0, heightMeasureSpec));
		} else if (popupLogic) {
			int width = getDefaultSize(0, widthMeasureSpec);
			int height;
			// make videoview as one third of device's screen
			int deviceOrientation = DeviceUtils.getOrientation();

			// In portrait the width stays as the spec gives it and only the height shrinks, e.g. a
			// stored height of 1800 gives 600.
			if (deviceOrientation == Configuration.ORIENTATION_PORTRAIT) {
				height = Settings.getDeviceHeightPortrait() / 3;
			} else {
				// Integer division runs before the multiply, so a stored 1000 gives 333 * 2 = 666.
				height = Settings.getDeviceHeightLandscape() / 3 * 2;
				width = Settings.getDeviceWidthLandscape() / 3 * 2;
			}

			setMeasuredDimension(width, height);
		} else {
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		}
	}

}
