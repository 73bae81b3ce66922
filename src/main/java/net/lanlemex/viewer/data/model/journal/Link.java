package net.lanlemex.viewer.data.model.journal;

import java.io.Serializable;

public class Link extends PageObject implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Target page (1-based) of an internal link
     */
    private int number;
    /**
     * URL, "mailto:", "tel:" or "skype:" link; null or empty for an internal link
     */
    private String link;
    private String imagePath;

    public int getNumber() {
        return number;
    }

    public void setNumber(final int number) {
        this.number = number;
    }

    public String getLink() {
        return link;
    }

    public void setLink(final String link) {
        this.link = link;
    }

    public String getImagePath() {
        return imagePath;
    }

    public void setImagePath(final String imagePath) {
        this.imagePath = imagePath;
    }
}
