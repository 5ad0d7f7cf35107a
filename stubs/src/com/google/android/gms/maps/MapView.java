/*
 * Stand-in for Google Maps' MapView (com.google.android.gms.maps), which cannot be had here. It
 * draws no map: it is a FrameLayout holding one GoogleMap, which puts each marker and the open
 * info window into it as child views. getMapAsync hands that GoogleMap to the callback in a
 * message posted to the main thread, once the view has had onResume (at once if it already has);
 * callbacks still pending at onDestroy are dropped. Tapping the MapView itself closes the open
 * info window, as tapping the map does.
 */
package com.google.android.gms.maps;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

public class MapView extends FrameLayout {

    private final GoogleMap map;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final List<OnMapReadyCallback> pendingCallbacks = new ArrayList<>();
    private boolean resumed;
    private boolean destroyed;

    public MapView(Context context) {
        this(context, null);
    }

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        map = new GoogleMap(this);
        if (getBackground() == null) {
            setBackgroundColor(0xFFE5E3DF);
        }
        setOnClickListener(v -> map.closeInfoWindow());
    }

    public void onCreate(Bundle savedInstanceState) {
        destroyed = false;
    }

    public void onResume() {
        resumed = true;
        deliverPendingCallbacks();
    }

    public void onPause() {
        resumed = false;
    }

    public void onDestroy() {
        destroyed = true;
        resumed = false;
        pendingCallbacks.clear();
    }

    /**
     * Saves nothing, unlike the real MapView, which writes the map's state into outState.
     */
    public void onSaveInstanceState(Bundle outState) {
    }

    /**
     * Does nothing, unlike the real MapView, which passes the call on to the map so it can free
     * memory.
     */
    public void onLowMemory() {
    }

    public void getMapAsync(OnMapReadyCallback callback) {
        pendingCallbacks.add(callback);
        if (resumed) {
            deliverPendingCallbacks();
        }
    }

    private void deliverPendingCallbacks() {
        for (final OnMapReadyCallback callback : pendingCallbacks) {
            mainHandler.post(() -> {
                if (!destroyed) {
                    callback.onMapReady(map);
                }
            });
        }
        pendingCallbacks.clear();
    }
}
