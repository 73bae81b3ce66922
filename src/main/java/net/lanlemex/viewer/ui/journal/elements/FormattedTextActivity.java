/*
 * Full-screen activity without a title bar that shows a FormattedTextWebView for one text block.
 * Callers start it with the intent from build, which puts the journal path and the serializable
 * block into extras that onCreate reads back. The web view's history is saved with the activity
 * state and handed back to it when the activity is recreated. The back key first walks back
 * through the web view's history and closes the activity only when there is none left.
 */
package net.lanlemex.viewer.ui.journal.elements;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import net.lanlemex.viewer.LanlemexAnalytics;
import net.lanlemex.viewer.data.model.journal.FormattedTextBlock;

public class FormattedTextActivity extends Activity {
	public static final String JOURNAL_PATH_EXTRA = "JOURNAL_PATH_EXTRA";
	public static final String TEXT_BLOCK_EXTRA = "TEXTBLOCK_SHOW_EXTRA";

	private FormattedTextWebView formattedTextWebView;

	@SuppressLint("AppCompatMethod")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before setContentView, because Android only accepts window features requested
		// before content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		String journalPath = getJournalPath();
		FormattedTextBlock textBlock = getTextBlock();

		formattedTextWebView = new FormattedTextWebView(this, journalPath, textBlock, savedInstanceState);

		setContentView(formattedTextWebView);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		formattedTextWebView.onSaveInstanceState(outState);
		super.onSaveInstanceState(outState);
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

	@Override
	protected void onDestroy() {
		// Destroys the web view before the activity itself is torn down; the web view cannot be
		// used after this.
		formattedTextWebView.clear();
		super.onDestroy();
	}

	@Override
	public void onBackPressed() {
		if (!formattedTextWebView.handleBackPress()) {
			super.onBackPressed();
		}
	}

	/**
	 * Takes a View parameter so it has the signature of a layout onClick handler; it simply closes
	 * the activity.
	 */
	public void closeClick(View view) {
		finish();
	}

	public static Intent build(Context context, String journalPath, FormattedTextBlock textBlock) {
		Intent intent = new Intent(context, FormattedTextActivity.class);
		intent.putExtra(JOURNAL_PATH_EXTRA, journalPath);
		intent.putExtra(TEXT_BLOCK_EXTRA, textBlock);
		return intent;
	}

	private String getJournalPath() {
		return getIntent().getStringExtra(JOURNAL_PATH_EXTRA);
	}

	private FormattedTextBlock getTextBlock() {
		// The block travels as a Serializable extra, so this cast matches what build stores.
		return (FormattedTextBlock) getIntent().getSerializableExtra(TEXT_BLOCK_EXTRA);
	}
}
