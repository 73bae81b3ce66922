package net.lanlemex.viewer.ui.journal.elements.links;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import net.lanlemex.viewer.LanlemexAnalytics;
import net.lanlemex.viewer.utils.Log;
import net.lanlemex.viewer.utils.UriUtils;

/**
 * Interactive View with image.
 */
@SuppressLint("ViewConstructor")
public class UrlLinkView extends LinkView {

    /** Definition for http PREFIX.**/
    private static final String HTTP_PREFIX = "http://";
    /** Definition for https PREFIX.**/
    private static final String HTTPS_PREFIX = "https://";
    /** Definition of path to the YOUTUBE start with the http.**/
    private static final String URL_YOUTUBE_HTTP = HTTP_PREFIX + "www.youtube.com/embed/";
    /** Definition of path to the YOUTUBE 2 start with the http.**/
    private static final String  URL_YOUTUBE_HTTP_2 = HTTP_PREFIX + "www.youtube.com/watch?v=";
    /** Definition of path to the YOUTUBE 3 start with the http.**/
    private static final String URL_YOUTUBE_HTTP_3 = HTTP_PREFIX + "youtu.be/";
    /** Definition of path to the YOUTUBE start with the https.**/
    private static final String URL_YOUTUBE_HTTPS = HTTPS_PREFIX + "www.youtube.com/embed/";
    /** Definition of path to the YOUTUBE 2 start with the https.**/
    private static final String  URL_YOUTUBE_HTTPS_2 = HTTPS_PREFIX + "www.youtube.com/watch?v=";
    /** Definition of path to the YOUTUBE 3 start with the https.**/
    private static final String  URL_YOUTUBE_HTTPS_3 = HTTPS_PREFIX + "youtu.be/";

    /** Variables for the browsers.
     * Default browser.**/
    private static final String DEFAULT_BROWSER_PACKAGE_NAME = "com.android.browser";
    /** Chrome browser.**/
    private static final String CHROME_BROWSER_PACKAGE_NAME = "com.android.chrome";

    /** Variables for the browsers.
     * Default browser.**/
    private static final String DEFAULT_BROWSER_CLASS_NAME = "com.android.browser.BrowserActivity";
    /** Chrome browser.**/
    private static final String CHROME_BROWSER_CLASS_NAME = "com.google.android.apps.chrome.Main";

    /** The main link for website, facebook, twitter, etc.. */
    private String targetUrl;

    /**
     * Variables for YouTube video link
     */
    private static final List<String> listYouTubeUrls = new ArrayList<String>();
    /**
     * YouTube prefixes for both schemes. Order does not matter, because any match only sets the
     * flag.
     */
    static
    {
        listYouTubeUrls.add(URL_YOUTUBE_HTTP);
        listYouTubeUrls.add(URL_YOUTUBE_HTTPS);
        listYouTubeUrls.add(URL_YOUTUBE_HTTP_2);
        listYouTubeUrls.add(URL_YOUTUBE_HTTPS_2);
        listYouTubeUrls.add(URL_YOUTUBE_HTTP_3);
        listYouTubeUrls.add(URL_YOUTUBE_HTTPS_3);
    }

    /**
     * Builds a UrlLinkView for the given filePath.
     *
     * @param context The current context.
     * @param filePath The file Path of the current link.
     * @param mainLink The link; "http://" is prepended if it has no http or https prefix.
     */
    public UrlLinkView(Context context, String journalLocalPath, String filePath, String mainLink) {
        super(context, filePath, journalLocalPath);
        this.targetUrl = mainLink;

    }

    @Override
    public void onClick(View v) {
        Log.i( "Output URL", this.targetUrl );

        // Correct URL if anything is amiss.
        if (!this.targetUrl.startsWith(HTTP_PREFIX) &&
                !this.targetUrl.startsWith(HTTPS_PREFIX)) {
            this.targetUrl = HTTP_PREFIX + this.targetUrl;
        }

        boolean bUrlFound = false;
        for (String listYouTubeUrl : listYouTubeUrls) {
            // This is a substring match anywhere in the URL, not only at its start. A URL that
            // merely contains one of these prefixes also counts as YouTube.
            if (this.targetUrl.indexOf(listYouTubeUrl) != -1) {
                bUrlFound = true;
                break;
            }
        }

        // Set only when an explicitly named browser launch succeeded. It decides whether the
        // generic fallback below runs.
        boolean handled = false;
        if(bUrlFound){
            Intent intent = new Intent(android.content.Intent.ACTION_VIEW, UriUtils.convertStringToUri(this.targetUrl));
            intent.addCategory(Intent.CATEGORY_LAUNCHER);
            // YouTube links are sent straight to the stock browser instead of letting the system
            // pick a handler.
            intent.setClassName(DEFAULT_BROWSER_PACKAGE_NAME, DEFAULT_BROWSER_CLASS_NAME);

            try {
                // If the stock browser is absent, startActivity throws ActivityNotFoundException,
                // and Chrome is tried next.
                getContext().startActivity(intent);
                handled = true;
            } catch (ActivityNotFoundException e) {
                // try Chrome  browser instead
                intent = new Intent(android.content.Intent.ACTION_VIEW, UriUtils.convertStringToUri(this.targetUrl));
                intent.addCategory(Intent.CATEGORY_LAUNCHER);
                intent.setClassName(CHROME_BROWSER_PACKAGE_NAME, CHROME_BROWSER_CLASS_NAME);
                try {
                    getContext().startActivity(intent);
                    handled = true;
                } catch (ActivityNotFoundException ex)  {
                    // fall back to the generic viewer below
                }
            }
        }
        // Reached for every non-YouTube URL, and for YouTube URLs when neither named browser could
        // start. Analytics is recorded only on this path. If nothing can view the URI, the
        // exception from startActivity is not caught here.
        if (!handled) {
            Intent intent = new Intent(android.content.Intent.ACTION_VIEW,
                    UriUtils.convertStringToUri(this.targetUrl));
            LanlemexAnalytics.internalLinkUrl(this.targetUrl);
            getContext().startActivity(intent);
        }
    }

    @Override
    int getBackgroundColor() {
        return Color.TRANSPARENT;
    }
}
