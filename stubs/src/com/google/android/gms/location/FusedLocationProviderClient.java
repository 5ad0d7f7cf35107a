/*
 * Stand-in for Google Play services' FusedLocationProviderClient
 * (com.google.android.gms.location), a device service that cannot be had here. getLastLocation()
 * answers an already successful Task whose result is the framework LocationManager's last known
 * location from the first of the GPS, network, fused and passive providers that has one, or null
 * when none has (or location access is refused).
 */
package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class FusedLocationProviderClient {

    private static final String[] PROVIDERS = {
            LocationManager.GPS_PROVIDER,
            LocationManager.NETWORK_PROVIDER,
            LocationManager.FUSED_PROVIDER,
            LocationManager.PASSIVE_PROVIDER,
    };

    private final Context context;

    FusedLocationProviderClient(Context context) {
        this.context = context;
    }

    public Task<Location> getLastLocation() {
        // The location is read on the calling thread when this is called, whereas the Play
        // services client looks it up asynchronously through its own service.
        return Tasks.forResult(lastKnownLocation());
    }

    private Location lastKnownLocation() {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (manager == null) {
            return null;
        }
        for (String provider : PROVIDERS) {
            try {
                Location location = manager.getLastKnownLocation(provider);
                if (location != null) {
                    return location;
                }
            } catch (SecurityException | IllegalArgumentException e) {
                // No permission for, or no such, provider: try the next one.
            }
        }
        return null;
    }
}
