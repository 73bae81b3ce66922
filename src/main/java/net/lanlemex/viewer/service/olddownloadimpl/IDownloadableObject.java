/*
 * A task DownloadManager can fetch; isJournal decides whether it is handled as a Journal or a
 * BannerInfo.
 */
package net.lanlemex.viewer.service.olddownloadimpl;

import java.net.URL;

public interface IDownloadableObject {
    boolean isJournal();

    URL getDownloadableUrl() ;

}
