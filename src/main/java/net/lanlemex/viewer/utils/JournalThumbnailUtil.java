/*
 * Chooses which server thumbnail size (200x281, 319x448, 400x562 or 638x896) and matching drawable
 * to use for each journal list or view, and builds the preview URL for a chosen size. Most rules
 * run on the singleton, which records one screen dimension and a list-height dimension once, when
 * it is built. The bottom landscape column count instead reads the landscape size from Settings on
 * every call. Each rule returns a ThumbnailInfo pairing a Size with a drawable id, and only the
 * landscape column rule also fills in a column count.
 */
package net.lanlemex.viewer.utils;

import android.content.Context;
import android.content.res.Configuration;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import java.math.BigDecimal;

import net.lanlemex.viewer.MagazineApplication;
import net.lanlemex.viewer.data.model.server.Journal;
import net.lanlemex.viewer.fourxfourclub.R;
import net.lanlemex.viewer.settings.Settings;
import net.lanlemex.viewer.ui.journal.view.custom_view_pager.Size;

public class JournalThumbnailUtil {

    private static final String EXT_ZIP = ".zip";

    /**
     * Read from the application's resources when the class is first loaded, so the
     * MagazineApplication instance must exist before anything touches this class.
     */
    private static final int HEIGHT_OFFSET_LANDSCAPE = MagazineApplication.getInstance().getResources().getDimensionPixelSize(R.dimen.journals_thumbnail_util_height_offset);

    private static final int HEIGHT_OFFSET_TOP_PORTRAIT = 100;
    private static final int WIDTH_OFFSET_BOTTOM_LANDSCAPE = 100;
    private static final int HEIGHT_OFFSET_BOTTOM_LANDSCAPE = 100;

    private static final int DEVICE_WIDTH_THRESHOLD_300 = 300;
    private static final int DEVICE_HEIGHT_THRESHOLD_300 = 300;

    private static final int DEVICE_WIDTH_THRESHOLD_400 = 400;
    private static final int DEVICE_HEIGHT_THRESHOLD_400 = 400;

    private static final int DEVICE_WIDTH_THRESHOLD_500 = 500;
    private static final int DEVICE_HEIGHT_THRESHOLD_570 = 570;

    private static final int DEVICE_WIDTH_THRESHOLD_640 = 640;

    private static final int DEVICE_WIDTH_THRESHOLD_800 = 800;
    private static final int DEVICE_HEIGHT_THRESHOLD_600 = 600;

    private static final int DEVICE_WIDTH_THRESHOLD_1400 = 1400;
    private static final int DEVICE_HEIGHT_THRESHOLD_900 = 900;

    /**
     * Pixel sizes of the thumbnails the server renders; each width and height pair has a drawable
     * of the same name that is returned alongside it.
     */
    private static final int SERVER_THUMBNAIL_WIDTH_200 = 200;
    private static final int SERVER_THUMBNAIL_HEIGHT_281 = 281;
    private static final int SERVER_THUMBNAIL_WIDTH_319 = 319;
    private static final int SERVER_THUMBNAIL_HEIGHT_448 = 448;
    private static final int SERVER_THUMBNAIL_WIDTH_400 = 400;
    private static final int SERVER_THUMBNAIL_HEIGHT_562 = 562;
    private static final int SERVER_THUMBNAIL_WIDTH_638 = 638;
    private static final int SERVER_THUMBNAIL_HEIGHT_896 = 896;

    /**
     * Created lazily by getInstance and then kept, so the screen values read in the constructor
     * never change afterwards.
     */
    private static JournalThumbnailUtil instance = null;

    private boolean isTablet;

    /**
     * The screen width if the singleton was built in portrait, or the screen height if it was
     * built in any other orientation; every instance rule compares against this value.
     */
    private int calculatedSmallestWidth;
    private int calculatedHeightForPortrait;

    private JournalThumbnailUtil() {
        DisplayMetrics metrics = new DisplayMetrics();
        WindowManager wm = (WindowManager) MagazineApplication.getInstance().getSystemService(Context.WINDOW_SERVICE);
        wm.getDefaultDisplay().getMetrics(metrics);

        // Only the orientation at this moment decides which metric is recorded; a later rotation
        // does not update it.
        int deviceOrientation = DeviceUtils.getOrientation();
        if (deviceOrientation == Configuration.ORIENTATION_PORTRAIT) {
            calculatedSmallestWidth = metrics.widthPixels;
        } else {
            calculatedSmallestWidth = metrics.heightPixels;
        }
        calculatedHeightForPortrait = MagazineApplication.getInstance().getResources().getDimensionPixelSize(R.dimen.activity_display_list_height);


        isTablet = MagazineApplication.getInstance().isTablet();
    }

