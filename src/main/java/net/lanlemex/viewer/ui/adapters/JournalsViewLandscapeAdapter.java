/*
 * Drives a landscape page carousel of journals, where each page can show either a large center
 * block or a small left or right side thumbnail. The four sparse arrays index each live page's
 * views by position. They are filled in instantiateItem and emptied in destroyItem. The host must
 * forward onPageSelected and onPageScrolled. Selection stores currentPosition and redraws the
 * selected page and its two neighbours, choosing the center, right or left layout by comparing
 * each position with currentPosition. Scrolling enlarges the page moving toward the center. Data
 * changes through updateItems or updateItemProgress trigger the same three-page redraw.
 */
package net.lanlemex.viewer.ui.adapters;

import android.content.Context;
import android.util.Log;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;

import com.nineoldandroids.view.ViewHelper;

import java.util.Collections;
import java.util.List;

import net.lanlemex.viewer.BuildConfiguration;
import net.lanlemex.viewer.data.model.server.Journal;
import net.lanlemex.viewer.fourxfourclub.R;
import net.lanlemex.viewer.service.ProgressHelper;
import net.lanlemex.viewer.ui.journal.view.custom_view_pager.Size;
import net.lanlemex.viewer.utils.ImageDownloaderWrapper;
import net.lanlemex.viewer.utils.JournalThumbnailUtil;
import net.lanlemex.viewer.utils.ViewHolder;

public class JournalsViewLandscapeAdapter extends PagerAdapter {
	/**
	 * Offset from the scrolled-over position to the page that grows when the swipe moves toward
	 * higher positions.
	 */
	private static final int ANIMATION_MAX_POSITION_OFFSET = 1;
	/**
	 * Fraction of scroll progress over which the growing page ramps up; beyond it the full factor
	 * applies.
	 */
	private static final float ANIMATION_DISTANCE = 0.3f;
	/**
	 * Starting multiplier of the ramp, 0.7, so the ramp runs from 0.7 times the target factor at
	 * progress 0 up to 1.0 times at progress 0.3.
	 */
	private static final float ANIMATION_OFFSET = 1 - ANIMATION_DISTANCE;
	
	/**
	 * Computed once when the class loads, from the first element of the array returned by
	 * calculateMaxScale; it divides the center-to-side size ratio in onPageScrolled.
	 */
	private static final float MAX_SCALE_FACTOR = JournalThumbnailUtil.getInstance().calculateMaxScale()[0];
	
	private final Context context;
	private final LayoutInflater layoutInflater;
	
    /**
     * Per-page view lookups keyed by adapter position; a missing key means that page is not
     * currently instantiated, and every reader checks for null.
     */
    private SparseArray<LinearLayout> sparseArrayLinearSideLeft = new SparseArray<LinearLayout>();
    private SparseArray<LinearLayout> sparseArrayLinearSideRight = new SparseArray<LinearLayout>();
	private SparseArray<RelativeLayout> sparseArrayRelativeCenter = new SparseArray<RelativeLayout>();
    private SparseArray<ViewGroup> sparseArrayViewGroups = new SparseArray<ViewGroup>();
	
	/**
	 * Selected page index, 0 until onPageSelected is called; drawViewsDependsOnPosition compares
	 * against it to pick each page's layout.
	 */
	private int currentPosition;
	private List<Journal> journals = Collections.emptyList();
	private Size thumbnailSizeSide;
	private JournalThumbnailUtil.ThumbnailInfo thumbnailInfo;
	private final JournalsViewAdapterHelper helper;
    private JournalsViewAdapterCallback callback;
    /**
     * Lets instantiateItem draw position 1 as a right-side thumbnail once, on the first pass
     * before any page has been selected.
     */
    private boolean firstRun = true;
	
	/**
	 * The side thumbnail size and the center thumbnail info are fetched once here and reused by
	 * drawNewView and onPageScrolled.
	 */
	public JournalsViewLandscapeAdapter (Context context, JournalsViewAdapterCallback callback) {
		this.context = context;
		this.layoutInflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        thumbnailSizeSide = JournalThumbnailUtil.getInstance().calculateSizeForTopAdapterLandscapeForSide().getSize();
        this.callback = callback;
        thumbnailInfo = JournalThumbnailUtil.getInstance().calculateSizeForAdapterLandscape();
        helper = new JournalsViewAdapterHelper(this.context, callback, thumbnailInfo, true);
	}
	
