/*
 * Records the app's analytics events by writing each one as an info line to the app log through
 * the shared event helper. Every public method builds a short English message and passes it to
 * event, which adds the "Analytics: " prefix. Some messages add an activity's simple class name,
 * an issue caption, a page number, a link or a contact. Nothing is sent anywhere other than the
 * log.
 */
package net.lanlemex.viewer;

import android.app.Activity;

import net.lanlemex.viewer.utils.Log;

/**
 * The app's analytics events. Each event is written to the log; no analytics service is bound here.
 */
public class LanlemexAnalytics {

    /**
     * This is the one sink for every event, so changing the prefix or the log level here changes
     * every analytics line at once.
     */
    private static void event(String event) {
        Log.i("Analytics: " + event);
    }

    /**
     * Only the simple class name is logged, so two activities with the same name in different
     * packages produce identical lines.
     */
    public static void activityStarted(Activity activity) {
        event("activity started: " + activity.getClass().getSimpleName());
    }

    public static void activityStopped(Activity activity) {
        event("activity stopped: " + activity.getClass().getSimpleName());
    }

    public static void journalDownloadStarted(String caption) {
        event("journal download started: " + caption);
    }

    public static void journalDownloadFinished(String caption) {
        event("journal download finished: " + caption);
    }

    public static void journalReadingStarted(String caption) {
        event("journal reading started: " + caption);
    }

    public static void navigationShown() {
        event("navigation shown");
    }

    /**
     * The page number is logged exactly as the caller passes it, with no conversion between
     * zero-based and one-based numbering.
     */
    public static void internalLinkPage(int page) {
        event("internal link page: " + page);
    }

    public static void internalLinkUrl(String url) {
        event("internal link url: " + url);
    }

    public static void internalLinkMail(String mail) {
        event("internal link mail: " + mail);
    }

    public static void internalLinkPhone(String phone) {
        event("internal link phone: " + phone);
    }

    public static void interactiveAudio() {
        event("interactive audio");
    }

    public static void interactiveVideo() {
        event("interactive video");
    }

    public static void interactiveSlideShow() {
        event("interactive slideshow");
    }

    public static void interactiveHtmlTapped() {
        event("interactive html tapped");
    }

    public static void interactiveTextTap() {
        event("interactive text tapped");
    }

    public static void interactiveMapTap() {
        event("interactive map tapped");
    }
}
