/*
 * Serializable page element that describes HTML content by a link. It also holds an optional image
 * path, a flag for showing that image, and an internal flag. Everything else comes from
 * PageObject.
 */
package net.lanlemex.viewer.data.model.journal;

import java.io.Serializable;

public class HtmlBlock extends PageObject implements Serializable {

    private String link;
    private String imagePath;

    /**
     * Starts false; only setInternal changes it.
     */
    private boolean isInternal = false;
    private boolean showImagePath;

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public boolean isInternal() {
        return isInternal;
    }

    public void setInternal(boolean internal) {
        this.isInternal = internal;
    }

    public void setShowImagePath(boolean showImagePath) {
        this.showImagePath = showImagePath;
    }

    public boolean isShowImagePath() {
        return showImagePath;
    }

    public void setImagePath(String imagePath) {
        this.imagePath = imagePath;
    }

    public String getImagePath() {
        return imagePath;
    }
}
