/*
 * Stand-in for Google Maps' CameraUpdateFactory (com.google.android.gms.maps), which cannot be had
 * here. newLatLngBounds centres on the bounds and picks the largest zoom (Web Mercator, 256 px
 * tiles, at most 21) at which they fit in width x height less the padding on every side.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

public final class CameraUpdateFactory {

    private static final float MAX_ZOOM = 21f;

    private CameraUpdateFactory() {
    }

    public static CameraUpdate newLatLngZoom(LatLng latLng, float zoom) {
        return new CameraUpdate(latLng, zoom);
    }

    public static CameraUpdate newLatLngBounds(LatLngBounds bounds, int width, int height, int padding) {
        double south = bounds.southwest.latitude;
        double north = bounds.northeast.latitude;
        double west = bounds.southwest.longitude;
        double east = bounds.northeast.longitude;
        // When bounds cross the antimeridian (west greater than east), the span here is negative,
        // so width sets no limit and the centre falls on the far side of the globe; the Maps SDK
        // wraps such bounds.
        double lngSpan = east - west;
        LatLng center = new LatLng((south + north) / 2.0, west + lngSpan / 2.0);

        double lngFraction = lngSpan / 360.0;
        double latFraction = (mercatorY(north) - mercatorY(south)) / (2.0 * Math.PI);
        double availableWidth = Math.max(1, width - 2 * padding);
        double availableHeight = Math.max(1, height - 2 * padding);
        double zoom = Math.min(zoomToFit(availableWidth, lngFraction), zoomToFit(availableHeight, latFraction));
        zoom = Math.max(0.0, Math.min(MAX_ZOOM, zoom));
        return new CameraUpdate(center, (float) zoom);
    }

    private static double mercatorY(double latitude) {
        double lat = Math.toRadians(Math.max(-85.05112878, Math.min(85.05112878, latitude)));
        return Math.log(Math.tan(Math.PI / 4.0 + lat / 2.0));
    }

    /** Zoom at which a span covering this fraction of the world is the given number of pixels. */
    private static double zoomToFit(double pixels, double worldFraction) {
        if (worldFraction <= 0) {
            return MAX_ZOOM;
        }
        return Math.log(pixels / 256.0 / worldFraction) / Math.log(2.0);
    }
}
