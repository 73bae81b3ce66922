package net.lanlemex.viewer.utils;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.opengl.GLES10;

import java.io.File;
import java.io.IOException;

import net.lanlemex.viewer.data.model.journal.Page;
import net.lanlemex.viewer.data.model.server.Journal;
import net.lanlemex.viewer.files.FileManager;

/**
 * Builds page thumbnails. When a background is larger than the GPU's maximum texture size, it also
 * saves a downscaled "-normalized-" copy of it.
 */
public class ThumbnailUtils {
    private final int THUMBNAIL_HEIGHT = 170;

    private Context context;

    private int maxImageSize;

    public ThumbnailUtils(Context context) {
        this.context = context;
        this.maxImageSize = getMaxImageSize();
    }

    /**
     * The array starts at 0. If the GL query writes nothing, the result is 0 and
     * isNormalizationNeeded always returns false.
     */
    private int getMaxImageSize() {
        int[] maxTextureSize = new int[1];
        GLES10.glGetIntegerv(GLES10.GL_MAX_TEXTURE_SIZE, maxTextureSize, 0);
        return maxTextureSize[0];
    }


    public void initPageThumbnail(Journal journal, String magazineDirectory, Page page) {
        // These names must match the ones built in saveThumbnailBitmap. Page numbers are shifted
        // by one, so page 1 maps to "...Thumbnail0.png".
        boolean doesLandThumbnailExist = new File(magazineDirectory + "pageLandscapeThumbnail" + (page.getNumber() - 1) + ".png").exists();
        boolean doesPortThumbnailExist = new File(magazineDirectory + "pagePortraitThumbnail" + (page.getNumber() - 1) + ".png").exists();

        String landscapeFilename = page.getLandscapeBackgroundFilename();

        // A page with no landscape background counts as already having its landscape thumbnail, so
        // none is created for it.
        if (landscapeFilename == null || landscapeFilename.trim().length() <= 0)
            doesLandThumbnailExist = true;
        if (!doesLandThumbnailExist)
            this.createThumbnail(page, Configuration.ORIENTATION_LANDSCAPE, journal);
        // The portrait thumbnail is created whenever it is missing
        if (!doesPortThumbnailExist)
            this.createThumbnail(page, Configuration.ORIENTATION_PORTRAIT, journal);
    }

    /**
     * Create thumbnail from big background-image
     *
     * @param page        Page
     * @param orientation int
     * @return Path to the thumbnail
     */
    public String createThumbnail(Page page, int orientation, Journal journal) {
        // The image which should be used as input for the thumbnail
        String imageFilename;

        // check orientation for input image
        if (orientation == Configuration.ORIENTATION_LANDSCAPE)
            imageFilename = page.getLandscapeBackgroundFilename();
        else
            imageFilename = page.getPortraitBackgroundFilename();

        // try to read the Image
        Bitmap bigImgBitmap;
        try {
            // A null bitmap (image absent) and an IOException both make this method return null.
            bigImgBitmap = FileManager.getInstance().getFromSDCard(journal, imageFilename);
            // abort if the image doesn't exists
            if (bigImgBitmap == null)
                return null;

            // Create the new thumbnail bitmap
            Bitmap thumbnailBitmap = this.scaleDownBitmap(bigImgBitmap, THUMBNAIL_HEIGHT);
            // Save the thumbnail to the SD Card
            String path = this.saveThumbnailBitmap(page, orientation, thumbnailBitmap, journal);
            thumbnailBitmap.recycle();

            // If the orginal image is too big for the gpu, scale it down to the max size and save it
            if (isNormalizationNeeded(bigImgBitmap)) {
                Bitmap scaledDownOriginBitmap = this.scaleDownBitmapToMaximum(bigImgBitmap);
                this.saveNormalizedBitmap(page, orientation, imageFilename, scaledDownOriginBitmap, journal);
                scaledDownOriginBitmap.recycle();
            }

            bigImgBitmap.recycle();

            return path;
        } catch (IOException e) {
            Log.e(e);
            return null;
        }

    }

