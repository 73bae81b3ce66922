/*
 * In-page variant of the journal map view, which may show an image from storage as the placeholder
 * background. A click opens the full-screen map activity when the map allows it, and otherwise
 * swaps the placeholder for a live map by calling init again. During drags it stops the parent
 * from taking touch events so the map can be panned.
 */
package net.lanlemex.viewer.ui.journal.elements.journalmap;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.MotionEvent;

import androidx.fragment.app.FragmentActivity;

import net.lanlemex.viewer.data.model.journal.JournalMap;
import net.lanlemex.viewer.files.FileManager;
import net.lanlemex.viewer.utils.StringUtilities;

@SuppressLint("ViewConstructor")
public class JournalMapView extends JournalMapBaseView {

    private Bitmap backgroundBitmap;
    /**
     * Own copy of the map model, used by initSpecificParams and handleMapClick; it is assigned
     * after the base constructor, so it is still null while init runs.
     */
    private JournalMap journalMap;
    private boolean isAllowedFullScreenView = false;
    /**
     * Makes sure a placeholder with no background image is swapped for a live map only once.
     */
    private boolean isMapShownForTransparentBackground = false;

    public JournalMapView(Context context, String journalPath, JournalMap journalMap, Bundle savedInstanceState) {
        super(context, journalMap, journalPath, savedInstanceState);
        this.journalMap = journalMap;
        initSpecificParams(journalPath);
    }

    private void initSpecificParams(String journalPath) {
        // Plain concatenation, so any separator must already be part of one of the two strings.
        String imagePath = journalPath + journalMap.getImagePath();
        if (journalMap.isShowImagePath()
                && !StringUtilities.isNullOrEmpty(journalMap.getImagePath())) {
            FileManager fileManager = FileManager.getInstance();
            backgroundBitmap = fileManager.getFromSDCard(imagePath);
            mapLayout.setBackgroundDrawable(new BitmapDrawable(getResources(), backgroundBitmap));
        }

        this.isAllowedFullScreenView = journalMap.isFullScreenAllowed();
    }

    @Override
    public void clear() {
        super.clear();
        if (backgroundBitmap != null) {
            backgroundBitmap.recycle();
            backgroundBitmap = null;
        }
    }
    @Override
    protected void handleMapClick() {
        if (isAllowedFullScreenView) {
            Intent intent = new Intent(getContext(), FullScreenJournalMapActivity.class);
            intent.putExtra(FullScreenJournalMapActivity.EXTRA_JOURNAL_MAP, journalMap);
            intent.putExtra(FullScreenJournalMapActivity.EXTRA_JOURNAL_MAP_PATH, journalMapPath);
            getContext().startActivity(intent);
        } else if (backgroundBitmap != null) {
            mapLayout.setBackgroundDrawable(null);
            backgroundBitmap = null;
            init((FragmentActivity) getContext(), true);
        } else if (journalMap.isShowImagePath() && !isMapShownForTransparentBackground) {
            isMapShownForTransparentBackground = true;
            init((FragmentActivity) getContext(), true);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // ACTION_MASK strips the pointer index bits, so multi-touch events match the plain action
        // constants.
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_MOVE:
                // While a finger moves, the parent is told not to intercept, so scrolling
                // containers leave panning to the map; every other action lets the parent
                // intercept again.
                getParent().requestDisallowInterceptTouchEvent(true);
                break;

            default:
                getParent().requestDisallowInterceptTouchEvent(false);
                break;
        }
        return super.dispatchTouchEvent(event);
    }

    @Override
    protected boolean isFullScreenMode() {
        // False lets init show a placeholder when the map has an image path.
        return false;
    }
}
