/*
 * Stand-in for Google Maps' GoogleMap (com.google.android.gms.maps), which cannot be had here.
 * Belongs to one MapView and keeps the camera and markers it is given. Each added marker becomes
 * a TextView child of the MapView (text and content description = title, tag = the Marker);
 * tapping it opens the marker's info window. The info window is the InfoWindowAdapter's
 * getInfoWindow view, else its getInfoContents view, else a plain title/snippet text (none when
 * the marker has no title), put in a frame added as the MapView's last child (content description
 * "Info window: " + title, tag = the Marker). The frame takes every touch inside it, and tapping it
 * calls the OnInfoWindowClickListener with the marker. At most one info window is open at a time.
 */
package com.google.android.gms.maps;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

public final class GoogleMap {

    public static final int MAP_TYPE_NORMAL = 1;

    public interface InfoWindowAdapter {
        View getInfoWindow(Marker marker);

        View getInfoContents(Marker marker);
    }

    public interface OnInfoWindowClickListener {
        void onInfoWindowClick(Marker marker);
    }

    private final MapView mapView;
    private final List<Marker> markers = new ArrayList<>();
    private final Marker.InfoWindowHost infoWindowHost = new Marker.InfoWindowHost() {
        @Override
        public void showInfoWindow(Marker marker) {
            openInfoWindow(marker);
        }

        @Override
        public void hideInfoWindow(Marker marker) {
            if (shownMarker == marker) {
                closeInfoWindow();
            }
        }

        @Override
        public boolean isInfoWindowShown(Marker marker) {
            return shownMarker == marker;
        }
    };
    private CameraPosition cameraPosition = new CameraPosition(new LatLng(0, 0), 2f);
    private InfoWindowAdapter infoWindowAdapter;
    private OnInfoWindowClickListener onInfoWindowClickListener;
    private Marker shownMarker;
    private View shownInfoWindow;

    GoogleMap(MapView mapView) {
        this.mapView = mapView;
    }

    /** There is one kind of map here. */
    public void setMapType(int type) {
    }

    public void moveCamera(CameraUpdate update) {
        cameraPosition = new CameraPosition(update.target, update.zoom);
    }

    /** Moves the camera at once; there is nothing to animate. */
    public void animateCamera(CameraUpdate update) {
        moveCamera(update);
    }

    /** Not called by the app; lets tests read the camera. */
    public CameraPosition getCameraPosition() {
        return cameraPosition;
    }

    public void setInfoWindowAdapter(InfoWindowAdapter adapter) {
        infoWindowAdapter = adapter;
    }

    public void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) {
        onInfoWindowClickListener = listener;
    }

    public Marker addMarker(MarkerOptions options) {
        final Marker marker = new Marker(options, infoWindowHost);
        Context context = mapView.getContext();
        float density = context.getResources().getDisplayMetrics().density;

        TextView markerView = new TextView(context);
        markerView.setText(marker.getTitle());
        markerView.setContentDescription(marker.getTitle());
        markerView.setTag(marker);
        markerView.setBackgroundColor(Color.WHITE);
        markerView.setTextColor(Color.RED);
        int pad = (int) (4 * density);
        markerView.setPadding(pad, pad, pad, pad);
        // Tapping only opens the info window; the Maps SDK by default also moves the camera to the
        // tapped marker, which never happens here.
        markerView.setOnClickListener(v -> marker.showInfoWindow());

        // Markers are stacked from the top so that each has its own place to tap.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // The marker's position plays no part in where its view appears, and moving the camera
        // never moves it, unlike on a real map.
        params.topMargin = (int) (markers.size() * 36 * density);
        markers.add(marker);
        mapView.addView(markerView, params);
        return marker;
    }

    private void openInfoWindow(final Marker marker) {
        // Opening an info window closes any open one, but a tap elsewhere on the MapView leaves it
        // open, unlike the Maps SDK, which hides it on a map tap.
        closeInfoWindow();
        // Not marked shown until the view is in place, so isInfoWindowShown() is false while the
        // adapter builds it.
        View content = null;
        if (infoWindowAdapter != null) {
            content = infoWindowAdapter.getInfoWindow(marker);
            if (content == null) {
                content = infoWindowAdapter.getInfoContents(marker);
            }
        }
        if (content == null) {
            if (marker.getTitle() == null) {
                return;
            }
            TextView text = new TextView(mapView.getContext());
            text.setText(marker.getSnippet() == null
                    ? marker.getTitle() : marker.getTitle() + "\n" + marker.getSnippet());
            content = text;
        }
        if (content.getParent() instanceof ViewGroup) {
            ((ViewGroup) content.getParent()).removeView(content);
        }

        FrameLayout frame = new FrameLayout(mapView.getContext()) {
            @Override
            public boolean onInterceptTouchEvent(MotionEvent event) {
                return true;
            }
        };
        frame.setBackgroundColor(Color.WHITE);
        frame.addView(content, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        frame.setContentDescription("Info window: " + marker.getTitle());
        frame.setTag(marker);
        frame.setOnClickListener(v -> {
            if (onInfoWindowClickListener != null) {
                onInfoWindowClickListener.onInfoWindowClick(marker);
            }
        });
        mapView.addView(frame, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT,
                Gravity.CENTER));
        shownMarker = marker;
        shownInfoWindow = frame;
    }

    void closeInfoWindow() {
        if (shownInfoWindow != null) {
            mapView.removeView(shownInfoWindow);
        }
        shownMarker = null;
        shownInfoWindow = null;
    }
}
