/*
 * Shows a link image loaded from the journal folder and, on a confirmed single tap, moves the
 * given pager to the linked page. The target is stored as a zero-based page index and turned into
 * a pager item in goToLink. onTouchEvent calls goToLink only after onSingleTapConfirmed() from the
 * base class has set the tap flag.
 */
package net.lanlemex.viewer.ui.journal.elements;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Configuration;
import android.view.MotionEvent;
import android.widget.ImageView;
import android.widget.LinearLayout;

import net.lanlemex.viewer.BuildConfiguration;
import net.lanlemex.viewer.LanlemexAnalytics;
import net.lanlemex.viewer.MagazineApplication;
import net.lanlemex.viewer.data.model.journal.Link;
import net.lanlemex.viewer.fourxfourclub.R;
import net.lanlemex.viewer.ui.journal.view.custom_view_pager.CustomViewPager;
import net.lanlemex.viewer.utils.DeviceUtils;
import net.lanlemex.viewer.utils.ImageDownloaderWrapper;

@SuppressLint("ViewConstructor")
public class InternalLinkView extends PageElementView {

    /** Target page, where to go */
    private int nonLandscapeNumber;

    private CustomViewPager pager;

    public InternalLinkView(Context context, CustomViewPager pager, String path, Link link) {
        super(context);

        this.pager = pager;
        // Link numbers start at one and pager pages at zero, so link number 1 becomes index 0.
        nonLandscapeNumber = link.getNumber() - 1;

        LinearLayout linearLayout = (LinearLayout) layoutInflater.inflate(R.layout.internal_link_view, this, false);

        ImageView link_image = (ImageView) linearLayout.findViewById(R.id.internal_link_view_image_view_image);

        ImageDownloaderWrapper.loadFromFileSystemAndDisplay(path + link.getImagePath(), link_image);

        addView(linearLayout);
    }

    public void goToLink() {
        int number = nonLandscapeNumber;
        if (DeviceUtils.getOrientation() != Configuration.ORIENTATION_PORTRAIT
                && MagazineApplication.getInstance().isTwoPagesPerScreenSupported()) {
            // With two pages per screen, each pager item holds a pair of pages. FIRST_WITH_SECOND
            // halves the index: index 4 gives item 2, pairing pages 0-1, 2-3 and so on.
            // FIRST_SEPARATELY adds one first: index 4 gives (4+1)/2 = 2 and index 0 gives 0, so
            // page 0 stands alone and the pairs start at 1-2.
            switch (BuildConfiguration.twoPagesPerScreen) {
                case FIRST_WITH_SECOND:
                    number /= 2;
                    break;
                case FIRST_SEPARATELY:
                    number++;
                    number /= 2;
                    break;
                default:
                    break;
            }
        }
        pager.setCurrentItem(number);
        LanlemexAnalytics.internalLinkPage(number);
    }

    @Override
    public void clear() {
    }

    private boolean onTouchEventFiredOnce = false;

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        // Navigation is checked only on every second call. The tap flag is cleared before
        // goToLink, so one confirmed tap follows the link once.
        if (onTouchEventFiredOnce) {

            if (onSingleTapConfirmed) {
                onSingleTapConfirmed = false;
                goToLink();
            }

            onTouchEventFiredOnce = false;
        } else {
            onTouchEventFiredOnce = true;
        }

        return false;
    }
}
