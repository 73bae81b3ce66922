/*
 * Page object carrying a video path, an image path and playback options, all stored and returned
 * through plain accessors. Only showVideoFrame starts as true; the other fields start as false,
 * zero or null.
 */
package net.lanlemex.viewer.data.model.journal;

import java.io.Serializable;

public class Video extends PageObject implements Serializable {

    private String videoPath;
    private String imagePath;
    /**
     * Starts true, unlike the other flags, and stays true unless setShowVideoFrame(false) is
     * called.
     */
    private boolean showVideoFrame = true;
    private boolean autoPlay;
    /**
     * Defaults to 0. The setter does no range check, so a negative value is stored as given.
     */
    private int repeatCount;
    private boolean fullScreen;
    private boolean showStartButton;

    public String getVideoPath() {
        return videoPath;
    }

    public void setVideoPath(final String videoPath) {
        this.videoPath = videoPath;
    }

    public String getImagePath() {
        return imagePath;
    }

    public void setImagePath(final String imagePath) {
        this.imagePath = imagePath;
    }

    public boolean isShowVideoFrame() {
        return showVideoFrame;
    }

    public void setShowVideoFrame(final boolean showVideoFrame) {
        this.showVideoFrame = showVideoFrame;
    }

    public boolean isAutoPlay() {
        return autoPlay;
    }

    public void setAutoPlay(final boolean autoPlay) {
        this.autoPlay = autoPlay;
    }

    public int getRepeatCount() {
        return repeatCount;
    }

    public void setRepeatCount(final int repeatCount) {
        this.repeatCount = repeatCount;
    }

    public boolean isFullScreen() {
        return fullScreen;
    }

    public void setFullScreen(final boolean fullScreen) {
        this.fullScreen = fullScreen;
    }

    public boolean isShowStartButton() {
        return showStartButton;
    }

    public void setShowStartButton(final boolean showStartButton) {
        this.showStartButton = showStartButton;
    }

}
