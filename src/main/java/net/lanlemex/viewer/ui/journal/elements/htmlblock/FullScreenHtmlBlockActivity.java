/*
 * Shows one HTML block full screen. onCreate reads the serialized HtmlBlock and the journal path
 * from the launching intent, then builds an HtmlBlockFullScreenView from them and the saved state.
 * onSaveInstanceState forwards to that view so its WebView state can come back after the activity
 * is recreated.
 */
package net.lanlemex.viewer.ui.journal.elements.htmlblock;

import android.content.Intent;
import android.os.Bundle;

import net.lanlemex.viewer.data.model.journal.HtmlBlock;
import net.lanlemex.viewer.ui.journal.elements.BaseFullScreenActivity;

public class FullScreenHtmlBlockActivity extends BaseFullScreenActivity {

    public static final String EXTRA_HTML_BLOCK = "EXTRA_HTML_BLOCK";
    public static final String EXTRA_JOURNAL_PATH = "EXTRA_JOURNAL_PATH";
    private HtmlBlockFullScreenView htmlBlockFullScreenView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        HtmlBlock htmlBlock = (HtmlBlock) intent.getSerializableExtra(EXTRA_HTML_BLOCK);
        String journalPath = intent.getStringExtra(EXTRA_JOURNAL_PATH);

        htmlBlockFullScreenView = new HtmlBlockFullScreenView(this, journalPath, htmlBlock, savedInstanceState);
        setContentView(htmlBlockFullScreenView);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Runs after the base save so the view's keys and WebView state go into the same bundle
        // that onCreate later passes to the view's constructor.
        htmlBlockFullScreenView.onSaveInstanceState(outState);
    }
}
