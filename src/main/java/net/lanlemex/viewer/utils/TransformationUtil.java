/*
 * Computes the size an image takes when scaled to fit inside a bounding box while keeping its
 * aspect ratio. Portrait sizing fits the height first, and landscape sizing fits the width first.
 */
package net.lanlemex.viewer.utils;

import net.lanlemex.viewer.settings.Settings;
import net.lanlemex.viewer.ui.journal.view.custom_view_pager.Size;

public class TransformationUtil {

	public static Size getInscribedImageSizePortrait(Size imageSize, Size boundsSize) {

		int h = boundsSize.height;
		int w = Math.round((float) imageSize.width * h / imageSize.height);

		if (w > boundsSize.width) {
			int maxWidth = boundsSize.width;
			int scaledHeight = 0;
			// If the image matches the device's portrait size exactly, the height stays at the
			// bounds height, so the check below fails and the height-fitted (w, h) is returned.
			if((Settings.getDeviceHeightPortrait() == imageSize.height) && (imageSize.width == Settings.getDeviceWidthPortrait())){
				scaledHeight = boundsSize.height;
			}else{
				scaledHeight = Math.round((float) imageSize.height * maxWidth / imageSize.width);
			}
			if (scaledHeight < boundsSize.height)
				return new Size(maxWidth, scaledHeight);
		}
		return new Size(w, h);
	}

	public static Size getInscribedImageSizeLandscape(Size imageSize, Size boundsSize) {

		int maxWidth = boundsSize.width;
		// Example: image 1000x2000 in bounds 800x600 gives height 1600, which is too tall, so the
		// result becomes 300x600.
		int scaledHeight = Math.round((float) imageSize.height * maxWidth / imageSize.width);

		if (scaledHeight > boundsSize.height) {
			int h = boundsSize.height;
			int w = Math.round((float) imageSize.width * h / imageSize.height);
			if (w < boundsSize.width)
				return new Size(w, h);
		}
		return new Size(maxWidth, scaledHeight);
	}
}
