/*
 * Checks the HTML block element on the reader opened at item 1, where two blocks appear. One is
 * inline, and its web view loads a local block.html. The other is a preview whose web view stays
 * hidden and which opens FullScreenHtmlBlockActivity on a click. The second test feeds an offline
 * load error to the inline block's web view client and checks that the no-internet message and the
 * retry button stay in view.
 */
package net.lanlemex.viewer.ui.journal.elements.htmlblock;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.List;

import net.lanlemex.viewer.TestSupport;
import net.lanlemex.viewer.fourxfourclub.R;
import net.lanlemex.viewer.ui.activities.ActivityDisplayJournal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class HtmlBlockViewTest {

    @Test
    public void inlineBlockLoadsItsPageAndThePreviewOpensFullScreen() throws Exception {
        ActivityDisplayJournal reader = TestSupport.openReaderAt(1);
        List<HtmlBlockView> blocks = TestSupport.views(reader.getWindow().getDecorView(), HtmlBlockView.class);
        assertEquals(2, blocks.size());

        WebView inline = blocks.get(0).findViewById(R.id.html_block_web_view);
        String url = shadowOf(inline).getLastLoadedUrl();
        assertTrue(url, url.endsWith("block.html") && new File(url.substring("file://".length())).isFile());
        // Progress 100 is reported by hand because the shadow web view loads nothing. The block
        // must then hide its progress bar and show the web view.
        shadowOf(inline).getWebChromeClient().onProgressChanged(inline, 100);
        assertEquals(View.GONE, blocks.get(0).findViewById(R.id.html_block_progress_bar).getVisibility());
        assertEquals(View.VISIBLE, inline.getVisibility());

        WebView preview = blocks.get(1).findViewById(R.id.html_block_web_view);
        assertEquals(View.GONE, preview.getVisibility());
        ((View) preview.getParent()).performClick();
        Intent intent = shadowOf(reader).getNextStartedActivity();
        assertEquals(FullScreenHtmlBlockActivity.class.getName(), intent.getComponent().getClassName());
        FullScreenHtmlBlockActivity fullScreen = Robolectric.buildActivity(FullScreenHtmlBlockActivity.class, intent).setup().get();
        WebView full = fullScreen.findViewById(R.id.html_block_web_view);
        // The full-screen activity must load the same URL the inline block loaded.
        assertEquals(url, shadowOf(full).getLastLoadedUrl());
        assertEquals(View.VISIBLE, full.getVisibility());
    }

    @Test
    public void aPageThatFailsOfflineLeavesTheMessageAndRetryInView() throws Exception {
        ActivityDisplayJournal reader = TestSupport.openReaderAt(1);
        HtmlBlockView block = TestSupport.views(reader.getWindow().getDecorView(), HtmlBlockView.class).get(0);
        WebView webView = block.findViewById(R.id.html_block_web_view);
        String url = shadowOf(webView).getLastLoadedUrl();
        // The active network is cleared before the error, so the block finds the device offline
        // when it handles it.
        shadowOf((ConnectivityManager) reader.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        shadowOf(webView).getWebViewClient().onReceivedError(webView, -2, "no connection", url);
        // onPageFinished is delivered after the error, and the message and retry button must still
        // be in view once it has run.
        shadowOf(webView).getWebViewClient().onPageFinished(webView, url);
        assertEquals(View.GONE, webView.getVisibility());
        assertEquals(View.VISIBLE, block.findViewById(R.id.html_block_text_view_no_internet).getVisibility());
        assertEquals(View.VISIBLE, block.findViewById(R.id.html_block_button_retry).getVisibility());
    }
}
