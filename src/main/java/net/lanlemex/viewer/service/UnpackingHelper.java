/*
 * Handles the steps after an archive download: it extracts a journal's archive through the shared
 * FileManager, reads the journal's description file into its list of pages, and prepares each
 * page's scaled background and thumbnail. Errors are logged and turned into a false or null result
 * instead of being thrown, so callers must check what comes back.
 */
package net.lanlemex.viewer.service;

import android.content.Context;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.zip.ZipException;

import net.lanlemex.viewer.data.model.journal.Magazine;
import net.lanlemex.viewer.data.model.journal.Page;
import net.lanlemex.viewer.data.model.server.Journal;
import net.lanlemex.viewer.data.parser.MagazineDescriptionParser;
import net.lanlemex.viewer.files.ArchiveManager;
import net.lanlemex.viewer.files.FileManager;
import net.lanlemex.viewer.files.ScalePageBackground;
import net.lanlemex.viewer.utils.Log;
import net.lanlemex.viewer.utils.ThumbnailUtils;

import org.xml.sax.SAXException;

public class UnpackingHelper {

    private final ThumbnailUtils thumbnailUtils;
    private final ScalePageBackground scalePageBackground = new ScalePageBackground();

    public UnpackingHelper(Context context) {
        thumbnailUtils = new ThumbnailUtils(context);
    }

    /**
     * Only a ZipException is caught and turned into false. Unzip progress goes to the listener
     * passed in.
     */
    public boolean unzipJournal(Journal journal, ArchiveManager.IArchiveManagerListener fileManagerListener) {
        try {
            FileManager.getInstance().unzip(journal, fileManagerListener);
            return true;
        } catch (ZipException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Parses the description stream into a Magazine, then stamps each page with the journal's
     * magazine directory so page files resolve against it. Returns null when opening or parsing
     * failed with an IO or SAX error, so callers must handle null.
     */
    public List<Page> getJournalPages(Journal journal) {
        Log.d("getJournalPages: id " + journal.getId());
        InputStream descriptionInputStream = null;
        Magazine magazine = null;
        try {
            descriptionInputStream = FileManager.getInstance().getDescriptionFileInputStream(journal);
            magazine = new MagazineDescriptionParser(descriptionInputStream).parse();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (SAXException e) {
            e.printStackTrace();
        } finally {
            // The stream is closed whether or not parsing succeeded. A failure on close is only
            // logged, and any parsed result is still used.
            if (descriptionInputStream != null) {
                try {
                    descriptionInputStream.close();
                } catch (IOException e) {
                    Log.w(e);
                }
            }
        }
        if (magazine == null) {
            return null;
        }

        List<Page> pages = magazine.getPages();
        final String magazineDirectory = FileManager.getInstance().getMagazineDirectory(journal);

        for (Page page : pages) {
            page.setJournalPath(magazineDirectory);
        }
        return pages;
    }

    /**
     * The background is scaled before the thumbnail is built. An IOException from either step is
     * printed and skips whatever is left, so the page can end up without a thumbnail.
     */
    public void initScaledBackgroundAndResize(Journal journal, Page page) {
        try {
            scalePageBackground.initPageBackground(journal, page);
            // The path is the magazines directory plus this journal's save directory plus a
            // trailing separator, giving the journal's own folder.
            String path = FileManager.getInstance().getMagazinesDirectory() + journal.getSaveDirectory() + File.separator;
            thumbnailUtils.initPageThumbnail(journal, path, page);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
