/*
 * Lists the branches of one merchant's benefit fetched from the server, lets the user switch the
 * order between distance and name, and opens a branch's detail on tap. onStart shows a progress
 * dialog and then picks the query. When the saved state id is 0, it first gets the device location
 * and queries by coordinates: on Android M and later it uses the fused client after the runtime
 * permission, and on older versions it uses LocationManager. Any other state id queries by that id
 * directly. Every location path ends either in subCargaSucursales or in a toast that closes the
 * dialog. The response becomes catSucursal items in itemList, which the adapter shows and the sort
 * methods reorder in place.
 */
package mx.com.ixlefen.TDUPremium;

import android.Manifest;
import android.content.Context;
import android.graphics.Typeface;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.Volley;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.Task;
import com.squareup.picasso.Picasso;

import dmax.dialog.SpotsDialog;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The request code given to requestAppPermissions in onStart is the one onPermissionsGranted
 * switches on.
 */
public class FragDetalleComercio_Sucursales extends AbsRuntimePermission {
    private final String TAG = this.getClass().getSimpleName();
    public static final String ARG_CATCOMERCIO = "catComercio";

    //Variables GPS
    private FusedLocationProviderClient uFusedLocationClient;
    private LocationListener ulocationListener;
    private LocationManager ulocationManager;
    /**
     * This is the fix used to build the coordinate URL and to work out each branch's distance. It
     * stays null in state mode unless an earlier coordinate load set it.
     */
    protected Location uLastLocation;
    /**
     * 1000 * 60 = 60,000 ms, so updates arrive at most once a minute.
     */
    private static final long MIN_TIME_BW_UPDATES = 1000 * 60; //1 minutos
    /**
     * The minimum movement between updates, in meters, for requestLocationUpdates.
     */
    private static final long MIN_DISTANCE_CHANGE_FOR_UPDATES = 5000; //5 Kilometros

    /**
     * Request code that onPermissionsGranted matches to start the fused location lookup.
     */
    private static final int PERMISSION_REQUEST_LOCATION = 100;

    //Variables
    private catComercios comercioSel;
    private Context context;
    private View view;
    private JSONArray jsonArray;
    private ConfigPreferencias pref;
    /**
     * Sort toggle for the order icon: 1 means the next tap sorts by distance, and 2 means the next
     * tap sorts by name.
     */
    private Integer TipoOrden = 1;

    /**
     * Holds catSucursal items, built anew on each successful response. It is null until the first
     * one arrives, which is why both sort methods check for null.
     */
    private ArrayList itemList;

    //Progress Dialog
    private SpotsDialog spotsDialog;

    //Controles
    private TextView txtComercio;
    private TextView txtDescuento;
    private TextView txtWeb;
    private TextView txtlblSucursales;
    private ImageView imgImagenLogo;
    private ImageView imgOrderBy;
    private ListView lstSucursal;

    private ItemSucursalAdapter2 sucursalAdapter;

    public static FragDetalleComercio_Sucursales newInstance(catComercios comercio) {
        FragDetalleComercio_Sucursales ComSucFragments = new FragDetalleComercio_Sucursales();
        Bundle args = new Bundle();
        args.putSerializable(ARG_CATCOMERCIO, comercio);
        ComSucFragments.setArguments(args);
        return ComSucFragments;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        if (getArguments() != null) {
            comercioSel = (catComercios) getArguments().getSerializable(ARG_CATCOMERCIO);
        }
    }

