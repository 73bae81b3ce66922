package net.lanlemex.viewer.ui.customviews;

import android.content.Context;
import android.graphics.Point;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;

/**
 * Map container that passes touches on the shown info window to the info window view,
 * so that its elements (see {@link OnInfoWindowElementTouchListener}) can be clicked.
 * GoogleMap draws an info window as an image, the view itself is never laid out on the screen.
 */
public class MapWrapperLayout extends RelativeLayout {

    private GoogleMap map;
    /**
     * Vertical distance in pixels between the bottom edge of the info window and the marker position
     */
    private int bottomOffsetPixels;
    private Marker marker;
    private View infoWindow;

    public MapWrapperLayout(Context context) {
        super(context);
    }

    /**
     * @param map                map inside this layout
     * @param bottomOffsetPixels distance between the info window bottom edge and the marker position
     */
    public void init(GoogleMap map, int bottomOffsetPixels) {
        this.map = map;
        this.bottomOffsetPixels = bottomOffsetPixels;
    }

    /**
     * Sets the marker and the info window view that receive the touches while the info window is shown
     */
    public void setMarkerWithInfoWindow(Marker marker, View infoWindow) {
        this.marker = marker;
        this.infoWindow = infoWindow;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        boolean handled = false;
        if (marker != null && marker.isInfoWindowShown()) {
            // The info window is centred above the marker, at bottomOffsetPixels above its position
            Point point = map.getProjection().toScreenLocation(marker.getPosition());
            MotionEvent infoWindowEvent = MotionEvent.obtain(ev);
            infoWindowEvent.offsetLocation(-point.x + (infoWindow.getWidth() / 2),
                    -point.y + infoWindow.getHeight() + bottomOffsetPixels);
            handled = infoWindow.dispatchTouchEvent(infoWindowEvent);
            infoWindowEvent.recycle();
        }
        return handled || super.dispatchTouchEvent(ev);
    }
}
