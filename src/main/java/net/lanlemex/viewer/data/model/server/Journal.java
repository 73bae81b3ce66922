/*
 * Holds one journal issue as Gson parses it from server JSON, and tracks its local download state
 * on top of that. After parsing, initAfterParse fills in what JSON does not carry: the archive
 * name from the download URL, the Google SKU or a free/purchased marker, the formatted size and
 * the user name. During a download, byte counts arrive through setDownloadedBytes or
 * addDownloadedBytes. Each of these marks the cached progress as stale, so updateDownloadProgress
 * computes it again against bytes. Identity for equals and hashCode is the download URL alone, and
 * clone copies the Stores deeply so copies share no store list.
 */
package net.lanlemex.viewer.data.model.server;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.net.URL;

import net.lanlemex.viewer.data.parser.ParserUtil;
import net.lanlemex.viewer.service.ProgressHelper;
import net.lanlemex.viewer.service.olddownloadimpl.IDownloadableObject;

/**
 * Class of the information container journal
 */
public class Journal implements Serializable, Cloneable, IDownloadableObject {

    /**
     * This is the explicit serialization version: changing it makes journals serialized earlier
     * fail to deserialize.
     */
    private static final long serialVersionUID = -8092164629636520778L;
    /**
     * Journals take their SKU from the identifier of the store with this name, in initAfterParse.
     */
    public static final String GOOGLE_INDTF = "google";
    /**
     * The constant defines SKU journals those who are free or already bought
     */
    private static final String NO_SKU = "NOT-SKU-FOR-ITEM";
    private static final String REMOVED_FROM_PUBLISH_URL_PART = "removed_documents";
    /**
     * Negative statuses mark not-downloaded and failure. Positive ones are stages in rising order,
     * from starting (1) to unzipped (5).
     */
    public static final short STATUS_NOT_DOWNLOADED = -1;
    public static final short STATUS_DOWNLOAD_ERROR = -2;
    public static final short STATUS_STARTING_DOWNLOAD = 1;
    public static final short STATUS_DOWNLOADING = 2;
    public static final short STATUS_UNZIPPING = 3;
    public static final short STATUS_DOWNLOADED = 4;
    public static final short STATUS_UNZIPPED = 5;

    /**
     * Only initAfterParse or the setter sets this. isMetered reads it and needs it non-null.
     */
    private String SKU_JOURNAL;

    /**
     * Load URL journal
     */
    @SerializedName("url")
    private URL downloadUrl;
    /**
     * Journal file name
     */
    @SerializedName("name")
    private String filename;
    /**
     * The title of the journal
     */
    @SerializedName("caption")
    private String caption;
    @SerializedName("format_version")
    private String formatVersion;
    /**
     * Archive name
     */
    private String archiveName;
    /**
     * The attribute responsible for the publication of the magazine
     */
    @SerializedName("published")
    private boolean isPublished = false;
    /**
     * Attribute responsible for the purchase journal
     */
    private boolean isPurchased = false;

    /**
     * Attribute, is journal is fake
     */
    @SerializedName("fakeJournal")
    private boolean isFakeJournal = false;
    /**
     * Attribute responsible for the series
     */
    @SerializedName("series")
    private long series = -1;

    public long getSeries() {
        return series;
    }

    public void setSeries(long series) {
        this.series = series;
    }

    @SerializedName("filesize")
    private long bytes;
    /**
     * -1 means no bytes have been counted yet.
     */
    private long downloadedBytes = -1;
    private short downloadStatus = STATUS_NOT_DOWNLOADED;
    /**
     * Local path to the directory containing the files extracted
     */
    private String saveDirectory;
    /**
     * -1 marks the cached value as stale. The setters for bytes and downloaded bytes reset it, and
     * updateDownloadProgress computes it again.
     */
    private int downloadProgress = -1;
    /**
     * Arrangement in the list of magazines
     */
    private int position = -1;
    /**
     * Stores with the identifiers of the paid magazine
     */
    @SerializedName("Stores")
    private Stores stores;

    private long id = -1;

    @SerializedName("user_name")
    private String username;

    @SerializedName("description")
    private String description;

    /**
     * Other parameters
     */
    @SerializedName("published_date")
    private String publishedDate;

    @SerializedName("submitted_date")
    private String submittedDate;

    @SerializedName("approved_date")
    private String approvedDate;

    @SerializedName("file_size")
    private String fileSize;

