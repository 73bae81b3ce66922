/*
 * Shows one journal image full-screen as an activity of its own. It rebuilds the view from the
 * journal path and the serialized SingleImage that the starting intent carries, and reports its
 * start and stop to the app's analytics.
 */
package net.lanlemex.viewer.ui.journal.elements;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import net.lanlemex.viewer.LanlemexAnalytics;
import net.lanlemex.viewer.data.model.journal.SingleImage;
import net.lanlemex.viewer.fourxfourclub.R;

public class SinglePageSlideShowActivity extends Activity {

    public static final String JOURNAL_PATH_EXTRA = "JOURNAL_PATH_EXTRA";
    public static final String SLIDE_SHOW_EXTRA = "EXTRA_SLIDE_SHOW";


    @SuppressLint("AppCompatMethod")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        Intent starter = getIntent();
        String journalPath = starter.getStringExtra(JOURNAL_PATH_EXTRA);
        // The extra is read back as a Serializable and cast, so the sender must have stored a
        // SingleImage under SLIDE_SHOW_EXTRA. A missing extra gives null here.
        SingleImage singleImage = (SingleImage) starter.getSerializableExtra(SLIDE_SHOW_EXTRA);
        // Passing true hides the view's footer and button, and makes its click listener do
        // nothing, so no further full-screen activity can be opened from here.
        SingleSlideShowView slideShowView = new SingleSlideShowView(this, journalPath, singleImage, true);
        setContentView(slideShowView);
        Button btn = (Button)findViewById(R.id.btn);
        btn.bringToFront();


    }

    @Override
    protected void onStart() {
        super.onStart();
        LanlemexAnalytics.activityStarted(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        LanlemexAnalytics.activityStopped(this);
    }

    /**
     * Ends this activity and returns to whatever started it. The View parameter gives it the shape
     * of a click handler.
     */
    public void closeClickSingle(View v){
        finish();
    }

}
