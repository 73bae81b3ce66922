package net.lanlemex.viewer.ui.journal.elements.video;

/**
 * Callback for views that must react when the full-screen video activity is destroyed.
 */
public interface IFullScreenObserver {

    void onActivityClosed();

}
