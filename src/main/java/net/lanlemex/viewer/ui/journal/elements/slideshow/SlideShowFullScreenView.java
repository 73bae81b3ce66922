/*
 * Full-screen body of a slideshow. It inflates a layout holding a ViewPager, gives it an adapter
 * that loads each slide image from the journal path, and binds an underline indicator so it
 * follows the current page. Each construction logs one slideshow analytics event.
 */
package net.lanlemex.viewer.ui.journal.elements.slideshow;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.ViewGroup;

import androidx.viewpager.widget.ViewPager;

import com.viewpagerindicator.UnderlinePageIndicator;

import net.lanlemex.viewer.LanlemexAnalytics;
import net.lanlemex.viewer.data.model.journal.SlideShow;
import net.lanlemex.viewer.fourxfourclub.R;
import net.lanlemex.viewer.ui.journal.elements.PageElementView;

/**
 * Full screen mode for slide show page element.
 */
@SuppressLint("ViewConstructor")
public class SlideShowFullScreenView extends PageElementView {

    SlideShowFullScreenView(Context context, String journalPath, SlideShow slideShow) {
        super(context);

        // Inflated with attachToRoot false so the layout params fit this parent; it is added
        // explicitly below.
        ViewGroup content = (ViewGroup) layoutInflater.inflate(R.layout.slide_show_full_screen, this, false);
        ViewPager pager = (ViewPager) content.findViewById(R.id.slide_show_full_screen_pager);
        pager.setAdapter(new SlideShowPageAdapter(context, journalPath, slideShow));
        UnderlinePageIndicator pageIndicator = (UnderlinePageIndicator) content.findViewById(R.id.slide_show_full_screen_pager_page_indicator);
        // The indicator is bound only after the adapter is set, since setViewPager needs the pager
        // to already have an adapter.
        pageIndicator.setViewPager(pager);
        addView(content);
        LanlemexAnalytics.interactiveSlideShow();
    }

    @Override
    public void clear() {
        // Do nothing
    }

}
