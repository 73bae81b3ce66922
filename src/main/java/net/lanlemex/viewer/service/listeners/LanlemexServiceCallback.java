/*
 * Callback for network requests: a loaded banner response, the server's journal data, or a failure
 * whose only Error value is NO_INTERNET_CONNECTION.
 */
package net.lanlemex.viewer.service.listeners;

import net.lanlemex.viewer.data.model.server.ServerDataJournal;
import net.lanlemex.viewer.service.LanlemexService;

public interface LanlemexServiceCallback {
    enum Error {
        NO_INTERNET_CONNECTION
    }
    void onBannerLoaded(LanlemexService.BannerResponse response);
    void onNetworkJournalsLoaded(ServerDataJournal serverDataJournals);
    void onNetworkJournalsLoadingFailed(Error error);
}
