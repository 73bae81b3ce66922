/*
 * Runs the journal lifecycle of a magazine reader: download, unpacking, progress reporting and
 * deletion, plus fetching journal lists and banners from the server and merging them with the
 * local database. Downloads go to a replaceable IJournalDownloadService. When one finishes,
 * downloadFinished starts an UnpackingTask that unzips the archive and, in two-pages-per-screen
 * mode, resizes the pages while it reports progress. Status changes in this class go through
 * updateProgress, which sends a local broadcast and saves the status on a dedicated handler
 * thread. One lazily created instance holds the shared state: the active download implementation,
 * the database service and the running unpack tasks.
 */
package net.lanlemex.viewer.service;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;

import androidx.core.util.Pair;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipException;

import net.lanlemex.viewer.BuildConfiguration;
import net.lanlemex.viewer.MagazineApplication;
import net.lanlemex.viewer.LanlemexAnalytics;
import net.lanlemex.viewer.ServerConfiguration;
import net.lanlemex.viewer.data.model.journal.Page;
import net.lanlemex.viewer.data.model.server.BannerInfo;
import net.lanlemex.viewer.data.model.server.Journal;
import net.lanlemex.viewer.data.model.server.Series;
import net.lanlemex.viewer.data.model.server.ServerConfig;
import net.lanlemex.viewer.data.model.server.ServerDataJournal;
import net.lanlemex.viewer.data.model.server.banner.Banner;
import net.lanlemex.viewer.data.parser.MagazineListParser;
import net.lanlemex.viewer.data.sources.db.LanlemexDBService;
import net.lanlemex.viewer.files.ArchiveManager;
import net.lanlemex.viewer.files.FileManager;
import net.lanlemex.viewer.network.Request;
import net.lanlemex.viewer.service.listeners.IGetDatabaseJournals;
import net.lanlemex.viewer.service.listeners.LanlemexServiceCallback;
import net.lanlemex.viewer.settings.ServerSettings;
import net.lanlemex.viewer.settings.Settings;
import net.lanlemex.viewer.utils.Log;
import net.lanlemex.viewer.utils.NetworkUtils;
import net.lanlemex.viewer.utils.TwoPagesPerScreenUtil;

public class LanlemexService implements IJournalDownloadService{
    /**
     * Created in getInstance; the static helpers downloadFinished, updateProgress and
     * bannerDownloadFinished reach the shared state through it.
     */
    private static LanlemexService instance;

    /**
     * Raw server replies that getJournalsFromServer treats as error codes instead of JSON; they
     * are compared after trimming whitespace.
     */
    public static final String COUPONS_ERROR_INCORRECT_PASSWORD = "-30";
    public static final String COUPONS_ERROR_NO_USER = "-34";
    /**
     * Set by getBannerInfo and read when bannerDownloadFinished completes, so only the latest
     * caller of getBannerInfo receives onBannerLoaded.
     */
    private LanlemexServiceCallback listener;

    public static final String JOURNAL_DELETED = "journal.service.journal.deleted";
    private String serverUrl;

    private final UnpackingHelper unpackingHelper;

    /**
     * Records which implementation is active, so the start methods fall back from NEW to OLD at
     * most once and never switch back.
     */
    enum DownloadImpl {
       NEW, OLD;
    };
    private DownloadImpl downloadImpl = DownloadImpl.NEW;
    private IJournalDownloadService journalDownloadService;
    private final LanlemexDBService lanlemexDBService;

    /**
     * Unpack tasks keyed by journal id, so cancelJournalDownload can stop one part-way; an entry
     * is added before the task runs and removed in its onPostExecute.
     */
    private Map<Long, UnpackingTask> mapJournalIdUnpackingTask;

    /**
     * Its looper handles posted Runnables one at a time in posting order, so the database writes
     * from updateProgress keep the order of the progress calls.
     */
    private Handler workerHandler;