    /**
     * Check if the image size is bigger as the maximum image size.
     */
    private boolean isNormalizationNeeded(Bitmap bitmap) {
        // Get the image size
        int bigImgWidth = bitmap.getWidth();
        int bigImgHeight = bitmap.getHeight();

        // Check if the image size is too big for the gpu render
        return this.maxImageSize > 0 && (bigImgWidth > this.maxImageSize || bigImgHeight > this.maxImageSize);

    }

    /**
     * Scale down the bitmap to the maximum image size.
     */
    public Bitmap scaleDownBitmapToMaximum(Bitmap bitmap) {
        // Check if it is necessary to scale down the bitmap
        if (bitmap == null || !this.isNormalizationNeeded(bitmap)) {
            // Returns null when no downscaling is needed, so callers must check the result or call
            // isNormalizationNeeded first.
            return null;
        }

        int bigImgWidth = bitmap.getWidth();
        int bigImgHeight = bitmap.getHeight();
        // Calculate the new width/height relative to the old one
        int newWidth = this.maxImageSize;
        int newHeight = this.maxImageSize;
        // The longer side becomes maxImageSize and the other side is scaled to match, with integer
        // division truncating. With a max of 4096, 8000x6000 becomes 4096x3072. A square image
        // becomes 4096x4096.
        if (bigImgWidth > bigImgHeight) {
            newHeight = newWidth * bigImgHeight / bigImgWidth;
        } else if (bigImgWidth < bigImgHeight) {
            newWidth = newHeight * bigImgWidth / bigImgHeight;
        }

        // filter=false means no bilinear filtering is applied while downscaling.
        return Bitmap.createScaledBitmap(bitmap, newWidth, newHeight, false);
    }

    /**
     * The target height is in dips and the width keeps the aspect ratio. At density 2.0, 170 dip
     * becomes 340 px, so a 1000x2000 image scales to 170x340.
     */
    public Bitmap scaleDownBitmap(Bitmap bitmap, int newHeightInDips) {
        // Convert from dips to pixels
        float density = this.context.getResources().getDisplayMetrics().density;
        int newHeightInPx = (int) (newHeightInDips * density);
        // Get the current size
        int bigImgWidth = bitmap.getWidth();
        int bigImgHeight = bitmap.getHeight();

        // Calculate the new width relative to the old one
        double scaledWidth = (double) (newHeightInPx * bigImgWidth);
        scaledWidth = scaledWidth / bigImgHeight;
        int newWidthInPx = (int) scaledWidth;

        return Bitmap.createScaledBitmap(bitmap, newWidthInPx, newHeightInPx, true);
    }

    /**
     * Save the normalized background bitmap to the file system.
     */
    public void saveNormalizedBitmap(Page page, int orientation, String originImageName, Bitmap normalizedBitmap, Journal journal) {
        String magDir = FileManager.getInstance().getMagazinesDirectory() + journal.getSaveDirectory() + File.separator;
        try {
            // The normalized file goes into the same magazine directory under the original name
            // with a prefix. If saving throws, the page keeps its original filename.
            String fileName = "-normalized-" + originImageName;
            FileManager.getInstance().saveBitmapToSDCardPNG(normalizedBitmap, magDir, fileName);

            if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
                page.setLandscapeBackgroundFilename(fileName);
            } else {
                page.setPortraitBackgroundFilename(fileName);
            }
        } catch (IOException e) {
            Log.e(e);
        }
    }

    /**
     * Save the thumbnail-bitmap to the file system.
     */
    public String saveThumbnailBitmap(Page page, int orientation, Bitmap thumbnail, Journal journal) throws IOException {
        String magDir = FileManager.getInstance().getMagazinesDirectory() + journal.getSaveDirectory() + File.separator;

        String fileName;
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            fileName = "pageLandscapeThumbnail" + (page.getNumber() - 1) + ".png";
        } else {
            fileName = "pagePortraitThumbnail" + (page.getNumber() - 1) + ".png";
        }

        FileManager.getInstance().saveBitmapToSDCardPNG(thumbnail, magDir, fileName);

        // Returns the full path, built from the magazines directory and not from the directory
        // checked in initPageThumbnail.
        return magDir + fileName;
    }
}
