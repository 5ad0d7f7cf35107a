package mx.com.ixlefen.TDUPremium;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import dmax.dialog.SpotsDialog;

import java.util.ArrayList;

/**
 * Shows each catComercios from newInstance as a map marker. The MapView lifecycle callbacks are
 * forwarded by hand further below.
 */
public class FragCercanosMap extends Fragment implements OnMapReadyCallback {

    MapView gMapView;
    GoogleMap gMap = null;
    private View view;
    private SpotsDialog spotsDialog;
    private ArrayList<catComercios> comercioList;
    private LatLngBounds bounds;
    private catGiro giroSel;
    private boolean closedFragGiros = false; // Bandera para cuando se regresa desde FragGiros con una selección.
    private Context context;
    private LatLngBounds.Builder builder;

    /**
     * The list and giro go into the fragment arguments, so each instance keeps its own and gets
     * them back when the system recreates it.
     */
    public static FragCercanosMap newInstance(ArrayList<catComercios> listacomercios, catGiro selGiro){
        FragCercanosMap myFragment = new FragCercanosMap();
        Bundle args = new Bundle();
        args.putSerializable("comercios", listacomercios);
        args.putSerializable("giro", selGiro);
        myFragment.setArguments(args);
        return myFragment;
    }
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        comercioList = (ArrayList<catComercios>) getArguments().getSerializable("comercios");
        giroSel = (catGiro) getArguments().getSerializable("giro");
    }
    private void stopProgressDialog() {
        spotsDialog.dismiss();

    }
    @Override
    public void onStart() {
        super.onStart();
        // spotsDialog is created in onCreateView, which runs before onStart. onMapReady closes it,
        // so it shows only until the view's map is ready.
        if (gMap == null)
            spotsDialog.show();
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setHasOptionsMenu(true);



    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 0 is the one set in onOptionsItemSelected when FragGiros is opened.
        if (requestCode == 0) {   // FragGiros ************************************************************************
            if (resultCode == Activity.RESULT_OK && data != null) {    // No se canceló la instancia
                Intent intent = new Intent();    // Armar una instancia para devolver los datos obtenidos de la selección.
                Bundle bundle = new Bundle();
                bundle.putSerializable("giro", data.getSerializableExtra("giro"));
                intent.putExtras(bundle);
                closedFragGiros = true; // Indicar que ya regresa desde FragGiros.

                // Needs a target fragment set by whoever opened this one; getTargetFragment() is
                // used without a null check.
                getTargetFragment().onActivityResult(getTargetRequestCode(), Activity.RESULT_OK, intent);  // Pasar el resultado al llamador original.
                // Leaves this map after forwarding, so the caller takes over with the new giro.
                getFragmentManager().popBackStack(); // Descartar el fragment activo.
            }
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        view = inflater.inflate(R.layout.fragment_cercanos_map, container, false);
        context = view.getContext();
        spotsDialog = new SpotsDialog(context, R.style.CustomProgressDialog);    // Cargar el mensaje de espera antes de cargar los datos.

        TextView title_text_view = (TextView) view.findViewById(R.id.textCategoria);
        // giroSel comes from the arguments that newInstance sets.
        title_text_view.setText(giroSel.getGiro());
        title_text_view.setTypeface(FontManager.getFont(FontManager.MEDIUM, context));

        Button btnListado = (Button) view.findViewById(R.id.btnListado);
        btnListado.setText("Ver Listado");
        btnListado.setTypeface(FontManager.getFont(FontManager.MEDIUM, context));
        btnListado.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getFragmentManager().popBackStack();
            }
        });

        /*
        Loading a MapView according to Lifecycle of application
        Initialize the object for MapView object, just Follow the steps
        */
        MapsInitializer.initialize(getActivity());
        /**
         * Initializing the MapView Object inside Map Tag
         */
        gMapView = (MapView)view.findViewById(R.id.map);
        // The MapView must receive onCreate with the saved state before getMapAsync, then the
        // remaining lifecycle calls below.
        gMapView.onCreate(savedInstanceState);
        /**
         * Calling the onMapReady interface which has been implemented current class
         * This is important Step
         */
        gMapView.getMapAsync(this);

        return view;
    }

    @SuppressWarnings({"MissingPermission"})
    private void drawMarker(GoogleMap mMap, LatLng latlng, String name, int index) {

        MarkerOptions options = new MarkerOptions();
        options.position(latlng);
        options.title(name);
        // The snippet holds the marker's position in comercioList as text. The info window and
        // click handlers parse it back to find the comercio, so the list must keep the same order
        // while the map is shown.
        options.snippet(String.valueOf(index));
        mMap.addMarker(options);
        // builder must already exist; onMapReady creates it before drawing any marker.
        builder.include(options.getPosition());
    }

    /**
     *  Se ejecuta este método tan pronto como el mapa es cargado.
     */
    @Override
    public void onMapReady(GoogleMap googleMap) {
        gMap=googleMap;
        gMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);

        // Set a listener for info window events.
        gMap.setInfoWindowAdapter(new GoogleMap.InfoWindowAdapter() {

            @Override
            public View getInfoWindow(final Marker marker) {
                int index = Integer.parseInt(marker.getSnippet());
                catComercios comercio =comercioList.get(index);
                View myContentsView = getActivity().getLayoutInflater().inflate(R.layout.info_window, null);


                TextView tvTitle = ((TextView)myContentsView.findViewById(R.id.txtComercio));
                tvTitle.setText(comercio.getComercio());
                tvTitle.setTypeface(FontManager.getFont(FontManager.MEDIUM, context));
                TextView tvSnippet = ((TextView)myContentsView.findViewById(R.id.txtSucursal));
                tvSnippet.setText(comercio.getSucursal());
                tvSnippet.setTypeface(FontManager.getFont(FontManager.REGULAR, context));
                ImageView imgView= ((ImageView)myContentsView.findViewById(R.id.imgComercio));
                String strUrl = comercio.getPathLogo();
                // An empty logo path shows the placeholder drawable instead of starting a load.
                if (!"".equals(strUrl)) {
                    // The info window is drawn once as a static image, so an image that arrives
                    // later needs InfoWindowRefresher to redraw it.
                    Picasso.with(getActivity()).load(strUrl).into(imgView, new InfoWindowRefresher(marker));
                }else{
                    imgView.setImageResource(R.drawable.empty);
                }
                return myContentsView;
            }

            // getInfoWindow always returns a view, so this fallback is never consulted.
            @Override
            public View getInfoContents(Marker marker) {
                return null;
            }
        });

        // Set a listener for info window click.
        gMap.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() {
            @Override
            public void onInfoWindowClick(Marker marker) {
                int index = Integer.parseInt(marker.getSnippet());
                catComercios comercio =comercioList.get(index);
                Fragment detallePreciosFragment = FragDetalleComercio.newInstance(comercio);
                getFragmentManager().beginTransaction().replace(R.id.relativelayout_for_fragment, detallePreciosFragment).addToBackStack(null).commit();    // agregar a la pila para que pueda regresar.
            }
        });

        ////////////////////////////////////////// Se agregan los puntos al mapa a partir de la lista  de objetos que se pasa en newInstance ////////////////////
        builder=new LatLngBounds.Builder();
        for(int i=0;i<comercioList.size();i++){
            catComercios comercio =comercioList.get(i);
            drawMarker(gMap,new LatLng(comercio.getSucursalGeo().getLatitud(), comercio.getSucursalGeo().getLongitud()), comercio.getComercio()+"-"+comercio.getSucursal(),i);
        }
        // LatLngBounds.Builder.build() throws IllegalStateException when no point was included, so
        // an empty comercioList fails here.
        bounds = builder.build();
        final int width = getResources().getDisplayMetrics().widthPixels;              //DisplayMetrics es una clase que describe información general acerca del dispositivo.
        final int height = getResources().getDisplayMetrics().heightPixels;
        // A 12% margin of the screen width, truncated; e.g. 1080 px wide gives 129 px.
        final int padding = (int) (width * 0.12);           //Existe el riesgo de que los marcadores queden a la orilla de la pantalla o de buen tamaño debido a la resolución, por lo que se le pone un padding que puede ser configurable.
        // Passing explicit width and height lets this bounds update run before the map view has
        // been laid out. The full screen size is used, not the map view's own size.
        gMap.animateCamera(CameraUpdateFactory.newLatLngBounds(bounds,width, height, padding));
        // This is the only place the waiting dialog is dismissed. It runs after the markers are
        // added and the camera animation is requested.
        stopProgressDialog();   // Terminó de cargar los marcadores.


    }

    /** Set while InfoWindowRefresher redraws a window, whose logo then comes from the cache. */
    private boolean refreshingInfoWindow = false;

    /**
     * Redraws an open info window once Picasso has put the logo into its view. Hiding then showing
     * makes the map capture the view again. The redraw loads the logo again, and that success does
     * not redraw once more.
     */
    private class InfoWindowRefresher implements Callback {

        private Marker markerToRefresh = null;

        private InfoWindowRefresher(Marker markerToRefresh) {
            this.markerToRefresh = markerToRefresh;
        }

        @Override
        public void onSuccess() {
            // Does nothing if the user closed the window before the load finished.
            if (markerToRefresh != null && markerToRefresh.isInfoWindowShown() && !refreshingInfoWindow) {
                refreshingInfoWindow = true;
                markerToRefresh.hideInfoWindow();
                markerToRefresh.showInfoWindow();
                refreshingInfoWindow = false;
            }
        }

        @Override
        public void onError() {
            Log.d("score", "Error");
        }
    }

    /**
     * From here, each lifecycle callback is forwarded to gMapView as MapView requires.
     */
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
        gMapView.onSaveInstanceState(outState);
    }
    @Override
    public void onLowMemory() {
        super.onLowMemory();
        gMapView.onLowMemory();
    }
    @Override
    public void onResume() {
        super.onResume();
        gMapView.onResume();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The view's map goes with it; onCreateView makes a new one, whose map is not ready yet.
        gMapView.onDestroy();
        gMap = null;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.main, menu);
        MenuItem menuBuscar = menu.findItem(R.id.action_Buscar);
        menuBuscar.setVisible(false);

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        if (item.getItemId() == R.id.action_Filtro) {
            Fragment fragGiros = FragGiros.newInstance(giroSel);
            // The 0 here must match the check in onActivityResult.
            fragGiros.setTargetFragment(this,0);
            getFragmentManager().beginTransaction().replace(R.id.relativelayout_for_fragment, fragGiros).addToBackStack(null).commit();    // agregar a la pila para que pueda regresar.
        }
        // Always falls through to super, even after opening FragGiros.
        return super.onOptionsItemSelected(item);
    }
}
