/*
 * Stand-in for Google Maps' Marker (com.google.android.gms.maps.model), which cannot be had here.
 * A marker GoogleMap.addMarker made; its info window is shown and hidden by the map it belongs to,
 * through the InfoWindowHost it was created with (stand-in plumbing, not app API).
 */
package com.google.android.gms.maps.model;

public final class Marker {

    /** What the owning map does for a marker's info window. */
    public interface InfoWindowHost {
        void showInfoWindow(Marker marker);

        void hideInfoWindow(Marker marker);

        boolean isInfoWindowShown(Marker marker);
    }

    private final LatLng position;
    private final String title;
    private final String snippet;
    private final InfoWindowHost host;

    public Marker(MarkerOptions options, InfoWindowHost host) {
        this.position = options.getPosition();
        this.title = options.getTitle();
        this.snippet = options.getSnippet();
        this.host = host;
    }

    public LatLng getPosition() {
        return position;
    }

    public String getTitle() {
        return title;
    }

    public String getSnippet() {
        return snippet;
    }

    public void showInfoWindow() {
        host.showInfoWindow(this);
    }

    public void hideInfoWindow() {
        host.hideInfoWindow(this);
    }

    public boolean isInfoWindowShown() {
        return host.isInfoWindowShown(this);
    }
}
