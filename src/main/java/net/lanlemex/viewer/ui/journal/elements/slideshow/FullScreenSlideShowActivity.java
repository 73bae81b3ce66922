/*
 * Shows a slideshow full screen. It reads the journal path and the SlideShow from the launching
 * intent, builds a SlideShowFullScreenView as the whole content, then wires the close button to
 * finish the activity.
 */
package net.lanlemex.viewer.ui.journal.elements.slideshow;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;

import net.lanlemex.viewer.data.model.journal.SlideShow;
import net.lanlemex.viewer.fourxfourclub.R;
import net.lanlemex.viewer.ui.journal.elements.BaseFullScreenActivity;

/**
 * Holds the slideshow full screen view.
 */
public class FullScreenSlideShowActivity extends BaseFullScreenActivity implements View.OnClickListener {

    /** Extra to add journal path. */
    public final static String JOURNAL_PATH_EXTRA = "EXTRA_JOURNAL_PATH";
    /** Extra to add slideshow to this activity. */
    public final static String EXTRA_SLIDE_SHOW = "EXTRA_SLIDE_SHOW";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        String journalPath = intent.getStringExtra(JOURNAL_PATH_EXTRA);
        SlideShow slideShow = (SlideShow) intent.getSerializableExtra(EXTRA_SLIDE_SHOW);
        SlideShowFullScreenView content = new SlideShowFullScreenView(this, journalPath, slideShow);

        setContentView(content);

        // findViewById only finds the button after setContentView, because it searches the view
        // tree installed there.
        ImageButton closeButton = (ImageButton) findViewById(R.id.slide_show_full_screen_button_close);
        closeButton.setOnClickListener(this);
        // Moves the button to the end of its parent's child order, so it draws above the pager and
        // gets touches first.
        closeButton.bringToFront();
    }

    @Override
    public void onClick(View v) {
        // Only the close button is handled; clicks from any other view are ignored.
        if (v.getId() == R.id.slide_show_full_screen_button_close) {
            finish();
        }
    }

}
