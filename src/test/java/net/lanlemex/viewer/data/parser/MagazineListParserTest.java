/*
 * Checks MagazineListParser on the server's issue list: answers that are not JSON give null, and
 * each parsed Journal gets values derived after parsing, namely archive name, size text, purchase
 * state and user name.
 */
package net.lanlemex.viewer.data.parser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.List;

import net.lanlemex.viewer.data.model.server.Journal;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MagazineListParserTest {

    @Test
    public void givesNullForAnAnswerThatIsNotJson() {
        assertNull(MagazineListParser.parse("<html>502 Bad Gateway</html>", "ann"));
        assertNull(MagazineListParser.parse("", "ann"));
    }

    @Test
    public void derivesArchiveNameSizeTextAndPurchaseAfterParse() {
        List<Journal> map = MagazineListParser.parse("{\"map\":["
                + "{\"url\":\"http://h.example/a/b/club.zip\",\"filesize\":1572864},"
                + "{\"url\":\"http://h.example/c.zip\",\"filesize\":1,"
                + "\"Stores\":{\"Store\":[{\"name\":\"apple\",\"identifier\":\"x\"}]}},"
                + "{\"url\":\"http://h.example/d.zip\",\"filesize\":0}]}", "ann").getJournals();

        // The archive name is the last path segment of the url. The sizes fit rounding bytes up to
        // whole megabytes: 1572864 bytes is 1.5 MB and shows as 2, one byte as 1, zero as 0.
        assertEquals("club.zip", map.get(0).getArchiveName());
        assertEquals("2 MB", map.get(0).getFileSize());
        assertEquals("1 MB", map.get(1).getFileSize());
        assertEquals("0 MB", map.get(2).getFileSize());
        // An entry without stores and one listing only an apple store both count as purchased.
        assertTrue(map.get(0).isPurchased());
        assertTrue(map.get(1).isPurchased());
        assertFalse(map.get(1).isMetered());
        assertEquals("ann", map.get(2).getUsername());
    }
}
