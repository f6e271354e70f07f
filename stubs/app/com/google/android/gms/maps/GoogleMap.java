// Stand-in for Google Play services' maps client (no Play services here): a plain map that keeps
// its camera, type and markers, turns a tap into a position around the camera centre and fires
// the marker listener on a tap near a marker. SupportMapFragment draws it.
package com.google.android.gms.maps;

import android.view.View;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

public final class GoogleMap {
    public static final int MAP_TYPE_NORMAL = 1;
    public static final int MAP_TYPE_HYBRID = 4;
    private static final float TOUCH_RADIUS_PX = 40f;

    public interface OnMapClickListener {
        void onMapClick(LatLng position);
    }

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    final List<Marker> markers = new ArrayList<>();
    LatLng center = new LatLng(0, 0);
    float zoom = 2f;
    boolean myLocationEnabled;
    private int mapType = MAP_TYPE_NORMAL;
    private OnMapClickListener mapClickListener;
    private OnMarkerClickListener markerClickListener;
    private final View view;

    GoogleMap(View view) {
        this.view = view;
    }

    public int getMapType() {
        return mapType;
    }

    public void setMapType(int mapType) {
        this.mapType = mapType;
        view.invalidate();
    }

    public void setMyLocationEnabled(boolean enabled) {
        myLocationEnabled = enabled;
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(options.getPosition());
        markers.add(marker);
        view.invalidate();
        return marker;
    }

    public void clear() {
        markers.clear();
        view.invalidate();
    }

    public void moveCamera(CameraUpdate update) {
        center = update.target;
        zoom = update.zoom;
        view.invalidate();
    }

    public void setOnMapClickListener(OnMapClickListener listener) {
        mapClickListener = listener;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        markerClickListener = listener;
    }

    /** Degrees per pixel at the current zoom: the whole world is 256 * 2^zoom pixels wide. */
    private double degreesPerPixel() {
        return 360.0 / (256.0 * Math.pow(2, zoom));
    }

    LatLng toLatLng(float x, float y) {
        double d = degreesPerPixel();
        // Latitude here moves linearly with pixels, unlike the Mercator projection of Google Maps,
        // so away from the equator a tap gives a different latitude than the real map would.
        return new LatLng(center.latitude - (y - view.getHeight() / 2f) * d,
                center.longitude + (x - view.getWidth() / 2f) * d);
    }

    float[] toPoint(LatLng position) {
        double d = degreesPerPixel();
        return new float[]{(float) (view.getWidth() / 2f + (position.longitude - center.longitude) / d),
                (float) (view.getHeight() / 2f - (position.latitude - center.latitude) / d)};
    }

    void onTap(float x, float y) {
        for (int i = markers.size() - 1; i >= 0; i--) {
            float[] p = toPoint(markers.get(i).getPosition());
            if (Math.hypot(p[0] - x, p[1] - y) <= TOUCH_RADIUS_PX) {
                // The listener's return value is ignored, whereas Google Maps, on false, centres
                // the camera on the marker and opens its info window.
                if (markerClickListener != null) markerClickListener.onMarkerClick(markers.get(i));
                return;
            }
        }
        if (mapClickListener != null) mapClickListener.onMapClick(toLatLng(x, y));
    }
}
