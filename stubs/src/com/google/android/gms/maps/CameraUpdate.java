/*
 * Stand-in for Google Maps' CameraUpdate (com.google.android.gms.maps), which cannot be had here.
 * Records the target and zoom that CameraUpdateFactory computed; GoogleMap applies them.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;

public final class CameraUpdate {

    final LatLng target;
    final float zoom;

    CameraUpdate(LatLng target, float zoom) {
        this.target = target;
        this.zoom = zoom;
    }
}
