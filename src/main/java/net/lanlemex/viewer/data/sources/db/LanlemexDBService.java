/*
 * Keeps one writable SQLite database open through the shared helper and offers typed reads and
 * writes for journals, series, banner events, banner info and server config. For each table, an
 * assembler turns models into ContentValues before they go to LanlemexDB, and turns cursors back
 * into models. Every read closes its cursor here once assembly is done, so callers only ever get
 * plain lists or values. Banner events are handed out once and then deleted. Banner info and
 * server config are written only while their tables are still empty.
 */
package net.lanlemex.viewer.data.sources.db;

import android.content.ContentValues;
import android.database.Cursor;

import java.util.List;

import net.lanlemex.viewer.banners.BannerEvent;
import net.lanlemex.viewer.data.model.server.BannerInfo;
import net.lanlemex.viewer.data.model.server.Journal;
import net.lanlemex.viewer.data.model.server.Series;
import net.lanlemex.viewer.data.model.server.ServerConfig;

public class LanlemexDBService {

    private LanlemexDB lanlemexDAO;

    private JournalAssembler journalAssembler;

    private SeriesAssembler seriesAssembler;

    private BannerEventsAssembler bannerEventsAssembler;

    private BannerInfoAssembler bannerInfoAssembler;

    private ServerConfigAssembler serverConfigAssembler;

    public LanlemexDBService() {
        // getWritableDatabase on the helper opens or creates the file, so building a service runs
        // the helper's onCreate or onUpgrade when the schema is missing or old.
        lanlemexDAO = new LanlemexDB(LanlemexDbHelper.getInstance().getWritableDatabase());
        journalAssembler = new JournalAssembler();
        seriesAssembler = new SeriesAssembler();
        bannerEventsAssembler = new BannerEventsAssembler();
        bannerInfoAssembler = new BannerInfoAssembler();
        serverConfigAssembler = new ServerConfigAssembler();
    }

    /**
     * Mutates each journal passed in: its id becomes the value addJournal returns for that insert.
     * The same list is returned, not a copy.
     */
    public List<Journal> addJournalsAndSetId(List<Journal> journals) {
        for (Journal journal : journals) {
            ContentValues entry = journalAssembler.assembleModel(journal);
            long journalId = lanlemexDAO.addJournal(entry);
            journal.setId(journalId);
        }
        return journals;
    }

    /**
     * Only these two columns go into the ContentValues, so the journal's other stored fields are
     * not part of this update.
     */
    public void updateJournalStatusAndBytes(final long journalID, int downlbytes, int downloadStatus) {
        ContentValues entry = new ContentValues();
        entry.put(LanlemexDB.DOWNLOADED_BYTES, downlbytes);
        entry.put(LanlemexDB.DOWNLOAD_STATUS, downloadStatus);
        lanlemexDAO.updateJournal(journalID, entry);
    }

    public void updateJournalStatus(final long journalID, final int newStatus) {
        ContentValues entry = new ContentValues();
        entry.put(LanlemexDB.DOWNLOAD_STATUS, newStatus);
        lanlemexDAO.updateJournal(journalID, entry);
    }

    public int getJournalProgress(final long journalID) {
        Cursor downloadedSizeCursor = lanlemexDAO.getJournalProgress(journalID);
        // A cursor with no row, meaning no journal has that id, gives -1 rather than an exception.
        int downloadedSize = downloadedSizeCursor.moveToFirst()?downloadedSizeCursor.getInt(downloadedSizeCursor.getColumnIndex(LanlemexDB.DOWNLOADED_BYTES)):-1;
        downloadedSizeCursor.close();
        return downloadedSize;
    }

    public short getJournalStatus(final long journalID) {
        Cursor statusCursor = lanlemexDAO.getJournalStatus(journalID);
        // Same lookup as the progress read, but it reads the status column as a short and falls
        // back to -1.
        short jStatus = statusCursor.moveToFirst() ? statusCursor.getShort(statusCursor.getColumnIndex(LanlemexDB.DOWNLOAD_STATUS)) : -1;
        statusCursor.close();
        return jStatus;
    }

    public List<Journal> getUserJournals(String userName) {
        return getJournals(lanlemexDAO.getUserJournals(userName));
    }

    public List<Journal> getAllJournals() {
        return getJournals(lanlemexDAO.getAllJournals());
    }

    /**
     * The cursor is owned and closed here after every row has been assembled, so both public
     * callers must not reuse it.
     */
    private List<Journal> getJournals(final Cursor journalsCursor) {
        List<Journal> journals = journalAssembler.assembleModels(journalsCursor);
        journalsCursor.close();
        return journals;
    }

