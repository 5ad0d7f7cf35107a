/*
 * Stand-in for Google Maps' CameraPosition (com.google.android.gms.maps.model), which cannot be
 * had here. Not called by the app: GoogleMap.getCameraPosition() returns it so tests can read
 * where moveCamera/animateCamera left the camera.
 */
package com.google.android.gms.maps.model;

public final class CameraPosition {

    /**
     * Holds only target and zoom, without the real class's tilt and bearing.
     */
    public final LatLng target;
    public final float zoom;

    public CameraPosition(LatLng target, float zoom) {
        this.target = target;
        this.zoom = zoom;
    }
}
