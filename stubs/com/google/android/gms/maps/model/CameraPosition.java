/*
 * Stand-in for the Google Maps Android API class CameraPosition (not served by any registry
 * here): where the camera of the stand-in map looks and how far it is zoomed in.
 */
package com.google.android.gms.maps.model;

public final class CameraPosition {

    public final LatLng target;
    public final float zoom;

    public CameraPosition(LatLng target, float zoom) {
        this.target = target;
        this.zoom = zoom;
    }

    @Override
    public String toString() {
        return "CameraPosition{target=" + target + ", zoom=" + zoom + "}";
    }
}
