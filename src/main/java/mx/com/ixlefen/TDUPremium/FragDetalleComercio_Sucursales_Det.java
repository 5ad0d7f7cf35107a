/*
 * Shows the details of one merchant branch passed in as a Serializable argument: name, promotion,
 * address, phones, web address, logo and an embedded map with a marker at the branch. Click
 * handlers open a web fragment or a full map fragment in relativelayout_for_fragment, place a
 * phone call, or open a bottom dialog with directions in Google Maps or Waze. Location is fetched
 * on each start: from Android M the permissions are requested and the fused client's last location
 * is read once they are granted, while older versions query LocationManager directly and may
 * register a listener until onPause. The resulting fix lands in uLastLocation, whose only reader
 * is the Google Maps directions link. MapView lifecycle calls are forwarded from the matching
 * fragment callbacks.
 */
package mx.com.ixlefen.TDUPremium;

import android.Manifest;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.Task;
import com.squareup.picasso.Picasso;

/**
 * Map readiness arrives in onMapReady because the fragment passes itself to getMapAsync;
 * permissions are asked for through requestAppPermissions, and the codes it is given are the ones
 * onPermissionsGranted switches on.
 */
public class FragDetalleComercio_Sucursales_Det extends AbsRuntimePermission implements OnMapReadyCallback {

    private final String TAG = this.getClass().getSimpleName();

    /**
     * Bundle key under which newInstance stores the branch and onCreate reads it back, so both
     * must use this same constant.
     */
    public static final String ARG_CATSUCURSAL = "catSucursal";

    /**
     * One minute in milliseconds (1000 * 60 * 1 = 60000), the minimum interval between
     * LocationManager updates below Android M.
     */
    private static final long MIN_TIME_BW_UPDATES = 1000 * 60 * 1 ;
    /**
     * Minimum movement, in meters, before LocationManager delivers another update.
     */
    private static final long MIN_DISTANCE_CHANGE_FOR_UPDATES = 5000;

    /**
     * Request codes that come back in onPermissionsGranted; they must stay distinct so a granted
     * call permission places the call and a granted location permission fetches the fused
     * location.
     */
    private static final int PERMISSION_REQUEST_CALL   = 200;
    private static final int PERMISSION_REQUEST_LOCATION = 100;

    /**
     * Set in onCreate from the arguments; onCreateView, every click handler and onMapReady read it
     * without a null check, so the fragment has to be built through newInstance.
     */
    private catSucursal sucursal ;

    private TextView txtComercio;
    private TextView txtDescuento;
    private TextView txtComoLlegarPanel;
    private TextView txtMapa;
    private TextView txtDireccion;
    private TextView txtTelefonos;
    private TextView txtWeb;
    private TextView txtComoLlegar;
    private TextView txtTelefonosPanel;

    private ImageView btnTelefono;
    private ImageView btnWeb;
    private ImageView btnComoLLegar;
    private ImageView btnMapa;
    private ImageView btnComoLLegarPanel;
    private ImageView btnTelefonoPanel;

    private ImageView imgImagenLogo;

    private MapView gMapView;
    private GoogleMap gMap = null;

    /**
     * Taken from the inflated view in onCreateView; onStart runs after that in the fragment
     * lifecycle, so initLocation, the toasts, the fonts and the dialog all find it set.
     */
    private Context context;

    private View view;

    /**
     * Only one location path is set up per start: below Android M the manager and this listener,
     * from M the fused client, which leaves the other fields null.
     */
    private LocationListener ulocationListener;
    private LocationManager ulocationManager;
    /**
     * Newest fix from either path, null until one arrives; the Google Maps option in abrirDialog
     * reads it as the route start.
     */
    protected Location uLastLocation;
    private FusedLocationProviderClient uFusedLocationClient;

    public FragDetalleComercio_Sucursales_Det() {
        // Required empty public constructor
    }

    /**
     * Stores the branch as a Serializable argument, which the framework keeps when it recreates
     * the fragment; onCreate reads it back under ARG_CATSUCURSAL.
     */
    public static FragDetalleComercio_Sucursales_Det newInstance(catSucursal catSucursal) {
        FragDetalleComercio_Sucursales_Det fragment = new FragDetalleComercio_Sucursales_Det();
        Bundle args = new Bundle();
        args.putSerializable(ARG_CATSUCURSAL,catSucursal);
        fragment.setArguments(args);
        return fragment;
    }


