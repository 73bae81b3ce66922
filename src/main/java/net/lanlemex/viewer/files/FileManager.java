/*
 * Resolves and manages the app's on-disk layout under the external files downloads folder: an
 * archives folder for downloaded zips, a magazines folder with one extracted subfolder per
 * journal, and preview and banner folders. A single lazily built instance computes all base paths
 * once from string resources, each ending in a separator so callers append names directly. Journal
 * paths go through getMagazineDirectory, which on first use picks a unique folder name from the
 * archive name and stores it through the database service. Archives are opened for writing with
 * getArchiveFile and extracted by unzip into the journal folder, and a folder counts as a stored
 * magazine only when it holds the description file.
 */
package net.lanlemex.viewer.files;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.util.Arrays;
import java.util.List;
import java.util.zip.ZipException;

import net.lanlemex.viewer.MagazineApplication;
import net.lanlemex.viewer.data.model.journal.Page;
import net.lanlemex.viewer.data.model.server.BannerInfo;
import net.lanlemex.viewer.data.model.server.Journal;
import net.lanlemex.viewer.data.sources.db.LanlemexDBService;
import net.lanlemex.viewer.fourxfourclub.R;
import net.lanlemex.viewer.ui.journal.view.custom_view_pager.Size;
import net.lanlemex.viewer.utils.Log;

import org.apache.commons.io.FileUtils;

/**
 * App file system manager. Methods that are working with files are here
 */
public final class FileManager {

    /**
     * Created on the first getInstance call and reused for every later call.
     */
    private static FileManager instance;
    /**
     * File whose presence inside a journal folder marks it as extracted; checked by the filename
     * filter and isJournalExistsOnSdCard, and opened by getDescriptionFileInputStream.
     */
    private final String descriptionFileName;
    private final String appDirectoryPath;
    private final String archivesPath;
    /**
     * Only the bare archive folder name without the app root; getJournalDownloadingDir returns it
     * with a trailing separator.
     */
    private final String archivesPathDownloadManager;
    private final String magazinesPath;
    private final String previewPath;
    private final String bannersPath;
    /**
     * Used only when naming a journal folder: queried for name clashes, then updated with the
     * chosen name.
     */
    private LanlemexDBService journalDBService = new LanlemexDBService();

    private FileManager() {
        Context context = MagazineApplication.getInstance();
        descriptionFileName = context.getString(R.string.magazine_description_filename);

        // Every other path is built under this root, so clearSDCard removes all of them at once.
        appDirectoryPath = context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath();
        String archivesDir = context.getString(R.string.archive_dir);
        archivesPath = appDirectoryPath + File.separator + archivesDir + File.separator;
        archivesPathDownloadManager = archivesDir;
        // Only the archives folder is created here; the magazines, preview and banner folders are
        // created later by the methods that write or list them.
        checkAndCreateDirectoryExisting(new File(archivesPath));

        // The separator is prepended here, so e.g. a root of /data/Download and a folder name of
        // mags yield /data/Download/mags/.
        String magazinesDir = File.separator + context.getString(R.string.magazines_dir);
        magazinesPath = appDirectoryPath + magazinesDir + File.separator;

        String previewDir = File.separator + context.getString(R.string.preview_dir);
        previewPath = appDirectoryPath + previewDir + File.separator;

        String bannersDir = File.separator + context.getString(R.string.banners_dir);
        bannersPath = appDirectoryPath + bannersDir + File.separator;
    }

    public static FileManager getInstance() {
        if (instance == null) {
            instance = new FileManager();
        }
        return instance;
    }

    /*
     * Absolute path to downloads directory (where archives are saved)
     */
    public String getDownloadsDirectory() {
        return archivesPath;
    }

    /*
     * Absolute path to banners directory
     */
    public String getBannersDirectory() {
        return bannersPath;
    }

    /*
     * Check if download directory exists
     */
    public boolean isDownloadDirExist() {
        return (new File(archivesPath).exists());
    }

    /*
     * Create download directory
     */
    public boolean createDownloadDir() {
        return checkAndCreateDirectoryExisting(new File(archivesPath));
    }

    /*
     * Check if external storage device is accessible
     */
    public boolean isSdCardMounted() {
        return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
    }

    /*
     * Returns true if given directory exists or was created successfully
     */
    private boolean checkAndCreateDirectoryExisting(File directory) {
        // Returns false only when the folder is missing and mkdirs fails; several callers ignore
        // the result and fail later on the file operation instead.
        return directory.exists() || directory.mkdirs();
    }

