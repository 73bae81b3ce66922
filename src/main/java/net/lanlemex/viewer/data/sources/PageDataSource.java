/*
 * Loads and caches the `Magazine` description of one journal from its local description file,
 * using `FileManager` and `MagazineDescriptionParser`. After parsing, it gives each page the
 * magazine directory. On devices that support two pages per screen, and when not in portrait, it
 * regroups the page list with `TwoPagesPerScreenUtil`. `getMagazine` loads on first use and
 * `forceLoad` always reparses. `getData` returns null until something has been loaded.
 */
package net.lanlemex.viewer.data.sources;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;

import net.lanlemex.viewer.MagazineApplication;
import net.lanlemex.viewer.data.model.journal.Magazine;
import net.lanlemex.viewer.data.model.journal.Page;
import net.lanlemex.viewer.data.model.server.Journal;
import net.lanlemex.viewer.data.parser.MagazineDescriptionParser;
import net.lanlemex.viewer.files.FileManager;
import net.lanlemex.viewer.utils.Log;
import net.lanlemex.viewer.utils.TwoPagesPerScreenUtil;

import org.xml.sax.SAXException;

import static android.content.pm.ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
import static net.lanlemex.viewer.utils.CollectionUtilities.isNullOrEmpty;
import static net.lanlemex.viewer.utils.DeviceUtils.getOrientation;

public class PageDataSource {

    private Journal journal;

    /**
     * This stays null until a parse returns. A load that throws before the parse completes keeps
     * the previous value.
     */
    private Magazine magazine;

    public PageDataSource(Journal journal) {
        this.journal = journal;
    }

    /**
     * This can still return null after a failed load, and each later call retries.
     */
    public Magazine getMagazine() {
        if (magazine == null) {
            load();
        }
        return magazine;
    }

    /**
     * This reparses from the file even when a magazine is cached. The orientation check then uses
     * the current screen state.
     */
    public void forceLoad() {
        load();
    }

    protected List<Page> load() {
        InputStream is = null;

        try {
            FileManager fileManager = FileManager.getInstance();
            is = fileManager.getDescriptionFileInputStream(journal);
            MagazineDescriptionParser magazineDescriptionParser = new MagazineDescriptionParser(is);
            // Checked parse and IO errors and `NumberFormatException` are logged and swallowed.
            // Other runtime exceptions propagate.
            magazine = magazineDescriptionParser.parse();
        } catch (FileNotFoundException e) {
            Log.e(e);
        } catch (IOException e) {
            Log.e(e);
        } catch (NumberFormatException e) {
            Log.e(e);
        } catch (SAXException e) {
            Log.e(e);
        } finally {
            // The stream is closed on both success and failure. A failed close is only logged as a
            // warning.
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    Log.w(e);
                }
            }
        }

        // This covers a first load that failed, and reports it to the caller as null.
        if (magazine == null) {
            return null;
        }

        List<Page> pages = magazine.getPages();

        FileManager fileManager = FileManager.getInstance();
        String magazineDir = fileManager.getMagazineDirectory(journal);
        for (Page page : pages) {
            page.setJournalPath(magazineDir);
        }

        MagazineApplication application = MagazineApplication.getInstance();

        // The condition is evaluated on every load, so reloading after a rotation groups the pages
        // to match the current orientation.
        if (application.isTwoPagesPerScreenSupported()
                && getOrientation() != SCREEN_ORIENTATION_PORTRAIT) {
            pages = TwoPagesPerScreenUtil.postProcessPages(pages).getPages();
            // The regrouped list is written back so that `getMagazine` and `getData` return the
            // same pages that `load` returned.
            magazine.setPages(pages);
        }

        return pages;
    }

    public Journal getJournal() {
        return journal;
    }

    public List<Page> getData() {
        // Nothing is loaded here. Until `getMagazine` or `forceLoad` has produced a magazine,
        // callers get null.
        if (magazine == null) {
            return null;
        }

        List<Page> pages = magazine.getPages();

        // A null or empty page list triggers a full reparse of the description file.
        if (isNullOrEmpty(pages)) {
            pages = load();
        }

        return pages;
    }

}