    @SerializedName("preview_image_url")
    private URL previewUrl;

    @SerializedName("price")
    private String price;

    public String getArchiveName() {
        return archiveName;
    }

    public void setArchiveName(String archiveName) {
        this.archiveName = archiveName;
    }

    public long getArchiveSize() {
        return bytes;
    }

    public String getSaveDirectory() {
        return saveDirectory;
    }

    public void setSaveDirectory(String saveDirectory) {
        this.saveDirectory = saveDirectory;
    }

    public long getDownloadedBytes() {
        // Hides the -1 sentinel, so callers get 0 before any byte is counted.
        return downloadedBytes >= 0 ? downloadedBytes : 0;
    }

    /**
     * Updating the variable of the size downloaded
     *
     * @param downloadedBytes download size
     */
    public void setDownloadedBytes(long downloadedBytes) {
        this.downloadedBytes = downloadedBytes;
        // Clears the cached progress, because it was computed from the old byte count.
        this.downloadProgress = -1;
    }

    /**
     * Adds a chunk size and treats the -1 sentinel as 0. Starting from -1, adding 4096 twice
     * returns 4096 and then 8192.
     */
    public long addDownloadedBytes(long downloadedBytes) {
        if (this.downloadedBytes == -1) {
            this.downloadedBytes = 0;
        }
        this.downloadedBytes = this.downloadedBytes + downloadedBytes;
        this.downloadProgress = -1;
        return this.downloadedBytes;
    }

    @Override
    public boolean equals(Object o) {
        if (o == null) {
            return false;
        }
        if (!(o instanceof Journal)) {
            return false;
        }
        Journal tempJournal = (Journal) o;

        // Only the download URL decides equality, so two journals that differ in caption, status
        // or progress are still equal. This side's downloadUrl must be non-null.
        if (this.downloadUrl.equals(tempJournal.downloadUrl)) {
            return true;
        }

        return false;
    }

    @Override
    public int hashCode() {
        // Agrees with equals by hashing the URL alone, so equal journals fall into the same hash
        // bucket.
        return downloadUrl.hashCode();
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }
    /**
     * Checking whether the whole file has been downloaded
     *
     * @return true once the issue is downloaded and unpacked
     */
    public boolean isLoaded() {
        // A journal that is downloaded but not yet unpacked (STATUS_DOWNLOADED) does not count as
        // loaded.
        return downloadStatus == STATUS_UNZIPPED;
    }

    public short getDownloadStatus() {
        return downloadStatus;
    }

    public void setDownloadStatus(short downloadStatus) {
        this.downloadStatus = downloadStatus;
    }

    public int getDownloadProgress() {
        return downloadProgress;
    }

    public void setDownloadProgress(int downloadProgress) {
        this.downloadProgress = downloadProgress;
    }

