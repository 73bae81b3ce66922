package net.lanlemex.viewer.utils;

import android.content.res.Configuration;

import net.lanlemex.viewer.ui.journal.view.custom_view_pager.IPadInformation;
import net.lanlemex.viewer.ui.journal.view.custom_view_pager.Scale;
import net.lanlemex.viewer.ui.journal.view.custom_view_pager.Size;

public class IPadTransformationUtil {
	
	/**
	 * Reference screen sizes that incoming coordinates are expressed in. Any orientation other
	 * than landscape uses the portrait pair.
	 */
	public static final int I_PAD_HEIGHT_PORTRAIT = 1004;
	
	public static final int I_PAD_HEIGHT_LANDSCAPE = 748;
	
	public static final int I_PAD_WIDTH_PORTRAIT = 768;
	
	public static final int I_PAD_WIDTH_LANDSCAPE = 1024;

	/**
	 * Calculate scale for the background image according to its screen value.
	 * @param backgroundImageSize the {@code Size} of the background image
	 * @param orientation the orientation (portrait or landscape) of the background Image
	 * @return the calculated scale according to the actual screen size and the to-be-used orientation
	 */
	public static Scale calculateScale(Size backgroundImageSize, int orientation) {
		Scale scale = new Scale();
		int screenWidth;
		int screenHeight;
		if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
			screenWidth = I_PAD_WIDTH_LANDSCAPE;
			screenHeight = I_PAD_HEIGHT_LANDSCAPE;
		} else {
			screenWidth = I_PAD_WIDTH_PORTRAIT;
			screenHeight = I_PAD_HEIGHT_PORTRAIT;
		}
		// Example: a 1536x2008 image in portrait gives a scale of 2.0 on both axes.
		scale.x = (float) backgroundImageSize.width / screenWidth;
		scale.y = (float) backgroundImageSize.height / screenHeight;
		return scale;
	}
	
	/**
	 * Transforms x coordination of the iPad to the screen coordination.
	 * @param x the x coordination
	 * @param scaleX the scale in the x direction
	 * @param transformInformation the IPadInformation for the actual screen and orientation
	 * @return the transformed screen pixel coordination
	 */
	public static int getXCoordinate(int x, int scaleX, IPadInformation transformInformation) {
		double xCoordination = x;
		double deltaX = transformInformation.getPage2bgDeltaX();
		double xoffset = xCoordination - deltaX;
		double imageWidth = transformInformation.getBackgroundSizeOnIPad().width;
		// The offset is normalised to the inscribed background width, so scaleX acts as the target
		// width in pixels. Example: x=100, deltaX=20, width 728 and scaleX 1456 give 80/728*1456 =
		// 160. The int cast truncates toward zero, and points left of the image give negative
		// results.
		double xcoordinateScaled = xoffset / imageWidth * scaleX;
		return (int) xcoordinateScaled;
	}
	
	/**
	 * Transforms y coordination of the iPad to the screen coordination.
	 * @param y the y coordination
	 * @param scaleY the scale in the y direction
	 * @param transformInformation the IPadInformation for the actual screen and orientation
	 * @return the transformed screen pixel coordination
	 */
	public static int getYCoordinate(int y, int scaleY, IPadInformation transformInformation) {
		double yCoordination = y;
		double deltaY = transformInformation.getPage2bgDeltaY();
		double yoffset =  yCoordination - deltaY;
		double imageHeight = transformInformation.getBackgroundSizeOnIPad().height;
		// Same as the x case. Points above the background give negative results.
		double ycoordinateScaled = yoffset / imageHeight * scaleY;
		return (int) ycoordinateScaled;
	}
	
	/**
	 * Get the transformation information for the iPad that will be used to transform the touch screen coordinates.
	 * @param backgroundImageSize the background image Size in case the image is used on another screen
	 * @param orientation the orientation (portrait or landscape) that the iPad will be in
	 * @return the calculated iPad information according to the actual screen and orientation
	 */
	public static IPadInformation getIPadInformation(Size backgroundImageSize, int orientation) {
        int page2bgDeltaX; 
        int page2bgDeltaY; 

        Size bgSizeOnIPad; 
		if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
			Size iPadImageSize = new Size(I_PAD_WIDTH_LANDSCAPE, I_PAD_HEIGHT_LANDSCAPE);
            bgSizeOnIPad = TransformationUtil.getInscribedImageSizeLandscape(backgroundImageSize, iPadImageSize); 
            //Calculate distance between image view edges and bg image edges. These values will be used to convert from image view coordinates to screen coordinates of the iPad
            page2bgDeltaX = (I_PAD_WIDTH_LANDSCAPE - bgSizeOnIPad.width) / 2;
            page2bgDeltaY = (I_PAD_HEIGHT_LANDSCAPE - bgSizeOnIPad.height) / 2;
        } else {
			Size iPadImageSize = new Size(I_PAD_WIDTH_PORTRAIT, I_PAD_HEIGHT_PORTRAIT);
            bgSizeOnIPad = TransformationUtil.getInscribedImageSizePortrait(backgroundImageSize, iPadImageSize); 
            //Calculate distance between image view edges and bg image edges. These values will be used to convert from image view coordinates to screen coordinates of the iPad
            page2bgDeltaX = (I_PAD_WIDTH_PORTRAIT - bgSizeOnIPad.width) / 2;
            page2bgDeltaY = (I_PAD_HEIGHT_PORTRAIT - bgSizeOnIPad.height) / 2;
        }
        
        // deltaY is passed before deltaX. Keep this order in step with the IPadInformation
        // constructor.
        return new IPadInformation(bgSizeOnIPad, page2bgDeltaY, page2bgDeltaX);
	}

}