    /**
     * Each series gets back the database row id through setDbId; its own id, written as SERIES_ID
     * by the assembler, is left unchanged.
     */
    public List<Series> addSeries(final List<Series> series) {
        for (Series s : series) {
            ContentValues cv =  seriesAssembler.assembleModel(s);
            long dbId = lanlemexDAO.addSeries(cv);
            s.setDbId(dbId);
        }
        return series;
    }

    public void updateSeries() {
        lanlemexDAO.updateSeriesTable();
    }

    public List<Series> getAllSeries() {
        return getSeries(lanlemexDAO.getAllSeries());
    }

    private List<Series> getSeries(final Cursor seriesCursor) {
        List<Series> series = seriesAssembler.assembleModels(seriesCursor);
        seriesCursor.close();
        return series;
    }

    public int getSeriesCount() {
        return lanlemexDAO.getSeriesCount();
    }

    public boolean hasDirectory(long journalID, final String directoryPath) {
        return lanlemexDAO.hasDirectory(journalID, directoryPath);
    }

    /**
     * The row is chosen by journal.getId(), so the journal must already carry the id it was given
     * when added.
     */
    public void updateJournal(final Journal journal) {
        ContentValues cv = journalAssembler.assembleModel(journal);
        lanlemexDAO.updateJournal(journal.getId(), cv);
        return;
    }

    public int getJournalsCount() {
        return lanlemexDAO.getJournalsCount();
    }

    /**
     * One delete call per journal, in list order; an empty list does nothing.
     */
    public void deleteJournals(final List<Journal> journals) {
        for (Journal journal : journals) {
            lanlemexDAO.deleteJournal(journal.getId());
        }
    }

    public void updateJournals(final List<Journal> journals) {
        for (Journal journal : journals) {
            ContentValues entry = journalAssembler.assembleModel(journal);
            lanlemexDAO.updateJournal(journal.getId(), entry);
        }
    }

    public long addBannerEvent(final BannerEvent bannerEvent) {
        ContentValues cv = bannerEventsAssembler.assembleModel(bannerEvent);
        return lanlemexDAO.addBannerEvent(cv);
    }

    /**
     * Reads every stored event, then clears the table, so a second call returns an empty list
     * unless new events were added in between.
     */
    public List<BannerEvent> getAllBannerEventsAndRemoveFromDB() {
        Cursor cursorBannerEvents = lanlemexDAO.getAllBannerEvents();
        List<BannerEvent> bannerEvents = getBannerEvents(cursorBannerEvents);
        lanlemexDAO.deleteAllBannerEvents();
        return bannerEvents;
    }

    private List<BannerEvent> getBannerEvents(final Cursor bannerEventsCursor) {
        List<BannerEvent> bannerEvents = bannerEventsAssembler.assembleModels(bannerEventsCursor);
        bannerEventsCursor.close();
        return bannerEvents;
    }

    /**
     * The first banner info stored is kept: any later call finds a row with count above zero and
     * returns without writing.
     */
    public void addBannerInfo(final BannerInfo bannerInfo) {
        Cursor cursor = lanlemexDAO.getBannerInfo();
        if(null != cursor && cursor.getCount() > 0) {
            cursor.close();
            return;
        }else {
            cursor.close();
            ContentValues cv = bannerInfoAssembler.assembleModel(bannerInfo);
            lanlemexDAO.addBannerInfo(cv);
        }

    }

    /**
     * The cursor is passed on as returned, so moving to a row is left to the assembler.
     */
    public BannerInfo getBannerInfo() {
        Cursor cursor = lanlemexDAO.getBannerInfo();
        BannerInfo bannerInfo = bannerInfoAssembler.assembleModel(cursor);
        cursor.close();
        return bannerInfo;
    }

    /**
     * Can return null instead of a list when the config table has no row, because the assembler
     * only builds a list after moveToFirst succeeds.
     */
    public List<ServerConfig> getServerConfigList() {
        Cursor cursorServerConfig = lanlemexDAO.getServerConfig();
        List<ServerConfig> serverConfigList = serverConfigAssembler.assembleModel(cursorServerConfig);
        cursorServerConfig.close();
        return serverConfigList;
    }

    /**
     * All entries become columns of a single row. As with banner info, an existing row blocks any
     * new write, and a null or empty list writes nothing.
     */
    public void addServerConfigList(final List<ServerConfig> configData) {
        Cursor cursor = lanlemexDAO.getServerConfig();
        if(null != cursor && cursor.getCount() > 0) {
            cursor.close();
            return;
        }else {
            cursor.close();
        }
        if(null == configData || configData.size() == 0) {
            return;
        }
        ContentValues values = serverConfigAssembler.assembleModel(configData);
        lanlemexDAO.addServerConfig(values);
    }
}