	@Override
	public Object instantiateItem (ViewGroup container, int position) {
        // A new layout is inflated on every call; it serves both as the page view and as the key
        // object returned to the pager.
        ViewGroup layout = (ViewGroup) layoutInflater.inflate(R.layout.journals_view_adapter_item_top_land, container, false);
        Journal journal = journals.get(position);
        
        RelativeLayout relativeCenter = ViewHolder.<RelativeLayout>get(layout, R.id.journals_view_adapter_item_relative_center);
        relativeCenter.setVisibility(View.VISIBLE);
        // Every page starts as a center page with its right side hidden;
        // drawViewsDependsOnPosition switches the layout once the page's place relative to
        // currentPosition is redrawn.
        sparseArrayRelativeCenter.put(position, relativeCenter);
        LinearLayout linearSideLeft = ViewHolder.<LinearLayout>get(layout, R.id.journals_view_adapter_item_side_left_linear);
        sparseArrayLinearSideLeft.put(position, linearSideLeft);
        LinearLayout linearSideRight = ViewHolder.<LinearLayout>get(layout, R.id.journals_view_adapter_item_side_right_linear);
        linearSideRight.setVisibility(View.GONE);
        sparseArrayLinearSideRight.put(position, linearSideRight);

        helper.runBaseGetViewMethod(position, layout, journal);
        
        // Must be stored before the firstRun block below, because drawNewView looks the layout up
        // by position.
        sparseArrayViewGroups.put(position, layout);
        
        container.addView(layout);
        
        // On the first pass currentPosition is still 0, so page 1 lies right of center and is
        // switched to its right-side thumbnail here.
        if (firstRun && position == 1) {
        	relativeCenter.setVisibility(View.GONE);
        	linearSideRight.setVisibility(View.VISIBLE);
        	drawNewView(position, journal, R.id.journals_view_adapter_item_image_view_side_right, R.id.journals_view_adapter_item_text_view_side_right, R.id.journals_view_adapter_item_linear_layout_fade_side_right);
        	firstRun = false;
        }
        
        return layout;
	}

    /**
     * Only the first journal with a matching id is handled. A status change is written into the
     * journal and triggers a rebuild plus a redraw of the selected page and its neighbours.
     * Progress then goes to the helper, except in Viewer builds when percent equals
     * ProgressHelper.DONE.
     */
    public void updateItemProgress (long journalId, int percent, short status) {
        for (Journal journal: journals){
            if (journal.getId() == journalId){
                if (journal.getDownloadStatus() != status){
                    journal.setDownloadStatus(status);
                    notifyDataSetChanged();
                    drawViewsDependsOnPosition(currentPosition);
                    drawViewsDependsOnPosition(currentPosition - 1);
                    drawViewsDependsOnPosition(currentPosition + 1);
                }
                if(BuildConfiguration.appType == BuildConfiguration.AppType.Viewer){
                    if (percent != ProgressHelper.DONE){
                        helper.updateDownloadProgress((int) journalId, percent, status);
                    }
                }else{
                    helper.updateDownloadProgress((int) journalId, percent, status);
                }
                break;
            }
        }
    }
	
	/**
	 * Keeps the given list reference rather than a copy, then rebuilds and redraws the three pages
	 * around currentPosition.
	 */
	public void updateItems (List<Journal> journals) {
		this.journals = journals;
		notifyDataSetChanged();
		drawViewsDependsOnPosition(currentPosition);
		drawViewsDependsOnPosition(currentPosition - 1);
		drawViewsDependsOnPosition(currentPosition + 1);
	}
	
	/**
	 * Empties the list last passed to updateItems in place, which is the same list object the
	 * caller handed over.
	 */
	public void clear() {
		journals.clear();
		notifyDataSetChanged();
	}
	
	@Override
	public int getCount() {
		return journals.size();
	}

	@Override
	public void destroyItem (ViewGroup container, int position, Object object) {
		// Dropping the position from all four lookups makes later redraws and scaling skip this
		// page.
		container.removeView((ViewGroup) object);
		sparseArrayViewGroups.remove(position);
		sparseArrayRelativeCenter.remove(position);
		sparseArrayLinearSideLeft.remove(position);
		sparseArrayLinearSideRight.remove(position);
	}

