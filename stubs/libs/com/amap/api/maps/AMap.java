/*
 * Stand-in written for this app of the AMap map SDK: the map controller behind a MapView. It holds the camera, the markers, the listeners
 * and the my-location settings, and draws nothing. With my-location enabled and the map resumed,
 * it reports the device's position once to the OnMyLocationChangeListener, posted on the main
 * looper; the position comes from the system properties amap.lat / amap.lon (default 30.572,
 * 104.066), the same ones the location client reads.
 */
package com.amap.api.maps;

import android.location.Location;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.MyLocationStyle;

import java.util.ArrayList;
import java.util.List;

public class AMap {

    public interface OnMyLocationChangeListener {
        void onMyLocationChange(Location location);
    }

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public interface CancelableCallback {
        void onFinish();

        void onCancel();
    }

    private final UiSettings uiSettings = new UiSettings();
    private final List<Marker> markers = new ArrayList<>();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private CameraPosition cameraPosition = new CameraPosition(new LatLng(0, 0), 10, 0, 0);
    private boolean myLocationEnabled;
    private MyLocationStyle myLocationStyle;
    private OnMyLocationChangeListener myLocationChangeListener;
    private OnMarkerClickListener markerClickListener;
    private boolean resumed;

    private final Runnable reportMyLocation = new Runnable() {
        @Override
        public void run() {
            if (myLocationChangeListener != null) {
                Location location = new Location("lbs");
                location.setLatitude(Double.parseDouble(System.getProperty("amap.lat", "30.572")));
                location.setLongitude(Double.parseDouble(System.getProperty("amap.lon", "104.066")));
                location.setTime(System.currentTimeMillis());
                myLocationChangeListener.onMyLocationChange(location);
            }
        }
    };

    AMap() {
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public void setMyLocationEnabled(boolean enabled) {
        myLocationEnabled = enabled;
        updateMyLocation();
    }

    /**
     * The style is stored but never read, since nothing is drawn; the real map uses it to draw the
     * device's position and to decide how the camera follows it.
     */
    public void setMyLocationStyle(MyLocationStyle style) {
        myLocationStyle = style;
    }

    public void setOnMyLocationChangeListener(OnMyLocationChangeListener listener) {
        myLocationChangeListener = listener;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        // The listener is stored but never called in this stub, as no marker is drawn or tapped;
        // the real map calls it when the user taps a marker.
        markerClickListener = listener;
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(options);
        markers.add(marker);
        return marker;
    }

    public void moveCamera(CameraUpdate update) {
        cameraPosition = update.applyTo(cameraPosition);
    }

    /**
     * Nothing is drawn, so the animation ends at once.
     */
    public void animateCamera(CameraUpdate update, long durationMs, CancelableCallback callback) {
        cameraPosition = update.applyTo(cameraPosition);
        if (callback != null) {
            callback.onFinish();
        }
    }

    public CameraPosition getCameraPosition() {
        return cameraPosition;
    }

    void onResume() {
        resumed = true;
        updateMyLocation();
    }

    void onPause() {
        resumed = false;
        updateMyLocation();
    }

    void onDestroy() {
        onPause();
        markers.clear();
        myLocationChangeListener = null;
        markerClickListener = null;
    }

    private void updateMyLocation() {
        handler.removeCallbacks(reportMyLocation);
        if (myLocationEnabled && resumed) {
            handler.post(reportMyLocation);
        }
    }
}