    public int updateDownloadProgress() {
        // A total size of zero gives 0 instead of dividing by zero.
        if (this.bytes == 0) {
            downloadProgress = 0;
        } else {
            // Scales the downloaded share of bytes to ProgressHelper.getStartUnpack() using long
            // arithmetic, multiplying before the truncating division. With 250 of 1000 bytes and a
            // scale of 80, the result is 250*80/1000 = 20.
            downloadProgress = (int) (downloadedBytes * ProgressHelper.getStartUnpack() / bytes);
        }
        return downloadProgress;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    @Override
    public String toString() {
        return caption + "(" + position + ") \nSize " + bytes + " \nDownloaded " + downloadedBytes + " \nStatus " + downloadStatus + " \nUrl " + downloadUrl +
                " \nPath " + filename;
    }

    public String getSKU_JOURNAL() {
        return SKU_JOURNAL;
    }

    public void setSKU_JOURNAL(String SKU_JOURNAL) {
        this.SKU_JOURNAL = SKU_JOURNAL;
    }

    public boolean isMetered() {
        // Any SKU other than NO_SKU counts as metered. Call initAfterParse or setSKU_JOURNAL
        // first, because a null SKU throws NullPointerException here.
        return !getSKU_JOURNAL().equals(NO_SKU) ? true : false;
    }

    public Stores getStores() {
        return stores;
    }

    public void setStores(Stores stores) {
        this.stores = stores;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public URL getDownloadUrl() {
        return downloadUrl;
    }

    public void setDownloadUrl(URL downloadUrl) {
        this.downloadUrl = downloadUrl;
    }

    public String getPublishedDate() {
        return publishedDate;
    }

    public void setPublishedDate(String publishedDate) {
        this.publishedDate = publishedDate;
    }

    public String getSubmittedDate() {
        return submittedDate;
    }

    public void setSubmittedDate(String submittedDate) {
        this.submittedDate = submittedDate;
    }

    public String getApprovedDate() {
        return approvedDate;
    }

    public void setApprovedDate(String approvedDate) {
        this.approvedDate = approvedDate;
    }

    public String getFileSize() {
        return fileSize;
    }

    public void setFileSize(String fileSize) {
        this.fileSize = fileSize;
    }

    public long getBytes() {
        return bytes;
    }

    public void setBytes(long bytes) {
        this.bytes = bytes;
        this.downloadProgress = -1;
    }

    public String getFilename() {
        return filename;
    }

    public void setFilename(String filename) {
        this.filename = filename;
    }

    public String getCaption() {
        return caption;
    }

    public void setCaption(String caption) {
        this.caption = caption;
    }

    public URL getPreviewUrl() {
        return previewUrl;
    }

    public void setPreviewUrl(URL previewUrl) {
        this.previewUrl = previewUrl;
    }

    public String getFormatVersion() {
        return formatVersion;
    }

    public void setFormatVersion(String formatVersion) {
        this.formatVersion = formatVersion;
    }

    public boolean isPublished() {
        return isPublished;
    }

    public void setPublished(boolean published) {
        isPublished = published;
    }

    public boolean isPurchased() {
        return isPurchased;
    }

    public void setPurchased(boolean purchased) {
        isPurchased = purchased;
    }

    /**
     * Method for initializing variables that were not parsed with json
     */
    public void initAfterParse(String userName) {
        // The archive name is the last path segment, so a URL ending in "/files/issue12.zip" gives
        // "issue12.zip".
        String downloadUrl = this.downloadUrl.toString();
        int indexforName = downloadUrl.lastIndexOf("/") + 1;
        this.setArchiveName(downloadUrl.substring(indexforName));

        // If Stores exists but its array is null, neither branch below runs, and the SKU and
        // purchase flag keep their earlier values.
        if (this.getStores() != null) {
            if (this.getStores().getMass() != null) {
                Store[] stores = this.getStores().getMass();
                String google_indtf = null;
                // Takes the identifier of the first store named "google" and stops there. Stores
                // with other names are ignored.
                for (Store store : stores) {
                    if (store.getName().equals(GOOGLE_INDTF)) {
                        google_indtf = store.getIdentifier();
                        break;
                    }
                }

                if (google_indtf != null) {
                    this.setSKU_JOURNAL(google_indtf);
                } else {
                    // With no Google entry, the issue gets the NO_SKU marker and counts as
                    // purchased, so isMetered returns false.
                    this.setSKU_JOURNAL(NO_SKU);
                    this.setPurchased(true);
                }
            }
        } else {
            // A journal with no Stores block at all is treated like one that lacks a Google entry.
            this.setSKU_JOURNAL(NO_SKU);
            this.setPurchased(true);
        }

        // The size text comes from the numeric filesize field and replaces any parsed file_size
        // string.
        setFileSize(ParserUtil.formatFileSize(getArchiveSize()));
        setUsername(userName);
    }

    @Override
    public Journal clone() {
        try {
            // super.clone copies each field by value, so the copies share references to immutable
            // Strings and URLs. Only stores needs its own copy.
            Journal journal = (Journal) super.clone();

            if (stores != null) {
                // This deep copy means changing the clone's store array leaves this journal
                // unchanged.
                journal.stores = stores.clone();
            }
            return journal;
        } catch (CloneNotSupportedException e) {
            // Journal implements Cloneable, so super.clone does not throw here. The checked
            // exception is wrapped so callers need not handle it.
            throw new RuntimeException("Clone error", e);
        }
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    @Override
    public URL getDownloadableUrl() {
        // The download service gets the same URL that equals and hashCode use.
        return getDownloadUrl();
    }

    public boolean isRemovedFromPublish() {
        // This is a plain substring test on the whole URL, so the marker matches in the host, path
        // or query.
        return downloadUrl.toString().contains(REMOVED_FROM_PUBLISH_URL_PART);
    }

    @Override
    public boolean isJournal() {
        // Tells journals apart from banners, whose isJournal returns false.
        return true;
    }
}