	@Override
	public boolean isViewFromObject (View view, Object object) {
		// Matches because instantiateItem returns the page layout itself as its key.
		return view.equals(object);
	}
	
	@Override
	public int getItemPosition (Object object) {
		// Reporting every page as gone makes the pager discard and re-create all pages on each
		// notifyDataSetChanged, so new data always passes through instantiateItem.
		return POSITION_NONE;
    }

	/**
	 * Called by the host on selection. The new page's scale is reset to 1.0 because onPageScrolled
	 * may have enlarged it while it moved in.
	 */
	public void onPageSelected (int position) {
		currentPosition = position;
		drawViewsDependsOnPosition(position);
		drawViewsDependsOnPosition(position - 1);
		drawViewsDependsOnPosition(position + 1);

        ViewGroup viewGroup = sparseArrayViewGroups.get(position);
        if(viewGroup != null){
			ViewHelper.setScaleX(viewGroup, 1.0f);
			ViewHelper.setScaleY(viewGroup, 1.0f);
        }
	}
	
	private void drawViewsDependsOnPosition (int position) {
		// Skips neighbours outside the list, e.g. -1 when page 0 is selected or size when the last
		// page is.
		if (position < 0 || position > (journals.size() - 1)) return;
		
		RelativeLayout relativeCenter = sparseArrayRelativeCenter.get(position);
		LinearLayout linearSideLeft = sparseArrayLinearSideLeft.get(position);
		LinearLayout linearSideRight = sparseArrayLinearSideRight.get(position);
		
		if (currentPosition == position) {
			// this is main(center) journal
			if (relativeCenter != null) {
				relativeCenter.setVisibility(View.VISIBLE);
			}
			if (linearSideLeft != null) {
				linearSideLeft.setVisibility(View.GONE);
			}
			if (linearSideRight != null) {
				linearSideRight.setVisibility(View.GONE);
			}
		} else if (position > currentPosition){
			// this is journal that on right side of center
			Journal journal = journals.get(position);
			if (journal != null) {
				if (relativeCenter != null) {
					relativeCenter.setVisibility(View.GONE);
				}
				if (linearSideLeft != null) {
					linearSideLeft.setVisibility(View.GONE);
				}
				if (linearSideRight != null) {
					linearSideRight.setVisibility(View.VISIBLE);
				}
				drawNewView(position, journal, R.id.journals_view_adapter_item_image_view_side_right, R.id.journals_view_adapter_item_text_view_side_right, R.id.journals_view_adapter_item_linear_layout_fade_side_right);
			}
		}else{
			// this is journal that on left side of center
			Journal journal = journals.get(position);
			if (journal != null) {
				if (relativeCenter != null) {
					relativeCenter.setVisibility(View.GONE);
				}
				if (linearSideLeft != null) {
					linearSideLeft.setVisibility(View.VISIBLE);
				}
				if (linearSideRight != null) {
					linearSideRight.setVisibility(View.GONE);
				}
				drawNewView(position, journal, R.id.journals_view_adapter_item_image_view_side_left, R.id.journals_view_adapter_item_text_view_side_left, R.id.journals_view_adapter_item_linear_layout_fade_side_left);
			}
		}
	}
	
	/**
	 * Fills one side layout of an instantiated page with a thumbnail loaded at the side size, a
	 * caption, and a fade overlay for the statuses listed below. It does nothing when no layout is
	 * stored for the position.
	 */
	private void drawNewView (int position, Journal journal, int imageViewId, int idTextView, int idLinearFade) {
        ViewGroup containsViewGroup = sparseArrayViewGroups.get(position);
        if (containsViewGroup != null) {
            ImageView imageView = ViewHolder.<ImageView> get(containsViewGroup, imageViewId);
            ImageDownloaderWrapper.loadFromNetworkAndDisplay(JournalThumbnailUtil.getThumbnailUrl(context, thumbnailSizeSide, journal), imageView);
            TextView textView = ViewHolder.<TextView> get(containsViewGroup, idTextView);
            textView.setText(journal.getCaption());
			LinearLayout linearFade = (LinearLayout) containsViewGroup.findViewById(idLinearFade);
			// statuses 1..3 mean the journal is being fetched or updated
			switch (journal.getDownloadStatus()){
				case Journal.STATUS_STARTING_DOWNLOAD :
				case Journal.STATUS_DOWNLOADING :
				case Journal.STATUS_UNZIPPING :
					linearFade.setBackgroundResource(R.color.journals_view_adapter_item_download_fade);
					linearFade.setVisibility(View.VISIBLE);
					break;
			}
        }
	}

