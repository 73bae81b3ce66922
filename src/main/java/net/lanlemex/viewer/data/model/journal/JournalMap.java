/*
 * Serializable page element describing a map. It holds a center kept as a string, an optional zoom
 * level, an image path with a show flag, a full-screen flag and a list of map objects. The object
 * list starts empty, so addObject works without setup, and setObjects replaces it.
 */
package net.lanlemex.viewer.data.model.journal;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class JournalMap extends PageObject implements Serializable {

    private static final long serialVersionUID = -1216737032979639756L;

    /**
     * zoomLevel is an Integer and can be null; this class does not replace null with this
     * constant.
     */
    public static final int DEFAULT_ZOOM_LEVEL = 11;

    private String center;
    private Integer zoomLevel;
    private String imagePath;
    private boolean showImagePath;
    private boolean fullScreenAllowed;
    /**
     * Package-private. After setObjects(null), addObject throws NullPointerException.
     */
    List<JournalMapObject> objects = new ArrayList<>();

    public String getCenter() {
        return center;
    }

    public void setCenter( String center ) {
        this.center = center;
    }

    public Integer getZoomLevel() {
        return zoomLevel;
    }

    public void setZoomLevel( Integer zoomLevel ) {
        this.zoomLevel = zoomLevel;
    }

    public List<JournalMapObject> getObjects() {
        return objects;
    }

    public void addObject( JournalMapObject journalMapObject ) {
        objects.add( journalMapObject );
    }

    public void setObjects(List<JournalMapObject> objects) {
        this.objects = objects;
    }

    public boolean isShowImagePath() {
        return showImagePath;
    }

    public void setShowImagePath(boolean showImagePath) {
        this.showImagePath = showImagePath;
    }

    public boolean isFullScreenAllowed() {
        return fullScreenAllowed;
    }

    /**
     * Takes a Boolean and unboxes it into the primitive field, so passing null throws
     * NullPointerException.
     */
    public void setFullScreenAllowed( Boolean fullScreenAllowed ) {
        this.fullScreenAllowed = fullScreenAllowed;
    }

    public String getImagePath() {
        return imagePath;
    }

    public void setImagePath( String imagePath ) {
        this.imagePath = imagePath;
    }
}
