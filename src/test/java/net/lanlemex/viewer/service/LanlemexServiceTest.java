package net.lanlemex.viewer.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.EOFException;
import java.io.File;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import net.lanlemex.viewer.MagazineApplication;
import net.lanlemex.viewer.TestSupport;
import net.lanlemex.viewer.data.model.server.BannerInfo;
import net.lanlemex.viewer.data.model.server.Journal;
import net.lanlemex.viewer.data.model.server.ServerDataJournal;
import net.lanlemex.viewer.data.parser.MagazineListParser;
import net.lanlemex.viewer.data.sources.db.LanlemexDBService;
import net.lanlemex.viewer.files.FileManager;
import net.lanlemex.viewer.network.Request;
import net.lanlemex.viewer.service.olddownloadimpl.DownloadManager;
import net.lanlemex.viewer.service.olddownloadimpl.ILoadProgressListener;
import net.lanlemex.viewer.service.listeners.LanlemexServiceCallback;
import net.lanlemex.viewer.settings.ServerSettings;
import net.lanlemex.viewer.stubs.StubServer;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

@RunWith(RobolectricTestRunner.class)
public class LanlemexServiceTest {

    private final List<Integer> statuses = new ArrayList<>();
    private final List<Integer> percents = new ArrayList<>();
    private ServerDataJournal loaded;
    private LanlemexServiceCallback.Error failure;

