package net.lanlemex.viewer.utils;

import net.lanlemex.viewer.settings.Settings;
import net.lanlemex.viewer.ui.journal.view.custom_view_pager.Size;

public class TransformationUtil {

	public static Size getInscribedImageSizePortrait(Size rect1, Size rect2) {

		int h = rect2.height;
		int w = Math.round((float) rect1.width * h / rect1.height);

		if (w > rect2.width) {
			int maxWidth = rect2.width;
			int scaledHeight = 0;
			if((Settings.getDeviceHeightPortrait() == rect1.height) && (rect1.width == Settings.getDeviceWidthPortrait())){
				scaledHeight = rect2.height;
			}else{
				scaledHeight = Math.round((float) rect1.height * maxWidth / rect1.width);
			}
			if (scaledHeight < rect2.height)
				return new Size(maxWidth, scaledHeight);
		}
		return new Size(w, h);
	}

	public static Size getInscribedImageSizeLandscape(Size rect1, Size rect2) {

		int maxWidth = rect2.width;
		int scaledHeight = Math.round((float) rect1.height * maxWidth / rect1.width);

		if (scaledHeight > rect2.height) {
			int h = rect2.height;
			int w = Math.round((float) rect1.width * h / rect1.height);
			if (w < rect2.width)
				return new Size(w, h);
		}
		return new Size(maxWidth, scaledHeight);
	}
}
