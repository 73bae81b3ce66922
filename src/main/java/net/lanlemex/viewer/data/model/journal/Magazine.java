/*
 * Parsed model of a whole magazine: name, date, pages, allowed orientations, format version,
 * display options and background. setBackgroundDocumentResource keeps the raw background code and
 * maps it to a drawable resource id. setDefaultOrientation maps a name, ignoring case, to the
 * Orientation enum. Both throw IllegalArgumentException for values they do not handle.
 */
package net.lanlemex.viewer.data.model.journal;

import java.util.ArrayList;
import java.util.List;

import net.lanlemex.viewer.fourxfourclub.R;
import net.lanlemex.viewer.utils.StringUtilities;

public class Magazine {

    public enum Orientation {
        PORTRAIT,
        LANDSCAPE
    }

    /**
     * The only background codes setBackgroundDocumentResource accepts.
     */
    public static final int BACKGROUND_DOCUMENT_RES_BLACK = 0;

    public static final int BACKGROUND_DOCUMENT_RES_WHITE = 1;

    private String name;

    private String date;
    /**
     * Null until addPage or setPages; addPage creates an ArrayList on first use.
     */
    private List<Page> pages;
    /**
     * Both orientations are allowed until a setter turns one off.
     */
    private boolean portraitOrientation = true;
    private boolean landscapeOrientation = true;
    private double formatVersion;
    private boolean stretchDocumentPages;
    /**
     * Holds a drawable resource id. It stays 0 until setBackgroundDocumentResource runs, while
     * backgroundDocumentColorInteger already starts as the white code.
     */
    private int backgroundDocumentResource;
    /**
     * Stored exactly as given; nothing here parses it.
     */
    private String backLightColor;
    private int backgroundDocumentColorInteger = BACKGROUND_DOCUMENT_RES_WHITE;

    private boolean highlightElements;
    /**
     * Null until setDefaultOrientation receives a non-empty name.
     */
    private Orientation defaultOrientation;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public List<Page> getPages() {
        return pages;
    }

    public void addPage(Page page) {
        if (this.pages == null) {
            this.pages = new ArrayList<>();
        }
        pages.add(page);
    }

    public void setPages(List<Page> pages) {
        this.pages = pages;
    }

    public boolean hasPortraitOrientation() {
        return portraitOrientation;
    }

    public void setPortraitOrientation(boolean portraitOrientation) {
        this.portraitOrientation = portraitOrientation;
    }

    public boolean hasLandscapeOrientation() {
        return landscapeOrientation;
    }

    public void setLandscapeOrientation(boolean landscapeOrientation) {
        this.landscapeOrientation = landscapeOrientation;
    }

    public double getFormatVersion() {
        return formatVersion;
    }

    public void setFormatVersion(double formatVersion) {
        this.formatVersion = formatVersion;
    }

    public boolean isStretchDocumentPages() {
        return stretchDocumentPages;
    }

    public void setStretchDocumentPages(boolean stretchDocumentPages) {
        this.stretchDocumentPages = stretchDocumentPages;
    }

    public int getBackgroundDocumentResource() {
        return backgroundDocumentResource;
    }

    public int getBackgroundDocumentColorInteger() {
        return backgroundDocumentColorInteger;
    }

    /**
     * Stores the raw code before the switch, so a code such as 2 is kept in
     * backgroundDocumentColorInteger even though the throw leaves the resource id unchanged. Code
     * 0 selects the black drawable and code 1 the white one.
     */
    public void setBackgroundDocumentResource(int backgroundDocumentResource) {
        this.backgroundDocumentColorInteger = backgroundDocumentResource;
        switch (backgroundDocumentResource) {
            case BACKGROUND_DOCUMENT_RES_BLACK:
                this.backgroundDocumentResource = R.drawable.fragment_journal_view_background_black;
                break;
            case BACKGROUND_DOCUMENT_RES_WHITE:
                this.backgroundDocumentResource = R.drawable.fragment_journal_view_background_white;
                break;
            default:
                throw new IllegalArgumentException("document color " + backgroundDocumentResource + "isn't handled");
        }
    }

    public Orientation getDefaultOrientation() {
        return defaultOrientation;
    }

    /**
     * A null or empty name leaves the current value unchanged. "landscape" or "Landscape" gives
     * LANDSCAPE, while a name such as "auto" throws.
     */
    public void setDefaultOrientation(String defaultOrientation) {
        if (!StringUtilities.isNullOrEmpty(defaultOrientation)) {

            if (defaultOrientation.equalsIgnoreCase(Orientation.PORTRAIT.toString())) {
                this.defaultOrientation = Orientation.PORTRAIT;
            } else if (defaultOrientation.equalsIgnoreCase(Orientation.LANDSCAPE.toString())) {
                this.defaultOrientation = Orientation.LANDSCAPE;
            } else {
                throw new IllegalArgumentException("orienation " + defaultOrientation + "isn't handled");
            }
        }
    }

    public String getBackLightColor() {
        return backLightColor;
    }

    public void setBackLightColor( String backLightColor ) {
        this.backLightColor = backLightColor;
    }

    public boolean isHighlightElements() {
        return highlightElements;
    }

    public void setHighlightElements( boolean highlightElements ) {
        this.highlightElements = highlightElements;
    }
}