    /**
     * Uses the newer download implementation from API level GINGERBREAD upward and the older one
     * below it. The handler thread is started before getLooper is called, because getLooper
     * returns null for a thread that is not alive.
     */
    private LanlemexService() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
            journalDownloadService = new JournalDownloadServiceNewImpl();
            downloadImpl = DownloadImpl.NEW;
        } else {
            journalDownloadService = new JournalDownloadServiceOldImpl(MagazineApplication.getInstance());
            downloadImpl = DownloadImpl.OLD;
        }
        lanlemexDBService = new LanlemexDBService();
        unpackingHelper = new UnpackingHelper(MagazineApplication.getInstance());
        mapJournalIdUnpackingTask = new HashMap<Long, UnpackingTask>();

        HandlerThread thread = new HandlerThread("UpdateProgressThread");
        thread.start();
        workerHandler = new Handler(thread.getLooper());
    }


    /**
     * The first call builds the instance, which also starts the progress handler thread.
     */
    public static LanlemexService getInstance() {
        if (instance == null) {
            instance = new LanlemexService();
        }
        return instance;
    }

    /**
     * calls after of downloading file of journal
     *
     * @param journal downloaded journal
     */
    public static void downloadFinished(Journal journal) {
        // Reports STATUS_DOWNLOADED at the unpack starting percent (75 in two-pages mode,
        // otherwise 150); startJournalUnpacking then replaces it with STATUS_UNZIPPING at that
        // same percent.
        updateProgress(journal.getId(), ProgressHelper.getStartUnpack(), Journal.STATUS_DOWNLOADED);
        startJournalUnpacking(journal);
    }


    private static void startJournalUnpacking(Journal journal) {
        Log.d("start journal unpacking: id : " + journal.getId());
        updateProgress(journal.getId(), ProgressHelper.getStartUnpack(), Journal.STATUS_UNZIPPING);
        UnpackingTask unpackingTask = getInstance().new UnpackingTask(journal);
        // Registered before execute, so a cancel that arrives while the task runs can find it in
        // the map.
        getInstance().mapJournalIdUnpackingTask.put(journal.getId(), unpackingTask);
        unpackingTask.execute();
    }


    /**
     * Unpacks one journal off the main thread: unzip, read the page list and, in two-pages mode,
     * build scaled backgrounds for each page. Cancellation is checked between steps. Each stage is
     * reported as a code in the first progress value, with a percent as the optional second value.
     */
    private class UnpackingTask extends AsyncTask<Void, Integer, Void> {
        private static final int PROGRESS_UNZIPPING = 0;
        private static final int PROGRESS_START_THUMBNAIL_CREATION_AND_RESIZING = 1;
        private static final int PROGRESS_PAGE_THUMBNAIL_CREATED_AND_RESIZED = 2;
        private static final int PROGRESS_DONE = 3;
        private static final int PROGRESS_CANCELED = 4;
        private static final int PROGRESS_ERROR = 5;

        private Journal journal;


        public UnpackingTask(Journal journal) {
            this.journal = journal;
        }

        /**
         * doInBackground calls onProgressUpdate directly rather than through publishProgress, so
         * the report runs on the background thread. After a cancel it reports
         * STATUS_NOT_DOWNLOADED and returns true, and the caller returns at once.
         */
        private boolean checkIsCanceled() {
            if (isCancelled()) {
                onProgressUpdate(PROGRESS_CANCELED);
                return true;
            }
            return false;
        }

        @Override
        protected Void doInBackground(Void... params) {
            if (checkIsCanceled()) {
                return null;
            }
            // The unzip callback forwards each percent with PROGRESS_UNZIPPING; a false result, or
            // a null page list after it, ends the task with PROGRESS_ERROR.
            boolean unzipped = getInstance().unpackingHelper.unzipJournal(journal, new ArchiveManager.IArchiveManagerListener() {
                @Override
                public void onUnzippingProgressChanged(int progress, Journal journal) {
                    onProgressUpdate(PROGRESS_UNZIPPING, progress);
                }
            });
            if (checkIsCanceled()) {
                return null;
            }
            if (!unzipped) {
                onProgressUpdate(PROGRESS_ERROR);
                return null;
            }
            List<Page> journalPages = getInstance().unpackingHelper.getJournalPages(journal);
            if (journalPages == null) {
                onProgressUpdate(PROGRESS_ERROR);
                return null;
            }

            // Outside two-pages mode, nothing happens after unzipping and reading the pages, and
            // the task goes straight to PROGRESS_DONE.
            if (MagazineApplication.getInstance().isTwoPagesPerScreenSupported()) {
                // postProcessPages works on a separate list of new Page objects built from each
                // original, so journalPages still holds the original set for the two-list case.
                List<Page> pages = new ArrayList<Page>();
                for (Page p: journalPages) {
                    pages.add(new Page(p));
                }
               if (checkIsCanceled()) {
                    return null;
                }
                boolean useTwoSeparateLists = false;
                TwoPagesPerScreenUtil.TwoPagerPerScreenObject twoPagerPerScreenObject = TwoPagesPerScreenUtil.postProcessPages(pages);
                // A null result keeps the copied list as the single list to resize.
                if (twoPagerPerScreenObject != null) {
                    pages = twoPagerPerScreenObject.getPages();
                    useTwoSeparateLists = twoPagerPerScreenObject.isUseTwoSeparateLists();
                }
                onProgressUpdate(PROGRESS_START_THUMBNAIL_CREATION_AND_RESIZING);
                if (checkIsCanceled()) {
                    return null;
                }
                // Spreads the 80-point resizing range over every page that will be resized. With
                // 10 original and 6 processed pages in two-list mode, delta is 80 / 16 = 5. With a
                // single list of 8 pages it is 10.
                double delta;
                if (useTwoSeparateLists) {
                    delta = ProgressHelper.START_CREATE_THUMBNAILS_AND_RESIZING_LENGTH_2PPS_MODE / ((double)journalPages.size() +  pages.size());
                } else {
                    delta = ProgressHelper.START_CREATE_THUMBNAILS_AND_RESIZING_LENGTH_2PPS_MODE / ((double) pages.size());
                }
               if (checkIsCanceled()) {
                    return null;
                }
                // The first loop leaves percent at its last value, and the second loop continues
                // from there. With 10 originals and delta 5, the first loop ends at 120 + 45 = 165
                // and the second reports 165, 170, and so on, up to 190 for 6 pages, which stays
                // below DONE.
                int percent = 0;
                if (useTwoSeparateLists) {
                    for (int i = 0; i < journalPages.size(); i++) {
                        if (checkIsCanceled()) {
                            return null;
                        }
                        getInstance().unpackingHelper.initScaledBackgroundAndResize(journal, journalPages.get(i));
                        percent = ProgressHelper.START_CREATE_THUMBNAILS_AND_RESIZING_2PPS_MODE + (int) (i * delta);
                        onProgressUpdate(PROGRESS_PAGE_THUMBNAIL_CREATED_AND_RESIZED, percent);
                    }
                    for (int i = 0; i < pages.size(); i++) {
                        if (checkIsCanceled()) {
                            return null;
                        }
                        getInstance().unpackingHelper.initScaledBackgroundAndResize(journal, pages.get(i));
                        onProgressUpdate(PROGRESS_PAGE_THUMBNAIL_CREATED_AND_RESIZED, percent + (int) (i * delta));
                    }
                } else {
                    for (int i = 0; i < pages.size(); i++) {
                        if (checkIsCanceled()) {
                            return null;
                        }
                        getInstance().unpackingHelper.initScaledBackgroundAndResize(journal, pages.get(i));
                        // The single list runs from 120 upward by delta, so 8 pages report 120,
                        // 130, … 190.
                        onProgressUpdate(PROGRESS_PAGE_THUMBNAIL_CREATED_AND_RESIZED, ProgressHelper.START_CREATE_THUMBNAILS_AND_RESIZING_2PPS_MODE + (int) (i * delta));
                    }
                }
            }
            onProgressUpdate(PROGRESS_DONE);
            return null;
        }

        @Override
        protected void onProgressUpdate(Integer... integers) {
            super.onProgressUpdate(integers);
            switch (integers[0]) {
                case PROGRESS_UNZIPPING:
                    if (!isCancelled())
                        LanlemexService.updateProgress(journal.getId(), integers[1], Journal.STATUS_UNZIPPING);
                    break;
                case PROGRESS_START_THUMBNAIL_CREATION_AND_RESIZING:
                    if (!isCancelled())
                        LanlemexService.updateProgress(journal.getId(), ProgressHelper.START_CREATE_THUMBNAILS_AND_RESIZING_2PPS_MODE, Journal.STATUS_UNZIPPING);
                    break;
                case PROGRESS_PAGE_THUMBNAIL_CREATED_AND_RESIZED:
                    if (!isCancelled())
                        LanlemexService.updateProgress(journal.getId(), integers[1], Journal.STATUS_UNZIPPING);
                    break;
                case PROGRESS_DONE:
                    if (!isCancelled()) {
                        LanlemexAnalytics.journalDownloadFinished(journal.getCaption());
                        LanlemexService.updateProgress(journal.getId(), ProgressHelper.DONE, Journal.STATUS_UNZIPPED);
                    }
                    break;
                case PROGRESS_CANCELED:
                    LanlemexService.updateProgress(journal.getId(), 0, Journal.STATUS_NOT_DOWNLOADED);
                    break;
                case PROGRESS_ERROR:
                    LanlemexService.updateProgress(journal.getId(), 0, Journal.STATUS_DOWNLOAD_ERROR);
            }
        }

        @Override
        protected void onPostExecute(Void result) {
            // Runs on the main thread after a run that was not cancelled, including one that ended
            // with an error, and removes the task from the map.
            super.onPostExecute(result);
            mapJournalIdUnpackingTask.remove(journal.getId());
        }
    }

    /**
     * Sends the id, percent and status to in-process receivers through a local broadcast, then
     * queues the database write of the same values on the worker handler. The parameters are final
     * so the Runnable can capture them.
     */
    public static void updateProgress(final long id, final int donePercent, final short status) {
        final Intent intent = DownloadStatusUpdateIntent.build(id, donePercent, status);
        LocalBroadcastManager.getInstance(MagazineApplication.getInstance()).sendBroadcast(intent);
        getInstance().workerHandler.post(new Runnable() {
            @Override
            public void run() {
                getInstance().lanlemexDBService.updateJournalStatusAndBytes(id, donePercent, status);
            }});

    }

    /**
     * Optionally unzips first, then parses banner.json from <banners dir><banner id>/<unzip
     * name>/. A ZipException or a missing file is printed and gives a null response, and the
     * listener, if set, still receives that null.
     */
    public static void bannerDownloadFinished(final BannerInfo bannerInfo, final boolean shouldUnzip){
        new AsyncTask<Void, Void, BannerResponse>(){
            @Override
            protected BannerResponse doInBackground(Void... params) {
                 try {
                    if(shouldUnzip){ FileManager.getInstance().unzipBanner(bannerInfo);}
                    String bannerJsonPath = FileManager.getInstance().getBannersDirectory() + bannerInfo.getBannerId() + File.separator + bannerInfo.getBannerUnzipFileName() + "/banner.json";
                    Banner banner = MagazineListParser.parseBanner(new FileReader(bannerJsonPath));
                    BannerResponse response = new BannerResponse();
                    response.setBanner(banner);
                    response.setBannerInfo(bannerInfo);
                    return response;
                } catch (ZipException e) {
                    e.printStackTrace();
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                }
                return null;
            }

            @Override
            protected void onPostExecute(BannerResponse bannerResponse) {
                super.onPostExecute(bannerResponse);
                if(getInstance().listener!=null){
                    getInstance().listener.onBannerLoaded(bannerResponse);
                }
            }
        }.execute();
    }

    @Override
    public void cancelJournalDownload(final Journal journal) {
        updateProgress(journal.getId(), 0, Journal.STATUS_NOT_DOWNLOADED);
        journalDownloadService.cancelJournalDownload(journal);
        if (mapJournalIdUnpackingTask.containsKey(journal.getId())) {
            mapJournalIdUnpackingTask.get(journal.getId()).cancel(true);
        }
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                FileManager.getInstance().deleteArchive(journal);
                return null;
            }
        }.execute();
    }

    @Override
    public boolean startJournalDownload(Journal journal) {
        LanlemexAnalytics.journalDownloadStarted(journal.getCaption());
        updateProgress(journal.getId(), journal.getDownloadProgress(), Journal.STATUS_STARTING_DOWNLOAD);
        if (!journalDownloadService.startJournalDownload(journal) && downloadImpl == DownloadImpl.NEW) {
            journalDownloadService = new JournalDownloadServiceOldImpl(MagazineApplication.getInstance());
            downloadImpl = DownloadImpl.OLD;
            startJournalDownload(journal);
        }
        return true;
    }

    /**
     * Both times go to the server in whole seconds. The start is the purchase time divided by
     * 1000, so 1500 ms becomes "1". The end is the purchase time plus the given number of calendar
     * months.
     */
    public void sendSubriptionToServer(final String sku, final String subIdentifier, final long purchaseTime, final int months){
        new AsyncTask<Void, Void, Void>(){
            @Override
            protected Void doInBackground(Void... params) {
                Request request = new Request();
                Calendar calendar = Calendar.getInstance();
                calendar.setTimeInMillis(purchaseTime);
                calendar.add(Calendar.MONTH, months);
                long startTime = purchaseTime / 1000;
                long endTime = calendar.getTimeInMillis() / 1000;
                request.sendSubriptionToServer(sku, subIdentifier, String.valueOf(startTime), String.valueOf(endTime));
                return null;
            }
        }.execute();
    }

    @Override
    public void retryDownload() {
        journalDownloadService.retryDownload();
    }

    /**
     * The not-downloaded status is reported before the magazine files are removed in the
     * background.
     */
    public void deleteJournal(final Journal journal) {
        updateProgress(journal.getId(), 0, Journal.STATUS_NOT_DOWNLOADED);
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                FileManager.getInstance().deleteMagazine(journal);
                return null;
            }
        }.execute();
    }

    /**
     * Loads the data in the background and hands the pair to the listener on the main thread.
     */
    public void getJournalsAndSeriesFromDatabase(final IGetDatabaseJournals listener){
        new AsyncTask<Void, Void, Pair<List<Journal>, List<Series>>>(){

            @Override
            protected Pair<List<Journal>, List<Series>> doInBackground(Void... voids) {
                return getJournalsAndSeriesFromDatabase();
            }

            @Override
            protected void onPostExecute(Pair<List<Journal>, List<Series>> databaseData) {
                super.onPostExecute(databaseData);
                listener.onDatabaseJournalsAndSeriesLoaded(databaseData);
            }
        }.execute();
    }

    /**
     * Clears storage first, then resets each journal in scope to not downloaded from the
     * background thread. Each reset goes through updateProgress, so it is both broadcast and
     * saved.
     */
    public void markAllJournalsAsNewAndClearSdCard() {
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                FileManager.getInstance().clearSDCard();
                for (Journal journal : getJournalsFromDatabase()) {
                    updateProgress(journal.getId(), 0, Journal.STATUS_NOT_DOWNLOADED);
                }
                return null;
            }

        }.execute();
    }

    /**
     * Viewer builds limit the result to the current user's journals and return an empty immutable
     * list when no user is set. Other builds return every journal.
     */
    private List<Journal> getJournalsFromDatabase() {
        if (BuildConfiguration.appType == BuildConfiguration.AppType.Viewer) {
            String currentUserName = Settings.getCurrentUsername();
            if(currentUserName==null){
                return Collections.emptyList();
            }
            return lanlemexDBService.getUserJournals(currentUserName);
        } else {
            return lanlemexDBService.getAllJournals();
        }
    }

    /**
     * Uses the same user scoping as getJournalsFromDatabase, but returns mutable empty lists when
     * no user is set. Series are never filtered by user.
     */
    private Pair<List<Journal>, List<Series>> getJournalsAndSeriesFromDatabase() {
        if (BuildConfiguration.appType == BuildConfiguration.AppType.Viewer) {
            String currentUserName = Settings.getCurrentUsername();
            if(currentUserName==null){
                return new Pair<List<Journal>, List<Series>>(new ArrayList<Journal>(), new ArrayList<Series>());
            }
            return new Pair<List<Journal>, List<Series>>(lanlemexDBService.getUserJournals(currentUserName), lanlemexDBService.getAllSeries());
        } else {
            return new Pair<List<Journal>, List<Series>>(lanlemexDBService.getAllJournals(), lanlemexDBService.getAllSeries());
        }
    }

    /**
     * Delivers the result on the main thread. A failed connectivity check is reported as
     * NO_INTERNET_CONNECTION. Otherwise the listener gets the ServerDataJournal, which may be null
     * or may carry only an error code.
     */
    public void getJournalsFromServer(final LanlemexServiceCallback listener) {
        new AsyncTask<Void, Void, ServerJournals>(){
            @Override
            protected ServerJournals doInBackground(Void... params) {
                ServerJournals serverJournals = new ServerJournals();
                if( NetworkUtils.noConnection(MagazineApplication.getInstance(), "http://api.magazine-viewer.example/api/v2/ping")){
                    serverJournals.setStatus(ServerJournals.STATUS_FAILED);
                }
                serverJournals.setServerDataJournal(getJournalsFromServer());
                return serverJournals;
            }

            @Override
            protected void onPostExecute(ServerJournals serverJournals) {
                super.onPostExecute(serverJournals);
                if(serverJournals.getStatus()== ServerJournals.STATUS_FAILED){
                    listener.onNetworkJournalsLoadingFailed(LanlemexServiceCallback.Error.NO_INTERNET_CONNECTION);
                }else{
                    listener.onNetworkJournalsLoaded(serverJournals.getServerDataJournal());
                }
            }
        }.execute();
    }

    /**
     * Carries the connectivity outcome alongside the fetched data from doInBackground to
     * onPostExecute.
     */
    private class ServerJournals{
        public static final int STATUS_OK = 0;
        public static final int STATUS_FAILED = 1;

        private int status = STATUS_OK;
        private ServerDataJournal serverDataJournal;

        public int getStatus() {
            return status;
        }

        public void setStatus(int status) {
            this.status = status;
        }

        public ServerDataJournal getServerDataJournal() {
            return serverDataJournal;
        }

        public void setServerDataJournal(ServerDataJournal serverDataJournal) {
            this.serverDataJournal = serverDataJournal;
        }
    }

    public void getBannerInfo(final LanlemexServiceCallback listener){
        // Stored for bannerDownloadFinished, which reports to whichever listener was set last.
        this.listener=listener;
        new AsyncTask<Void, Void, BannerInfo>(){
            @Override
            protected BannerInfo doInBackground(Void... params) {
                // When online, fresh server banner info is cached in the database and used. When
                // offline, or when the server reply yields null, the stored copy is used instead.
                if(!(NetworkUtils.noConnection(MagazineApplication.getInstance(), "http://api.magazine-viewer.example/api/v2/ping"))){
                    BannerInfo bannerInfo = getBannersFromServer();
                    if(bannerInfo!=null){
                        lanlemexDBService.addBannerInfo(bannerInfo);
                        return bannerInfo;
                    }
                }
                return getBannersFromDB();
            }

            @Override
            protected void onPostExecute(BannerInfo bannerInfo) {
                super.onPostExecute(bannerInfo);
                if(bannerInfo==null){return;}
                String bannerJsonPath = FileManager.getInstance().getBannersDirectory() + bannerInfo.getBannerId() + File.separator + bannerInfo.getBannerUnzipFileName() + "/banner.json";
                File bannerJson = new File(bannerJsonPath);
                // A banner.json already on disk means the banner was unpacked before, so it is
                // parsed without unzipping; otherwise a download starts.
                if(bannerJson.exists()){
                    bannerDownloadFinished(bannerInfo, false);
                }else {
                    startBannerDownload(bannerInfo);
                }
            }
        }.execute();
    }

    private ServerDataJournal getJournalsFromServer() {
        // The previous serverUrl is passed in, and the result is stored back for the next call.
        serverUrl = ServerSettings.buildServerUrl(serverUrl);
        String magazinesJson = new Request().getMagazinesList(serverUrl);
        if (magazinesJson == null) {
            Log.e("Incorrect data from server: " + magazinesJson);
            // With no reply, the server configuration saved from an earlier successful fetch is
            // used, and null is returned.
            List<ServerConfig> parametersListFromDatabase = lanlemexDBService.getServerConfigList();
            ServerConfiguration.getInstance().init(parametersListFromDatabase);
            return null;
        } else if (COUPONS_ERROR_INCORRECT_PASSWORD.equals(magazinesJson.trim()) || COUPONS_ERROR_NO_USER.equals(magazinesJson.trim())) {
            // Returns an object holding only the error code, so callers must check the error
            // before using journals.
            ServerDataJournal serverError = new ServerDataJournal();
            serverError.setError(magazinesJson.trim());
            return serverError;
        }
        ServerDataJournal serverData = MagazineListParser.parse(magazinesJson, Settings.getCurrentUsername());
        if (serverData == null) {
            return null;
        }
        // Saves the parsed parameters before applying them, so the offline path above can restore
        // them later.
        lanlemexDBService.addServerConfigList(serverData.getParameters());
        ServerConfiguration.getInstance().init(serverData.getParameters());
        serverData.setJournals(mergeServerJournalsWithDatabaseJournals(serverData.getJournals()));
        if(serverData.getSeries()!=null) {
            serverData.setSeries(mergeSeriesWithDatabaseSeries(serverData.getSeries()));
        }
        return serverData;
    }


    private BannerInfo getBannersFromServer() {
        String bannersJson = new Request().getBanners(ServerSettings.buildServerUrlForBanner());
        return MagazineListParser.parseBannerInfo(bannersJson);
    }

    public BannerInfo getBannersFromDB() {
        return lanlemexDBService.getBannerInfo();
    }


    @Override
    public boolean startBannerDownload(BannerInfo bannerInfo) {
        if (!journalDownloadService.startBannerDownload(bannerInfo) && downloadImpl == DownloadImpl.NEW) {
            journalDownloadService = new JournalDownloadServiceOldImpl(MagazineApplication.getInstance());
            downloadImpl = DownloadImpl.OLD;
            startBannerDownload(bannerInfo);
        }
        return true;
    }

    private List<Series> mergeSeriesWithDatabaseSeries(List<Series> seriesFromServer) {
        // When series already exist, updateSeries runs before the server list is added. The
        // returned list is whatever addSeries yields.
        if(lanlemexDBService.getSeriesCount()>0){
            lanlemexDBService.updateSeries();
        }
        return lanlemexDBService.addSeries(seriesFromServer);
    }


    /**
     * Matches server journals to database journals with equals. Each match takes over the database
     * id, downloaded bytes, status, save directory and purchased flag, and is queued for update;
     * unmatched server journals are inserted. Example with no region support: server [A, B] and
     * database [A, C loaded, D not loaded] give A updated, B new, C kept, D deleted from the
     * database, and a result of [A, B, C, D]. With regions, both C and D are deleted and the
     * result is [A, B].
     */
    private List<Journal> mergeServerJournalsWithDatabaseJournals(List<Journal> dataJournals) {
        if (lanlemexDBService.getJournalsCount() > 0) {
            List<Journal> resultJournals = new ArrayList<Journal>();
            List<Journal> databaseJournals = getJournalsFromDatabase();
            List<Journal> journalsToUpdate = new ArrayList<Journal>();
            List<Journal> newJournals = new ArrayList<Journal>();
            List<Journal> journalsToDelete = new ArrayList<Journal>();
            for (Journal dataJournal : dataJournals) {
                boolean isJournalExist = false;
                // The inner loop stops at the first match. Removing the matched database journal
                // keeps it from matching again and from being treated as a leftover below.
                for (int i = 0; i < databaseJournals.size() && !isJournalExist; i++) {
                    Journal databaseJournal = databaseJournals.get(i);
                    if (dataJournal.equals(databaseJournal)) {
                        if(!dataJournal.getPublishedDate().equals(databaseJournal.getPublishedDate())){
                            //old journal from db is not kept: the server journal takes over
                            //its row below, with its new date
                        }
                        dataJournal.setId(databaseJournal.getId());
                        dataJournal.setDownloadedBytes(databaseJournal.getDownloadedBytes());
                        dataJournal.setDownloadStatus(databaseJournal.getDownloadStatus());
                        dataJournal.setSaveDirectory(databaseJournal.getSaveDirectory());
                        dataJournal.setPurchased(databaseJournal.isPurchased());
                        journalsToUpdate.add(dataJournal);
                        databaseJournals.remove(databaseJournal);
                        isJournalExist = true;
                    }
                }
                if (!isJournalExist) {
                    newJournals.add(dataJournal);
                }
            }

            for (int i = 0; i < databaseJournals.size(); i++) {
                Journal databaseJournal = databaseJournals.get(i);
                // only loaded journals are kept, and only when regions are not supported
                if (!databaseJournal.isLoaded() || BuildConfiguration.isRegionsSupported) {
                    journalsToDelete.add(databaseJournal);
                    databaseJournals.remove(databaseJournal);
                    i--; //bcs we remove from list which size will be changed
                }
            }
            resultJournals.addAll(dataJournals);
            resultJournals.addAll(databaseJournals);
            List<Journal> deletedJournals = new ArrayList<Journal>();
            deletedJournals.addAll(journalsToDelete);
            // Without region support, journals just deleted from the database still appear at the
            // end of the returned list.
            if(!BuildConfiguration.isRegionsSupported){
                resultJournals.addAll(journalsToDelete);
            }

                lanlemexDBService.deleteJournals(journalsToDelete);

            lanlemexDBService.addJournalsAndSetId(newJournals);
            lanlemexDBService.updateJournals(journalsToUpdate);
            deleteJournal(resultJournals, databaseJournals, deletedJournals);
            return resultJournals;
        } else {
            // With an empty journal table, every server journal is inserted, and the returned list
            // is what addJournalsAndSetId yields.
            return lanlemexDBService.addJournalsAndSetId(dataJournals);
        }
    }

    private void deleteJournal(final List<Journal> resultJournals, List<Journal> databaseJournals, List<Journal> journalsToDeleteFromMap) {
        // intentionally does nothing
    }

    /**
     * Carries a parsed banner together with its info to the listener's onBannerLoaded; both are
     * null when parsing failed.
     */
    public static class BannerResponse implements Serializable{
        private Banner banner;
        private BannerInfo bannerInfo;

        public Banner getBanner() {
            return banner;
        }

        public void setBanner(Banner banner) {
            this.banner = banner;
        }

        public BannerInfo getBannerInfo() {
            return bannerInfo;
        }

        public void setBannerInfo(BannerInfo bannerInfo) {
            this.bannerInfo = bannerInfo;
        }
    }

}
