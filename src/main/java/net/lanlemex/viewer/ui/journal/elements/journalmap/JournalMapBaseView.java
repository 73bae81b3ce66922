/*
 * Shows a journal map element either as a live Google map hosted in a fragment or, when the map
 * has an image path and the view is not full screen, as a clickable placeholder layout. The
 * constructor calls init, which for a live map commits a JournalMapFragment into a new container;
 * that fragment later calls back onMapCreated. onMapCreated positions the camera, adds one marker
 * per journal object, and installs the info-window adapter and click listeners. Which marker's
 * window is open, and in which mode, lives in fields that onSaveInstanceState writes and
 * onMapCreated reads back. Clicks on the map or the placeholder reset that state and then call the
 * subclass's handleMapClick.
 */
package net.lanlemex.viewer.ui.journal.elements.journalmap;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.lanlemex.viewer.LanlemexAnalytics;
import net.lanlemex.viewer.data.model.journal.JournalMap;
import net.lanlemex.viewer.data.model.journal.JournalMapObject;
import net.lanlemex.viewer.fourxfourclub.R;
import net.lanlemex.viewer.ui.customviews.MapWrapperLayout;
import net.lanlemex.viewer.ui.journal.elements.PageElementView;
import net.lanlemex.viewer.utils.CollectionUtilities;
import net.lanlemex.viewer.utils.DimensionsUtil;