    /*
     * Returns true if given file exists or was created successfully
     */
    private boolean checkAndCreateFileExisting(File file) throws IOException {
        // createNewFile throws IOException when the parent folder is missing, which is why callers
        // create the folder first.
        return file.exists() || file.createNewFile();
    }

    /*
     * Delete journal archive (all magazines and previews are saved)
     */
    public void deleteArchive(Journal journal) {
        File archive = new File(getArchivePath(journal));
        // deleteQuietly never throws; it returns false both on failure and when no archive file
        // exists, so the warning also appears for an archive already removed.
        boolean isDeleted = FileUtils.deleteQuietly(archive);
        if (!isDeleted) {
            Log.w("Couldn't delete archive", archive);
        }
    }

    /*
     * Delete the local magazine directory of the journal
     */
    public void deleteMagazine(Journal journal) {
        // Resolving the path may assign and persist a folder name for a journal that never had
        // one.
        File directory = new File(getMagazineDirectory(journal));
        try {
            // A missing folder or a plain file is skipped silently; delete errors are only logged.
            if (!directory.isDirectory()) {
                return;
            }
            FileUtils.deleteDirectory(directory);
        } catch (IOException e) {
            Log.e(e);
        }
    }

    /*
     * Absolute path to local magazine directory
     */
    public String getMagazineDirectory(Journal journal) {
        // The first call for a journal without a save directory names it and writes it to the
        // database, so later calls return the same path.
        if (journal.getSaveDirectory() == null) {
            generateJournalDirectoryName(journal);
        }
        // The result ends with a separator, e.g. magazinesPath + "issue_2/".
        return getMagazinesDirectory() + journal.getSaveDirectory() + File.separator;
    }

    /*
     * Absolute path to local magazine file
     */
    public String getMagazineFile(Journal journal, String filename) {
        return getMagazineDirectory(journal) + filename;
    }

