/*
 * Gathers layout helpers that remove children, measure text off-screen with throwaway TextViews,
 * and work out caption heights and filler-symbol counts for lists.
 */
package net.lanlemex.viewer.utils;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import net.lanlemex.viewer.data.model.server.Journal;
import net.lanlemex.viewer.fourxfourclub.R;
import net.lanlemex.viewer.settings.Settings;

public class ViewUtil {

    /**
     * Keeps only children whose id matches. Removing a child shifts later ones left, so the
     * position only moves forward past a kept child. The loop runs once per original child.
     */
    public static void removeAllChildViewsExceptId(ViewGroup baseLayout, int idForException) {
        int currentIndex = 0;
        int i, pos;
        int childCount = baseLayout.getChildCount();

        for (i = 0; i < childCount; i++) {
            pos = currentIndex;
            if (baseLayout.getChildAt(pos) != null) {
                if (baseLayout.getChildAt(pos).getId() == idForException) {
                    currentIndex += 1;
                } else {
                    baseLayout.removeViewAt(pos);
                }
            }
        }

    }

    /**
     * Measures the height the text would take when wrapped at maxWidth, with any height allowed,
     * without adding the TextView to a layout.
     */
    public static int getTextViewHeight(Context context, CharSequence text, int textSize, int maxWidth, int typeface) {
        TextView tv = new TextView(context);
        tv.setText(text);
        tv.setTypeface(null, typeface);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        int widthMeasureSpec =
                View.MeasureSpec.makeMeasureSpec(maxWidth, View.MeasureSpec.AT_MOST);
        int heightMeasureSpec =
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        tv.measure(widthMeasureSpec, heightMeasureSpec);
        return tv.getMeasuredHeight();
    }

    /**
     * Returns three values. The first is the tallest bold caption height plus a bottom margin of
     * 5dp in landscape or 10dp in portrait, in pixels. The second maps each journal to its index.
     * The third lists each caption height plus 10dp, in journal order.
     */
    public static Object[] getMaxTextViewHeight(Context context, JournalThumbnailUtil.ThumbnailInfo thumbnailInfo, List<Journal> journals) {
        int maxHeight = 0;
        HashMap<Journal, Integer> journalPositions = new HashMap<>();
        ArrayList<Integer> journalHeights = new ArrayList<>();
        int bottomMargin = context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE ? 5 : 10;
        int i = 0;
        for (Journal item : journals) {
            int textSize = context.getResources().getDimensionPixelSize(R.dimen.journals_view_adapter_item_bottom_textview_size);
            int textviewMaxWidth = thumbnailInfo.getSize().width - context.getResources().getDrawable(R.drawable.journals_view_adapter_close_black).getIntrinsicWidth() - (context.getResources().getDimensionPixelSize(R.dimen.journals_view_adapter_item_bottom_button_close_padding) * 2);
            int itemHeight = getTextViewHeight(context, item.getCaption(), textSize, textviewMaxWidth, Typeface.BOLD);
            if (itemHeight > maxHeight) maxHeight = itemHeight;
            journalPositions.put(item, i);
            // Adding 0.5f rounds the dp-to-pixel result. At density 1.5, 10dp becomes 15.5, which
            // truncates to 15.
            journalHeights.add(i, itemHeight + ((int) ((float) 10 * context.getResources().getDisplayMetrics().density + 0.5f)));
            i++;
        }
        return new Object[]{maxHeight + (int) ((float) bottomMargin * context.getResources().getDisplayMetrics().density + 0.5f), journalPositions, journalHeights};
    }


    /**
     * Returns half the number of bold hyphens that fit in the space the name leaves free. With a
     * 1080px width, a 480px name and 20px hyphens, that is 600 / 20 / 2 = 15.
     */
    public static int getFillSymbolsCount(Context context, TextView protocolName) {
        TextView tempTV = new TextView(context);
        int hyphensInRow;
        int deviceWidth = Settings.getDeviceWidthPortrait();
        int freeSizeForFillField = 0;
        freeSizeForFillField = deviceWidth - getMeasuredWidth(protocolName, deviceWidth);
        tempTV.setText("-");
        hyphensInRow = freeSizeForFillField / getMeasuredWidth(tempTV, deviceWidth) / 2;
        return hyphensInRow;
    }

    /**
     * Also sets the passed view's typeface to bold, so the measured width is the bold width.
     */
    private static int getMeasuredWidth(TextView text, int deviceWidth) {
        text.setTypeface(null, Typeface.BOLD);
        int widthMeasureSpec =
                View.MeasureSpec.makeMeasureSpec(deviceWidth, View.MeasureSpec.AT_MOST);
        int heightMeasureSpec =
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        text.measure(widthMeasureSpec, heightMeasureSpec);
        return text.getMeasuredWidth();
    }
}
