package mx.com.ixlefen.TDUPremium;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.SearchView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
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

import dmax.dialog.SpotsDialog;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FragCercanos extends AbsRuntimePermission implements SearchView.OnQueryTextListener{

    private final static String TAG= FragCercanos.class.getSimpleName();

    private Context context;
    private SpotsDialog spotsDialog;
    private TextView textTituloCat;
    private ListView listView;
    private ItemComercioAdapter adapterComercio;
    private ArrayList<catComercios> itemList;
    private View view;
    /**
     * Default category with id 0, whose name is shown as the title. Its id fills the last URL
     * segment of the request, and only onActivityResult replaces it.
     */
    private catGiro giroSel=new catGiro(0,"Todos",false,0);
    private Button btnMapa;

    ConfigPreferencias pref;

    /**
     * Passed to requestAppPermissions and checked in onPermissionsGranted; a grant for any other
     * code starts nothing.
     */
    private static final int PERMISSION_REQUEST_LOCATION = 100;
    private static final long MIN_TIME_BW_UPDATES = 1000 * 60 * 1; // 1 minuto
    private static final long MIN_DISTANCE_CHANGE_FOR_UPDATES = 5000; // 5000 metros
    /**
     * Latest fix from either location source. subComerciosCercanos reads its latitude and
     * longitude, so it must be set before that method runs.
     */
    protected Location uLastLocation;
    private LocationManager ulocationManager;
    private LocationListener ulocationListener;
    private FusedLocationProviderClient uFusedLocationClient;

    public FragCercanos(){

    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    /**
     * Only one source is set up for each API level, and the other field stays null. That is why
     * stopUsingGPS checks ulocationManager for null. This runs on every onStart, so each start
     * makes a new client or listener.
     */
    private void initLocation(){
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) { // A partir de Android 6.0 se usa FusedLocationProviderClient
            uFusedLocationClient= LocationServices.getFusedLocationProviderClient(context);
        }else{
            ulocationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            ulocationListener = new LocationListener() {
                @Override
                public void onLocationChanged(Location location) {
                    // Acciones a realizar cuando se detecte un cambio de ubicacion
                    if (location != null) {
                        // Every delivered update starts a new server request, so moving past the
                        // update thresholds reloads the list for the new position.
                        uLastLocation = location;
                        subComerciosCercanos();
                    }
                }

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
     * Requests updates with no permission check, which the annotation silences. This path is
     * reached only below Android 6.0, where permissions are granted at install.
     */
    @SuppressWarnings("MissingPermission")
    private void getLastLocation_Manager() {
        // The same listener is registered for each enabled provider. If neither is enabled, no
        // updates arrive, and the dialog closes with a message.
        if (ulocationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)){
            ulocationManager.requestLocationUpdates(
                    LocationManager.NETWORK_PROVIDER,
                    MIN_TIME_BW_UPDATES,
                    MIN_DISTANCE_CHANGE_FOR_UPDATES, ulocationListener);

        }
        if (ulocationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)){
            ulocationManager.requestLocationUpdates(
                    LocationManager.GPS_PROVIDER,
                    MIN_TIME_BW_UPDATES,
                    MIN_DISTANCE_CHANGE_FOR_UPDATES, ulocationListener);
        }
        if (!ulocationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER) && !ulocationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)){
            Toast.makeText(context,"Hubo un error al obtener tu ubicación. Asegúrate que el GPS esté habilitado.",Toast.LENGTH_SHORT).show();
            stopProgressDialog();
        }
    }

    @SuppressWarnings("MissingPermission")
    private void getLastLocation_Fused() {
        // This is a one-shot read of the last known fix, which can be null. A successful task with
        // a null result is handled like a failure, which only the failure listener reports. Tying
        // the listeners to the activity removes them when it stops.
        uFusedLocationClient.getLastLocation()
                .addOnCompleteListener(getActivity(), new OnCompleteListener<Location>() {
                    @Override
                    public void onComplete(@NonNull Task<Location> task) {
                        if (task.isSuccessful() && task.getResult() != null) {
                            uLastLocation = task.getResult();
                            subComerciosCercanos();

                        } else if (task.isSuccessful()) {
                            Toast.makeText(context,"Hubo un error al obtener tu ubicación. Asegúrate que el GPS esté habilitado.",Toast.LENGTH_SHORT).show();
                            stopProgressDialog();
                        }
                    }
                })
                .addOnFailureListener(getActivity(), new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {
                        Toast.makeText(context,"Hubo un error al obtener tu ubicación. Asegúrate que el GPS esté habilitado.",Toast.LENGTH_SHORT).show();
                        stopProgressDialog();
                    }
                });
    }

    /**
     * removeUpdates can throw SecurityException when location permission is missing; it is caught
     * and logged so onStop keeps running. On the fused path ulocationManager is null and nothing
     * is done.
     */
    @SuppressWarnings({"MissingPermission","unused"})
    public void stopUsingGPS(){
        try {
            if(ulocationManager != null){
                ulocationManager.removeUpdates(ulocationListener);
            }
        }catch (SecurityException e){
            e.printStackTrace();
        }
    }

    private void stopProgressDialog(){
        // Called from every end path of a load: success, parse error, network error and no
        // location. The dialog created in onCreateView must exist by then.
        spotsDialog.dismiss();
    }

    @Override
    public void onPermissionsGranted(int requestCode) {
        // Only the fused lookup starts here, because the permission request is only made from the
        // Android 6.0 and later branch of onStart.
        if (requestCode == PERMISSION_REQUEST_LOCATION) {
            getLastLocation_Fused();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Shown before the location lookup. It is dismissed after the list loads, after a parse
        // error, after a network error, or when no location can be had.
        spotsDialog.show();
        // The dialog is shown before the source is set up, so it covers the whole wait from
        // location lookup through the server response.
        initLocation();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // The network and location permissions are requested together under one request code,
            // with R.string.msg_grant_permission passed in as the message resource.
            String[] uPermArray={Manifest.permission.ACCESS_WIFI_STATE,Manifest.permission.ACCESS_NETWORK_STATE
                    ,Manifest.permission.ACCESS_FINE_LOCATION,Manifest.permission.ACCESS_COARSE_LOCATION};
            requestAppPermissions(uPermArray,R.string.msg_grant_permission, PERMISSION_REQUEST_LOCATION);
        }else{
            getLastLocation_Manager();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // onStart registers the listener again on older devices.
        stopUsingGPS();
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Makes the framework call onCreateOptionsMenu, which adds the search view and the filter
        // item.
        setHasOptionsMenu(true);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 0 matches the code set with setTargetFragment for FragGiros and
        // FragCercanosMap. A RESULT_OK intent with data replaces the category from its "giro"
        // extra, and the title and request use it the next time the view is created and the
        // fragment starts.
        if (requestCode == 0) {
            if (resultCode == Activity.RESULT_OK) {
                if (data != null) {
                    giroSel= (catGiro) data.getSerializableExtra("giro");
                }
            }
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_cercanos, container, false);
        context=view.getContext();
        pref=new ConfigPreferencias(context);

        // Created here because onStart shows it, and onCreateView always runs before onStart.
        spotsDialog = new SpotsDialog(context, R.style.CustomProgressDialog);

        listView= (ListView) view.findViewById(R.id.lstEstablecimientos);

        textTituloCat= (TextView) view.findViewById(R.id.textCategoria);
        // Reads giroSel each time the view is built, so a category chosen through the filter shows
        // up as the title when this fragment comes back from the back stack.
        textTituloCat.setText(giroSel.getGiro());
        textTituloCat.setTypeface(FontManager.getFont(FontManager.MEDIUM, context));

        btnMapa =(Button) view.findViewById(R.id.btnMapa);
        btnMapa.setText("Ver Mapa");
        btnMapa.setTypeface(FontManager.getFont(FontManager.MEDIUM, context));
        btnMapa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Passes the current itemList and category as they are; itemList stays null until
                // the first successful response.
                FragCercanosMap fragGeoLocalica = FragCercanosMap.newInstance(itemList,giroSel);
                // Uses request code 0 so that a category chosen on the map screen comes back
                // through onActivityResult.
                fragGeoLocalica.setTargetFragment(FragCercanos.this, 0);
                getFragmentManager().beginTransaction().replace(R.id.relativelayout_for_fragment,fragGeoLocalica).addToBackStack(null).commit();

            }
        });


        return view;

    }

    private void subComerciosCercanos(){

        // A new request queue is made for every load, not shared between calls.
        RequestQueue queue = Volley.newRequestQueue(context);

        // Decimal points in the coordinates become commas. For example, a latitude of 19.5 and a
        // longitude of -99.25 with category 0 give
        // ".../api/comercios/{program}/programa/19,5/-99,25/0/0".
        String url = pref.getURL()+"/api/comercios/"+pref.getIdPrograma()+"/programa/"+String.valueOf(uLastLocation.getLatitude()).replace(".",",")+"/"+ String.valueOf(uLastLocation.getLongitude()).replace(".",",")+"/0/"+giroSel.getIdGiro();

        CacheRequest cacheRequest = new CacheRequest(Request.Method.GET, url, new Response.Listener<NetworkResponse>() {
                    @Override
                    public void onResponse(NetworkResponse response) {
                        try {
                            // The body is decoded with the charset named in the response headers;
                            // an unknown charset raises UnsupportedEncodingException and ends the
                            // load below.
                            String uResponse = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
                            JSONArray jsonArray = new JSONArray(uResponse);

                            // A fresh list is built for each response. The adapter shown so far
                            // keeps the old list until subCargaListado replaces it.
                            itemList = new ArrayList<>();

                            Integer IdComercio;
                            String sComercio;
                            Integer IdGiro;
                            String PathLogo;
                            String PaginaWeb;
                            Integer IdBeneficio;
                            Double Efectivo = 0.00;
                            Double TipoCambio = 0.00;
                            String Descripcion;
                            String Condicionantes;
                            String Restricciones;

                            String sSucursal = "";
                            Integer IdSucursal = 0;
                            Double Latitud = 0.00;
                            Double Longitud = 0.00;
                            Double Distancia = 0.00;
                            catComercios itemComercio;
                            catSucursalGeo ubcSucursal;

                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject jsonObject = jsonArray.getJSONObject(i);

                                // "Sucursal", "Giro" and "Beneficio" are read with getJSONObject,
                                // so any entry lacking one throws JSONException. That aborts the
                                // whole parse, and no list from this response is shown.
                                JSONObject jsonDetalle = jsonObject.getJSONObject("Sucursal");
                                // isNull is true both for a missing key and for a JSON null, so
                                // either case falls back to 0, "" or 0.00.
                                IdSucursal = jsonDetalle.isNull("IdSucursal") ? 0 : jsonDetalle.optInt("IdSucursal");
                                sSucursal = jsonDetalle.isNull("sSucursal") ? "" : jsonDetalle.optString("sSucursal");
                                Distancia = jsonDetalle.isNull("Distancia") ? 0.00 : jsonDetalle.optDouble("Distancia");
                                Latitud = jsonDetalle.isNull("Latitud") ? 0.00 : jsonDetalle.optDouble("Latitud");
                                Longitud = jsonDetalle.isNull("Longitud") ? 0.00 : jsonDetalle.optDouble("Longitud");

                                // IdComercio has no isNull check; optInt returns 0 when the key is
                                // missing or not numeric.
                                IdComercio = jsonObject.optInt("IdComercio");
                                sComercio = jsonObject.isNull("sComercio") ? "" : jsonObject.optString("sComercio");

                                IdGiro = jsonObject.getJSONObject("Giro").optInt("IdGiro");
                                // The logo path is made absolute by prefixing the image base URL:
                                // "logos/a.png" becomes getURLImages() + "logos/a.png". A null
                                // logo stays "" with no prefix.
                                PathLogo = jsonObject.isNull("PathLogo") ? "" : pref.getURLImages() + jsonObject.optString("PathLogo");
                                PaginaWeb = jsonObject.isNull("PaginaWeb") ? "" : jsonObject.optString("PaginaWeb");

                                JSONObject jsonBenef = jsonObject.getJSONObject("Beneficio");
                                IdBeneficio = jsonBenef.optInt("IdBeneficio");
                                Efectivo = jsonBenef.isNull("Efectivo") ? 0.00 : jsonBenef.optDouble("Efectivo");
                                // The server's "TC" key is stored as TipoCambio.
                                TipoCambio = jsonBenef.isNull("TC") ? 0.00 : jsonBenef.optDouble("TC");
                                Descripcion = jsonBenef.isNull("Descripcion") ? "" : jsonBenef.optString("Descripcion");
                                Condicionantes = jsonBenef.isNull("Condicionantes") ? "" : jsonBenef.optString("Condicionantes");
                                Restricciones = jsonBenef.isNull("Restricciones") ? "" : jsonBenef.optString("Restricciones");

                                // The branch name is used twice: in the geo record the map screen
                                // reads, and in the shop item shown in the list.
                                ubcSucursal = new catSucursalGeo(IdSucursal, sSucursal, Latitud, Longitud);
                                itemComercio = new catComercios(IdComercio, sComercio, IdGiro, PathLogo, PaginaWeb, IdBeneficio, Efectivo, TipoCambio, Descripcion, Condicionantes, Restricciones, sSucursal, Distancia);
                                itemComercio.setSucursalGeo(ubcSucursal);

                                itemList.add(itemComercio);

                            }

                            // The list is bound before the dialog closes. On a parse error only
                            // the dialog closes, and any list already shown stays in place.
                            subCargaListado();
                            stopProgressDialog();

                        } catch (UnsupportedEncodingException | JSONException e) {
                            e.printStackTrace();
                            stopProgressDialog();
                        }

                    }
                },
                new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // Errors are only reported while nothing is listed. With a list already shown,
                    // the old results stay and no message appears. The dialog closes either way.
                    if (listView.getAdapter() == null || listView.getAdapter().getCount() == 0) {
                        if (error != null) {
                            String message = VolleyErrorHelper.handleVolleyError(error, context);
                            Toast.makeText(context, message, Toast.LENGTH_LONG).show();
                        } else {
                            Toast.makeText(context, getString(R.string.error_unknown), Toast.LENGTH_LONG).show();
                        }
                    }
                    stopProgressDialog();
                }
        });

        queue.add(cacheRequest);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.main, menu);

        // Get the search item.
        MenuItem menuItem = menu.findItem(R.id.action_Buscar);
        // Assumes the host is MainActivity with an action bar. The search view takes the action
        // bar's themed context so that it matches the bar's styling.
        SearchView uSearchView = new SearchView(((MainActivity)getActivity()).getSupportActionBar().getThemedContext());

        menuItem.setActionView(uSearchView);

        // This fragment receives every query change, and onQueryTextChange filters the list.
        uSearchView.setOnQueryTextListener(this);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case R.id.action_Filtro:

                // FragGiros gets the current category so it can show it as selected. The chosen
                // one returns through onActivityResult with request code 0.
                Fragment fragGiros = FragGiros.newInstance(giroSel);
                fragGiros.setTargetFragment(FragCercanos.this, 0);
                getFragmentManager().beginTransaction().replace(R.id.relativelayout_for_fragment,fragGiros).addToBackStack(null).commit();

                break;

        }

        return super.onOptionsItemSelected(item);
    }

    //region Busqueda en el ListView
    @Override
    public boolean onQueryTextSubmit(String newText) {
        // Returning false leaves submit to the SearchView's default handling; filtering already
        // happens on every text change.
        return false;
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        // Lower-cased with the default locale before it reaches the adapter's filter.
        newText = newText.toLowerCase(Locale.getDefault());
        // El listado puede no haberse cargado todavía
        if (adapterComercio != null) {
            adapterComercio.filter(newText);
        }
        return true;
    }
    //endregion

    private void subCargaListado(){

        // A new adapter is made on every load, replacing the previous one and whatever it held.
        adapterComercio= new ItemComercioAdapter(context,itemList);
        listView.setAdapter(adapterComercio);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // The tapped shop comes from the adapter, not from itemList, so the position is
                // resolved against what the adapter holds at that moment.
                FragDetalleComercio fragDetalleComercio= FragDetalleComercio.newInstance(( catComercios) adapterComercio.getItem(position));
                getFragmentManager().beginTransaction().replace(R.id.relativelayout_for_fragment,fragDetalleComercio).addToBackStack(null).commit();

            }
        });

    }

}