    /*
     * Path to page thumbnail image for given orientation
     */
    public static String getMinImagePath(int orientation, Page page) {
        String kindMinFile;

        // Any orientation other than landscape, including undefined, uses the portrait thumbnail;
        // e.g. landscape at position 3 gives journalPath + "pageLandscapeThumbnail3.png", so the
        // page's journal path is expected to end with a separator.
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            kindMinFile = "pageLandscapeThumbnail" + page.getPosition() + ".png";
        } else {
            kindMinFile = "pagePortraitThumbnail" + page.getPosition() + ".png";
        }
        return page.getJournalPath() + kindMinFile;
    }

    /*
     * Absolute path to local archive file
     */
    private String getArchivePath(Journal journal) {
        return getArchivesDirectory() + journal.getArchiveName();
    }

    /*
     * Opens (creating if needed) the journal archive file for read/write
     */
    public RandomAccessFile getArchiveFile(Journal journal) throws IOException {
        // Creates the archives folder again if it was removed, e.g. by clearSDCard, then creates
        // an empty archive file if absent.
        File magazineDownloadsPart = new File(getArchivesDirectory());
        checkAndCreateDirectoryExisting(magazineDownloadsPart);

        File magazinePart = new File(magazineDownloadsPart.getAbsolutePath() + File.separator
                + journal.getArchiveName());
        checkAndCreateFileExisting(magazinePart);

        // Mode "rw" opens without truncating, so existing bytes stay; the caller owns the handle
        // and must close it.
        return new RandomAccessFile(magazinePart, "rw");
    }

    /*
     * Magazines downloading directory name
     */
    public String getJournalDownloadingDir() {
        return archivesPathDownloadManager + File.separator;
    }

    /*
     * Archive directory
     */
    public String getArchivesDirectory() {
        return archivesPath;
    }

    /*
     * Returns InputStream of file with all journal information
     */
    public InputStream getDescriptionFileInputStream(Journal journal) throws IOException {
        return FileUtils.openInputStream(new File(getMagazineFile(journal, descriptionFileName)));
    }

    /*
     * Checks is journal exists on Sd card
     */
    public boolean isJournalExistsOnSdCard(Journal journal) {
        return new File(getMagazineFile(journal, descriptionFileName)).exists();
    }

    /*
     * Returns InputStream to file, if file does not exists returns null
     */
    public InputStream getFileInputStream(String filename) throws FileNotFoundException {
        // The name is relative to the magazines folder; a missing file yields null rather than an
        // exception, and the caller must close the returned stream.
        File jsonFile = new File(getMagazinesDirectory() + filename);
        return jsonFile.exists() ? new BufferedInputStream(new FileInputStream(jsonFile)) : null;
    }

    /*
     * Decodes the bitmap from the given file path
     */
    public Bitmap getFromSDCard(String filePath) {
        // BitmapFactory returns null when the file is missing or cannot be decoded; the overload
        // below behaves the same and also logs the decoding time in milliseconds.
        return BitmapFactory.decodeFile(filePath);
    }

    /*
     * Returns bitmap from SDCard. Use it to get the bitmap data from SDCard
     */
    public Bitmap getFromSDCard(Journal journal, String fileName) {
        String path = getMagazineFile(journal, fileName);

        long start = System.currentTimeMillis();

        Bitmap bitmap = BitmapFactory.decodeFile(path);

        long end = System.currentTimeMillis();
        Log.i("End Loading image", end - start);

        return bitmap;
    }

    /*
     * Return dimension of bitmap file
     */
    public Size getBitmapSizeFromSDCard(Journal journal, String fileName) {
        String path = getMagazineFile(journal, fileName);

        BitmapFactory.Options options = new BitmapFactory.Options();
        // Only the header is read, so no pixel memory is allocated; if decoding fails the width
        // comes back as -1.
        options.inJustDecodeBounds = true;

        BitmapFactory.decodeFile(path, options);
        return new Size(options.outWidth, options.outHeight);
    }

    /*
     * Return names of magazine directories which are stored on SDCard
     */
    public List<String> getMagazines() throws IOException {
        File magazinesDir = openMagazinesDirectory();
        // The filter keeps only subfolders that hold the description file; folders without it are
        // not listed.
        String[] names = magazinesDir.list(new MagazineFilenameFilter());
        // An empty result and a null result (listing failed) both trigger one retry after making
        // sure the folder exists; only a second null becomes an IOException, while an empty array
        // is returned as an empty list.
        if (names == null || names.length == 0) {
            // try to init magazines directory once again
            initMagazinesDirectory();
            names = magazinesDir.list(new MagazineFilenameFilter());
        }
        if (names == null) {
            throw new IOException("Couldn't list magazines directory " + magazinesDir);
        }
        // Arrays.asList gives a fixed-size list backed by the array, so callers cannot add or
        // remove entries.
        return Arrays.asList(names);
    }

    /*
     * Clear SDCard. Delete the whole app directory
     */
    public void clearSDCard() {
        File directory = new File(appDirectoryPath);
        try {
            // Removes archives, magazines, previews and banners together; the path fields stay
            // set, and createDownloadDir or the writing methods create folders again as needed.
            FileUtils.deleteDirectory(directory);
        } catch (IOException e) {
            Log.e(e.getMessage());
        }
    }

    /*
     * Magazine default directory
     */
    public String getMagazinesDirectory() {
        return magazinesPath;
    }

    /*
     * Absolute path to directory with previews
     */
    public String getPreviewDirectory() {
        return previewPath;
    }

    /*
     * Generate journal directory name based on archive name, makes unique name
     */
    private String generateJournalDirectoryName(Journal journal) {
        String journalArchiveName = journal.getArchiveName();
        // replace removes every ".zip" occurrence, not just the suffix; e.g. "issue.zip" becomes
        // "issue", and if hasDirectory reports "issue" as taken the loop tries "issue_2", then
        // "issue_3", until a free name is found.
        String baseName = journalArchiveName.replace(".zip", "");
        String uniquePart = baseName;
        long journalId = journal.getId();
        int counter = 2;

        while (journalDBService.hasDirectory(journalId, uniquePart)) {
            uniquePart = baseName + "_" + counter;
            counter++;
        }
        // The name is set on the journal and persisted so getMagazineDirectory keeps returning the
        // same folder.
        journal.setSaveDirectory(uniquePart);
        journalDBService.updateJournal(journal);
        return uniquePart;
    }

    /*
     * Check and create directory with magazines if it was not exists
     */
    public void initMagazinesDirectory() throws IOException {
        openMagazinesDirectory();
    }

    /*
     * Check and create directory with magazines if it was not exists
     */
    private File openMagazinesDirectory() {
        File magazinesDir = new File(getMagazinesDirectory());
        if (!magazinesDir.exists()) {
            // The mkdirs result is only logged; the File is returned even if creation failed, and
            // listing it then yields null.
            Log.v("Directory created: ", magazinesDir.mkdirs());
        }
        return magazinesDir;
    }

    /*
     * Copying file
     */
    public void copyFile(String path, String from, String to) {
        // path must end with a separator because from and to are appended directly; copy failures
        // are only logged, so the caller gets no signal.
        checkAndCreateDirectoryExisting(new File(path));

        File source = new File(path + from);
        File destination = new File(path + to);
        try {
            FileUtils.copyFile(source, destination);
        } catch (IOException e) {
            Log.e(e);
        }
    }

    /*
     * Saves bitmap(in PNG format) on memory
     */
    public String saveBitmapToSDCardPNG(Bitmap bitmap, String directory, String fileName) throws IOException {
        return saveBitmapToSDCard(bitmap, Bitmap.CompressFormat.PNG, directory, fileName);
    }

    /*
     * Saves bitmap(in JPEG format) on memory
     */
    public String saveBitmapToSDCardJPG(Bitmap bitmap, String directory, String fileName) throws IOException {
        return saveBitmapToSDCard(bitmap, Bitmap.CompressFormat.JPEG, directory, fileName);
    }

    /*
     * Saves bitmap(in PNG format) on memory
     */
    public String savePreviewToSDCard(Bitmap bitmap, String fileName) throws IOException {
        // Writes a PNG into the preview folder and returns that folder's path, not the file path.
        return saveBitmapToSDCard(bitmap, Bitmap.CompressFormat.PNG, getPreviewDirectory(), fileName);
    }

    /*
     * Saves bitmap on memory
     */
    public String saveBitmapToSDCard(Bitmap bitmap, Bitmap.CompressFormat format, String directory,
                                     String fileName) throws IOException {

        // Declared outside the try blocks so the finally block can flush and close it after a
        // failed compress too.
        OutputStream fOut = null;

        try {
            // Create directory
            File dir = new File(directory);
            checkAndCreateDirectoryExisting(dir);

            // Save image to file
            File file = new File(directory + fileName);
            checkAndCreateFileExisting(file);

            try {
                fOut = new FileOutputStream(file);
                // Quality 100 matters for JPEG; PNG is lossless and ignores it. A false return
                // from compress, or any exception, is logged and rethrown wrapped in IOException.
                if (!bitmap.compress(format, 100, fOut)) {
                    throw new IOException("Bitmap not written to " + file);
                }
            } catch (Exception e) {
                Log.e(e);
                throw new IOException(e);
            }

        } finally {
            if (fOut != null) {
                fOut.flush();
                fOut.close();
            }
        }

        // Returns the folder, not the file path; callers combine it with fileName themselves.
        return directory;
    }

    /*
     * Unzipping journal archive
     */
    public void unzip(Journal journal, ArchiveManager.IArchiveManagerListener archiveManagerListener)
            throws ZipException {

        Log.d("Compose paths for unzip");
        // Extracts into the journal's own folder, assigning the folder name first if needed.
        String extractDir = getMagazineDirectory(journal);
        checkAndCreateDirectoryExisting(new File(extractDir));

        String archiveFile = getArchivePath(journal);
        ArchiveManager archiveManager = new ArchiveManager(archiveFile, extractDir, journal,
                archiveManagerListener);
        Log.d("Unzip begins");
        try {
            // A ZipException is logged here and rethrown unchanged for the caller.
            archiveManager.unzip();
        } catch (ZipException e) {
            Log.e(e);
            throw e;
        }
    }

    /*
     * Unzipping banner archive
     */
    public void unzipBanner(BannerInfo bannerInfo) throws ZipException {
        String downloadFile = getDownloadsDirectory() + bannerInfo.getBannerZipFileName();
        String bannerDir = getBannersDirectory();
        checkAndCreateDirectoryExisting(new File(bannerDir));

        // E.g. banner id 7 with unzip name "top" extracts to bannersPath + "7/top"; the zip is
        // read from the archives folder.
        String extractDir = bannerDir + bannerInfo.getBannerId() + File.separator + bannerInfo.getBannerUnzipFileName();
        // No journal or listener is passed for banners.
        ArchiveManager archiveManager = new ArchiveManager(downloadFile, extractDir, null, null);

        try {
            archiveManager.unzip();
        } catch (ZipException e) {
            Log.e(e);
            throw e;
        }
    }

    /**
     * Non-static inner class so it can read descriptionFileName of the enclosing instance.
     */
    private class MagazineFilenameFilter implements FilenameFilter {

        @Override
        public boolean accept(File dir, String filename) {
            // A name passes only when dir/name/descriptionFileName exists, so plain files fail
            // because nothing exists beneath them; each checked path is logged at debug level.
            String targetFile = dir.getAbsolutePath() + File.separator + filename + File.separator
                    + descriptionFileName;
            Log.d(targetFile);
            return new File(targetFile).exists();
        }

    }

}