    /**
     * Returns the one shared instance, building it on the first call, so the screen values are
     * captured at that first call.
     */
    public static JournalThumbnailUtil getInstance() {
        if (instance == null) {
            instance = new JournalThumbnailUtil();
        }
        return instance;
    }

    /**
     * Prefers more columns over bigger thumbnails: for 3 and then 2 columns it tries the 638, 400,
     * 319 and 200 wide sizes in that order. A size fits when the landscape width minus 100 exceeds
     * its width times the column count and the landscape height minus 100 exceeds its height.
     * Example: 1400x800 gives 1300 > 1200 and 700 > 562, so three columns of 400x562.
     */
    public static ThumbnailInfo calculateColumnsCountForBottomAdapterLandscape() {
        ThumbnailInfo thumbnailInfo = null;
        int landWidth = Settings.getDeviceWidthLandscape();
        int landHeight = Settings.getDeviceHeightLandscape();
        int columnsCount;
        int resId = R.drawable.journal_thumbnail_200_281;
        int width = SERVER_THUMBNAIL_WIDTH_200;
        int height = SERVER_THUMBNAIL_HEIGHT_281;

        // Tries 3 and 2 columns; when neither fits, a single column of the smallest thumbnails is used
        for (columnsCount = 3; columnsCount != 1; columnsCount--) {
            if ((landWidth - WIDTH_OFFSET_BOTTOM_LANDSCAPE) > SERVER_THUMBNAIL_WIDTH_638 * columnsCount && (landHeight - HEIGHT_OFFSET_BOTTOM_LANDSCAPE) > SERVER_THUMBNAIL_HEIGHT_896) {
                resId = R.drawable.journal_thumbnail_638_896;
                width = SERVER_THUMBNAIL_WIDTH_638;
                height = SERVER_THUMBNAIL_HEIGHT_896;
                break;
            } else if ((landWidth - WIDTH_OFFSET_BOTTOM_LANDSCAPE) > SERVER_THUMBNAIL_WIDTH_400 * columnsCount && (landHeight - HEIGHT_OFFSET_BOTTOM_LANDSCAPE) > SERVER_THUMBNAIL_HEIGHT_562) {
                resId = R.drawable.journal_thumbnail_400_562;
                width = SERVER_THUMBNAIL_WIDTH_400;
                height = SERVER_THUMBNAIL_HEIGHT_562;
                break;
            } else if ((landWidth - WIDTH_OFFSET_BOTTOM_LANDSCAPE) > SERVER_THUMBNAIL_WIDTH_319 * columnsCount && (landHeight - HEIGHT_OFFSET_BOTTOM_LANDSCAPE) > SERVER_THUMBNAIL_HEIGHT_448) {
                resId = R.drawable.journal_thumbnail_319_448;
                width = SERVER_THUMBNAIL_WIDTH_319;
                height = SERVER_THUMBNAIL_HEIGHT_448;
                break;
            } else if ((landWidth - WIDTH_OFFSET_BOTTOM_LANDSCAPE) > SERVER_THUMBNAIL_WIDTH_200 * columnsCount && (landHeight - HEIGHT_OFFSET_BOTTOM_LANDSCAPE) > SERVER_THUMBNAIL_HEIGHT_281) {
                resId = R.drawable.journal_thumbnail_200_281;
                width = SERVER_THUMBNAIL_WIDTH_200;
                height = SERVER_THUMBNAIL_HEIGHT_281;
                break;
            }
        }
        // If no branch broke the loop, columnsCount has counted down to 1, and the 200x281
        // defaults set before the loop are used.
        thumbnailInfo = new ThumbnailInfo(new Size(width, height), resId);
        thumbnailInfo.setColumnCount(columnsCount);
        return thumbnailInfo;
    }

    /**
     * Removes every ".zip" occurrence from the archive name, then fills the preview_url_base
     * string with that name, the width and the height, in that order.
     */
    public static String getThumbnailUrl(Context context, Size size, Journal journal) {
        String archive = journal.getArchiveName().replace(EXT_ZIP, "");
        return context.getString(R.string.preview_url_base, archive, size.width, size.height);
    }