    /**
     * Picks the location path by API level. It runs on every onStart, so each start builds a fresh
     * listener; onPause has already removed the previous one from the manager through
     * stopUsingGPS.
     */
    private void initLocation(){
        if  (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            uFusedLocationClient = LocationServices.getFusedLocationProviderClient(context);
        } else {
            ulocationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            ulocationListener = new LocationListener() {
                @Override
                public void onLocationChanged(Location location) {
                    // Null locations are dropped so an earlier fix is not replaced with nothing.
                    if (location != null) {
                        uLastLocation = location;
                    }
                }

                // Status and provider changes are ignored; only new fixes are used.
                @Override
                public void onStatusChanged(String provider, int status, Bundle extras) {

                }

                @Override
                public void onProviderEnabled(String provider) {

                }

                @Override
                public void onProviderDisabled(String provider) {

                }
            };
        }
    }

    /**
     * Only called below Android M, where initLocation has set ulocationManager. The network
     * provider wins over GPS; if neither is enabled nothing is read or registered and
     * uLastLocation keeps its current value.
     */
    private void getLastLocation_Manager(){

        // getting network status
        boolean isNetworkEnabled = ulocationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);

        // use the last known location; only request updates when there is none
        if (isNetworkEnabled) {
            Location Clocation = ulocationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
            if (Clocation != null) {
                uLastLocation = Clocation;
            } else {
                // Updates go to ulocationListener, which stores each fix in uLastLocation; they
                // are spaced by at least MIN_TIME_BW_UPDATES and MIN_DISTANCE_CHANGE_FOR_UPDATES
                // and keep running until stopUsingGPS in onPause.
                ulocationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, MIN_TIME_BW_UPDATES, MIN_DISTANCE_CHANGE_FOR_UPDATES, ulocationListener);
            }
        } else if (ulocationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            // GPS is tried only when the network provider is off, with the same rule: last known
            // fix first, updates only when there is none.
            Location Clocation = ulocationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
            if (Clocation != null) {
                uLastLocation = Clocation;
            } else {
                ulocationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, MIN_TIME_BW_UPDATES, MIN_DISTANCE_CHANGE_FOR_UPDATES, ulocationListener);
            }
        }
    }

    /**
     * Both listeners are bound to the activity, so they stop firing once it stops. A successful
     * task with a null result is treated as an error and shows the same toast, which the failure
     * listener shows for a failure.
     */
    @SuppressWarnings("MissingPermission")
    private void getLastLocation_Fused() {
        // Reached only from onPermissionsGranted after the location permissions are granted, which
        // is why the missing-permission warning is suppressed. It reads the last known fix once
        // and requests no further updates.
        uFusedLocationClient.getLastLocation()
                .addOnCompleteListener(getActivity(), new OnCompleteListener<Location>() {
                    @Override
                    public void onComplete(@NonNull Task<Location> task) {
                        if (task.isSuccessful() && task.getResult() != null) {
                            uLastLocation = task.getResult();
                        } else if (task.isSuccessful()) {
                            Toast.makeText(context,"Hubo un error al obtener tu ubicación. Asegúrate que el GPS esté habilitado.",Toast.LENGTH_SHORT).show();
                        }
                    }
                }).addOnFailureListener(getActivity(), new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {
                        Toast.makeText(context,"Hubo un error al obtener tu ubicación. Asegúrate que el GPS esté habilitado.",Toast.LENGTH_SHORT).show();
                    }
                });
    }

    /**
     * Unregisters the listener set by getLastLocation_Manager. From Android M ulocationManager is
     * null, so nothing is done. Called from onPause.
     */
    public void stopUsingGPS(){
        try {
            if(ulocationManager != null){
                ulocationManager.removeUpdates(ulocationListener);
            }
        }catch (SecurityException ex){
            ex.printStackTrace();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needed for onCreateOptionsMenu to be called. Without arguments sucursal stays null.
        setHasOptionsMenu(true);
        if (getArguments() != null) {
            sucursal = (catSucursal) getArguments().getSerializable(ARG_CATSUCURSAL);
        }
    }

    @Override
    public void onStart(){
        super.onStart();
        initLocation();
        // From Android M the fused read waits for the four permissions and happens in
        // onPermissionsGranted under PERMISSION_REQUEST_LOCATION; below M permissions are granted
        // at install time, so the manager is queried at once.
        if  (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            String[] appPermissions  =   {Manifest.permission.ACCESS_WIFI_STATE,
                    Manifest.permission.ACCESS_NETWORK_STATE,
                    Manifest.permission.ACCESS_FINE_LOCATION,
                    Manifest.permission.ACCESS_COARSE_LOCATION};
            requestAppPermissions(appPermissions, R.string.msg_grant_permission,
                    PERMISSION_REQUEST_LOCATION);
        }else{
            getLastLocation_Manager();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment

        view = inflater.inflate(R.layout.fragment_detalle_sucursales_det, container, false);

        context = view.getContext();

        // Prepares the Maps library before the MapView below is used and before
        // CameraUpdateFactory is called in onMapReady.
        MapsInitializer.initialize(this.getActivity());

        txtComercio = (TextView) view.findViewById(R.id.txtComercio_Nombre);
        txtDescuento = (TextView) view.findViewById(R.id.txtComercio_Descuento);
        imgImagenLogo = (ImageView) view.findViewById(R.id.imgComercio);
        txtMapa = (TextView) view.findViewById(R.id.txtPanelMapa);
        txtComoLlegarPanel = (TextView) view.findViewById(R.id.txtPanelComoLlegar);
        txtDireccion = (TextView) view.findViewById(R.id.txtSucursal_Direccion);
        txtTelefonos = (TextView) view.findViewById(R.id.txtSucursal_Telefonos);
        txtTelefonosPanel = (TextView) view.findViewById(R.id.txtPanelLlamar);
        txtWeb = (TextView) view.findViewById(R.id.txtSucursal_Web);
        txtComoLlegar = (TextView) view.findViewById(R.id.txtComoLlegar);
        btnTelefono = (ImageView) view.findViewById(R.id.imgbtnTelefono);
        btnTelefonoPanel = (ImageView) view.findViewById(R.id.imgbtnPanelLlamar);
        btnWeb = (ImageView) view.findViewById(R.id.imgbtnWeb);
        btnComoLLegar = (ImageView) view.findViewById(R.id.imgbtnComoLlegar);
        btnMapa = (ImageView) view.findViewById(R.id.imgbtnPanelMapa);
        btnComoLLegarPanel = (ImageView) view.findViewById(R.id.imgbtnPanelComoLlegar);

        // btnComoLLegarPanel, btnComoLLegar, txtComoLlegar and txtComoLlegarPanel all open the
        // same directions dialog.
        btnComoLLegarPanel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                abrirDialog();
            }
        });

        // An empty web address does nothing; otherwise FragWeb replaces this fragment and the
        // transaction goes on the back stack, so Back returns to this detail. txtWeb repeats this
        // handler.
        btnWeb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (sucursal.getComercio().getPaginaWeb().length() != 0) {
                    FragWeb fragWeb = FragWeb.newInstance(sucursal.getComercio().getPaginaWeb());

                    getFragmentManager()
                            .beginTransaction()
                            .replace(R.id.relativelayout_for_fragment, fragWeb)
                            .addToBackStack(null)
                            .commit();
                }
            }
        });


        btnMapa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The title joins merchant and branch with a hyphen, as the marker in onMapReady
                // does; merchant "Cafe" and branch "Centro" give "Cafe-Centro". txtMapa repeats
                // this handler.
                FragMap fragMap = FragMap.newInstance(sucursal.getLatitud(),sucursal.getLongitud(),sucursal.getComercio().getComercio() + "-" + sucursal.getSucursal());

                getFragmentManager()
                        .beginTransaction()
                        .replace(R.id.relativelayout_for_fragment, fragMap)
                        .addToBackStack(null)
                        .commit();
            }
        });

        btnTelefono.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // An empty first dial phone does nothing. From Android M the call waits for
                // CALL_PHONE and is placed from onPermissionsGranted; below M it is placed at
                // once. The panel icon and both phone labels repeat this handler.
                if (sucursal.getFirstDialPhone().length() != 0) {
                    if  (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        String[] appPermissions  =   {Manifest.permission.CALL_PHONE};
                        requestAppPermissions(appPermissions, R.string.msg_grant_permission,
                                PERMISSION_REQUEST_CALL);
                    }else{
                        call(sucursal.getFirstDialPhone());
                    }
                }
            }
        });

        btnTelefonoPanel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (sucursal.getFirstDialPhone().length() != 0) {
                    if  (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        String[] appPermissions  =   {Manifest.permission.CALL_PHONE};
                        requestAppPermissions(appPermissions, R.string.msg_grant_permission,
                                PERMISSION_REQUEST_CALL);
                    }else{
                        call(sucursal.getFirstDialPhone());
                    }
                }
            }
        });


        btnComoLLegar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                abrirDialog();
            }
        });

        txtComercio.setText(sucursal.getComercio().getComercio());
        txtDescuento.setText(sucursal.getComercio().displayPromocion(true));
        txtWeb.setText(sucursal.getComercio().getPaginaWeb());
        txtDireccion.setText(sucursal.getCompleteAddress());
        txtTelefonos.setText(sucursal.getFormatTelefonos());

        txtComercio.setTypeface(FontManager.getFont(FontManager.MEDIUM, context));
        txtDescuento.setTypeface(FontManager.getFont(FontManager.REGULAR, context));
        txtMapa.setTypeface(FontManager.getFont(FontManager.LIGHT, context));
        txtComoLlegarPanel.setTypeface(FontManager.getFont(FontManager.LIGHT, context));
        txtDireccion.setTypeface(FontManager.getFont(FontManager.LIGHT, context));
        txtTelefonos.setTypeface(FontManager.getFont(FontManager.LIGHT, context));
        txtTelefonosPanel.setTypeface(FontManager.getFont(FontManager.LIGHT, context));
        txtWeb.setTypeface(FontManager.getFont(FontManager.LIGHT, context));
        txtComoLlegar.setTypeface(FontManager.getFont(FontManager.LIGHT, context));

        // The MapView must get onCreate with the saved state before getMapAsync; onMapReady then
        // runs once the map is ready, and later lifecycle calls are forwarded from onResume,
        // onPause, onSaveInstanceState, onLowMemory and the destroy callbacks.
        gMapView = (MapView) view.findViewById(R.id.map);
        gMapView.onCreate(savedInstanceState);
        gMapView.getMapAsync(this);

        // Only an exactly empty path skips Picasso and shows the empty drawable; any other path
        // loads with the progress placeholder and falls back to the same empty drawable on error.
        if (!"".equals(sucursal.getComercio().getPathLogo())) {
            Picasso.with(context).load(sucursal.getComercio().getPathLogo())
                    .fit()
                    .centerInside()
                    .placeholder(R.drawable.anim_progressimg)
                    .error(R.drawable.empty)
                    .into(imgImagenLogo);
        }else{
            imgImagenLogo.setImageResource(R.drawable.empty);
        }

        // Same web handler as btnWeb.
        txtWeb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (sucursal.getComercio().getPaginaWeb().length() != 0) {
                    FragWeb fragWeb = FragWeb.newInstance(sucursal.getComercio().getPaginaWeb());

                    getFragmentManager()
                            .beginTransaction()
                            .replace(R.id.relativelayout_for_fragment, fragWeb)
                            .addToBackStack(null)
                            .commit();
                }
            }
        });

        // Same call handler as btnTelefono.
        txtTelefonos.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (sucursal.getFirstDialPhone().length() != 0) {
                    if  (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        String[] appPermissions  =   {Manifest.permission.CALL_PHONE};
                        requestAppPermissions(appPermissions, R.string.msg_grant_permission,
                                PERMISSION_REQUEST_CALL);
                    }else{
                        call(sucursal.getFirstDialPhone());
                    }
                }
            }
        });

        txtTelefonosPanel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (sucursal.getFirstDialPhone().length() != 0) {
                    if  (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        String[] appPermissions  =   {Manifest.permission.CALL_PHONE};
                        requestAppPermissions(appPermissions, R.string.msg_grant_permission,
                                PERMISSION_REQUEST_CALL);
                    }else{
                        call(sucursal.getFirstDialPhone());
                    }
                }
            }
        });

        // Same map handler as btnMapa.
        txtMapa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                FragMap fragMap = FragMap.newInstance(sucursal.getLatitud(),sucursal.getLongitud(),sucursal.getComercio().getComercio() + "-" + sucursal.getSucursal());

                getFragmentManager()
                        .beginTransaction()
                        .replace(R.id.relativelayout_for_fragment, fragMap)
                        .addToBackStack(null)
                        .commit();
            }
        });

        txtComoLlegar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                abrirDialog();
            }
        });

        txtComoLlegarPanel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                abrirDialog();
            }
        });


        return view;
    }

    @Override
    public void onPermissionsGranted(int requestCode) {
        // Dispatches on the code given to requestAppPermissions; any other code is ignored. The
        // call branch re-reads the first dial phone, which the click handlers already checked is
        // not empty.
        switch (requestCode){
            case PERMISSION_REQUEST_LOCATION:
                getLastLocation_Fused();
            break;

            case PERMISSION_REQUEST_CALL:
                call(sucursal.getFirstDialPhone());
            break;
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Inflates menu_hidden; onOptionsItemSelected leaves every item to the superclass.
        inflater.inflate(R.menu.menu_hidden, menu);

    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onDetach() {
        super.onDetach();

    }

    /**
     * Builds a new dialog on each call, so each click gets fresh listeners bound to the current
     * branch and the current uLastLocation. Cancel only dismisses it.
     */
    public void abrirDialog(){
        final Dialog dialog = new Dialog(context);
        Window window = dialog.getWindow();
        // Bottom gravity anchors the dialog to the lower edge, and the transparent drawable
        // replaces the default window background so only the diag_comollegar layout shows.
        window.setGravity(Gravity.BOTTOM);
        ColorDrawable colorDrawable = new ColorDrawable(Color.TRANSPARENT);
        colorDrawable.setAlpha(100);
        window.setBackgroundDrawable(colorDrawable);
        dialog.setContentView(R.layout.diag_comollegar);

        TextView txtTitulo = dialog.findViewById(R.id.txtTitulo);
        TextView txtGoogleMaps = dialog.findViewById(R.id.txtGoogleMaps);
        TextView txtWaze = dialog.findViewById(R.id.txtWaze);

        txtTitulo.setTypeface(FontManager.getFont(FontManager.REGULAR, context));
        txtGoogleMaps.setTypeface(FontManager.getFont(FontManager.MEDIUM, context));
        txtWaze.setTypeface(FontManager.getFont(FontManager.MEDIUM, context));

        Button cancelar = (Button) dialog.findViewById(R.id.btnCancelar);
        cancelar.setTypeface(FontManager.getFont(FontManager.REGULAR, context));
        cancelar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        txtGoogleMaps.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // With no fix yet, uLastLocation is null and the start is left out, so Maps
                    // starts from where the device is. The destination is always the branch's own
                    // latitude and longitude.
                    Intent intent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse("http://maps.google.com/maps?" +
                            ((uLastLocation==null)? "" : "saddr=" + String.valueOf(uLastLocation.getLatitude())
                            + "," + String.valueOf(uLastLocation.getLongitude()) + "&")
                            + "daddr=" + String.valueOf(sucursal.getLatitud()) +","+ String.valueOf(sucursal.getLongitud()) ));
                    // Pinning the component sends the URL to the Maps app rather than a chooser;
                    // if that app is absent startActivity throws ActivityNotFoundException, which
                    // is only logged, and the dialog stays open.
                    intent.setClassName("com.google.android.apps.maps", "com.google.android.maps.MapsActivity");
                    startActivity(intent);
                    dialog.dismiss();
                }catch (ActivityNotFoundException e){
                    Log.d("Maps", e.getMessage());
                }
            }
        });

        txtWaze.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // Dismissed before launching, so this option closes the dialog even when the
                    // Waze app is absent.
                    dialog.dismiss();
                    String url = "waze://?ll="+ String.valueOf(sucursal.getLatitud()) +","+ String.valueOf(sucursal.getLongitud()) +"&z=13";
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    startActivity(intent);
                } catch (ActivityNotFoundException ex) {
                    // When no app handles the waze scheme, the store page for the com.waze package
                    // is opened instead.
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.waze"));
                    startActivity(intent);
                }
            }
        });

        dialog.show();
    }

    /**
     * ACTION_CALL dials at once and needs CALL_PHONE. Any exception, such as a missing permission
     * or no activity for the tel URI, ends in a short toast instead of a crash.
     */
    private void call(String Phone){
        try{
            Intent callIntent = new Intent(Intent.ACTION_CALL);
            callIntent.setData(Uri.parse("tel:" + Phone));
            startActivity(callIntent);
        }catch (Exception ex){
            Toast.makeText(context,"Error al llamar",Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        gMapView.onPause();
        // Stops LocationManager updates while paused; onStart sets location up again with a new
        // listener.
        stopUsingGPS();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        gMapView.onDestroy();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves the map's state into the bundle that onCreateView later hands to
        // gMapView.onCreate.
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
        // The MapView goes with the view; onCreateView makes a new one.
        gMapView.onDestroy();
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        // gMap stays null until this callback. The camera moves without animation to the branch at
        // zoom 16, and one marker with the same hyphenated title as the FragMap title is added
        // there.
        gMap = googleMap;

        gMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
        LatLng latLng = new LatLng(sucursal.getLatitud(),sucursal.getLongitud());
        gMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, 16));
        gMap.addMarker(new MarkerOptions()
                .position(latLng)
                .title(sucursal.getComercio().getComercio() + "-" + sucursal.getSucursal()));
    }

}
