/*
 * Registry of per-position VisualPage state for one magazine, together with its highlight settings
 * and a path that is used in error messages. Callers either require a page to exist, look it up
 * allowing absence, or create it on demand; delete drops a page and clears its views and
 * background.
 */
package net.lanlemex.viewer.ui.journal.view.custom_view_pager;

import java.util.Hashtable;

import net.lanlemex.viewer.data.model.journal.Magazine;
import net.lanlemex.viewer.utils.Log;

public class VisualMagazine {

    private Hashtable<Integer, VisualPage> visualPages;

    private String backLightColor;
    private boolean highLightElements;
    private String path;

    public VisualMagazine() {
        visualPages = new Hashtable<>();
    }

    /**
     * Copies only the highlight flag and backlight color; the magazine object itself is not kept.
     */
    public void setMagazine(Magazine magazine) {
        highLightElements = magazine.isHighlightElements();
        backLightColor = magazine.getBackLightColor();
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getPath() {
        return path;
    }

    public VisualPage getVisualPage(int pagePosition) {
        if (visualPages.containsKey(pagePosition))
            return visualPages.get(pagePosition);
        // Reaching this means the position was never created through getOrCreateVisualPage or has
        // been deleted since; the path is included to identify which magazine it was.
        throw new IllegalStateException("Page uninitialized: " + pagePosition + ", path: " + path);
    }

    public VisualPage getVisualPageNullable(int pagePosition) {
        if (visualPages.containsKey(pagePosition))
            return visualPages.get(pagePosition);
        return null;
    }

    public VisualPage getOrCreateVisualPage(int pagePosition) {
        if (visualPages.containsKey(pagePosition))
            return visualPages.get(pagePosition);
        // A new page has no background until initBackground is called on it, and its clear and
        // isZoomed depend on that background.
        VisualPage visualPage = new VisualPage();
        visualPages.put(pagePosition, visualPage);
        return visualPage;
    }

    public void delete(int pagePosition) {
        // Deleting a position that is not present does nothing.
        if (!visualPages.containsKey(pagePosition)) return;

        Log.i("Delete page from pager");
        VisualPage page = getVisualPage(pagePosition);
        // The entry is removed before its views are cleared, so lookups no longer return the page
        // while it is being emptied.
        visualPages.remove(pagePosition);
        page.clear();
    }

    public String getBackLightColor() {
        return backLightColor;
    }

    public boolean isHighLightElements() {
        return highLightElements;
    }
}