	public void onPageScrolled (int position, float percents) {
		// Center size divided by side size times MAX_SCALE_FACTOR; e.g. a center width of 300, a
		// side width of 100 and a max scale of 1.5 give 300 / 150 = 2.0.
		float scaleWidthFactor = thumbnailInfo.getSize().width / (thumbnailSizeSide.width * MAX_SCALE_FACTOR);
		float scaleHeightFactor = thumbnailInfo.getSize().height / (thumbnailSizeSide.height * MAX_SCALE_FACTOR);
		
		// An offset of 0 means the pager is resting on a page, so nothing is scaled.
		if (percents > 0) {
			// percents showing how page left (left or right)
			// check does page scroll to left or right. current position this is center page from what scroll was started. position this is position that over which page scrolled.
			if (currentPosition <= position) {
				// When moving toward higher positions, the page after position grows, using the
				// offset itself as progress.
				ViewGroup viewGroup = sparseArrayViewGroups.get(position + ANIMATION_MAX_POSITION_OFFSET);
				if (viewGroup != null) {
					performScalingRight(viewGroup, percents, scaleWidthFactor, scaleHeightFactor);
				}
			} else {
				// When moving back, the page at position grows, with 1 - percents as progress, so
				// progress still rises as it nears the center.
				ViewGroup viewGroup = sparseArrayViewGroups.get(position);
				if (viewGroup != null) {
					performScalingLeft(viewGroup, percents, scaleWidthFactor, scaleHeightFactor);
				}
			}
		}
	}
	
	private void performScalingLeft (View view, float percents, float scaleWidthFactor, float scaleHeightFactor) {
		performScaling (view, percents, scaleWidthFactor, scaleHeightFactor, true);
	}
	
	private void performScalingRight (View view, float percents, float scaleWidthFactor, float scaleHeightFactor) {
		performScaling (view, percents, scaleWidthFactor, scaleHeightFactor, false);
	}
	
	/**
	 * With mode true the offset is mirrored, so both directions feed a progress value where larger
	 * means nearer the center.
	 */
	private void performScaling (View view, float percents, float scaleWidthFactor, float scaleHeightFactor, boolean mode) {
		float left = 0;
		
		if (mode) {
			// left
			left = 1 - percents;
		} else {
			// right
			left = percents;
		}
		Log.e("123", "positionOffset - " + left);
		float newScaleWidthFactor = 0;
		float newScaleHeightFactor = 0;
	
		// Below 0.3 the factor ramps linearly: with factor 2.0 and progress 0.1, 2.0 × (0.1 + 0.7)
		// = 1.6; at progress 0 it is 1.4.
		if (left < ANIMATION_DISTANCE) {
			newScaleWidthFactor = scaleWidthFactor * (left + ANIMATION_OFFSET);
			newScaleHeightFactor = scaleHeightFactor * (left + ANIMATION_OFFSET);
		} else {
			newScaleWidthFactor = scaleWidthFactor;
			newScaleHeightFactor = scaleHeightFactor;
		}
		Log.e("123", "maxXScale - " + scaleWidthFactor);
		Log.e("123", "maxYScale - " + scaleHeightFactor);
		Log.e("123", "scaleX - " + newScaleWidthFactor);
		Log.e("123", "scaleY - " + newScaleHeightFactor);
		// Factors of 1 or less are never applied, and the view is reset to 1.0 instead, so a page
		// never shrinks below its natural size; e.g. factor 1.2 at progress 0 gives 0.84 and
		// leaves the scale at 1.0.
		if (newScaleWidthFactor > 1) {
			ViewHelper.setScaleX(view, newScaleWidthFactor);
		} else {
			if (ViewHelper.getScaleX(view) != 1.0f) {
				ViewHelper.setScaleX(view, 1.0f);
			}
		}
		
		if (newScaleHeightFactor > 1) {
			ViewHelper.setScaleY(view, newScaleHeightFactor);
		} else {
			if (ViewHelper.getScaleY(view) != 1.0f) {
				ViewHelper.setScaleY(view, 1.0f);
			}
		}
	}
}
