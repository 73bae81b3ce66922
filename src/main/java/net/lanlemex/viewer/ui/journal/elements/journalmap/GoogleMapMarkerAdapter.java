/*
 * Builds custom info windows for markers on a Google map, looking up each marker's
 * JournalMapObject in the map the caller passed in. In TITLE mode, the default, a window shows a
 * single line of text. In FULL mode it shows an image and any filled address, phone, URL and email
 * rows, and the window is handed to the MapWrapperLayout with its marker. The phone, URL and email
 * rows get touch listeners whose confirmed clicks start a call, open a browser or show an email
 * chooser. Callers switch mode with setMode, close windows with closeMarkersWindow and call
 * destroy to recycle the last image.
 */
package net.lanlemex.viewer.ui.journal.elements.journalmap;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;

import java.util.HashMap;
import java.util.Map;

import net.lanlemex.viewer.data.model.journal.JournalMapObject;
import net.lanlemex.viewer.files.FileManager;
import net.lanlemex.viewer.fourxfourclub.R;
import net.lanlemex.viewer.ui.customviews.MapWrapperLayout;
import net.lanlemex.viewer.ui.customviews.OnInfoWindowElementTouchListener;
import net.lanlemex.viewer.utils.DialUtils;
import net.lanlemex.viewer.utils.StringUtilities;

public class GoogleMapMarkerAdapter implements GoogleMap.InfoWindowAdapter {

    private LayoutInflater layoutInflater;
    /**
     * The same map instance the caller built; getInfoWindow and closeMarkersWindow both read it.
     */
    private HashMap<Marker, JournalMapObject> hashMapMarkers;
    private MapWrapperLayout mapWrapperLayout;
    /**
     * Prefix joined with each object's image name to form the file path that is read.
     */
    private String journalMapPath;
    /**
     * getInfoWindow reads this on every call, so a setMode change applies to the next window
     * shown.
     */
    private Mode mode = Mode.TITLE;
    private Context context;
    /**
     * Bitmap from the most recent FULL window that had an image; each such window replaces it, and
     * destroy recycles whatever is held.
     */
    private Bitmap imageBitmap;

    public static enum Mode {
        TITLE,
        FULL
    }

