/*
 * Stand-in for Google Play services' LocationServices (com.google.android.gms.location), a device
 * service that cannot be had here. Hands out a FusedLocationProviderClient over the framework
 * LocationManager.
 */
package com.google.android.gms.location;

import android.content.Context;

public final class LocationServices {

    private LocationServices() {
    }

    public static FusedLocationProviderClient getFusedLocationProviderClient(Context context) {
        return new FusedLocationProviderClient(context);
    }
}
