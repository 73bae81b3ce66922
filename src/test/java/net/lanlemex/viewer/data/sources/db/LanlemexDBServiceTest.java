/*
 * Checks that LanlemexDBService stores journals and series parsed from a server list and gives
 * them back with their fields intact; issue builds each list entry from a name, a date and extra
 * JSON.
 */
package net.lanlemex.viewer.data.sources.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.List;

import net.lanlemex.viewer.TestSupport;
import net.lanlemex.viewer.data.model.server.Journal;
import net.lanlemex.viewer.data.model.server.Series;
import net.lanlemex.viewer.data.model.server.ServerDataJournal;
import net.lanlemex.viewer.data.parser.MagazineListParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LanlemexDBServiceTest {

    private static String issue(String name, String date, String extra) {
        return "{\"url\":\"http://list.example/archives/" + name + ".zip\",\"name\":\"" + name + "\","
                + "\"caption\":\"Issue " + name + "\",\"published\":true,\"fakeJournal\":false,\"series\":1,"
                + "\"filesize\":3145728,\"published_date\":\"" + date + "\","
                + "\"preview_image_url\":\"http://list.example/preview/" + name + "\"" + extra + "}";
    }

    @Test
    public void storesTheParsedListAndReadsItBack() throws Exception {
        String json = "{\"map\":[" + issue("may", "2024-05-01", "") + ","
                + issue("june", "2024-06-01", ",\"Stores\":{\"Store\":[{\"name\":\"google\",\"identifier\":\"sku.june\"}]}")
                + "],\"Series\":[{\"id\":1,\"name\":\"Trail Guides\"}]}";
        ServerDataJournal data = MagazineListParser.parse(json, "ann");
        // Drops singletons, the database helper among them, that an earlier test bound to its
        // Application, so the service works on this test's Application.
        TestSupport.resetSingletons();
        LanlemexDBService db = new LanlemexDBService();
        // addJournalsAndSetId writes each journal's database id back into the parsed objects,
        // which the id comparison below relies on.
        db.addJournalsAndSetId(data.getJournals());
        db.addSeries(data.getSeries());

        List<Journal> journals = db.getAllJournals();
        assertEquals(2, journals.size());
        // Listed second in the JSON, june is expected first when read back.
        Journal june = journals.get(0);
        assertEquals(data.getJournals().get(1).getId(), june.getId());
        assertEquals("june", june.getFilename());
        assertEquals("Issue june", june.getCaption());
        assertEquals("http://list.example/archives/june.zip", june.getDownloadUrl().toString());
        assertEquals("http://list.example/preview/june", june.getPreviewUrl().toString());
        assertEquals("ann", june.getUsername());
        assertEquals("sku.june", june.getSKU_JOURNAL());
        // Unlike an apple store entry in the list parser test, a google store entry leaves the
        // issue not purchased, with its identifier kept as the SKU.
        assertFalse(june.isPurchased());
        assertTrue(june.isPublished());
        assertEquals(1, june.getSeries());
        // 3145728 bytes is exactly 3 MB, so the size text needs no rounding.
        assertEquals(3145728, june.getBytes());
        assertEquals("3 MB", june.getFileSize());
        assertEquals(Journal.STATUS_NOT_DOWNLOADED, june.getDownloadStatus());

        List<Series> series = db.getAllSeries();
        assertEquals(1, series.size());
        assertEquals("Trail Guides", series.get(0).getName());
    }
}