    /**
     * Maps the recorded width to one size: below 640 gives 200x281, 640 to 800 gives 319x448, 801
     * to 1400 gives 400x562 and above 1400 gives 638x896. Because the checks run in that order,
     * the final else covers only 801 to 1400. For example, 1080 gives 400x562.
     */
    public ThumbnailInfo calculateSizeForBottomAdapter() {
        ThumbnailInfo thumbnailInfo = null;

        if (calculatedSmallestWidth < DEVICE_WIDTH_THRESHOLD_640) {
            thumbnailInfo = new ThumbnailInfo(new Size(SERVER_THUMBNAIL_WIDTH_200, SERVER_THUMBNAIL_HEIGHT_281), R.drawable.journal_thumbnail_200_281);
        } else if (calculatedSmallestWidth <= DEVICE_WIDTH_THRESHOLD_800) {
            thumbnailInfo = new ThumbnailInfo(new Size(SERVER_THUMBNAIL_WIDTH_319, SERVER_THUMBNAIL_HEIGHT_448), R.drawable.journal_thumbnail_319_448);
        } else if (calculatedSmallestWidth > DEVICE_WIDTH_THRESHOLD_1400) {
            thumbnailInfo = new ThumbnailInfo(new Size(SERVER_THUMBNAIL_WIDTH_638, SERVER_THUMBNAIL_HEIGHT_896), R.drawable.journal_thumbnail_638_896);
        } else {
            thumbnailInfo = new ThumbnailInfo(new Size(SERVER_THUMBNAIL_WIDTH_400, SERVER_THUMBNAIL_HEIGHT_562), R.drawable.journal_thumbnail_400_562);
        }
        return thumbnailInfo;
    }

    /**
     * Scales both recorded values down by 1.2 and truncates them, picks a band by the scaled
     * width, and in the wider bands chooses between two sizes by whether the scaled list height
     * minus 100 reaches the larger thumbnail's height.
     */
    public ThumbnailInfo calculateSizeForTopView() {

        // Example: a width of 540 becomes 450 and falls in the 400 to 499 band. There, a scaled
        // height minus 100 of at least 562 gives 400x562, and anything less gives 319x448.
        int smallestWidth = (int) (calculatedSmallestWidth / 1.2);
        int heightForPortrait = (int) (calculatedHeightForPortrait / 1.2);
        int resId = R.drawable.journal_thumbnail_319_448;
        int width = SERVER_THUMBNAIL_WIDTH_319;
        int height = SERVER_THUMBNAIL_HEIGHT_448;

        if (smallestWidth < DEVICE_WIDTH_THRESHOLD_300) {
            width = SERVER_THUMBNAIL_WIDTH_200;
            height = SERVER_THUMBNAIL_HEIGHT_281;
            resId = R.drawable.journal_thumbnail_200_281;
        } else if (smallestWidth < DEVICE_WIDTH_THRESHOLD_400) {
            // In this band the 319x448 defaults stay unless the remaining height is under 448.
            int newHeight = heightForPortrait - HEIGHT_OFFSET_TOP_PORTRAIT;
            if (newHeight < SERVER_THUMBNAIL_HEIGHT_448) {
                width = SERVER_THUMBNAIL_WIDTH_200;
                height = SERVER_THUMBNAIL_HEIGHT_281;
                resId = R.drawable.journal_thumbnail_200_281;
            }
        } else if (smallestWidth < DEVICE_WIDTH_THRESHOLD_500) {
            int newHeight = heightForPortrait - HEIGHT_OFFSET_TOP_PORTRAIT;
            if (newHeight < SERVER_THUMBNAIL_HEIGHT_562) {
                width = SERVER_THUMBNAIL_WIDTH_319;
                height = SERVER_THUMBNAIL_HEIGHT_448;
                resId = R.drawable.journal_thumbnail_319_448;
            } else {
                width = SERVER_THUMBNAIL_WIDTH_400;
                height = SERVER_THUMBNAIL_HEIGHT_562;
                resId = R.drawable.journal_thumbnail_400_562;
            }
        } else {
            // Scaled widths of 500 and up land here and choose between 400x562 and 638x896.
            int newHeight = heightForPortrait - HEIGHT_OFFSET_TOP_PORTRAIT;
            if (newHeight < SERVER_THUMBNAIL_HEIGHT_896) {
                width = SERVER_THUMBNAIL_WIDTH_400;
                height = SERVER_THUMBNAIL_HEIGHT_562;
                resId = R.drawable.journal_thumbnail_400_562;
            } else {
                width = SERVER_THUMBNAIL_WIDTH_638;
                height = SERVER_THUMBNAIL_HEIGHT_896;
                resId = R.drawable.journal_thumbnail_638_896;
            }
        }

        return new ThumbnailInfo(new Size(width, height), resId);
    }

    /**
     * Both public variants delegate to the same private rule; this one returns the main size
     * rather than the side size.
     */
    public ThumbnailInfo calculateSizeForAdapterLandscape() {
        return calculateSizeForTopAdapterLandscape(false);
    }

    public ThumbnailInfo calculateSizeForTopAdapterLandscapeForSide() {
        return calculateSizeForTopAdapterLandscape(true);
    }

