/*
 * Shows one labelled marker on a Google map at coordinates passed through newInstance. onCreate
 * reads latitude, longitude and label from the arguments, onCreateView initialises the Maps SDK,
 * creates the MapView and requests the map asynchronously, and onMapReady centres the camera at
 * zoom 16 and adds the marker. The fragment forwards its lifecycle calls (pause, resume, state
 * saving, low memory, destroy) to the MapView, which a MapView hosted directly in a layout depends
 * on.
 */
package mx.com.ixlefen.TDUPremium;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

public class FragMap extends Fragment implements OnMapReadyCallback {

    /**
     * Argument keys shared by newInstance and onCreate.
     */
    private static final String ARG_Latitud = "Latitud";
    private static final String ARG_Longitud = "Longitud";
    private static final String ARG_LABEL = "Label";
    private final String TAG = this.getClass().getSimpleName();
    MapView gMapView;
    /**
     * Stays null until onMapReady runs.
     */
    GoogleMap gMap = null;
    /**
     * Filled by onCreate from the arguments and used by onMapReady; they stay null when the
     * fragment has no arguments.
     */
    private Double latitud;
    private Double longitud;
    private View view;
    private String label;

    public FragMap() {
    }

    public static FragMap newInstance(Double latitud, Double longitud, String label) {
        FragMap fragment = new FragMap();
        Bundle args = new Bundle();
        args.putDouble(ARG_Latitud, latitud);
        args.putDouble(ARG_Longitud, longitud);
        args.putString(ARG_LABEL, label);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            latitud = getArguments().getDouble(ARG_Latitud);
            longitud = getArguments().getDouble(ARG_Longitud);
            label = getArguments().getString(ARG_LABEL);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        view = inflater.inflate(R.layout.fragment_map, container, false);
        context = view.getContext();
        // Initialises the Maps classes, such as CameraUpdateFactory, before any map call uses
        // them.
        MapsInitializer.initialize(getActivity());
        gMapView = view.findViewById(R.id.map);
        // Passing the saved state lets the MapView restore what it stored in onSaveInstanceState.
        gMapView.onCreate(savedInstanceState);
        // onMapReady is called later on the main thread once the map is ready.
        gMapView.getMapAsync(this);
        return view;

    }

    @Override
    public void onPause() {
        super.onPause();
        gMapView.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        gMapView.onDestroy();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Lets the MapView store its own state in the same bundle that onCreateView later
        // receives.
        gMapView.onSaveInstanceState(outState);
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        gMapView.onLowMemory();
    }

    /**
     * Set in onCreateView from the inflated view.
     */
    private Context context;
    @Override
    public void onResume() {
        super.onResume();
        gMapView.onResume();
    }

    @Override
    public void onDestroyView(){
        super.onDestroyView();
        // The MapView goes with the view; onCreateView makes a new one.
        gMapView.onDestroy();
    }

    @Override
    public void onMapReady(GoogleMap googleMap){
        gMap = googleMap;
        gMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
        LatLng latLng = new LatLng(latitud,longitud);
        // Moves the camera without animation to the point at zoom level 16.
        gMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, 16));
        // The label becomes the marker's title, shown in its info window when the marker is
        // tapped.
        gMap.addMarker(new MarkerOptions().position(latLng).title(label));
    }

}
