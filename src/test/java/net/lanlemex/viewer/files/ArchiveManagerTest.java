/*
 * Checks ArchiveManager, which unpacks an issue zip into a target folder. Files land under the
 * target with their contents, the zip is deleted whether unpacking succeeds or fails, and progress
 * reports carry the journal passed in. An entry that would leave the target is skipped, while a
 * file that is not a zip or a page that cannot be written ends in a ZipException.
 */
package net.lanlemex.viewer.files;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipException;
import java.util.zip.ZipOutputStream;

import net.lanlemex.viewer.data.model.server.Journal;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ArchiveManagerTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Builds issue.zip from name and text pairs, so it expects an even number of arguments; a name
     * ending in / makes a folder entry. TemporaryFolder refuses an existing name, so a second call
     * in one test works only after the first zip is deleted.
     */
    private File zip(String... namesAndTexts) throws Exception {
        File zip = tmp.newFile("issue.zip");
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            for (int i = 0; i < namesAndTexts.length; i += 2) {
                out.putNextEntry(new ZipEntry(namesAndTexts[i]));
                out.write(namesAndTexts[i + 1].getBytes(StandardCharsets.UTF_8));
                out.closeEntry();
            }
        }
        return zip;
    }

    private static String read(File file) throws Exception {
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }

    @Test
    public void unpacksTheIssueAndDeletesItsZip() throws Exception {
        File zip = zip("document.xml", "<Root/>", "pages/", "", "pages/page1.jpg", "jpeg");
        File target = new File(tmp.getRoot(), "magazines/club");
        Journal journal = new Journal();
        List<Journal> progress = new ArrayList<>();

        // The listener records the journal of each progress report; the other tests pass null for
        // both journal and listener.
        new ArchiveManager(zip.getPath(), target.getPath(), journal, (percentage, j) -> progress.add(j)).unzip();

        assertEquals("<Root/>", read(new File(target, "document.xml")));
        assertEquals("jpeg", read(new File(target, "pages/page1.jpg")));
        assertFalse(zip.exists());
        assertFalse(progress.isEmpty());
        assertSame(journal, progress.get(0));
    }

    @Test
    public void refusesEntriesOutsideTheTargetAndFilesThatAreNotZips() throws Exception {
        File zip = zip("../evil.txt", "x", "page.txt", "ok");
        File target = new File(tmp.getRoot(), "club");
        new ArchiveManager(zip.getPath(), target.getPath(), null, null).unzip();
        assertFalse(new File(tmp.getRoot(), "evil.txt").exists());
        assertEquals("ok", read(new File(target, "page.txt")));

        File notZip = tmp.newFile("broken.zip");
        Files.write(notZip.toPath(), "not a zip".getBytes(StandardCharsets.UTF_8));
        try {
            new ArchiveManager(notZip.getPath(), target.getPath(), null, null).unzip();
            fail("unpacked a file that is not a zip");
        } catch (ZipException expected) {
            assertFalse(notZip.exists());
        }
    }

    @Test
    public void createsFoldersTheZipDoesNotListAndReportsAFileItCannotWrite() throws Exception {
        File target = new File(tmp.getRoot(), "club");
        // This zip has no entry for the pages folder, so the folder must be created from the
        // file's path.
        new ArchiveManager(zip("document.xml", "<Root/>", "pages/page1.jpg", "jpeg").getPath(), target.getPath(), null, null).unzip();
        assertEquals("jpeg", read(new File(target, "pages/page1.jpg")));

        File other = new File(tmp.getRoot(), "other");
        assertTrue(other.mkdirs() && new File(other, "pages").createNewFile()); // a file stands where the folder goes
        // Reusing the issue.zip name works because the unzip above deleted the first zip.
        File zip = zip("document.xml", "<Root/>", "pages/page1.jpg", "jpeg");
        try {
            new ArchiveManager(zip.getPath(), other.getPath(), null, null).unzip();
            fail("reported an archive unpacked whose page could not be written");
        } catch (ZipException expected) {
            assertFalse(zip.exists());
        }
    }
}
