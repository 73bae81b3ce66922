/*
 * Supplies one ImageView per slide path to a ViewPager. Each page is inflated, filled with the
 * image found at the journal path plus the slide entry, added to the container and returned as its
 * own page key. destroyItem removes that same view, and isViewFromObject matches by equality for
 * that reason. A null slideshow or slide list gives zero pages.
 */
package net.lanlemex.viewer.ui.journal.elements.slideshow;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.viewpager.widget.PagerAdapter;

import java.util.List;

import net.lanlemex.viewer.data.model.journal.SlideShow;
import net.lanlemex.viewer.fourxfourclub.R;
import net.lanlemex.viewer.utils.ImageDownloaderWrapper;

/**
 * Loads the view for a slideShow viewPager.
 */
public class SlideShowPageAdapter extends PagerAdapter {

    /** Path where are images. */
    private String journalPath;

    /** The slideShow to show. */
    private SlideShow slideShow;

    /** To inflate fullscreen views. */
    private LayoutInflater layoutInflater;

    /**
     * Creates a new SlideShowPageAdapter.
     *
     * @param journalPath which is the path for the images.
     * @param slideShow which will show.
     */
    public SlideShowPageAdapter(Context context, String journalPath, SlideShow slideShow) {
        this.journalPath = journalPath;
        this.slideShow = slideShow;
        // The inflater is fetched once here and reused for every page.
        layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // attachToRoot is false because the adapter adds the view to the container itself.
        ImageView imageView = (ImageView) layoutInflater.inflate(R.layout.slide_show_pager_element, container, false);
        // The path is a plain join with no separator added, e.g. "/j/" + "s1.jpg" gives
        // "/j/s1.jpg"; position stays below getCount.
        ImageDownloaderWrapper.loadFromFileSystemAndDisplay(journalPath + slideShow.getSlide().get(
                position), imageView);
        container.addView(imageView);
        // The returned view is the key the pager later passes to destroyItem and isViewFromObject.
        return imageView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public int getCount() {
        // These checks turn a missing slideshow or slide list into zero pages instead of an
        // exception.
        if (slideShow == null) {
            return 0;
        }

        List<String> slide = slideShow.getSlide();

        if (slide == null) {
            return 0;
        }
        return slide.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view.equals(object);
    }

}
