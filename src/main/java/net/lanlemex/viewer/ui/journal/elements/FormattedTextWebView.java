/*
 * Shows a journal text block as an HTML page in a WebView placed inside the inflated text_block
 * layout, with a progress bar and an exit button on top. The HTML file is named after the block's
 * text file and is created by copying that file when it does not exist yet. The page is then
 * either loaded fresh or restored from saved state. Telephone and mail links are handed to other
 * apps and all other links open in the same WebView. handleBackPress and clear let the hosting
 * activity drive history and teardown.
 */
package net.lanlemex.viewer.ui.journal.elements;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import java.io.File;

import net.lanlemex.viewer.data.model.journal.FormattedTextBlock;
import net.lanlemex.viewer.files.FileManager;
import net.lanlemex.viewer.fourxfourclub.R;
import net.lanlemex.viewer.utils.DialUtils;

@SuppressLint("ViewConstructor")
public class FormattedTextWebView extends PageElementView {
	private WebView webView;
	ViewGroup textLayout;
	private ProgressBar waitingProgress;

	public FormattedTextWebView(Context context, String journalPath, FormattedTextBlock textBlock, Bundle instanceState) {
		super(context);

		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		// Inflated without attaching to this view; it is added to this view at the end of the
		// constructor.
		this.textLayout = (ViewGroup) inflater.inflate(R.layout.text_block, this, false);

		if (textLayout == null) {
			throw new IllegalStateException("textLayout null after inflate text_block");
		}

		textLayout.setBackgroundColor(Color.TRANSPARENT);

		waitingProgress = (ProgressBar) textLayout.findViewById(R.id.progressbar);
		ImageButton exitButton = (ImageButton) textLayout.findViewById(R.id.btn);

		exitButton.setVisibility(VISIBLE);

		waitingProgress.setVisibility(VISIBLE);
		webView = new WebView(getContext());
		webView.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
		textLayout.addView(webView);

		webView.setBackgroundColor(Color.WHITE);
		waitingProgress.setBackgroundColor(Color.WHITE);

		String fullTextFilePath = textBlock.getTextFile();
		WebSettings webSettings = webView.getSettings();
		webSettings.setJavaScriptEnabled(true);

		// Drops the last four characters, so the text file name must have at least four of them.
		// For example, "intro.txt" gives "intro", and the page read is "intro.html" in the journal
		// directory.
		String textTitle = fullTextFilePath.substring(0, fullTextFilePath.length() - 4);
		if (!new File(journalPath + File.separator + textTitle + ".html").exists()) {
			FileManager.getInstance().copyFile(journalPath, fullTextFilePath, textTitle + ".html");
		}

		final String filePath = "file://" + journalPath + textTitle + ".html";

		// A saved bundle restores the previous page and its history instead of reloading the start
		// page.
		if (instanceState == null) {
			webView.loadUrl(filePath);
		} else {
			webView.restoreState(instanceState);
		}

		webView.setWebChromeClient(new WebChromeClient() {

			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				waitingProgress.setProgress(newProgress);
				// The bar is hidden only at full progress and is shown again whenever a new load
				// reports less than 100.
				if (newProgress == 100) {
					waitingProgress.setVisibility(GONE);
				} else {
					waitingProgress.setVisibility(VISIBLE);
				}
			}
		});
		webView.setWebViewClient(new InternalWebViewClient());
		// The web view was added after the layout's own children, so the exit button is raised to
		// stay visible above it.
		exitButton.bringToFront();
		addView(textLayout);
	}


	public boolean handleBackPress() {
		// Returns true when the press was used to go back in history, which tells the caller not
		// to handle it.
		if (webView.canGoBack()) {
			webView.goBack();
			return true;
		}
		return false;
	}

	@Override
	public void clear() {
		webView.clearCache(false);
		webView.clearAnimation();
		webView.destroy();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		webView.saveState(outState);
		super.onSaveInstanceState(outState);
	}

	public class InternalWebViewClient extends WebViewClient {

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Returning true for every URL stops the WebView from handling any navigation on its
			// own. Tel links go to DialUtils, mailto links go to an ACTION_VIEW intent, and all
			// others are loaded in this same view.
			if (url.startsWith("tel:")) {
				DialUtils.performCall(getContext(), url);
			} else if (url.startsWith("mailto:")) {
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setData(Uri.parse(url));
				intent.setFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
				getContext().startActivity(intent);
			} else {
				webView.loadUrl(url);
			}
			return true;
		}

	}

}