    /**
     * Sets up one of two location sources, split by API level in the same way as onStart. M and
     * later get the fused client. Older versions get LocationManager and a listener that stores
     * the first non-null fix and loads the branches; only onLocationChanged acts, and the status
     * and provider callbacks do nothing.
     */
    private void initLocation() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            uFusedLocationClient = LocationServices.getFusedLocationProviderClient(context);
        } else {
            ulocationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            ulocationListener = new LocationListener() {
                @Override
                public void onLocationChanged(Location location) {
                    if (location != null) {
                        uLastLocation = location;
                        subCargaSucursales();
                    }
                }

                @Override
                public void onStatusChanged(String s, int i, Bundle bundle) {
                }

                @Override
                public void onProviderEnabled(String s) {
                }

                @Override
                public void onProviderDisabled(String s) {
                }
            };
        }
    }

    /**
     * The network provider is tried before GPS. Updates are requested only when there is no last
     * known fix. If neither provider is enabled, nothing loads and the dialog closes with a message.
     */
    private void getLastLocation_Manager() {
        if (ulocationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
            Location location = ulocationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
            if (location != null) {
                uLastLocation = location;
                subCargaSucursales();
            } else {
                // The first update reaches the listener from initLocation, which calls
                // subCargaSucursales. That method removes the updates through stopUsingGPS, so in
                // practice only one fix is used.
                ulocationManager.requestLocationUpdates(
                        LocationManager.NETWORK_PROVIDER, MIN_TIME_BW_UPDATES, MIN_DISTANCE_CHANGE_FOR_UPDATES, ulocationListener);
            }
        } else if (ulocationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            Location location = ulocationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);

            if (location != null) {
                uLastLocation = location;
                subCargaSucursales();
            } else {
                ulocationManager.requestLocationUpdates(
                        LocationManager.GPS_PROVIDER, MIN_TIME_BW_UPDATES, MIN_DISTANCE_CHANGE_FOR_UPDATES, ulocationListener);
            }
        } else {
            Toast.makeText(context, "Hubo un error al obtener " + "tu ubicación. Asegúrate que el GPS esté habilitado.",Toast.LENGTH_SHORT).show();
            stopProgressDialog();
        }
    }

    /**
     * A successful task can still return null when the device has no recent fix. That case shows
     * the toast and closes the dialog, and no updates are requested; a failure does the same
     * through the failure listener. The listeners are tied to the activity's lifecycle.
     */
    private void getLastLocation_Fused() {
        uFusedLocationClient.getLastLocation()
                .addOnCompleteListener(getActivity(), new OnCompleteListener<Location>() {
                    @Override
                    public void onComplete( @NonNull Task<Location> task) {
                        if (task.isSuccessful() && task.getResult() != null) {
                            uLastLocation = task.getResult();
                            subCargaSucursales();
                        } else if (task.isSuccessful()) {
                            Toast.makeText(context, "Hubo un error al obtener " + "tu ubicación. Asegúrate que el GPS esté habilitado.",Toast.LENGTH_SHORT).show();
                            stopProgressDialog();
                        }
                    }
                }).addOnFailureListener(getActivity(), new OnFailureListener() {
            @Override
            public void onFailure( @NonNull Exception e) {
                Toast.makeText(context, "Hubo un error al obtener " + "tu ubicación. Asegúrate que el GPS esté habilitado.",Toast.LENGTH_SHORT).show();
                stopProgressDialog();
            }
        });
    }

    /**
     * Removes pending LocationManager updates. On M and later ulocationManager is never assigned,
     * so this does nothing there. A SecurityException is caught and printed rather than thrown.
     */
    public void stopUsingGPS(){
        try{
            if(ulocationManager != null){
                ulocationManager.removeUpdates(ulocationListener);
            }
        } catch (SecurityException e ){
            e.printStackTrace();
        }
    }

    /**
     * Relies on onCreateView having created spotsDialog; every path that ends loading goes through
     * here.
     */
    private void stopProgressDialog() {
        spotsDialog.dismiss();
    }

    /*************************
     *    Permisos
     */
    @Override
    public void onPermissionsGranted(int requestCode) {
        // Only the location request code is handled; on grant, the fused client created by
        // initLocation in onStart is asked for its last location.
        switch (requestCode) {
            case PERMISSION_REQUEST_LOCATION:
                getLastLocation_Fused();
                break;
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // The dialog exists before this runs because onCreateView comes first. It is dismissed on
        // a parsed response, on an error, when no location can be had, or in onPause.
        spotsDialog.show();

        // A state id of 0 selects coordinate mode. Any other id skips location entirely and loads
        // the branches for that state.
        if (pref.getIdEstado() == 0 ) {
            // initLocation runs before the permission request, so the fused client already exists
            // when onPermissionsGranted calls getLastLocation_Fused.
            initLocation();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                requestAppPermissions(new String[]{
                        Manifest.permission.ACCESS_WIFI_STATE,
                        Manifest.permission.ACCESS_NETWORK_STATE,
                        Manifest.permission.ACCESS_FINE_LOCATION,
                        Manifest.permission.ACCESS_COARSE_LOCATION}, R.string.msg_grant_permission, PERMISSION_REQUEST_LOCATION);
            } else {
                getLastLocation_Manager();
            }
        } else {
            subCargaSucursales();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_detalle_sucursales, container ,false);

        context = view.getContext();
        // onStart reads these preferences, which works because onCreateView runs before onStart.
        pref = new ConfigPreferencias(context);

        //Progress Bar
        spotsDialog = new SpotsDialog(context, R.style.CustomProgressDialog);

        //controles
        txtComercio = view.findViewById(R.id.txtComercio_Nombre);
        txtDescuento = view.findViewById(R.id.txtComercio_Descuento);
        txtlblSucursales = view.findViewById(R.id.txtlblSucursales);
        txtWeb = view.findViewById(R.id.txtComercio_Web);
        imgImagenLogo = view.findViewById(R.id.imgComercio);
        imgOrderBy = view.findViewById(R.id.imgOrderBy);
        lstSucursal = view.findViewById(R.id.lstSucursales);

        //comercio
        txtComercio.setText(comercioSel.getComercio());
        txtDescuento.setText(comercioSel.displayPromocion(true));
        txtWeb.setText(comercioSel.getPaginaWeb());

        Typeface tmedium = FontManager.getFont(FontManager.MEDIUM, context);
        Typeface tregular = FontManager.getFont(FontManager.REGULAR, context);
        Typeface tlight = FontManager.getFont(FontManager.LIGHT, context);


        txtComercio.setTypeface(tmedium);
        txtDescuento.setTypeface(tregular);
        txtWeb.setTypeface(tlight);
        txtlblSucursales.setTypeface(tmedium);

        //Image
        if (!"".equals(comercioSel.getPathLogo())) {
            Picasso.with(context)
                    .load(comercioSel.getPathLogo())
                    .fit().centerInside()
                    .placeholder(R.drawable.anim_progressimg)
                    .error(R.drawable.empty)
                    .into(imgImagenLogo);
        } else {
            imgImagenLogo.setImageResource(R.drawable.empty);
        }

        //Eventos
        imgOrderBy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick( View view) {
                if ( TipoOrden == 1 ){
                    subOrdenaPorDistancia();
                } else {
                    subOrdenaPorNombre();
                }
            }
        });
        return view;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Closes the dialog when the screen is left; onStart shows it again and restarts loading
        // when the screen returns.
        stopProgressDialog();
    }

    @Override
    public void onStop() {
        super.onStop();
        // onStart requests the location again, so waiting updates are removed here.
        stopUsingGPS();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_hidden,menu);

    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    /**
     * Sorts ascending by distance and sets TipoOrden to 2 even when there is no list yet. For
     * example, 1.2, 0.4, 3.0 becomes 0.4, 1.2, 3.0. Collections.sort is stable, so when every
     * distance is 0 the server order is kept.
     */
    private void subOrdenaPorDistancia() {
        TipoOrden = 2;
        if ( itemList != null ){
            Collections.sort(itemList, new Comparator<catSucursal>(){
                public int compare( catSucursal p1, catSucursal p2) {
                    float dist1 = p1.getDistancia();
                    float dist2 = p2.getDistancia();
                    return dist1 < dist2 ? -1 : dist1 > dist2 ? +1 : 0;
                }
            });
            sucursalAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Uses String.compareTo, which is case-sensitive: "Zona" sorts before "abarrotes", and empty
     * names (from null sSucursal) come first.
     */
    private void subOrdenaPorNombre() {
        TipoOrden = 1;
        if ( itemList != null ){
            Collections.sort(itemList, new Comparator<catSucursal>(){
                public int compare( catSucursal p1, catSucursal p2) {
                    return p1.getSucursal().compareTo(p2.getSucursal());
                }
            });
            sucursalAdapter.notifyDataSetChanged();
        }
    }

    private void subCargaSucursales() {
        // A new request queue is created on every call.
        final RequestQueue queue = Volley.newRequestQueue(context);
        String sURL = "";
        if ( pref.getIdEstado() == 0 ) {
            stopUsingGPS();
            // Coordinate mode uses the decimal comma in the path. For example, latitude 19.43 and
            // longitude -99.13 give ".../sucursales/19,43/-99,13". Every path that reaches this
            // point has set uLastLocation first.
            sURL = pref.getURL() + "/api/beneficios/" + comercioSel.getIdBeneficio() + "/sucursales/" + String.valueOf(uLastLocation.getLatitude()).replace(".", ",") + "/" + String.valueOf(uLastLocation.getLongitude()).replace(".", ",");
        } else {
            // State mode ends the path with the state id, for example ".../sucursales/9".
            sURL = pref.getURL() + "/api/beneficios/" + comercioSel.getIdBeneficio() + "/sucursales/" + pref.getIdEstado();
        }

        queue.add(new CacheRequest(Request.Method.GET, sURL,
                new Response.Listener<NetworkResponse>() {
                    @Override
                    public void onResponse(NetworkResponse response) {
                        try {
                            // The body is decoded with the charset named in the response headers;
                            // an unsupported charset raises UnsupportedEncodingException, which is
                            // caught below.
                            String json = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
                            // The top level must be a JSON array; anything else throws
                            // JSONException and shows the parser error.
                            jsonArray = new JSONArray(json);

                            itemList = new ArrayList<>();
                            JSONObject jObjPadre;
                            JSONObject jObjHijo;
                            for (int i = 0; i < jsonArray.length(); i++) {
                                jObjPadre = jsonArray.getJSONObject(i);
                                catSucursal item_sucursal = new catSucursal();

                                // optInt gives 0 when IdSucursal is missing, and each nullable
                                // text field becomes "" rather than "null".
                                item_sucursal.setIdSucursal(jObjPadre.optInt("IdSucursal"));
                                item_sucursal.setSucursal(jObjPadre.isNull("sSucursal") ? "" : jObjPadre.optString("sSucursal"));
                                item_sucursal.setComercio(comercioSel);
                                item_sucursal.setDireccion(jObjPadre.isNull("Direccion") ? "" : jObjPadre.optString("Direccion"));
                                item_sucursal.setColonia(jObjPadre.isNull("Colonia") ? "" : jObjPadre.optString("Colonia"));
                                item_sucursal.setCodigoPostal(jObjPadre.isNull("CodigoPostal") ? "" : jObjPadre.optString("CodigoPostal"));

                                // Municipio is optional; when it is absent or null, the item's
                                // municipality is simply not set.
                                if (!jObjPadre.isNull("Municipio")){
                                    jObjHijo = jObjPadre.getJSONObject("Municipio");
                                    item_sucursal.setMunicipio(jObjHijo.isNull("sMunicipio") ? "" : jObjHijo.optString("sMunicipio"));
                                }

                                // Estado is required. getJSONObject throws when it is missing or
                                // null, and that one branch aborts the whole list with the parser
                                // error.
                                jObjHijo = jObjPadre.getJSONObject("Estado");
                                item_sucursal.setEstado(jObjHijo.isNull("sEstado") ? "" : jObjHijo.optString("sEstado"));

                                item_sucursal.setDireccionComercial(jObjPadre.isNull("DireccionCComercial") ? "" : jObjPadre.optString("DireccionCComercial"));
                                item_sucursal.setLada1(jObjPadre.isNull("Lada1") ? "" : jObjPadre.optString("Lada1"));
                                item_sucursal.setTelefono1(jObjPadre.isNull("Telefono1") ? "" : jObjPadre.optString("Telefono1"));
                                item_sucursal.setLada2(jObjPadre.isNull("Lada2") ? "" : jObjPadre.optString("Lada2"));
                                item_sucursal.setTelefono2(jObjPadre.isNull("Telefono2") ? "" : jObjPadre.optString("Telefono2"));
                                // Missing or null coordinates become 0 for that branch.
                                item_sucursal.setLatitud(jObjPadre.isNull("Latitud") ? 0 : jObjPadre.optDouble("Latitud"));
                                item_sucursal.setLongitud(jObjPadre.isNull("Longitud") ? 0 : jObjPadre.optDouble("Longitud"));

                                //si no tiene informacion las coordenadas geograficas no se puede tomar la distancia.
                                if ( uLastLocation == null ) {
                                    item_sucursal.setDistancia(0);
                                } else {
                                    item_sucursal.setDistancia(item_sucursal.calculaDistancia(
                                            uLastLocation.getLatitude(),
                                            uLastLocation.getLongitude()
                                    ));
                                }
                                //añadimos el sucursal a la lista
                                itemList.add(item_sucursal);
                            }
                            // Each response gets a new adapter over the new itemList, so the later
                            // in-place sorts appear once notifyDataSetChanged is called.
                            sucursalAdapter = new ItemSucursalAdapter2(context, itemList);
                            lstSucursal.setAdapter(sucursalAdapter);

                            lstSucursal.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                @Override
                                public void onItemClick( AdapterView parent, View view, int position, long id) {
                                    // The position follows the adapter's current order, so after a
                                    // re-sort the tapped row still opens the branch shown in it.
                                    FragDetalleComercio_Sucursales_Det DetalleSucursales = FragDetalleComercio_Sucursales_Det.newInstance((catSucursal)sucursalAdapter.getItem(position));
                                    getFragmentManager().beginTransaction()
                                            .replace(R.id.relativelayout_for_fragment, DetalleSucursales)
                                            .addToBackStack(null)
                                            .commit();
                                }
                            });

                            // Setting 1 and then sorting by distance leaves TipoOrden at 2, so
                            // each new load is shown by distance first.
                            TipoOrden = 1;
                            subOrdenaPorDistancia();
                            stopProgressDialog();
                        } catch (UnsupportedEncodingException | JSONException e) {
                            e.printStackTrace();
                            // The dialog is closed here as well, so a bad response does not leave
                            // it open.
                            Toast.makeText(context, getString(R.string.error_parser), Toast.LENGTH_LONG).show();
                            stopProgressDialog();
                        }

                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        //Solo se muestran errores cuando no se tiene contenido cargado.
                        if (lstSucursal.getAdapter() == null || lstSucursal.getAdapter().getCount() == 0) {
                            if (error != null) {
                                Toast.makeText(context, VolleyErrorHelper.handleVolleyError(error, context),Toast.LENGTH_LONG).show();
                            } else {
                                Toast.makeText(context, getString(R.string.error_unknown),Toast.LENGTH_LONG).show();
                            }
                        }
                        stopProgressDialog();
                    }
                }));
    }
}
