/*
 * A SupportMapFragment that hands its map, once ready, to the listener given at creation.
 */
package net.lanlemex.viewer.ui.journal.elements.journalmap;

import android.os.Bundle;
import android.view.View;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;

public class JournalMapFragment extends SupportMapFragment {

    /**
     * Held only in a field, so a fragment the system recreates with its empty constructor has a
     * null listener and the callback is skipped.
     */
    private MapViewCreatedListener listener;

    public static JournalMapFragment newInstance(MapViewCreatedListener listener) {
        JournalMapFragment fragment = new JournalMapFragment();
        fragment.listener = listener;
        return fragment;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The map is requested once the view exists; the callback runs later, when the map is
        // ready.
        getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(GoogleMap googleMap) {
                if (listener != null) {
                    listener.onMapCreated(googleMap);
                }
            }
        });
    }

    public interface MapViewCreatedListener {
        void onMapCreated(GoogleMap googleMap);
    }
}
