/*
 * Parses a latitude;longitude string into a LatLng by splitting it at the first semicolon.
 */
package net.lanlemex.viewer.ui.journal.elements.journalmap;

import com.google.android.gms.maps.model.LatLng;

class GoogleMapsUtil {

    /**
     * centerPosition format: latitude;longitude
     * sample: 22.34983167;-55.43948359
     */
    public static LatLng getLatLngFromCenter(String centerPosition) {
        // Without a semicolon, indexOf gives -1 and substring throws. A non-numeric part, or a
        // second semicolon, makes parseDouble throw NumberFormatException.
        int position = centerPosition.indexOf(";");
        String stringLatitude = centerPosition.substring(0, position);
        String stringLongitude = centerPosition.substring(position + 1);
        double latitude = Double.parseDouble(stringLatitude);
        double longitude = Double.parseDouble(stringLongitude);

        return new LatLng(latitude, longitude);
    }
}
