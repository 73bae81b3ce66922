package net.lanlemex.viewer.ui.journal.elements.slideshow;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.util.List;

import net.lanlemex.viewer.data.model.journal.SlideShow;
import net.lanlemex.viewer.fourxfourclub.R;
import net.lanlemex.viewer.ui.journal.elements.PageElementView;
import net.lanlemex.viewer.utils.ImageDownloaderWrapper;

/**
 * The slideshow view. Only show the first slide.
 */
@SuppressLint("ViewConstructor")
public class SlideShowView extends PageElementView implements View.OnClickListener {

    /** Path of the journal, all images are stored here. */
    private String journalPath;
    /** The SlideShow to Show. */
    private SlideShow slideShow;

    /**
     * Creates a new SlideShowView.
     *
     * @param context to inflate views.
     * @param journalPath to load images.
     * @param slideShow to show on view.
     */
    public SlideShowView(Context context, String journalPath, SlideShow slideShow) {
        super(context);
        // slideShow is dereferenced below without a check, so it must be non-null here, unlike in
        // the adapter.
        this.slideShow = slideShow;
        this.journalPath = journalPath;
        // Inflate view
        ViewGroup slideShowContent = (ViewGroup) layoutInflater.inflate(R.layout.slide_show, this, false);
        // Click listener on slideShow content
        slideShowContent.setOnClickListener(this);

        // A transparent slideshow shows no preview image, but its content still takes clicks and
        // opens full screen.
        if (!slideShow.isTransparent()) {
            String imagePath = null;
            List<String> slide = slideShow.getSlide();
            // Only the first slide is previewed. A null list, an empty list or a null first entry
            // leaves the image empty.
            if (slide != null && !slide.isEmpty()) {
                imagePath = slide.get(0);
                if (imagePath != null) {
                    ImageDownloaderWrapper.loadFromFileSystemAndDisplay(journalPath + imagePath, (ImageView) slideShowContent
                            .findViewById(R.id.slide_show_image_view_first_element));
                }
            }
        }
        addView(slideShowContent);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.slide_show_image_view_main_layout) {
            startFullScreen();
        }

    }

    /**
     * Start the transparent slideShow full screen in a new activity, with this
     * slideShow as argument.
     */
    private void startFullScreen() {
        Intent intent = new Intent(getContext(), FullScreenSlideShowActivity.class);
        intent.putExtra(FullScreenSlideShowActivity.JOURNAL_PATH_EXTRA, journalPath);
        // Sent as a Serializable extra and read back with getSerializableExtra, so SlideShow must
        // stay Serializable.
        intent.putExtra(FullScreenSlideShowActivity.EXTRA_SLIDE_SHOW, slideShow);
        // Started from the view's context without FLAG_ACTIVITY_NEW_TASK, so the view is expected
        // to live in an Activity context.
        getContext().startActivity(intent);
    }

    @Override
    public void clear() {
        // Do nothing
    }

}
