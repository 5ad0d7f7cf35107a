/*
 * Stand-in for Google Maps' LatLngBounds (com.google.android.gms.maps.model), which cannot be had
 * here. A latitude/longitude rectangle; the Builder grows it to take in each included point,
 * going the shorter way round in longitude (so it may cross the 180th meridian, west > east).
 */
package com.google.android.gms.maps.model;

public final class LatLngBounds {

    public final LatLng southwest;
    public final LatLng northeast;

    public LatLngBounds(LatLng southwest, LatLng northeast) {
        if (southwest.latitude > northeast.latitude) {
            throw new IllegalArgumentException("southern latitude exceeds northern latitude ("
                    + southwest.latitude + " > " + northeast.latitude + ")");
        }
        this.southwest = southwest;
        this.northeast = northeast;
    }

    @Override
    public String toString() {
        return "LatLngBounds{southwest=" + southwest + ", northeast=" + northeast + "}";
    }

    public static final class Builder {

        private double south = Double.POSITIVE_INFINITY;
        private double north = Double.NEGATIVE_INFINITY;
        private double west = Double.NaN;
        private double east = Double.NaN;

        public Builder include(LatLng point) {
            south = Math.min(south, point.latitude);
            north = Math.max(north, point.latitude);
            double lng = point.longitude;
            if (Double.isNaN(west)) {
                west = lng;
                east = lng;
            } else if (!containsLongitude(lng)) {
                // Extend whichever side needs the smaller step to reach the point.
                double stepWest = ((west - lng) % 360.0 + 360.0) % 360.0;
                double stepEast = ((lng - east) % 360.0 + 360.0) % 360.0;
                if (stepWest < stepEast) {
                    west = lng;
                } else {
                    east = lng;
                }
            }
            return this;
        }

        /** @throws IllegalStateException when no point was included. */
        public LatLngBounds build() {
            if (Double.isNaN(west)) {
                throw new IllegalStateException("no included points");
            }
            return new LatLngBounds(new LatLng(south, west), new LatLng(north, east));
        }

        private boolean containsLongitude(double lng) {
            if (west <= east) {
                return west <= lng && lng <= east;
            }
            return lng >= west || lng <= east;
        }
    }
}
