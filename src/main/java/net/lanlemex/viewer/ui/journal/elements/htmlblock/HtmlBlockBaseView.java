/*
 * Embeds a WebView that shows an HtmlBlock's link, with a progress bar while the page loads and a
 * no-connection message plus retry button when a load fails. During construction a subclass fills
 * in its layout through initSpecificParams, and then its isDownloadUrlOnLaunch answer decides
 * whether the page loads at once or stays hidden. The chrome client swaps the progress bar and the
 * WebView as load progress changes. The view client records errors and sends tel and mailto links
 * out of the page. A remote page can come back from saved state through restoreState instead of a
 * fresh load.
 */
package net.lanlemex.viewer.ui.journal.elements.htmlblock;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import net.lanlemex.viewer.LanlemexAnalytics;
import net.lanlemex.viewer.data.model.journal.HtmlBlock;
import net.lanlemex.viewer.fourxfourclub.R;
import net.lanlemex.viewer.ui.journal.elements.PageElementView;
import net.lanlemex.viewer.utils.DialUtils;

public abstract class HtmlBlockBaseView extends PageElementView implements View.OnClickListener {

    protected HtmlBlock htmlBlock;
    protected String journalPath;
    private WebView webView;
    private TextView textViewNoConnection;
    private Button buttonRetry;
    /**
     * Last URL that failed to load, set by onReceivedError and loaded again by the retry button.
     */
    private String fallingUrl;
    /**
     * Set true the first time progress reaches 100 and never reset, so later navigations keep the
     * WebView visible while they load.
     */
    private boolean loaded = false;
    /**
     * Set on a load error and cleared on retry; onPageFinished reads it to keep the WebView hidden
     * behind the error message.
     */
    private boolean isPageHasError = false;
    private ProgressBar waitingProgress;

    private static final String BUNDLE_EXTRA_INIT = "bundle_extra_init";
    private static final String BUNDLE_EXTRA_LOAD_URL = "BUNDLE_EXTRA_LOAD_URL";

    public HtmlBlockBaseView(Context context, String journalPath, HtmlBlock htmlBlock, Bundle bundle) {
        super(context);
        this.htmlBlock = htmlBlock;
        this.journalPath = journalPath;

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        ViewGroup root = (ViewGroup) inflater.inflate(R.layout.html_block, this, false);

        webView = (WebView) root.findViewById(R.id.html_block_web_view);
        textViewNoConnection = (TextView) root.findViewById(R.id.html_block_text_view_no_internet);
        buttonRetry = (Button) root.findViewById(R.id.html_block_button_retry);
        buttonRetry.setOnClickListener(this);
        waitingProgress = (ProgressBar) root.findViewById(R.id.html_block_progress_bar);

        webView.setWebChromeClient(new HtmlBlockWebChromeClient());
        webView.setWebViewClient(new HtmlBlockWebViewClient());
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setUseWideViewPort(true);

        addView(root);

        // Must run before the isDownloadUrlOnLaunch checks below, because a subclass may decide
        // its answer here.
        initSpecificParams(root);

        setOnClickListener(this);

        if (isDownloadUrlOnLaunch()) {
            waitingProgress.setVisibility(View.VISIBLE);
            webView.setVisibility(View.VISIBLE);
        } else {
            waitingProgress.setVisibility(View.GONE);
            webView.setVisibility(View.GONE);
        }

        if (htmlBlock.getLink() != null && htmlBlock.getLink().trim().length() > 0 && isDownloadUrlOnLaunch()) {
            if (htmlBlock.isInternal()) {
                webView.loadUrl("file:///" + journalPath + htmlBlock.getLink());
            } else {
                // Restores only when the bundle marks init and holds false for this block's key.
                // The key joins the prefix, the object id and the link, so id 7 and link x give
                // BUNDLE_EXTRA_LOAD_URL7x. A missing key defaults to true, which means a fresh
                // load.
                if (bundle != null && bundle.getBoolean(BUNDLE_EXTRA_INIT, false) && !bundle.getBoolean(BUNDLE_EXTRA_LOAD_URL + htmlBlock.getObjectId() + htmlBlock.getLink(), true)) {
                    webView.restoreState(bundle);
                } else {
                    webView.loadUrl(htmlBlock.getLink());
                }
            }
        }
    }

    @Override
    public void clear() {
        // After destroy below, the WebView must not be used again.
        webView.clearCache(false);
        webView.clearAnimation();
        webView.destroy();
    }

    protected abstract void initSpecificParams(ViewGroup root);

    protected abstract boolean isDownloadUrlOnLaunch();

    @Override
    public void onClick(View v) {
        LanlemexAnalytics.interactiveHtmlTapped();

        if (v.getId() == R.id.html_block_button_retry) {
            // Reloads the URL stored by the last error and hides the error UI; onPageFinished
            // shows the WebView again unless a new error arrives.
            webView.loadUrl(fallingUrl);
            isPageHasError = false;
            textViewNoConnection.setVisibility(View.GONE);
            buttonRetry.setVisibility(View.GONE);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // These two values are exactly what the constructor checks to choose restoreState over
        // loadUrl.
        outState.putBoolean(BUNDLE_EXTRA_INIT, true);
        outState.putBoolean(BUNDLE_EXTRA_LOAD_URL + htmlBlock.getObjectId() + htmlBlock.getLink(), false);
        webView.saveState(outState);
        super.onSaveInstanceState(outState);
    }

    private class HtmlBlockWebChromeClient extends WebChromeClient {

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            waitingProgress.setProgress(newProgress);
            // At 100 the page is shown and loaded is set. Before the first completion, any lower
            // value keeps the WebView hidden behind the progress bar.
            if (newProgress == 100) {
                waitingProgress.setVisibility(View.GONE);
                loaded = true;
                webView.setVisibility(View.VISIBLE);
            } else if (!loaded) {
                waitingProgress.setVisibility(View.VISIBLE);
                webView.setVisibility(View.GONE);
            }
        }
    }

    private class HtmlBlockWebViewClient extends WebViewClient {
        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);

            if (isPageHasError) {
                webView.setVisibility(View.GONE);
            } else {
                webView.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);

            fallingUrl = failingUrl;
            isPageHasError = true;
            textViewNoConnection.setVisibility(View.VISIBLE);
            buttonRetry.setVisibility(View.VISIBLE);
            webView.setVisibility(View.GONE);
        }

        /**
         * Returns true for every URL, so the WebView never navigates on its own. tel links go to
         * DialUtils, mailto links open an ACTION_VIEW intent, and any other URL is loaded
         * explicitly into the same WebView.
         */
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            //tel, mailto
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