abstract class JournalMapBaseView extends PageElementView implements View.OnClickListener,
        JournalMapFragment.MapViewCreatedListener, GoogleMap.OnMapClickListener {

    /**
     * Bundle keys; each is joined with journalMap.getObjectId() before use, so several maps on one
     * page keep their state apart.
     */
    private static final String BUNDLE_EXTRA_LAST_SHOW_INFO_WINDOW = "bundle_extra_show_info_window";
    private static final String BUNDLE_EXTRA_LAST_SHOW_INFO_WINDOW_MODE = "bundle_extra_show_info_window_mode";
    private static final String BUNDLE_EXTRA_LAST_JOURNAL_OBJECT_LAT = "bundle_extra_journal_object_lat";
    private static final String BUNDLE_EXTRA_LAST_JOURNAL_OBJECT_LONG = "bundle_extra_journal_object_long";

    /**
     * The two values held in showInfoWindowMode and in the bundle, compared with equals on
     * restore.
     */
    private static final String BUNDLE_EXTRA_LAST_SHOW_INFO_WINDOW_MODE_TITLE = "title";
    private static final String BUNDLE_EXTRA_LAST_SHOW_INFO_WINDOW_MODE_FULL = "full";
    /**
     * Degrees added to a clicked marker's latitude before centering, so the camera sits 0.02
     * degrees north of the marker and the marker shows below the middle of the map.
     */
    private static final double LAT_OFFSET = 0.02;

    protected ViewGroup mapLayout;
    protected String journalMapPath;

    /**
     * Marker whose window the last marker click opened; set back to null by a second click on it
     * or by a map click.
     */
    private Marker lastOpenedMarker = null;
    private JournalMap journalMap;
    /**
     * This field and the two coordinate strings below are what gets saved; on restore the marker
     * is found again by comparing its object's latitude and longitude strings.
     */
    private boolean showInfoWindow;
    private String showInfoWindowMode = BUNDLE_EXTRA_LAST_SHOW_INFO_WINDOW_MODE_TITLE;
    private String lastJournalMapObjectLat;
    private String lastJournalMapObjectLong;
    private GoogleMapMarkerAdapter googleMapMarkerAdapter;
    private GoogleMap googleMap;
    private MapWrapperLayout mapWrapperLayout;
    /**
     * Kept from the constructor because restoring needs the markers, which only exist once
     * onMapCreated runs.
     */
    private Bundle savedInstanceState;

    /**
     * The context must be a FragmentActivity, or the cast passed to init throws
     * ClassCastException. init runs inside this constructor, so a subclass's isFullScreenMode is
     * called before that subclass's own fields are set.
     */
    public JournalMapBaseView(Context context, JournalMap journalMap, String journalMapPath, Bundle savedInstanceState) {
        super(context);
        this.journalMap = journalMap;
        this.journalMapPath = journalMapPath;
        this.savedInstanceState = savedInstanceState;
        init((FragmentActivity) context, false);
    }

    /**
     * Builds a live map when the view is full screen, when the map has no image path flag, or when
     * the caller passes true to force it; otherwise mapLayout becomes a placeholder that only
     * answers clicks.
     */
    protected void init(FragmentActivity fragmentActivity, boolean isShowImagePath) {
        mapLayout = (ViewGroup) layoutInflater.inflate(R.layout.map, this, false);

        if (isFullScreenMode() || !journalMap.isShowImagePath() || isShowImagePath) {
            mapWrapperLayout = new MapWrapperLayout(getContext());
            ViewGroup.LayoutParams mapWrapperLayoutParam = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);
            mapWrapperLayout.setLayoutParams(mapWrapperLayoutParam);

            LinearLayout linearLayout = new LinearLayout(getContext());
            linearLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            // FragmentTransaction.replace finds its container by id, so the container gets a
            // generated id that differs from the ones earlier calls handed out.
            int journalMapViewId = ViewIdGenerator.generate();
            linearLayout.setId(journalMapViewId);

            FragmentManager fragmentManager = fragmentActivity.getSupportFragmentManager();

            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            fragmentTransaction.replace(journalMapViewId, JournalMapFragment.newInstance(this));
            // commit only schedules the transaction, so the container can still be added to the
            // hierarchy on the next lines before the fragment attaches.
            fragmentTransaction.commit();
            mapWrapperLayout.addView(linearLayout);
            mapLayout.addView(mapWrapperLayout);
        } else {
            // In this branch mapWrapperLayout stays null and no fragment exists, so onClick is the
            // only way this view reacts to the user.
            mapLayout.setOnClickListener(this);
        }
        addView(mapLayout);
    }

    @Override
    public void onMapCreated(GoogleMap googleMap) {
        this.googleMap = googleMap;
        if (this.googleMap == null) {
            throw new IllegalArgumentException("GoogleMap is null!");
        }

        // Hands the map and a 44 dp value, converted to pixels for the current screen density, to
        // the wrapper layout.
        mapWrapperLayout.init(this.googleMap, DimensionsUtil.convertDpToPixel(44, getContext()));

        // The camera moves only when a center is set, with the map's zoom level or
        // JournalMap.DEFAULT_ZOOM_LEVEL when none is given.
        String center = journalMap.getCenter();
        if (center != null) {
            LatLng latLngCenter = GoogleMapsUtil.getLatLngFromCenter(center);
            if (journalMap.getZoomLevel() != null) {
                this.googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latLngCenter, journalMap.getZoomLevel()));
            } else {
                this.googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latLngCenter, JournalMap.DEFAULT_ZOOM_LEVEL));
            }
        }

        List<JournalMapObject> journalMapObjects = journalMap.getObjects();
        if (!CollectionUtilities.isNullOrEmpty(journalMapObjects)) {

            // Maps each added marker back to its journal object; the click and restore code look
            // objects up through it.
            final HashMap<Marker, JournalMapObject> hashMapMarkers = new HashMap<>(journalMapObjects.size());
            for (final JournalMapObject journalMapObject : journalMapObjects) {
                // Coordinates are stored as strings; a null one throws NullPointerException and a
                // non-numeric one NumberFormatException, which stops the rest of the setup.
                LatLng position = new LatLng(Double.parseDouble(journalMapObject.getLatitude()),
                        Double.parseDouble(journalMapObject.getLongitude()));
                Marker marker = googleMap.addMarker(new MarkerOptions().position(position));
                hashMapMarkers.put(marker, journalMapObject);
            }

            googleMapMarkerAdapter = new GoogleMapMarkerAdapter(getContext(), journalMapPath, hashMapMarkers, mapWrapperLayout);
            googleMap.setInfoWindowAdapter(googleMapMarkerAdapter);
            googleMap.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() {
                @Override
                public void onInfoWindowClick(Marker marker) {
                    // The adapter is asked for the window's content when showInfoWindow runs, so a
                    // title window is hidden, the mode set to FULL, the window shown again, and
                    // the mode reset to TITLE so the next window opens as a title. A click on a
                    // full window only records TITLE and leaves it open.
                    if (googleMapMarkerAdapter.getMode() == GoogleMapMarkerAdapter.Mode.TITLE) {
                        // Show full mode
                        marker.hideInfoWindow();
                        googleMapMarkerAdapter.setMode(GoogleMapMarkerAdapter.Mode.FULL);
                        showInfoWindowMode = BUNDLE_EXTRA_LAST_SHOW_INFO_WINDOW_MODE_FULL;
                        marker.showInfoWindow();
                        googleMapMarkerAdapter.setMode(GoogleMapMarkerAdapter.Mode.TITLE);
                    } else {
                        showInfoWindowMode = BUNDLE_EXTRA_LAST_SHOW_INFO_WINDOW_MODE_TITLE;
                    }
                }
            });

            // Toggles windows: tapping A opens A; tapping A again hides it and clears the state;
            // tapping B while A is open hides A and opens B. Returning true stops the map's
            // default marker handling, so this listener alone opens windows and moves the camera.
            googleMap.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
                @Override
                public boolean onMarkerClick(Marker marker) {
                    if (lastOpenedMarker != null) {
                        lastOpenedMarker.hideInfoWindow();
                        if (lastOpenedMarker.equals(marker)) {
                            lastOpenedMarker = null;
                            showInfoWindow = false;
                            return true;
                        }
                    }

                    marker.showInfoWindow();
                    lastOpenedMarker = marker;

                    // Every marker on this map came from the loop above, so the lookup finds its
                    // object.
                    JournalMapObject journalMapObject = hashMapMarkers.get(marker);
                    lastJournalMapObjectLat = journalMapObject.getLatitude();
                    lastJournalMapObjectLong = journalMapObject.getLongitude();
                    showInfoWindow = true;
                    showInfoWindowMode = BUNDLE_EXTRA_LAST_SHOW_INFO_WINDOW_MODE_TITLE;

                    // Centering after the marker was clicked
                    LatLng position = new LatLng(Double.parseDouble(journalMapObject.getLatitude()) + LAT_OFFSET,
                            Double.parseDouble(journalMapObject.getLongitude()));
                    JournalMapBaseView.this.googleMap.moveCamera(CameraUpdateFactory.newLatLng(position));
                    return true;
                }
            });

            // Restores the saved window by finding the first marker whose object has the same
            // coordinate strings; the break means only that one window opens.
            if (savedInstanceState != null) {
                showInfoWindow = savedInstanceState.getBoolean(BUNDLE_EXTRA_LAST_SHOW_INFO_WINDOW + journalMap.getObjectId());
                if (showInfoWindow) {
                    showInfoWindowMode = savedInstanceState.getString(BUNDLE_EXTRA_LAST_SHOW_INFO_WINDOW_MODE + journalMap.getObjectId());

                    lastJournalMapObjectLat = savedInstanceState.getString(BUNDLE_EXTRA_LAST_JOURNAL_OBJECT_LAT + journalMap.getObjectId());
                    lastJournalMapObjectLong = savedInstanceState.getString(BUNDLE_EXTRA_LAST_JOURNAL_OBJECT_LONG + journalMap.getObjectId());

                    if (lastJournalMapObjectLat != null && lastJournalMapObjectLong != null) {
                        for (Map.Entry<Marker, JournalMapObject> pair : hashMapMarkers.entrySet()) {

                            if (lastJournalMapObjectLat.equals(pair.getValue().getLatitude())
                                    && lastJournalMapObjectLong.equals(pair.getValue().getLongitude())) {

                                // Same FULL-then-TITLE switch as in the info window click, so a
                                // restored full window renders in full while later windows open as
                                // titles.
                                if (showInfoWindowMode.equals(BUNDLE_EXTRA_LAST_SHOW_INFO_WINDOW_MODE_FULL)) {
                                    googleMapMarkerAdapter.setMode(GoogleMapMarkerAdapter.Mode.FULL);
                                    pair.getKey().showInfoWindow();
                                    googleMapMarkerAdapter.setMode(GoogleMapMarkerAdapter.Mode.TITLE);
                                } else {
                                    googleMapMarkerAdapter.setMode(GoogleMapMarkerAdapter.Mode.TITLE);
                                    pair.getKey().showInfoWindow();
                                }

                                break;
                            }
                        }
                    }
                }
            }
        }
        // Map clicks are handled even when the map has no objects, so a tap still reaches
        // handleMapClick.
        googleMap.setOnMapClickListener(this);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putBoolean(BUNDLE_EXTRA_LAST_SHOW_INFO_WINDOW + journalMap.getObjectId(), showInfoWindow);
        outState.putString(BUNDLE_EXTRA_LAST_JOURNAL_OBJECT_LAT + journalMap.getObjectId(), lastJournalMapObjectLat);
        outState.putString(BUNDLE_EXTRA_LAST_JOURNAL_OBJECT_LONG + journalMap.getObjectId(), lastJournalMapObjectLong);
        outState.putString(BUNDLE_EXTRA_LAST_SHOW_INFO_WINDOW_MODE + journalMap.getObjectId(), showInfoWindowMode);
        super.onSaveInstanceState(outState);
    }

    /**
     * Subclass reaction to a click, called after the window state has been cleared.
     */
    protected abstract void handleMapClick();

    @Override
    public void clear() {
        if (googleMap != null) {
            googleMap.clear();
            googleMap = null;
        }

        if (googleMapMarkerAdapter != null) {
            googleMapMarkerAdapter.destroy();
        }
    }

    /**
     * Read by init to choose between a live map and a placeholder.
     */
    protected abstract boolean isFullScreenMode();

    @Override
    public void onMapClick(LatLng latLng) {
        lastOpenedMarker = null;
        showInfoWindow = false;
        lastJournalMapObjectLat = null;
        lastJournalMapObjectLong = null;
        if (googleMapMarkerAdapter != null) {
            googleMapMarkerAdapter.closeMarkersWindow();
        }
        handleMapClick();
    }

    @Override
    public void onClick(View v) {
        LanlemexAnalytics.interactiveMapTap();
        if (v.getId() == R.id.map_layout_main) {
            showInfoWindow = false;
            lastJournalMapObjectLat = null;
            lastJournalMapObjectLong = null;
            if (googleMapMarkerAdapter != null) {
                googleMapMarkerAdapter.closeMarkersWindow();
            }
            handleMapClick();
        }
    }
}