    public GoogleMapMarkerAdapter(Context context, String journalMapPath, HashMap<Marker, JournalMapObject> hashMapMarkers, MapWrapperLayout mapWrapperLayout) {
        this.context = context;
        this.hashMapMarkers = hashMapMarkers;
        this.mapWrapperLayout = mapWrapperLayout;
        this.journalMapPath = journalMapPath;
        layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public void setMode(Mode mode) {
        this.mode = mode;
    }

    public Mode getMode() {
        return mode;
    }

    /**
     * Returning null here leaves all rendering to getInfoWindow, which Google Maps consults first
     * and which returns a view or throws.
     */
    @Override
    public View getInfoContents(Marker marker) {
        return null;
    }

    @Override
    public View getInfoWindow(Marker marker) {
        JournalMapObject object;
        View infoWindow;

        // Each call inflates a fresh layout, so rows shown for one marker do not carry over to the
        // next.
        switch (mode) {
            case TITLE:
                infoWindow = layoutInflater.inflate(R.layout.map_marker_title_element, null);
                object = hashMapMarkers.get(marker);
                showTitleWindow(infoWindow, object);
                break;

            case FULL:
                infoWindow = layoutInflater.inflate(R.layout.map_marker_full_element, null);
                object = hashMapMarkers.get(marker);
                showFullWindow(infoWindow, object);
                // Only FULL windows are registered with the wrapper, because only they carry touch
                // listeners on their rows.
                mapWrapperLayout.setMarkerWithInfoWindow(marker, infoWindow);
                break;

            default:
                throw new IllegalStateException("Unknown google marker adapter mode: " + mode);
        }

        return infoWindow;
    }

    private void showTitleWindow(View root, JournalMapObject journalMapObject) {
        TextView textViewTitle = (TextView) root.findViewById(R.id.map_marker_element_text_view_title);

        String title = journalMapObject.getName();
        String street = journalMapObject.getStreet();
        String street2 = journalMapObject.getStreet2();

        // Shows the first non-empty value among name, street and street2. For example, an empty
        // name and a street of Main Rd show Main Rd. If all three are empty, an
        // IllegalArgumentException is thrown.
        if (!StringUtilities.isNullOrEmpty(title)) {
            textViewTitle.setText(title);
        } else if (!StringUtilities.isNullOrEmpty(street)) {
            textViewTitle.setText(street);
        } else if (!StringUtilities.isNullOrEmpty(street2)) {
            textViewTitle.setText(street2);
        } else {
            throw new IllegalArgumentException("JournalMap doesn't have title, street, street2 in params. Nothing to show in marker");
        }
    }

    private void showFullWindow(View root, JournalMapObject journalMapObject) {
        //image
        String imagePath = journalMapPath + journalMapObject.getImage();
        // The path is built before this check, but the file is read only when the image name is
        // non-empty. Each row below likewise becomes visible only when its value is non-empty.
        if (!StringUtilities.isNullOrEmpty(journalMapObject.getImage())) {
            imageBitmap = FileManager.getInstance().getFromSDCard(imagePath);

            ((RelativeLayout) root.findViewById(R.id.map_marker_full_element_layout_image)).setVisibility(View.VISIBLE);

            ImageView imageView = (ImageView) root.findViewById(R.id.map_marker_full_element_image_view_image);
            imageView.setImageBitmap(imageBitmap);
        }

        //name
        final String name = journalMapObject.getName();
        if (!StringUtilities.isNullOrEmpty(name)) {
            ((RelativeLayout) root.findViewById(R.id.map_marker_full_element_layout_name)).setVisibility(View.VISIBLE);
            ((TextView) root.findViewById(R.id.map_marker_full_element_text_view_name_value)).setText(name);
        }

        //country
        final String country = journalMapObject.getCountry();
        if (!StringUtilities.isNullOrEmpty(country)) {
            ((RelativeLayout) root.findViewById(R.id.map_marker_full_element_layout_country)).setVisibility(View.VISIBLE);
            ((TextView) root.findViewById(R.id.map_marker_full_element_text_view_country_value)).setText(country);
        }

        //state
        final String state = journalMapObject.getState();
        if (!StringUtilities.isNullOrEmpty(state)) {
            ((RelativeLayout) root.findViewById(R.id.map_marker_full_element_layout_state)).setVisibility(View.VISIBLE);
            ((TextView) root.findViewById(R.id.map_marker_full_element_text_view_state_value)).setText(state);
        }

        //city
        final String city = journalMapObject.getCity();
        if (!StringUtilities.isNullOrEmpty(city)) {
            ((RelativeLayout) root.findViewById(R.id.map_marker_full_element_layout_city)).setVisibility(View.VISIBLE);
            ((TextView) root.findViewById(R.id.map_marker_full_element_text_view_city_value)).setText(city);
        }

        //street
        final String street = journalMapObject.getStreet();
        if (!StringUtilities.isNullOrEmpty(street)) {
            ((RelativeLayout) root.findViewById(R.id.map_marker_full_element_layout_street)).setVisibility(View.VISIBLE);
            ((TextView) root.findViewById(R.id.map_marker_full_element_text_view_street_value)).setText(street);
        }

        //street2
        final String street2 = journalMapObject.getStreet2();
        if (!StringUtilities.isNullOrEmpty(street2)) {
            ((RelativeLayout) root.findViewById(R.id.map_marker_full_element_layout_street2)).setVisibility(View.VISIBLE);
            ((TextView) root.findViewById(R.id.map_marker_full_element_text_view_street2_value)).setText(street2);
        }

        //phone
        final String journalMapObjectPhone = journalMapObject.getPhone();
        if (!StringUtilities.isNullOrEmpty(journalMapObjectPhone)) {
            ((RelativeLayout) root.findViewById(R.id.map_marker_full_element_layout_phone)).setVisibility(View.VISIBLE);
            TextView tvPhone = (TextView) root.findViewById(R.id.map_marker_full_element_text_view_phone_value);

            // Underlines the whole value, from 0 to its length, to mark it as tappable; the URL
            // and email rows do the same.
            SpannableString content = new SpannableString(journalMapObjectPhone);
            content.setSpan(new UnderlineSpan(), 0, content.length(), 0);
            tvPhone.setText(content);

            // The call is started from onClickConfirmed of the row's touch listener, not from a
            // click listener.
            tvPhone.setOnTouchListener(new OnInfoWindowElementTouchListener(tvPhone) {
                @Override
                protected void onClickConfirmed() {
                    String phone = journalMapObjectPhone;

                    // Adds the scheme when it is missing, so 5551234 becomes tel:5551234; a value
                    // that already starts with tel: passes through unchanged.
                    if (!phone.startsWith("tel:")) {
                        phone = "tel:" + phone;
                    }

                    DialUtils.performCall(context, phone);
                }
            });
        }

        //url
        final String journalMapObjectUrl = journalMapObject.getUrl();
        if (!StringUtilities.isNullOrEmpty(journalMapObjectUrl)) {
            ((RelativeLayout) root.findViewById(R.id.map_marker_full_element_layout_url)).setVisibility(View.VISIBLE);
            TextView tvUrl = (TextView) root.findViewById(R.id.map_marker_full_element_text_view_url_value);

            SpannableString content = new SpannableString(journalMapObjectUrl);
            content.setSpan(new UnderlineSpan(), 0, content.length(), 0);
            tvUrl.setText(content);

            tvUrl.setOnTouchListener(new OnInfoWindowElementTouchListener(tvUrl) {
                @Override
                protected void onClickConfirmed() {
                    String url = journalMapObjectUrl;
                    if (!url.startsWith("http://") && !url.startsWith("https://"))
                        url = "http://" + url;

                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    context.startActivity(intent);
                }
            });
        }

        //email
        final String journalMapObjectEmail = journalMapObject.getEmail();
        if (!StringUtilities.isNullOrEmpty(journalMapObjectEmail)) {
            ((RelativeLayout) root.findViewById(R.id.map_marker_full_element_layout_email)).setVisibility(View.VISIBLE);
            TextView tvEmail = (TextView) root.findViewById(R.id.map_marker_full_element_text_view_email_value);

            SpannableString content = new SpannableString(journalMapObjectEmail);
            content.setSpan(new UnderlineSpan(), 0, content.length(), 0);
            tvEmail.setText(content);

            tvEmail.setOnTouchListener(new OnInfoWindowElementTouchListener(tvEmail) {
                @Override
                protected void onClickConfirmed() {
                    // Puts the address into EXTRA_EMAIL as a one-element array with type
                    // text/plain, then wraps the intent in a chooser titled by the openBy string.
                    Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
                    emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[]{journalMapObjectEmail});
                    emailIntent.setType("text/plain");

                    context.startActivity(Intent.createChooser(emailIntent, context.getString(R.string.openBy)));
                }
            });
        }
    }

    /**
     * Hides the info window of every marker in the shared map, whichever one is open.
     */
    public void closeMarkersWindow() {
        for (Map.Entry<Marker, JournalMapObject> marker : hashMapMarkers.entrySet()) {
            marker.getKey().hideInfoWindow();
        }
    }

    /**
     * Recycles the last loaded bitmap and clears the field, so a second call does nothing.
     */
    public void destroy() {
        if (imageBitmap != null) {
            imageBitmap.recycle();
            imageBitmap = null;
        }
    }
}
