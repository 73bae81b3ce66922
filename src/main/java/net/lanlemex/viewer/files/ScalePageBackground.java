/*
 * Builds combined two-page backgrounds for pages in 2PPS mode: for each orientation the page
 * declares, it loads the page's two background images from the journal folder, halves both
 * dimensions, joins them through BitmapUtil.combineBitmapsLeftSide and saves the result as JPEG
 * under the page's 2PPS-mode filename. All file access goes through the FileManager singleton, and
 * the bitmaps are recycled at the end of a normal pass.
 */
package net.lanlemex.viewer.files;

import android.graphics.Bitmap;

import java.io.IOException;

import net.lanlemex.viewer.data.model.journal.Page;
import net.lanlemex.viewer.data.model.server.Journal;
import net.lanlemex.viewer.utils.BitmapUtil;
import net.lanlemex.viewer.utils.StringUtilities;

/*
* This class initializes background images for magazine with scale factor
* */
public class ScalePageBackground {

    public void initPageBackground(Journal journal, Page page) throws IOException {
        // Portrait and landscape are processed independently, so a page can produce zero, one or
        // two combined files.
        if (page.is2PPSMode() && page.hasPortraitOrientationFor2PPS()) {
            processBackgroundImage(Page.BackgroundType.PORTRAIT, journal, page);
        }
        if (page.is2PPSMode() && page.hasLandscapeOrientationFor2PPS()) {
            processBackgroundImage(Page.BackgroundType.LANDSCAPE, journal, page);
        }
    }

    /**
     * Inserted by get2PPSBackgroundFilename just before the last four characters of a name.
     */
    private static final String TWO_PPS_MODE_PREFIX = "";

    private void processBackgroundImage(Page.BackgroundType pageOrientationTypes, Journal journal, Page page)
            throws IOException {
        String firstBackground = page.getBackgroundFilename(pageOrientationTypes);
        String sceondBackground = page.getBackgroundFilenameFor2Page(pageOrientationTypes);
        // Both names are required; a page with only one background produces no combined file.
        if (StringUtilities.isNullOrEmpty(firstBackground) || StringUtilities.isNullOrEmpty(sceondBackground)) {
            return; // no background
        }
        String directory = FileManager.getInstance().getMagazineDirectory(journal);

        Bitmap background1 = FileManager.getInstance().getFromSDCard(journal, firstBackground);
        Bitmap background2 = FileManager.getInstance().getFromSDCard(journal, sceondBackground);
        if (background1 == null || background2 == null) {
            return; // a background is missing or cannot be decoded
        }

        // Integer division halves each side, e.g. 1201x1600 becomes 600x800; a side of 1 pixel
        // would give 0, which createScaledBitmap rejects with IllegalArgumentException.
        Bitmap scaledBackground1 = Bitmap.createScaledBitmap(background1, background1.getWidth() / 2,
                background1.getHeight() / 2, true);
        Bitmap scaledBackground2 = Bitmap.createScaledBitmap(background2, background2.getWidth() / 2,
                background2.getHeight() / 2, true);

        Bitmap combinedBackground = BitmapUtil.combineBitmapsLeftSide(scaledBackground1, scaledBackground2);

        if (combinedBackground != null) {
            // The combined image is written under the 2PPS-mode name for the same orientation,
            // into the journal folder resolved earlier.
            if (pageOrientationTypes == Page.BackgroundType.PORTRAIT) {
                firstBackground = page.getBackgroundFilename(Page.BackgroundType.PORTRAIT_2PPS_MODE);
            } else if (pageOrientationTypes == Page.BackgroundType.LANDSCAPE) {
                firstBackground = page.getBackgroundFilename(Page.BackgroundType.LANDSCAPE_2PPS_MODE);
            }
            FileManager.getInstance().saveBitmapToSDCardJPG(
                    combinedBackground,
                    directory,
                    firstBackground);
        }

        // Recycling frees pixel memory right away; it runs even when combining returned null, but
        // is skipped if saving throws.
        if (background1 != null) {
            background1.recycle();
        }
        if (scaledBackground1 != null) {
            scaledBackground1.recycle();
        }
        if (background2 != null) {
            background2.recycle();
        }
        if (scaledBackground2 != null) {
            scaledBackground2.recycle();
        }
        if (combinedBackground != null) {
            combinedBackground.recycle();
        }
    }

    public static String get2PPSBackgroundFilename(String aFilename) {
        // Keeps the last four characters, such as an extension like ".jpg", after the prefix;
        // names shorter than four characters throw StringIndexOutOfBoundsException.
        return aFilename.substring(0, aFilename.length() - 4) + TWO_PPS_MODE_PREFIX + aFilename.substring(aFilename.length() - 4);
    }

}