    @Before
    public void setUp() throws Exception {
        StubServer.start();
        StubServer.reset();
        TestSupport.resetSingletons();
        LocalBroadcastManager.getInstance(MagazineApplication.getInstance()).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                statuses.add(DownloadStatusUpdateIntent.getStatus(intent));
                percents.add(DownloadStatusUpdateIntent.getPercent(intent));
            }
        }, DownloadStatusUpdateIntent.filter());
    }

    private List<Journal> fetchList() throws Exception {
        loaded = null;
        failure = null;
        LanlemexService.getInstance().getJournalsFromServer(new LanlemexServiceCallback() {
            @Override
            public void onBannerLoaded(LanlemexService.BannerResponse response) {
            }

            @Override
            public void onNetworkJournalsLoaded(ServerDataJournal serverDataJournals) {
                loaded = serverDataJournals;
            }

            @Override
            public void onNetworkJournalsLoadingFailed(Error error) {
                failure = error;
            }
        });
        TestSupport.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return loaded != null || failure != null;
            }
        });
        return loaded == null ? null : loaded.getJournals();
    }

    private Journal find(List<Journal> journals, String archiveName) {
        for (Journal journal : journals) {
            if (journal.getArchiveName().equals(archiveName)) {
                return journal;
            }
        }
        return null;
    }

    private void waitForStatus(final int status) throws Exception {
        TestSupport.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return statuses.contains(status);
            }
        });
    }

    private Journal download(String archiveName) throws Exception {
        final Journal journal = find(fetchList(), archiveName);
        LanlemexService.getInstance().startJournalDownload(journal);
        waitForStatus(5);
        waitForStoredStatus(journal, 5);
        return journal;
    }

    /** The service stores a status on its worker thread after broadcasting it. */
    private void waitForStoredStatus(final Journal journal, final int status) throws Exception {
        TestSupport.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return new LanlemexDBService().getJournalStatus(journal.getId()) == status;
            }
        });
    }

    @Test
    public void listIsFetchedAndStored() throws Exception {
        List<Journal> journals = fetchList();

        assertEquals(3, journals.size());
        assertEquals("4x4 Club June 2024", journals.get(0).getCaption());
        assertEquals("Trail Guides", loaded.getSeries().get(0).getName());
        assertEquals(3, new LanlemexDBService().getAllJournals().size());
        assertEquals(1, new LanlemexDBService().getAllSeries().size());
    }

    @Test
    public void issueDownloadsAndUnpacks() throws Exception {
        Journal journal = download("club_2024_06.zip");

        assertEquals(1, (int) statuses.get(0));
        assertTrue(statuses.indexOf(4) < statuses.indexOf(3));
        assertEquals(200, (int) percents.get(percents.size() - 1));
        assertTrue(new File(FileManager.getInstance().getMagazineDirectory(journal), "document.xml").isFile());
        assertTrue(find(new LanlemexDBService().getAllJournals(), "club_2024_06.zip").isLoaded());
    }

    @Test
    public void deletedIssueLosesItsFolder() throws Exception {
        Journal journal = download("club_2024_05.zip");
        File folder = new File(FileManager.getInstance().getMagazineDirectory(journal));

        statuses.clear();
        LanlemexService.getInstance().deleteJournal(journal);
        TestSupport.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !folder.exists() && statuses.contains(-1);
            }
        });
        waitForStoredStatus(journal, -1);

        assertFalse(find(new LanlemexDBService().getAllJournals(), "club_2024_05.zip").isLoaded());
    }

    @Test
    public void cancelledAndFailedDownloadsEndWithTheirStatus() throws Exception {
        List<Journal> journals = fetchList();
        Journal cancelled = find(journals, "club_2024_05.zip");
        LanlemexService.getInstance().startJournalDownload(cancelled);
        LanlemexService.getInstance().cancelJournalDownload(cancelled);
        waitForStoredStatus(cancelled, -1);
        assertFalse(new File(FileManager.getInstance().getArchivesDirectory(), "club_2024_05.zip").exists());

        Journal failed = find(journals, "club_2024_04.zip");
        failed.setDownloadUrl(new URL("http://api.magazine-viewer.example/archives/missing.zip"));
        statuses.clear();
        LanlemexService.getInstance().startJournalDownload(failed);
        waitForStatus(-2);
    }

    @Test
    public void offlineReportsNoConnectionAndKeepsTheCache() throws Exception {
        download("club_2024_06.zip");
        StubServer.stop();

        assertNull(fetchList());
        assertEquals(LanlemexServiceCallback.Error.NO_INTERNET_CONNECTION, failure);
        assertEquals(3, new LanlemexDBService().getAllJournals().size());
    }

    @Test
    public void mergeKeepsDownloadedIssuesAndDropsRemovedOnes() throws Exception {
        download("club_2024_06.zip");
        StubServer.setListed("club_2024_06.zip".replace(".zip", ""), false);
        StubServer.setListed("club_2024_04", false);

        List<Journal> journals = fetchList();

        assertNotNull(find(journals, "club_2024_06.zip"));
        assertNull(find(new LanlemexDBService().getAllJournals(), "club_2024_04.zip"));
        assertTrue(find(new LanlemexDBService().getAllJournals(), "club_2024_06.zip").isLoaded());
    }

    @Test
    public void republishedIssueStaysOnceInTheListAndTheDatabase() throws Exception {
        fetchList();
        Journal stored = find(new LanlemexDBService().getAllJournals(), "club_2024_05.zip");
        stored.setPublishedDate("2024-05-01 08:00:00");
        new LanlemexDBService().updateJournal(stored);

        assertEquals(3, fetchList().size());
        assertEquals(3, new LanlemexDBService().getAllJournals().size());
    }

    @Test
    public void archiveThatFailsToUnpackEndsWithTheDownloadError() throws Exception {
        Journal journal = find(fetchList(), "club_2024_05.zip");
        byte[] zip = IOUtils.toByteArray(journal.getDownloadUrl());
        // the last page's data, after its local header, name and extra field, start with a deflate block type that does not exist
        int last = new String(zip, StandardCharsets.ISO_8859_1).lastIndexOf("PK\u0003\u0004");
        zip[last + 30 + (zip[last + 26] & 0xff) + (zip[last + 28] & 0xff)] = 7;
        FileUtils.writeByteArrayToFile(new File(FileManager.getInstance().getArchivesDirectory(), journal.getArchiveName()), zip);

        LanlemexService.downloadFinished(journal);
        TestSupport.idleUntil(() -> statuses.contains(5) || statuses.contains(-2));

        assertEquals(-2, (int) statuses.get(statuses.size() - 1));
    }

    @Test
    public void oldDownloadEngineFinishesEachDownloadOnceAndOnlyWhenWhole() throws Exception {
        final List<Object> finished = new ArrayList<>();
        DownloadManager engine = DownloadManager.getInstance();
        engine.setOnProgressUpdateListener(new ILoadProgressListener() {
            @Override
            public void updateProgress(long id, int progress, short status) {
            }

            @Override
            public void onDownloadFinished(Journal journal) {
                finished.add(journal);
            }

            @Override
            public void onBannerDownloadFinished(BannerInfo banner) {
                finished.add(banner);
            }
        });
        List<Journal> journals = fetchList();
        Journal whole = find(journals, "club_2024_05.zip");
        FileUtils.copyURLToFile(whole.getDownloadUrl(), new File(FileManager.getInstance().getArchivesDirectory(), whole.getArchiveName()));
        StubServer.reset();
        engine.addToQueue(whole);
        engine.tryDownloadNext();
        assertEquals(1, finished.size());
        assertTrue(StubServer.requests().toString(), StubServer.requests().isEmpty());

        engine.addToQueue(MagazineListParser.parseBannerInfo(new Request().getBanners(ServerSettings.buildServerUrlForBanner())));
        engine.tryDownloadNext();
        assertEquals(2, finished.size());

        Journal cut = find(journals, "club_2024_04.zip");
        cut.setBytes(cut.getBytes() + 1000); // the server ends the archive before the size it announced
        engine.addToQueue(cut);
        try {
            engine.tryDownloadNext();
            fail("a short archive was taken as downloaded");
        } catch (EOFException expected) {
            assertEquals(2, finished.size());
        } finally {
            engine.removeFromQueue(cut);
        }
    }
}
