/*
 * A Robolectric test: a tap on the formatted-text preview on page index 1 starts
 * FormattedTextActivity, which loads story.html into a WebView and closes from its button. tap()
 * sends a down/up pair at the view's centre through the reader, so the reader's own touch handling
 * sees a tap.
 */
package net.lanlemex.viewer.ui.journal.elements;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import net.lanlemex.viewer.TestSupport;
import net.lanlemex.viewer.fourxfourclub.R;
import net.lanlemex.viewer.ui.activities.ActivityDisplayJournal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FormattedTextViewTest {

    /** A finger's tap on the middle of the view, through the reader's window. */
    static void tap(ActivityDisplayJournal reader, View view) {
        int[] at = new int[2];
        view.getLocationOnScreen(at);
        // Centre in screen coordinates, e.g. a 200×50 view at (0, 100) is tapped at (100, 125).
        float x = at[0] + view.getWidth() / 2f;
        float y = at[1] + view.getHeight() / 2f;
        long time = SystemClock.uptimeMillis();
        reader.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, y, 0));
        reader.dispatchTouchEvent(MotionEvent.obtain(time, time + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    @Test
    public void tapOnThePreviewOpensTheTextFullScreen() throws Exception {
        ActivityDisplayJournal reader = TestSupport.openReaderAt(1);
        FormattedTextView text = TestSupport.views(reader.getWindow().getDecorView(), FormattedTextView.class).get(0);

        tap(reader, text);
        // peekNextStartedActivity() leaves the intent in place, so the next line can still take
        // it.
        TestSupport.idleUntil(() -> shadowOf(reader).peekNextStartedActivity() != null);
        Intent intent = shadowOf(reader).getNextStartedActivity();
        assertEquals(FormattedTextActivity.class.getName(), intent.getComponent().getClassName());

        FormattedTextActivity fullScreen = Robolectric.buildActivity(FormattedTextActivity.class, intent).setup().get();
        WebView webView = TestSupport.views(fullScreen.getWindow().getDecorView(), WebView.class).get(0);
        String url = shadowOf(webView).getLastLoadedUrl();
        assertTrue(url, url.endsWith("story.html"));
        String story = new String(Files.readAllBytes(new File(url.substring("file://".length())).toPath()), StandardCharsets.UTF_8);
        assertTrue(story, story.contains("Recovery gear"));

        // The activity's close button finishes the full-screen view.
        fullScreen.findViewById(R.id.btn).performClick();
        assertTrue(fullScreen.isFinishing());
    }
}
