/*
 * Lists merchants with their discount benefits for one category, loaded from a web API either near
 * the device's position or for a saved state. When the saved state id is 0, the position is looked
 * up first: through the fused provider after a runtime permission request on Android 6.0 and
 * later, or through LocationManager updates on older versions. The first fix then triggers the
 * load. Any other state id loads that state at once. subCambiaGiro starts every load: it saves the
 * category in preferences, picks the location or state request, and restyles the category icons,
 * title and background. Each response becomes catComercios items shown through
 * ItemComercioAdapter, which the search box filters and whose rows open a detail fragment.
 */
package mx.com.ixlefen.TDUPremium;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.SearchView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.NetworkResponse;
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
import java.util.Collections;
import java.util.Comparator;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The request code passed to requestAppPermissions in onStart is the same one onPermissionsGranted
 * checks. The SearchView listener lets the menu's search box filter the current adapter.
 */
public class FragDescuentosPermanentes extends AbsRuntimePermission implements SearchView.OnQueryTextListener {
    //region Declaration

    private static final String TAG = FragDescuentosPermanentes.class.getSimpleName();
    /**
     * Styled with the Raleway font in onCreateView; its text is set by category in subCambiaGiro.
     */
    private TextView textTituloCat;
    private ListView listView;
    /**
     * Taken from the inflated view in onCreateView and used for toasts, preferences, request
     * queues and the location services.
     */
    private Context context;
    private View view;
    /**
     * Supplies the program id, state id, category id and base URLs. The category is written by
     * subCambiaGiro and read back when a location fix arrives or a response is parsed.
     */
    private ConfigPreferencias pref;
    /**
     * Holds the last response array; it is replaced on each successful parse.
     */
    private JSONArray jsonArray;
    /**
     * Raw list of catComercios, rebuilt for each response; only the state load sorts it by name.
     */
    private ArrayList itemList;
    /**
     * Null until the first response is parsed. Until then, search typing is ignored and no rows
     * can be clicked.
     */
    private ItemComercioAdapter adapterComercio;
    /**
     * Its background colour changes with the selected category.
     */
    private LinearLayout linearLayout;
    /**
     * Created in onCreateView and shown in onStart, so it must exist before onStart runs.
     */
    private SpotsDialog spotsDialog;
    /**
     * Null until the first fix. While it is null in location mode, subCambiaGiro loads nothing.
     */
    protected Location uLastLocation;

    /**
     * initLocation sets only one of these: the fused client on API 23 and later, or the manager
     * and listener below that.
     */
    private FusedLocationProviderClient uFusedLocationClient;
    private LocationManager ulocationManager;
    private LocationListener ulocationListener;
    /**
     * onStart passes this code to the permission request, and onPermissionsGranted acts only on
     * it.
     */
    private static final int PERMISSION_REQUEST_LOCATION = 100;
    /**
     * Passed as the minimum distance in metres between updates.
     */
    private static final long MIN_DISTANCE_CHANGE_FOR_UPDATES = 5000;
    /**
     * 1000 * 60 * 1 = 60,000 ms, so updates come at most about once a minute.
     */
    private static final long MIN_TIME_BW_UPDATES  = 1000 * 60 * 1;

    /**
     * Category buttons. onCreateView gives each one a category id, and subCambiaGiro swaps the
     * selected one to its _sel drawable.
     */
    private ImageView imgAutos;
    private ImageView imgEntretenimiento;
    private ImageView imgHoteles;
    private ImageView imgRestaurantes;
    private ImageView imgRopaAccesorios;
    private ImageView imgSaludBelleza;
    private ImageView imgTodos;
    private ImageView imgVarios;

    //endregion

    //region Constructor

    public static FragDescuentosPermanentes newInstance(){
        // Takes no arguments; everything the fragment needs is read from preferences once the view
        // exists.
        return new FragDescuentosPermanentes();
    }

    //endregion

    //region Override Methods/Functions

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    //region Location

