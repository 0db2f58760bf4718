/*
 * Stand-in for the Google Maps Android API class GoogleMap (not served by any registry here; the
 * map renderer is not rebuilt): draws nothing, but keeps the markers, circles and polylines that
 * are added, the camera position, map type, traffic and UI settings, shows info windows through
 * the set InfoWindowAdapter, and hands "my location" on to the platform LocationManager. The
 * public perform* methods are stand-in hooks that fire what a user would cause on a real map.
 */
package com.google.android.gms.maps;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

public class GoogleMap {

    public static final int MAP_TYPE_NORMAL = 1;
    public static final int MAP_TYPE_HYBRID = 4;

    /** Marker IDs ("m0", "m1", ...) are unique over all maps of the process. */
    private static final AtomicInteger NEXT_MARKER_NUMBER = new AtomicInteger();

    private final UiSettings uiSettings = new UiSettings();
    private final List<Marker> markers = new ArrayList<Marker>();
    private final List<Circle> circles = new ArrayList<Circle>();
    private final List<Polyline> polylines = new ArrayList<Polyline>();
    private CameraPosition cameraPosition = new CameraPosition(new LatLng(0, 0), 2);
    private int mapType = MAP_TYPE_NORMAL;
    private boolean trafficEnabled;
    private boolean myLocationEnabled;
    private Marker infoWindowMarker;
    private View infoWindowView;

    private InfoWindowAdapter infoWindowAdapter;
    private OnMyLocationChangeListener onMyLocationChangeListener;
    private OnMyLocationButtonClickListener onMyLocationButtonClickListener;
    private OnMapClickListener onMapClickListener;
    private OnMapLongClickListener onMapLongClickListener;
    private OnMarkerClickListener onMarkerClickListener;
    private OnInfoWindowClickListener onInfoWindowClickListener;
    private OnCameraChangeListener onCameraChangeListener;

