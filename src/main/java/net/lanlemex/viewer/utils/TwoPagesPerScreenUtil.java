/*
 * Merges neighbouring pages so that two of them share one screen, according to the build's
 * two-pages-per-screen mode. The second page of each pair is folded into the first: its
 * orientation, background filename and interactive elements are copied in. Only the first page is
 * kept in the result. The merged list is returned together with a flag saying whether any pair
 * needs portrait handling.
 */
package net.lanlemex.viewer.utils;

import java.util.ArrayList;
import java.util.List;

import net.lanlemex.viewer.BuildConfiguration;
import net.lanlemex.viewer.data.model.journal.Page;

public class TwoPagesPerScreenUtil {

    public static TwoPagerPerScreenObject postProcessPages(List<Page> pages) {
        boolean useTwoSeparateLists = false;
        List<Page> postProcessedPages = new ArrayList<>();
        for (int i = 0; i < pages.size(); i++) {
            boolean showSeparately = false;
            // The default mode pairs every page. FIRST_SEPARATELY leaves the first and last pages
            // alone, so five pages become 0, 1+2 and 3+4. FIRST_WITH_SECOND leaves only the last
            // page alone, giving 0+1, 2+3 and 4.
            switch (BuildConfiguration.twoPagesPerScreen) {
                default:
                    break;
                case FIRST_SEPARATELY:
                    if (i == 0 || i == pages.size() - 1)
                        showSeparately = true;
                    break;
                case FIRST_WITH_SECOND:
                    if (i == pages.size() - 1)
                        showSeparately = true;
            }
            if (showSeparately) {
                postProcessedPages.add(pages.get(i));
            } else {
                Page page1 = pages.get(i);
                // The pre-increment uses up the partner page, so the loop's own increment moves
                // past it to the next unpaired page.
                Page page2 = pages.get(++i);
                // A landscape second page supplies landscape data. Otherwise the portrait data is
                // copied and the two-separate-lists flag is set, and it stays set for the rest of
                // the run.
                if (page2.hasLandscapeOrientation()) {
                    page1.setLandscapeOrientationFor2Page(page2.hasLandscapeOrientation());
                    page1.setLandscapeBackgroundFilenameFor2Page(page2.getLandscapeBackgroundFilename());
                } else {
                    page1.setPortraitOrientationFor2Page(page2.hasPortraitOrientation());
                    page1.setPortraitBackgroundFilenameFor2Page(page2.getPortraitBackgroundFilename());
                    useTwoSeparateLists = true;
                }

                page1.set2PPSMode(true);
                copyInteractiveElements(page1, page2);
                postProcessedPages.add(page1);
            }
        }
        return new TwoPagerPerScreenObject(postProcessedPages, useTwoSeparateLists);
    }

    /**
     * Gives the first page each non-null element collection of the second page, through its 2PPS
     * setters, so the content of both pages stays reachable from the merged page.
     */
    private static void copyInteractiveElements(Page page1, Page page2) {
        if (page2.getAudio() != null)
            page1.setAudiosFor2PPSMode(page2.getAudio());

        if (page2.getLinks() != null)
            page1.setLinksFor2PPSMode(page2.getLinks());

        if (page2.getVideo() != null)
            page1.setVideosFor2PPSMode(page2.getVideo());

        if (page2.getSlideShows() != null)
            page1.setSlideShowsFor2PPSMode(page2.getSlideShows());

        if (page2.getSingleImage() != null)
            page1.setSingleImagesFor2PPSMode(page2.getSingleImage());

        if (page2.getJournalMaps() != null)
            page1.setJournalMapsFor2PPSMode(page2.getJournalMaps());

        if (page2.getSlideObjects() != null)
            page1.setInfoBlocksFor2PPSMode(page2.getSlideObjects());

        if (page2.getHtmlBlocks() != null)
            page1.setHtmlBlocksFor2PPSMode(page2.getHtmlBlocks());

        if (page2.getTextBlocks() != null)
            page1.setTextBlocksFor2PPSMode(page2.getTextBlocks());

        if (page2.getLayerGroups() != null)
            page1.setLayerGroupsFor2PPSMode(page2.getLayerGroups());

    }

    /**
     * Holds the result of postProcessPages: the merged page list and the flag set when any pair
     * took the portrait branch.
     */
    public static class TwoPagerPerScreenObject {
        private List<Page> pages;
        private boolean useTwoSeparateLists;

        TwoPagerPerScreenObject(List<Page> pages, boolean useTwoSeparateLists) {
            this.pages = pages;
            this.useTwoSeparateLists = useTwoSeparateLists;
        }

        public boolean isUseTwoSeparateLists() {
            return useTwoSeparateLists;
        }

        public List<Page> getPages() {
            return pages;
        }
    }
}
