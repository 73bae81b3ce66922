/*
 * Fits a page image to the device screen while keeping the page's aspect ratio, and reports a
 * scale factor that compares the page's shape with a fixed server canvas. The screen sizes come
 * from Settings. The fitting branch follows the device's current orientation, while the
 * orientation argument only picks which canvas to compare against.
 */
package net.lanlemex.viewer.utils;

import android.content.res.Configuration;

import androidx.core.util.Pair;

import net.lanlemex.viewer.settings.Settings;
import net.lanlemex.viewer.ui.journal.view.custom_view_pager.Size;

public class JournalViewerHelper {

    private static final int SERVER_CANVAS_HEIGHT_PORTRAIT = 1004;
    private static final int SERVER_CANVAS_WIDTH_PORTRAIT = 768;
    private static final int SERVER_CANVAS_WIDTH_LANDSCAPE = 1024;
    private static final int SERVER_CANVAS_HEIGHT_LANDSCAPE = 748;

    /**
     * Uses to get image size for proper scaling.
     *
     * @return Pair<initSize, minScale> , where size - is best page size for canvas size , minScale - scale factor for the image
     */
    public static Pair<Size, Float> getInscribedImageSize(int imageSource, Size pageSize, boolean ignoreDensity, int orientation, boolean hasLandscapeOrientationOnly, boolean is2ppsMode) {
        int width;
        int height;

        int serverCanvasWidth = SERVER_CANVAS_WIDTH_PORTRAIT;
        int serverCanvasHeight = SERVER_CANVAS_HEIGHT_PORTRAIT;

        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            serverCanvasWidth = SERVER_CANVAS_WIDTH_LANDSCAPE;
            serverCanvasHeight = SERVER_CANVAS_HEIGHT_LANDSCAPE;
        }

        // The width the page would have at the canvas height, divided by the canvas width, so the
        // factor depends only on the page's aspect ratio. Example: a 1536x2008 page in portrait
        // gives round(1536*1004/2008) = 768, and 768/768 = 1.0.
        float canvasImageScale = (float) Math.round(((float) pageSize.width * serverCanvasHeight) / pageSize.height) / serverCanvasWidth;

        if (DeviceUtils.getOrientation() == Configuration.ORIENTATION_PORTRAIT) {

            // Fits to the screen width, scaled down by the factor unless density is ignored (the
            // compound assignment truncates to int), then clamps to the screen height while
            // keeping the ratio.
            width = Settings.getDeviceWidthPortrait();
            if (!ignoreDensity)
                width *= canvasImageScale;

            height = Math.round(((float) pageSize.height * width) / pageSize.width);

            if (height > Settings.getDeviceHeightPortrait()) {
                height = Settings.getDeviceHeightPortrait();
                width = Math.round(((float) pageSize.width * height) / pageSize.height);
            }
        } else {
            // Landscape-only layouts outside 2pps mode fit to the screen height and skip the
            // factor; other landscape cases fit to the width with no height clamp.
            if (hasLandscapeOrientationOnly && !is2ppsMode) {

                height = Settings.getDeviceHeightLandscape();
                width = Math.round(((float) pageSize.width * height) / pageSize.height);

            } else {

                width = Settings.getDeviceWidthLandscape();
                if (!ignoreDensity)
                    width *= canvasImageScale;

                height = Math.round(((float) pageSize.height * width) / pageSize.width);
            }
        }
        return new Pair<>(new Size(width, height), canvasImageScale);
    }
}
