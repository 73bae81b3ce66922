package net.lanlemex.viewer.utils;

import android.graphics.Bitmap;
import android.graphics.Canvas;

public class BitmapUtil {

    /**
     * Brightness of an image: a dark image needs light elements over it and vice versa
     */
    public enum Gamma {
        BLACK,
        WHITE
    }

    /**
     * Combines two bitmaps side by side, the first one on the left.
     *
     * @return combined bitmap, null if there is not enough memory for it
     */
    public static Bitmap combineBitmapsLeftSide(Bitmap left, Bitmap right) {
        int width = left.getWidth() + right.getWidth();
        int height = Math.max(left.getHeight(), right.getHeight());
        Bitmap combined;
        try {
            combined = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        } catch (OutOfMemoryError e) {
            Log.e(e);
            return null;
        }
        Canvas canvas = new Canvas(combined);
        canvas.drawBitmap(left, 0, 0, null);
        canvas.drawBitmap(right, left.getWidth(), 0, null);
        return combined;
    }
}