    private void initLocation(){
        // On API 23 and later, ulocationManager stays null, and stopUsingGPS checks for that.
        // Older versions get a manager and listener that getLastLocation_Manager registers later.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            uFusedLocationClient = LocationServices.getFusedLocationProviderClient(context);
        }
        else{
            ulocationManager = (LocationManager)
                    context.getSystemService(Context.LOCATION_SERVICE);

            ulocationListener = new LocationListener() {
                @Override
                public void onLocationChanged(Location location) {
                    // Stores the fix and re-applies the saved category. Because uLastLocation is
                    // now set, subCambiaGiro takes the location path.
                    if (location != null) {
                        uLastLocation = location;
                        subCambiaGiro(pref.getIdGiro());
                    }
                }

                // Status and provider changes are ignored; only delivered fixes lead to a load.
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
     * Both providers share one listener, and whichever delivers first wins. If neither provider is
     * enabled, no request is made, no list load starts from here and the dialog closes with a
     * message.
     */
    private void getLastLocation_Manager(){
        // This path runs only below API 23, where location permission is granted at install, so no
        // runtime check comes before these calls. For example, with only the network provider on,
        // one registration is made and the check below finds a provider enabled.
        if (ulocationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
            ulocationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER,
                    MIN_TIME_BW_UPDATES,
                    MIN_DISTANCE_CHANGE_FOR_UPDATES, ulocationListener);
        }

        if (ulocationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            ulocationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER,
                    MIN_TIME_BW_UPDATES,
                    MIN_DISTANCE_CHANGE_FOR_UPDATES, ulocationListener);
        }

        if (!ulocationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER) && !ulocationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            Toast.makeText(context,"Hubo un error al obtener tu ubicación. Asegúrate que el GPS esté habilitado.",Toast.LENGTH_SHORT).show();
            stopProgressDialog();
        }
    }

    private void getLastLocation_Fused() {
        // getLastLocation returns the last known fix instead of starting a new request. Listeners
        // tied to the activity are removed when that activity stops.
        uFusedLocationClient.getLastLocation()
                .addOnCompleteListener(getActivity(), new OnCompleteListener<Location>() {
                    @Override
                    public void onComplete(@NonNull Task<Location> task) {
                        // getLastLocation can succeed with a null result when the device has no
                        // recent fix. That case gets the same toast as a failure (which the
                        // failure listener reports), the dialog closes and the list is not loaded.
                        if (task.isSuccessful() && task.getResult() != null) {
                            // This is where the first load happens in location mode on API 23 and
                            // later, using the category saved in preferences.
                            uLastLocation = task.getResult();
                            subCambiaGiro(pref.getIdGiro());
                        }
                        else if (task.isSuccessful()) {
                            Toast.makeText(context,"Hubo un error al obtener tu ubicación. Asegúrate que el GPS esté habilitado.",Toast.LENGTH_SHORT).show();
                            stopProgressDialog();
                        }
                    }
                })
                .addOnFailureListener(getActivity(), new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {
                        // onComplete also runs for a failed task, but both of its branches need a
                        // successful task. So the toast is shown once, from here.
                        Toast.makeText(context,"Hubo un error al obtener tu ubicación. Asegúrate que el GPS esté habilitado.",Toast.LENGTH_SHORT).show();
                        stopProgressDialog();
                    }
                });
    }

    public void stopUsingGPS(){
        try {
            // This is null on API 23 and later, where initLocation never creates a manager, so
            // nothing is removed there.
            if(ulocationManager != null){
                ulocationManager.removeUpdates(ulocationListener);
            }
        } catch (SecurityException e) {
            // A SecurityException is only printed; the caller carries on.
            e.printStackTrace();
        }
    }

    //endregion

    private void stopProgressDialog(){
        // Reached from responses, errors, onPause and failed lookups, so it may run after the
        // dialog is already closed. Dialog.dismiss returns quietly in that case.
        spotsDialog.dismiss();
    }

    @Override
    public void onPermissionsGranted(int requestCode) {
        // Only the location request code starts the fused lookup; any other code is ignored.
        if (requestCode == PERMISSION_REQUEST_LOCATION) {
            getLastLocation_Fused();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // The dialog stays up until a load finishes (success, parse error or network error), the
        // fragment pauses, or no location can be had.
        spotsDialog.show();
        // State id 0 means listing by position: the location is looked up and the load follows the
        // fix. Any other state id loads immediately. Returning from a pushed fragment runs this
        // again and reloads.
        if(pref.getIdEstado() == 0) {
            initLocation();
            /*Android 6.0 > request permission at run time*/
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // On API 23 and later, the list loads only after these permissions are granted and
                // onPermissionsGranted starts the fused lookup.
                requestAppPermissions(new String[]{
                                android.Manifest.permission.ACCESS_WIFI_STATE,
                                android.Manifest.permission.ACCESS_NETWORK_STATE,
                                android.Manifest.permission.ACCESS_FINE_LOCATION,
                                android.Manifest.permission.ACCESS_COARSE_LOCATION},
                        R.string.msg_grant_permission, PERMISSION_REQUEST_LOCATION);
            }
            else {
                // Below API 23, permissions were granted at install, so updates are requested
                // right away.
                getLastLocation_Manager();
            }
        }
        else {
            // Loads with category 0 and saves it, so in state mode a category chosen earlier is
            // reset to all on each start.
            subCambiaGiro(0);
        }

    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        // A request already sent is not cancelled here; its callback will call dismiss again.
        stopProgressDialog();
    }

    @Override
    public void onStop() {
        super.onStop();
        // onStart registers a new listener on older devices, so the waiting one goes here.
        stopUsingGPS();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

        // R.menu.main supplies the filter and search items handled in onOptionsItemSelected. The
        // SearchView is built from the support action bar's themed context, so the host must be
        // MainActivity with a support action bar.
        inflater.inflate(R.menu.main, menu);
        MenuItem searchMenuItem = menu.findItem(R.id.action_Buscar);
        SearchView searchView = new SearchView(((MainActivity) getActivity()).getSupportActionBar().getThemedContext());
        searchMenuItem.setActionView(searchView);

        searchView.setOnQueryTextListener(this);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int itemId = item.getItemId();
        // Filter swaps in FragEstados on the back stack. Coming back runs onStart again, which
        // reloads from the saved state id.
        if (itemId == R.id.action_Filtro) {
            FragEstados fragEstados = new FragEstados();
            getFragmentManager().beginTransaction().replace(R.id.relativelayout_for_fragment,fragEstados).addToBackStack(null).commit();
        }
        else if (itemId == R.id.action_Buscar) {
            // Selecting search reloads with category 0, so the text filter then works over every
            // category's merchants.
            subCambiaGiro(0);
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onQueryTextChange(String newText) {

        // Before the first successful response there is no adapter, and returning false leaves the
        // change unhandled.
        if(adapterComercio == null)
            return false;

        // Lower-cased with the device locale before filtering, e.g. "Café" becomes "café". The
        // matching itself happens in ItemComercioAdapter.filter.
        newText = newText.toLowerCase(Locale.getDefault());
        adapterComercio.filter(newText);
        return true;
    }

    @Override
    public boolean onQueryTextSubmit(String newQuery) {

        // Returning false leaves submit to the SearchView's default handling; filtering already
        // happens as the text changes.
        return false;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Without this, onCreateOptionsMenu is not called and the filter and search items never
        // appear.
        setHasOptionsMenu(true);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        // Context, preferences, dialog and views are all created here. onStart and subCambiaGiro
        // use them, so neither may run before the view exists.
        view = inflater.inflate(R.layout.fragment_descuentos_permanentes, container, false);
        context = view.getContext();
        pref = new ConfigPreferencias(context);
        spotsDialog = new SpotsDialog(context,R.style.CustomProgressDialog);
        linearLayout = (LinearLayout) view.findViewById(R.id.linearLayout);
        textTituloCat = (TextView) view.findViewById(R.id.textCategoria);
        textTituloCat.setTypeface(FontManager.getFont(FontManager.RalewayRegular,getContext()));
        listView = (ListView) view.findViewById(R.id.lstEstablecimientos);

        // Button to category id: imgAutos 1, imgEntretenimiento 2, imgSaludBelleza 3,
        // imgRestaurantes 4, imgRopaAccesorios 5, imgVarios 6, imgHoteles 7, imgTodos 0. These ids
        // match the cases in subCambiaGiro.
        imgAutos = (ImageView) view.findViewById(R.id.imgAutos);
        imgAutos.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                subCambiaGiro(1);
            }
        });

        imgEntretenimiento = (ImageView) view.findViewById(R.id.imgEntretenimiento);
        imgEntretenimiento.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                subCambiaGiro(2);
            }
        });

        imgSaludBelleza = (ImageView) view.findViewById(R.id.imgSaludBelleza);
        imgSaludBelleza.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                subCambiaGiro(3);
            }
        });

        imgRestaurantes = (ImageView) view.findViewById(R.id.imgRestaurantes);
        imgRestaurantes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                subCambiaGiro(4);
            }
        });

        imgRopaAccesorios = (ImageView) view.findViewById(R.id.imgRopaAccesorios);
        imgRopaAccesorios.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                subCambiaGiro(5);
            }
        });

        imgVarios = (ImageView) view.findViewById(R.id.imgVarios);
        imgVarios.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                subCambiaGiro(6);
            }
        });

        imgHoteles = (ImageView) view.findViewById(R.id.imgHoteles);
        imgHoteles.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                subCambiaGiro(7);
            }
        });

        imgTodos = (ImageView) view.findViewById(R.id.imgTodos);
        imgTodos.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                subCambiaGiro(0);
            }
        });

        return view;
    }

    //endregion

    //region Custom Methods/Functions


    private void subCargaComerciosByLocation() {

        // Requires uLastLocation to be set; subCambiaGiro calls this only when it is. A new
        // request queue is created for each load.
        RequestQueue queue = Volley.newRequestQueue(context);

        // Coordinates are sent with a comma as decimal separator
        String url = pref.getURL() + "/api/comercios" + "/" +
                pref.getIdPrograma() + "/programa" + "/" +
                String.valueOf(uLastLocation.getLatitude()).replace(".",",") + "/" +
                String.valueOf(uLastLocation.getLongitude()).replace(".",",") + "/" +
                0 + "/" +
                pref.getIdGiro() ;

        // For programa 3, a fix at 19.4326, -99.1332 and category 4, the path after the base URL
        // is /api/comercios/3/programa/19,4326/-99,1332/0/4. The slot after the longitude is
        // always 0.
        CacheRequest jsonObjRequest = new CacheRequest(com.android.volley.Request.Method.GET, url,

            new Response.Listener<NetworkResponse>() {

                @Override
                public void onResponse(NetworkResponse response) {

                    try {

                        // Decoded with the charset named in the response headers, or Volley's
                        // default when none is named.
                        String jsonString = new String(response.data,
                                HttpHeaderParser.parseCharset(response.headers));

                        // The body must be a JSON array. An object or other text throws
                        // JSONException, which is caught below.
                        jsonArray = new JSONArray(jsonString);

                        itemList = new ArrayList();

                        // Each element needs Beneficio and Giro objects, plus Sucursal in location
                        // mode. getJSONObject throws when one is missing, which abandons the whole
                        // response. Null text and number fields become "" or 0.0, and missing ids
                        // become 0 through optInt.
                        for (int i = 0; i < jsonArray.length(); i++) {
                            final JSONObject jsonObj = jsonArray.getJSONObject(i);

                            String sSucursal = "";
                            Double distancia = 0.00;

                            // Branch name and distance are read only while the saved state id is
                            // 0. Otherwise they stay "" and 0.00.
                            if(pref.getIdEstado() == 0) {
                                JSONObject jsonSucursal = jsonObj.getJSONObject("Sucursal");

                                sSucursal = jsonSucursal.isNull("sSucursal") ? "" : jsonSucursal.optString("sSucursal");
                                distancia = jsonSucursal.isNull("Distancia") ? 0.00 : jsonSucursal.optDouble("Distancia");
                            }

                            Integer iIdComercio = jsonObj.optInt("IdComercio");
                            String sComercio = jsonObj.isNull("sComercio") ? "" : jsonObj.optString("sComercio");

                            JSONObject jsonBeneficio = jsonObj.getJSONObject("Beneficio");

                            Integer iIdBeneficio = jsonBeneficio.optInt("IdBeneficio");
                            Double dEfectivo = jsonBeneficio.isNull("Efectivo") ? 0.0 : jsonBeneficio.optDouble("Efectivo");
                            Double dTC = jsonBeneficio.isNull("TC") ? 0.0 : jsonBeneficio.optDouble("TC");
                            String sDescripcion = jsonBeneficio.isNull("Descripcion") ? "" : jsonBeneficio.optString("Descripcion");
                            String sCondicionantes = jsonBeneficio.isNull("Condicionantes") ? "" : jsonBeneficio.optString("Condicionantes");
                            String sRestricciones = jsonBeneficio.isNull("Restricciones") ? "" : jsonBeneficio.optString("Restricciones");

                            JSONObject jsonGiro = jsonObj.getJSONObject("Giro");

                            Integer iIdGiro = jsonGiro.optInt("IdGiro");
                            // The logo path is treated as relative and prefixed with the images
                            // base URL. A null path stays empty instead of becoming the bare base
                            // URL.
                            String sPathLogo = jsonObj.isNull("PathLogo") ? "" : pref.getURLImages() + jsonObj.optString("PathLogo");
                            String sPaginaWeb = jsonObj.isNull("PaginaWeb") ? "" : jsonObj.optString("PaginaWeb");

                            catComercios oComercio = new catComercios(iIdComercio,sComercio,iIdGiro,sPathLogo,sPaginaWeb,iIdBeneficio,dEfectivo,dTC,sDescripcion,sCondicionantes,sRestricciones,sSucursal,distancia);

                            itemList.add(oComercio);
                        }

                        // A new adapter is built for each response. onQueryTextChange and the row
                        // clicks read adapterComercio, so they use the latest one.
                        adapterComercio = new ItemComercioAdapter(context, itemList);
                        listView.setAdapter(adapterComercio);

                        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                            @Override
                            public void onItemClick(AdapterView<?> parent, View view,
                                                    int position, long id) {

                                // The row is taken from the adapter, not from itemList, so the
                                // position is resolved against what the adapter holds.
                                FragDetalleComercio fragDetalleComercio = FragDetalleComercio.newInstance((catComercios)adapterComercio.getItem(position));

                                // Pushed on the back stack, so Back returns here and onStart loads
                                // the list again.
                                getFragmentManager().beginTransaction().replace(R.id.relativelayout_for_fragment, fragDetalleComercio).addToBackStack(null).commit();
                            }
                        });

                        // Location results keep the order the server sent them in; only the state
                        // load sorts by name.
                        stopProgressDialog();
                    }
                    catch (UnsupportedEncodingException | JSONException e) {
                        // The list keeps its previous adapter. The error is only printed, and no
                        // message is shown to the user.
                        e.printStackTrace();
                        stopProgressDialog();
                    }
                }
            },
            new Response.ErrorListener() {

                @Override
                public void onErrorResponse(VolleyError error) {

                // The error toast appears only while nothing is listed yet. A failed reload over an
                // existing list shows no message. The dialog closes either way.
                if(listView.getAdapter() == null || listView.getAdapter().getCount() == 0) {
                    if (error != null) {
                        Toast.makeText(context, VolleyErrorHelper.handleVolleyError(error, context), Toast.LENGTH_LONG).show();
                    }
                    else {
                        Toast.makeText(context, getString(R.string.error_unknown), Toast.LENGTH_LONG).show();
                    }
                }
                stopProgressDialog();
                }
            }
        );

        queue.add(jsonObjRequest);
    }

    /**
     * Loads by the saved state id, without coordinates. For programa 3, state 9 and category 4,
     * the path after the base URL is /api/comercios/3/programa/9/0/0/4.
     */
    private void subCargaComerciosByEstado() {

        RequestQueue queue = Volley.newRequestQueue(context);

        String url = pref.getURL() + "/api/comercios" + "/" +
                pref.getIdPrograma() + "/programa" + "/" +
                pref.getIdEstado() + "/" +
                0 + "/" +
                0 + "/" +
                pref.getIdGiro() ;

        Log.d("score",url);

        CacheRequest jsonObjRequest = new CacheRequest(com.android.volley.Request.Method.GET, url,

                new Response.Listener<NetworkResponse>() {

                    @Override
                    public void onResponse(NetworkResponse response) {

                        try {

                            String jsonString = new String(response.data,
                                    HttpHeaderParser.parseCharset(response.headers));

                            jsonArray = new JSONArray(jsonString);

                            itemList = new ArrayList();

                            // Parsed the same way as the location load. This load starts only when
                            // the state id is nonzero, so the Sucursal block is normally skipped.
                            for (int i = 0; i < jsonArray.length(); i++) {
                                final JSONObject jsonObj = jsonArray.getJSONObject(i);

                                String sSucursal = "";
                                Double distancia = 0.00;

                                if(pref.getIdEstado() == 0) {
                                    JSONObject jsonSucursal = jsonObj.getJSONObject("Sucursal");

                                    sSucursal = jsonSucursal.isNull("sSucursal") ? "" : jsonSucursal.optString("sSucursal");
                                    distancia = jsonSucursal.isNull("Distancia") ? 0.00 : jsonSucursal.optDouble("Distancia");
                                }

                                Integer iIdComercio = jsonObj.optInt("IdComercio");
                                String sComercio = jsonObj.isNull("sComercio") ? "" : jsonObj.optString("sComercio");

                                JSONObject jsonBeneficio = jsonObj.getJSONObject("Beneficio");

                                Integer iIdBeneficio = jsonBeneficio.optInt("IdBeneficio");
                                Double dEfectivo = jsonBeneficio.isNull("Efectivo") ? 0.0 : jsonBeneficio.optDouble("Efectivo");
                                Double dTC = jsonBeneficio.isNull("TC") ? 0.0 : jsonBeneficio.optDouble("TC");
                                String sDescripcion = jsonBeneficio.isNull("Descripcion") ? "" : jsonBeneficio.optString("Descripcion");
                                String sCondicionantes = jsonBeneficio.isNull("Condicionantes") ? "" : jsonBeneficio.optString("Condicionantes");
                                String sRestricciones = jsonBeneficio.isNull("Restricciones") ? "" : jsonBeneficio.optString("Restricciones");

                                JSONObject jsonGiro = jsonObj.getJSONObject("Giro");

                                Integer iIdGiro = jsonGiro.optInt("IdGiro");
                                String sPathLogo = jsonObj.isNull("PathLogo") ? "" : pref.getURLImages() + jsonObj.optString("PathLogo");
                                String sPaginaWeb = jsonObj.isNull("PaginaWeb") ? "" : jsonObj.optString("PaginaWeb");

                                catComercios oComercio = new catComercios(iIdComercio,sComercio,iIdGiro,sPathLogo,sPaginaWeb,iIdBeneficio,dEfectivo,dTC,sDescripcion,sCondicionantes,sRestricciones,sSucursal,distancia);

                                itemList.add(oComercio);
                            }

                            adapterComercio = new ItemComercioAdapter(context, itemList);
                            listView.setAdapter(adapterComercio);

                            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                                @Override
                                public void onItemClick(AdapterView<?> parent, View view,
                                                        int position, long id) {

                                    FragDetalleComercio fragDetalleComercio = FragDetalleComercio.newInstance((catComercios)adapterComercio.getItem(position));

                                    getFragmentManager().beginTransaction().replace(R.id.relativelayout_for_fragment, fragDetalleComercio).addToBackStack(null).commit();
                                }
                            });

                            // The sort runs after the adapter is attached, so the
                            // notifyDataSetChanged in subOrdenaPorNombre redraws the sorted rows.
                            subOrdenaPorNombre();

                            stopProgressDialog();
                        }
                        catch (UnsupportedEncodingException | JSONException e) {
                            e.printStackTrace();
                            stopProgressDialog();
                        }
                    }
                },
                new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {

                        // As in the location load, the error toast is shown only while the list is
                        // empty.
                        if(listView.getAdapter() == null || listView.getAdapter().getCount() == 0) {
                            if (error != null) {
                                Toast.makeText(context, VolleyErrorHelper.handleVolleyError(error, context), Toast.LENGTH_LONG).show();
                            }
                            else {
                                Toast.makeText(context, getString(R.string.error_unknown), Toast.LENGTH_LONG).show();
                            }
                        }
                        stopProgressDialog();

                    }
                }
        );

        queue.add(jsonObjRequest);
    }

    /**
     * String.compareTo compares UTF-16 code units and is case-sensitive, so "Zapatería" sorts
     * before "abarrotes", and "Óptica" after both. Needs itemList and adapterComercio to be set;
     * the state response sets both just before calling this.
     */
    private void subOrdenaPorNombre(){
        Collections.sort(itemList, new Comparator<catComercios> () {
            @Override
            public int compare(catComercios o1, catComercios o2) {
                return o1.getComercio().compareTo(o2.getComercio());
            }
        });
        adapterComercio.notifyDataSetChanged();
    }

    private void subCambiaGiro(int iGiro){

        // Saved first, so a load started now or by a later fix reads the category from
        // preferences.
        pref.setIdGiro(iGiro);

        if(pref.getIdEstado() == 0) {
            // Location updates are removed before loading, because onLocationChanged calls back
            // into this method. Without it, every later fix would start another request and
            // rebuild the list. Before the first fix nothing loads; the fix loads the category
            // saved above.
            if (uLastLocation != null) {
                stopUsingGPS();
                subCargaComerciosByLocation();
            }
        }
        else
            subCargaComerciosByEstado();

        // Every icon is reset to unselected, so the switch below leaves exactly one highlighted.
        // This runs even when no load started, e.g. in location mode before the first fix.
        imgAutos.setImageResource(R.drawable.icono_autos);
        imgEntretenimiento.setImageResource(R.drawable.icono_entretenimiento);
        imgSaludBelleza.setImageResource(R.drawable.icono_salud_y_belleza);
        imgRestaurantes.setImageResource(R.drawable.icono_restaurantes);
        imgRopaAccesorios.setImageResource(R.drawable.icono_ropa_y_accesorios);
        imgVarios.setImageResource(R.drawable.icono_varios);
        imgHoteles.setImageResource(R.drawable.icono_hoteles);
        imgTodos.setImageResource(R.drawable.icono_todos);

        switch (iGiro){
            case 1:
                textTituloCat.setText(getString(R.string.str_autos));
                imgAutos.setImageResource(R.drawable.icono_autos_sel);
                linearLayout.setBackgroundColor(getResources().getColor(R.color.color_CatAutos));
                break;
            case 2:
                textTituloCat.setText(getString(R.string.str_entretenimiento));
                imgEntretenimiento.setImageResource(R.drawable.icono_entretenimiento_sel);
                linearLayout.setBackgroundColor(getResources().getColor(R.color.color_CatEntretenimiento));
                break;
            case 3:
                textTituloCat.setText(getString(R.string.str_saludybelleza));
                imgSaludBelleza.setImageResource(R.drawable.icono_salud_y_belleza_sel);
                linearLayout.setBackgroundColor(getResources().getColor(R.color.color_CatSaludBelleza));
                break;
            case 4:
                textTituloCat.setText(getString(R.string.str_restaurantes));
                imgRestaurantes.setImageResource(R.drawable.icono_restaurantes_sel);
                linearLayout.setBackgroundColor(getResources().getColor(R.color.color_CatRestaurante));
                break;
            case 5:
                textTituloCat.setText(getString(R.string.str_ropayaccesorios));
                imgRopaAccesorios.setImageResource(R.drawable.icono_ropa_y_accesorios_sel);
                linearLayout.setBackgroundColor(getResources().getColor(R.color.color_CatRopaAccesorios));
                break;
            case 6:
                textTituloCat.setText(getString(R.string.str_varios));
                imgVarios.setImageResource(R.drawable.icono_varios_sel);
                linearLayout.setBackgroundColor(getResources().getColor(R.color.color_CatVarios));
                break;
            case 7:
                textTituloCat.setText(getString(R.string.str_hoteles));
                imgHoteles.setImageResource(R.drawable.icono_hoteles_sel);
                linearLayout.setBackgroundColor(getResources().getColor(R.color.color_CatHoteles));
                break;
            default:
                textTituloCat.setText(getString(R.string.str_todos));
                imgTodos.setImageResource(R.drawable.icono_todos_sel);
                linearLayout.setBackgroundColor(getResources().getColor(R.color.color_CatTodos));
                break;
        }
    }

    //endregion

}
