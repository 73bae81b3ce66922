package net.lanlemex.viewer.utils;

import android.content.Context;

public class DimensionsUtil {

    /**
     * Converts density-independent pixels into pixels of the device screen
     */
    public static int convertDpToPixel(float dp, Context context) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }
}
