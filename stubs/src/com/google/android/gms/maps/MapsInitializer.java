/*
 * Stand-in for Google Maps' MapsInitializer (com.google.android.gms.maps), which cannot be had
 * here. The stand-in map needs no set-up, so initialize does nothing.
 */
package com.google.android.gms.maps;

import android.content.Context;

public final class MapsInitializer {

    private MapsInitializer() {
    }

    public static void initialize(Context context) {
    }
}