    /**
     * Calculate scale of page on different tablets
     *
     * @return Returns array : [0] - max scale, [1] - ratio of the display rounded up to one decimal
     */
    public float[] calculateMaxScale() {

        DisplayMetrics displayMetrics = new DisplayMetrics();
        WindowManager wm = (WindowManager) MagazineApplication.getInstance().getSystemService(Context.WINDOW_SERVICE);
        wm.getDefaultDisplay().getMetrics(displayMetrics);

        // Takes width over height from the current display metrics, so the ratio follows the
        // orientation at call time while calculatedSmallestWidth stays as it was recorded.
        float ratio = (float) displayMetrics.widthPixels / displayMetrics.heightPixels;
        // BigDecimal converts the float exactly and ROUND_CEILING rounds it up to one decimal, so
        // 1280/720 = 1.777... becomes 1.8.
        ratio = new BigDecimal(ratio).setScale(1, BigDecimal.ROUND_CEILING).floatValue();
        float result;
        // Above 900 the scale depends on the rounded ratio: 1.6 or more gives 1.4, 1.4 up to 1.6
        // gives 1.3, and anything lower gives 1. A width of 571 to 900 gives 1, up to 400 gives
        // 1.4, and 401 to 570 gives 1.3. Example: width 1200 with ratio 1.8 returns {1.4, 1.8}.
        if (calculatedSmallestWidth > 900) {
            if (ratio >= 1.6f) {
                result = 1.4f;
            } else if (ratio < 1.6f && ratio >= 1.4f) {
                result = 1.3f;
            } else {
                result = 1f;
            }
        } else if (calculatedSmallestWidth > 570) {
            result = 1f;
        } else if (calculatedSmallestWidth <= 400) {
            result = 1.4f;
        } else {
            result = 1.3f;
        }

        return new float[]{result, ratio};
    }

    /**
     * Sets a main size and a smaller side size from the recorded width, and returns the side size
     * when forSide is true. Above 900 these are 638x896 and 400x562, and from 571 to 900 they are
     * 400x562 and 319x448. Up to 400 only the main size changes, to 200x281. From 401 to 570 the
     * defaults 319x448 and 200x281 stay.
     */
    private ThumbnailInfo calculateSizeForTopAdapterLandscape(boolean forSide) {
        ThumbnailInfo thumbnailInfo = null;
        int resId = R.drawable.journal_thumbnail_319_448;
        int width = SERVER_THUMBNAIL_WIDTH_319;
        int height = SERVER_THUMBNAIL_HEIGHT_448;

        int sideResId = R.drawable.journal_thumbnail_200_281;
        int sideWidth = SERVER_THUMBNAIL_WIDTH_200;
        int sideHeight = SERVER_THUMBNAIL_HEIGHT_281;

        if (calculatedSmallestWidth > 900) {
            width = SERVER_THUMBNAIL_WIDTH_638;
            height = SERVER_THUMBNAIL_HEIGHT_896;
            resId = R.drawable.journal_thumbnail_638_896;

            sideWidth = SERVER_THUMBNAIL_WIDTH_400;
            sideHeight = SERVER_THUMBNAIL_HEIGHT_562;
            sideResId = R.drawable.journal_thumbnail_400_562;
        } else if (calculatedSmallestWidth > 570) {
            width = SERVER_THUMBNAIL_WIDTH_400;
            height = SERVER_THUMBNAIL_HEIGHT_562;
            resId = R.drawable.journal_thumbnail_400_562;

            sideWidth = SERVER_THUMBNAIL_WIDTH_319;
            sideHeight = SERVER_THUMBNAIL_HEIGHT_448;
            sideResId = R.drawable.journal_thumbnail_319_448;
        } else if (calculatedSmallestWidth <= 400) {
            width = SERVER_THUMBNAIL_WIDTH_200;
            height = SERVER_THUMBNAIL_HEIGHT_281;
            resId = R.drawable.journal_thumbnail_200_281;
        }

        if (forSide) {
            thumbnailInfo = new ThumbnailInfo(new Size(sideWidth, sideHeight), sideResId);
        } else {
            thumbnailInfo = new ThumbnailInfo(new Size(width, height), resId);
        }
        return thumbnailInfo;
    }

    /**
     * Holds the chosen size and drawable id; columnCount stays 0 unless setColumnCount is called,
     * which in this class only calculateColumnsCountForBottomAdapterLandscape does.
     */
    public static class ThumbnailInfo {
        int resId;
        Size size;
        int columnCount;

        public ThumbnailInfo(Size size, int resId) {
            this.size = size;
            this.resId = resId;
        }

        public Size getSize() {
            return size;
        }

        public int getResId() {
            return resId;
        }

        public int getColumnCount() {
            return columnCount;
        }

        public void setColumnCount(int columnCount) {
            this.columnCount = columnCount;
        }
    }
}
