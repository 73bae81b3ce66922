/*
 * Unpacks a journal's zip archive into a target directory and reports progress as entries are
 * processed. Each entry whose resolved path stays under the target is written to disk, and each
 * entry, skipped or not, adds an equal share to a progress value. The archive file is deleted
 * after unpacking, and also after a failure, which is then thrown as a ZipException.
 */
package net.lanlemex.viewer.files;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipException;
import java.util.zip.ZipFile;

import net.lanlemex.viewer.data.model.server.Journal;
import net.lanlemex.viewer.service.ProgressHelper;
import net.lanlemex.viewer.utils.Log;

import org.apache.commons.io.FileUtils;

public class ArchiveManager {

    /**
     * Progress values above this are not reported; only the part before getStartUnpack is added is
     * capped.
     */
    private final static short MAX_DECOMPRESS = 45;

    private final File zipFile;
    private final String location;
    private final Journal journal;

    private IArchiveManagerListener listener;

    /**
     * Initialize with data in the constructor.
     */
    public ArchiveManager(String zipFilePath, String location, Journal journal, IArchiveManagerListener listener) {
        zipFile = new File(zipFilePath);
        this.location = location;
        this.journal = journal;
        this.listener = listener;

        // Passing an empty name creates the target directory itself when it does not exist.
        dirChecker("");
    }


    private void updateProgress(int unzipProgress) {
        if (listener != null && journal != null) {
            listener.onUnzippingProgressChanged(unzipProgress, journal);
        }
    }

    public void unzip() throws ZipException {
        InputStream is = null;
        FileOutputStream fout = null;
        ZipFile zf = null;
        Exception failure = null;
        try  {
            zf = new ZipFile(zipFile);
            int size = zf.size();
            // Each entry adds an equal share of the unpack range. With an unpack length of 40 and
            // 8 entries, alloc is 5, and progress climbs 5, 10, up to 40. An empty archive gives 0
            // and no division.
            double alloc = (0 == size) ? 0:((double) ProgressHelper.getUnpackLength() / (double) zf.size());
            Enumeration<? extends ZipEntry> zipEntries = zf.entries();
            double progress = 0.f;
            while(zipEntries.hasMoreElements()){
                ZipEntry ze = zipEntries.nextElement();
                try {
                    Log.v("Decompress", "Unzipping " + ze.getName());

                    if (!isInsideLocation(ze.getName())) {
                        Log.w("Decompress", "Skipping entry outside target directory: " + ze.getName());
                    } else if (ze.isDirectory()) {
                        dirChecker(ze.getName());
                    } else {
                        is = zf.getInputStream(ze);
                        // Parent folders are created here because a file entry can come before, or
                        // without, its directory entry.
                        new File(location + File.separator + ze.getName()).getParentFile().mkdirs();
                        fout = new FileOutputStream(location + File.separator + ze.getName());
                        // -2 is a sentinel that makes the loop run at least once; it stops once
                        // read returns -1 at end of stream, or 0.
                        int previousRead = -2;
                        while (previousRead == -2 || previousRead > 0) {
                            byte[] buffer = new byte[1024];
                            previousRead = is.read(buffer);
                            if(previousRead>0){
                                fout.write(buffer, 0, previousRead);
                            }
                        }
                    }
                    // Skipped and directory entries also add their share, so the progress reaches
                    // the full range whatever each entry holds.
                    progress += alloc;
                    if (progress <= MAX_DECOMPRESS) {
                        updateProgress((int) progress + ProgressHelper.getStartUnpack());
                    }
                } finally {
                    if (is != null) {
                        is.close();
                    }
                    if (fout != null) {
                        fout.flush();
                        fout.close();
                    }
                }
            }

        } catch(ZipException ze) {
            Log.e("ZipException", "unzip", ze);
            // A corrupt archive is deleted before the exception is thrown again. The outer finally
            // still closes the streams, but the deletion further down is not reached on this path.
            if (!FileUtils.deleteQuietly(zipFile)) {
                Log.e("Couldn't delete file", zipFile);
            }
            throw ze;
        } catch(Exception e) {
            Log.e("Decompress", "unzip", e);
            // Any other error is only recorded, so the archive is still closed and deleted before
            // the error is thrown again, wrapped in a ZipException with the original as its cause.
            failure = e;
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    Log.w(e);
                }
            }
            if (zf != null) {
                try {
                    zf.close();
                } catch (IOException e) {
                    Log.w(e);
                }
            }
        }
        if (!FileUtils.deleteQuietly(zipFile)) {
            Log.e("Couldn't delete file", zipFile);
        }
        if (failure != null) {
            throw (ZipException) new ZipException("Couldn't unzip " + zipFile + ": " + failure).initCause(failure);
        }
    }

    // rejects entry names such as "../x" that would resolve outside the target directory
    private boolean isInsideLocation(String entryName) throws IOException {
        // Both paths end with a separator, so a sibling such as "/data/xy" is not taken for being
        // inside "/data/x". An empty entry name resolves to the base itself and passes.
        String base = new File(location).getCanonicalPath() + File.separator;
        String target = new File(location + File.separator + entryName).getCanonicalPath() + File.separator;
        return target.startsWith(base);
    }

    private void dirChecker(String dir) {
        File f = new File(location + File.separator + dir);
        if(!f.isDirectory())
            f.mkdirs();
    }
    public interface IArchiveManagerListener {
        void onUnzippingProgressChanged(int percenatage, Journal journal);
    }
}
