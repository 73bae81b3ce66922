/*
 * Serializable page element that names a text file and an optional image path, with a flag saying
 * whether to show the image. The rest of its page data comes from PageObject.
 */
package net.lanlemex.viewer.data.model.journal;

import java.io.Serializable;

public class FormattedTextBlock extends PageObject implements Serializable {

    /**
     * A fixed id keeps serialized instances readable across builds as long as the fields stay
     * compatible.
     */
    private static final long serialVersionUID = 2929841300717473498L;

    private String textFile;
    private String imagePath;
    private boolean showImage;

    public String getTextFile() {
        return textFile;
    }

    public void setTextFile( String textFile ) {
        this.textFile = textFile;
    }

    public String getImagePath() {
        return imagePath;
    }

    public void setImagePath( String imagePath ) {
        this.imagePath = imagePath;
    }

    public boolean isShowImage() {
        return showImage;
    }

    public void setShowImage( boolean showImage ) {
        this.showImage = showImage;
    }
}
