/*
 * Stand-in for Google Maps' OnMapReadyCallback (com.google.android.gms.maps), which cannot be had
 * here. MapView.getMapAsync calls it back with the view's GoogleMap.
 */
package com.google.android.gms.maps;

public interface OnMapReadyCallback {
    void onMapReady(GoogleMap googleMap);
}
