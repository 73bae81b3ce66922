/*
 * Serializable page object for an audio element: the path of the audio file plus an image path and
 * a stop image path, with checks for whether each image path is set.
 */
package net.lanlemex.viewer.data.model.journal;

import java.io.Serializable;

import net.lanlemex.viewer.utils.StringUtilities;

public class Audio extends PageObject implements Serializable {

    private static final long serialVersionUID = 1L;

    private String audioPath;
    private String imagePath;
    private String stopImagePath;

    public String getAudioPath() {
        return audioPath;
    }

    public void setAudioPath(final String audioPath) {
        this.audioPath = audioPath;
    }

    public String getImagePath() {
        return imagePath;
    }

    public void setImagePath(final String imagePath) {
        this.imagePath = imagePath;
    }

    /**
     * Returns false for both a null and an empty path, so callers can test this before trying to
     * load the image.
     */
    public boolean hasImagePath() {
        return !StringUtilities.isNullOrEmpty(imagePath);
    }

    public String getStopImagePath() {
        return stopImagePath;
    }

    public void setStopImagePath(final String stopImagePath) {
        this.stopImagePath = stopImagePath;
    }

    /**
     * Uses the same null-or-empty rule as hasImagePath, applied to the stop image.
     */
    public boolean hasStopImagePath() {
        return !StringUtilities.isNullOrEmpty(stopImagePath);
    }
}
