/*
 * Delivers banner events on a background task. Each call first checks connectivity with a ping.
 * When online, it collects the locally stored events, appends the new one and sends them all as
 * one batch. When offline, it stores the event so that a later online call picks it up.
 */
package net.lanlemex.viewer.banners;

import android.os.AsyncTask;

import java.util.List;

import net.lanlemex.viewer.MagazineApplication;
import net.lanlemex.viewer.data.sources.db.LanlemexDBService;
import net.lanlemex.viewer.network.Request;
import net.lanlemex.viewer.utils.NetworkUtils;

public class BannerEventsSender {

    private List<BannerEvent> bannerEventList;
    /**
     * One database service shared by every background task this singleton starts.
     */
    private LanlemexDBService lanlemexDBService = new LanlemexDBService();

    private static BannerEventsSender instance;

    public static BannerEventsSender getInstance() {
        if (instance == null) {
            instance = new BannerEventsSender();
        }
        return instance;
    }

    private BannerEventsSender() {

    }

    /**
     * Returns at once; the connectivity check, database access and request all run inside the
     * AsyncTask.
     */
    public void sendBannerEvent(final BannerEvent bannerEvent) {
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                String networkCheckUrl = "http://api.viewer-service.example/api/v2/ping" ;
                boolean isInternetOn = !NetworkUtils.noConnection( MagazineApplication.getInstance(), networkCheckUrl );
                if( isInternetOn ) {

                    // The new event goes last, after any events stored earlier, so the batch keeps
                    // stored events ahead of the current one.
                    List<BannerEvent> allEventsList = lanlemexDBService.getAllBannerEventsAndRemoveFromDB();
                    allEventsList.add( bannerEvent );
                    new Request().sendBannerEvent( allEventsList );
                } else {
                    // Only the database is touched here. The event goes out when a later call
                    // finds the connection up.
                    lanlemexDBService.addBannerEvent( bannerEvent );
                }
                return null;
            }
        }.execute();
    }
}