    /** The context of the SupportMapFragment while it is attached, else null. */
    private Context context;
    private boolean receivingLocationUpdates;
    private final LocationListener locationListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            if (onMyLocationChangeListener != null) {
                onMyLocationChangeListener.onMyLocationChange(location);
            }
        }
    };

    GoogleMap() {
    }

    /** Called by SupportMapFragment on attach (its context) and detach (null). */
    void setContext(Context context) {
        if (receivingLocationUpdates) {
            locationManager().removeUpdates(locationListener);
            receivingLocationUpdates = false;
        }
        this.context = context;
        updateLocationUpdates();
    }

    /**
     * Location updates from the gps and network providers are received on the main looper while
     * the my-location layer is on, a change listener is set and the fragment is attached.
     */
    private void updateLocationUpdates() {
        boolean wanted = myLocationEnabled && onMyLocationChangeListener != null && context != null;
        if (wanted == receivingLocationUpdates) {
            return;
        }
        LocationManager locationManager = locationManager();
        if (wanted) {
            List<String> providers = locationManager.getAllProviders();
            for (String provider : new String[] {LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
                if (providers.contains(provider)) {
                    locationManager.requestLocationUpdates(provider, 0, 0, locationListener, Looper.getMainLooper());
                }
            }
        } else {
            locationManager.removeUpdates(locationListener);
        }
        receivingLocationUpdates = wanted;
    }

    private LocationManager locationManager() {
        return (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    /**
     * The newest last known location of all platform providers, or null when the my-location layer
     * is off, the fragment is not attached or no provider has a fix.
     */
    public Location getMyLocation() {
        if (!myLocationEnabled || context == null) {
            return null;
        }
        return LocationServices.newestLastKnownLocation(context);
    }

    public void setMyLocationEnabled(boolean enabled) {
        myLocationEnabled = enabled;
        updateLocationUpdates();
    }

    public boolean isMyLocationEnabled() {
        return myLocationEnabled;
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public void setMapType(int mapType) {
        this.mapType = mapType;
    }

    public int getMapType() {
        return mapType;
    }

    public void setTrafficEnabled(boolean enabled) {
        trafficEnabled = enabled;
    }

    public boolean isTrafficEnabled() {
        return trafficEnabled;
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(this, "m" + NEXT_MARKER_NUMBER.getAndIncrement(), options);
        markers.add(marker);
        return marker;
    }

    public Circle addCircle(CircleOptions options) {
        Circle circle = new Circle(options);
        circles.add(circle);
        return circle;
    }

    public Polyline addPolyline(PolylineOptions options) {
        Polyline polyline = new Polyline(options);
        polylines.add(polyline);
        return polyline;
    }

    /** Removes all markers, circles and polylines. */
    public void clear() {
        showInfoWindow(null);
        markers.clear();
        circles.clear();
        polylines.clear();
    }

    public List<Marker> getMarkers() {
        return new ArrayList<Marker>(markers);
    }

    public List<Circle> getCircles() {
        return new ArrayList<Circle>(circles);
    }

    public List<Polyline> getPolylines() {
        return new ArrayList<Polyline>(polylines);
    }

    public CameraPosition getCameraPosition() {
        return cameraPosition;
    }

    public void moveCamera(CameraUpdate update) {
        setCameraPosition(update.apply());
    }

    /** Moves at once; the callback, if any, is told that the move has finished. */
    public void animateCamera(CameraUpdate update, int durationMs, CancelableCallback callback) {
        moveCamera(update);
        if (callback != null) {
            callback.onFinish();
        }
    }

    private void setCameraPosition(CameraPosition position) {
        cameraPosition = position;
        if (onCameraChangeListener != null) {
            onCameraChangeListener.onCameraChange(position);
        }
    }

    public void setInfoWindowAdapter(InfoWindowAdapter adapter) {
        infoWindowAdapter = adapter;
    }

    /**
     * Used by Marker: shows the info window of a visible marker of this map (null hides it). The
     * view comes from the adapter's getInfoWindow, else its getInfoContents, else a plain text of
     * title and snippet when the marker has a title.
     */
    public void showInfoWindow(Marker marker) {
        if (marker != null && (!markers.contains(marker) || !marker.isVisible())) {
            return;
        }
        View view = null;
        if (marker != null && infoWindowAdapter != null) {
            view = infoWindowAdapter.getInfoWindow(marker);
            if (view == null) {
                view = infoWindowAdapter.getInfoContents(marker);
            }
        }
        if (marker != null && view == null && marker.getTitle() != null && context != null) {
            TextView text = new TextView(context);
            text.setText(marker.getSnippet() == null ? marker.getTitle() : marker.getTitle() + "\n" + marker.getSnippet());
            view = text;
        }
        infoWindowMarker = view == null ? null : marker;
        infoWindowView = view;
    }

    /** The marker whose info window is shown, or null. */
    public Marker getInfoWindowMarker() {
        return infoWindowMarker;
    }

    /** The view of the shown info window, or null. */
    public View getInfoWindowView() {
        return infoWindowView;
    }

    public void setOnMyLocationChangeListener(OnMyLocationChangeListener listener) {
        onMyLocationChangeListener = listener;
        updateLocationUpdates();
    }

    public void setOnMyLocationButtonClickListener(OnMyLocationButtonClickListener listener) {
        onMyLocationButtonClickListener = listener;
    }

    public void setOnMapClickListener(OnMapClickListener listener) {
        onMapClickListener = listener;
    }

    public void setOnMapLongClickListener(OnMapLongClickListener listener) {
        onMapLongClickListener = listener;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        onMarkerClickListener = listener;
    }

    public void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) {
        onInfoWindowClickListener = listener;
    }

    public void setOnCameraChangeListener(OnCameraChangeListener listener) {
        onCameraChangeListener = listener;
    }

    /**
     * Stand-in hook: the user taps a visible marker of this map. Unless the listener consumes the
     * click (returns true), the camera centres the marker and its info window is shown.
     */
    public void performMarkerClick(Marker marker) {
        if (!markers.contains(marker) || !marker.isVisible()) {
            return;
        }
        if (onMarkerClickListener == null || !onMarkerClickListener.onMarkerClick(marker)) {
            setCameraPosition(new CameraPosition(marker.getPosition(), cameraPosition.zoom));
            marker.showInfoWindow();
        }
    }

    /**
     * Stand-in hook: the user taps the shown info window. Returns false when none is shown.
     */
    public boolean performInfoWindowClick() {
        if (infoWindowMarker == null) {
            return false;
        }
        if (onInfoWindowClickListener != null) {
            onInfoWindowClickListener.onInfoWindowClick(infoWindowMarker);
        }
        return true;
    }

    /** Stand-in hook: the user taps the map at the point; a shown info window closes. */
    public void performMapClick(LatLng point) {
        showInfoWindow(null);
        if (onMapClickListener != null) {
            onMapClickListener.onMapClick(point);
        }
    }

    /** Stand-in hook: the user long-presses the map at the point. */
    public void performMapLongClick(LatLng point) {
        if (onMapLongClickListener != null) {
            onMapLongClickListener.onMapLongClick(point);
        }
    }

    /**
     * Stand-in hook: the user taps the my-location button (there only while the layer and the
     * button are on). Unless the listener consumes it, the camera centres my location.
     */
    public void performMyLocationButtonClick() {
        if (!myLocationEnabled || !uiSettings.isMyLocationButtonEnabled()) {
            return;
        }
        if (onMyLocationButtonClickListener == null || !onMyLocationButtonClickListener.onMyLocationButtonClick()) {
            Location location = getMyLocation();
            if (location != null) {
                setCameraPosition(new CameraPosition(new LatLng(location.getLatitude(), location.getLongitude()), cameraPosition.zoom));
            }
        }
    }

    /** Stand-in hook: the user pans or zooms the map to the position. */
    public void performCameraChange(CameraPosition position) {
        setCameraPosition(position);
    }

    public interface InfoWindowAdapter {
        View getInfoWindow(Marker marker);

        View getInfoContents(Marker marker);
    }

    public interface OnMyLocationChangeListener {
        void onMyLocationChange(Location location);
    }

    public interface OnMyLocationButtonClickListener {
        boolean onMyLocationButtonClick();
    }

    public interface OnMapClickListener {
        void onMapClick(LatLng point);
    }

    public interface OnMapLongClickListener {
        void onMapLongClick(LatLng point);
    }

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public interface OnInfoWindowClickListener {
        void onInfoWindowClick(Marker marker);
    }

    public interface OnCameraChangeListener {
        void onCameraChange(CameraPosition position);
    }

    public interface CancelableCallback {
        void onFinish();

        void onCancel();
    }
}
