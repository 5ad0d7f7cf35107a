package mx.com.ixlefen.TDUPremium;

import android.Manifest;
import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
 * Fragmento que muestra las sucursales de un beneficio.
 * Use the {@link FragBeneficioEsp_Sucursal#newInstance} factory method to
 * create an instance of this fragment.
 */
public class FragBeneficioEsp_Sucursal extends AbsRuntimePermission {

    private final String TAG = getClass().getSimpleName();

    public static final String ARG_CATCOMERCIO = "catComercio";
    public static final String ARG_TITULO = "titulo";

    private catComercios comercioSel;
    private String titulo;
    private Context context;

    private ConfigPreferencias pref;
    private SpotsDialog spotsDialog;

    private View view;
    private TextView txtTituloBeneficioEsp;
    private ImageView imgImagenLogo;
    private ImageView imgOrderBy;
    private ListView lstSucursal;


    private ArrayList itemList;                                                                 // Permite obtener los Items que se visualizaran en la Lista
    private ItemSucursalBeneficioAdapter sucursalAdapterBeneficio;                                  // Permite obtener los Adapter del listView Sucursal
    private JSONArray jsonArray;
    /**
     * Records the current order: 1 = by name, 2 = by distance. A tap on imgOrderBy switches to the
     * other order.
     */
    private Integer TipoOrden = 1;

    private LocationManager ulocationManager;
    private LocationListener ulocationListener;
    protected Location uLastLocation;
    private FusedLocationProviderClient uFusedLocationClient;


    /**
     * Request code checked in onPermissionsGranted.
     */
    private static final int PERMISSION_REQUEST_LOCATION = 100;
    /**
     * 5000 * 12 = 60000 ms between location updates.
     */
    private static final long MIN_TIME_BW_UPDATES = 5000 * 12;       // 60 segundos, frecuencia de actualizacion de ubicacion
    /**
     * Minimum movement in meters before a new update is delivered.
     */
    private static final long MIN_DISTANCE_CHANGE_FOR_UPDATES = 5000;            // 5000 = 5 kilometros

    public FragBeneficioEsp_Sucursal() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param comercioSel Comercio seleccionado.
     * @param titulo Titulo a mostrar.
     * @return A new instance of fragment FragBeneficioEsp_Sucursal.
     */
    public static FragBeneficioEsp_Sucursal newInstance(catComercios comercioSel, String titulo) {
        FragBeneficioEsp_Sucursal fragment = new FragBeneficioEsp_Sucursal();
        Bundle args = new Bundle();
        args.putSerializable(ARG_CATCOMERCIO, comercioSel);
        args.putString(ARG_TITULO, titulo);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // comercioSel stays null without arguments. onCreateView and subCargaSucursales
        // dereference it, so newInstance must be used.
        if (getArguments() != null) {
            comercioSel = (catComercios) getArguments().getSerializable(ARG_CATCOMERCIO);
            titulo = getArguments().getString(ARG_TITULO);
        }
    }

    /**
     * Needs context, so it must run after onCreateView. API 23+ uses the fused client after the
     * runtime permission request. Older versions use LocationManager with a listener.
     */
    private void initLocation() {
        // Agregado para manejar la localización Geografica
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            uFusedLocationClient = LocationServices.getFusedLocationProviderClient(context);
        } else {
            ulocationManager = (LocationManager) context.getSystemService(context.LOCATION_SERVICE);

            ulocationListener = new LocationListener() {
                public void onLocationChanged(Location location) {
                    // Called when a new location is found by the network location provider.
                    if (location != null) {
                        // Loads branches on each fix. subCargaSucursales calls stopUsingGPS, so
                        // after the first load no further updates arrive.
                        uLastLocation = location;
                        subCargaSucursales();
                    }
                }

                public void onStatusChanged(String provider, int status, Bundle extras) {
                }

                public void onProviderEnabled(String provider) {
                }

                public void onProviderDisabled(String provider) {
                }
            };
        }
        // FIN Agregado para manejar la localizacion del dispositivo
    }

    /**
     * The network provider is tried before GPS. If neither is enabled, nothing is requested, no
     * branches are loaded and the dialog closes with a message.
     */
    private void getLastLocation_Manager() {
        // Obtenemos la ubicacion mas reciente
        if (ulocationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
            Location location = ulocationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
            if (location != null) {
                uLastLocation = location;
                subCargaSucursales();
            } else {
                // With no cached fix, the listener is registered and loading waits for
                // onLocationChanged.
                ulocationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, MIN_TIME_BW_UPDATES, MIN_DISTANCE_CHANGE_FOR_UPDATES, ulocationListener);
            }
        } else if (ulocationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            Location location = ulocationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
            if (location != null) {
                uLastLocation = location;
                subCargaSucursales();
            } else {
                ulocationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, MIN_TIME_BW_UPDATES, MIN_DISTANCE_CHANGE_FOR_UPDATES, ulocationListener);
            }
        } else {
            Toast.makeText(context, "Hubo un error al obtener tu ubicación. Asegúrate que el GPS esté habilitado.", Toast.LENGTH_SHORT).show();
            stopProgressDialog();
        }
    }

    private void getLastLocation_Fused() {
        // The listeners are bound to the activity, so they are dropped when it stops.
        uFusedLocationClient.getLastLocation()
                .addOnCompleteListener(
                        getActivity(),
                        new OnCompleteListener<Location>() {
                            @Override
                            public void onComplete(@NonNull Task<Location> task) {
                                // getLastLocation can succeed with a null result when no recent
                                // fix exists. That case is reported like a failure, which the
                                // failure listener reports itself.
                                if (task.isSuccessful() && task.getResult() != null) {
                                    uLastLocation = task.getResult();
                                    subCargaSucursales();
                                } else if (task.isSuccessful()) {
                                    Toast.makeText(context, "Hubo un error al obtener tu ubicación. Asegúrate que el GPS esté habilitado.", Toast.LENGTH_SHORT).show();
                                    stopProgressDialog();
                                }
                            }

                        })

                .addOnFailureListener(getActivity(), new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {
                        Toast.makeText(context, "Hubo un error al obtener tu ubicación. Asegúrate que el GPS esté habilitado.", Toast.LENGTH_SHORT).show();
                        stopProgressDialog();
                    }
                });
    }

    public void stopUsingGPS() {
        try {
            // On API 23+ ulocationManager is never created, hence the null check.
            if (ulocationManager != null)
                ulocationManager.removeUpdates(ulocationListener);
        } catch ( SecurityException uerror) {
            uerror.printStackTrace();
        }
    }

    private void stopProgressDialog() {
         spotsDialog.dismiss();
    }

    @Override
    public void onPermissionsGranted(int requestCode) {
        // Only reached on API 23+, where initLocation has already created uFusedLocationClient.
        if (requestCode == PERMISSION_REQUEST_LOCATION) {
            getLastLocation_Fused();
        }
    }

    @Override
    public void onStart() {
        super.onStart();

        // Relies on onCreateView, which runs before onStart, having created spotsDialog and pref.
        spotsDialog.show();

        // 0 means "near me": the location is obtained first and branches load from its callback.
        // Any other state id loads right away.
        if (pref.getIdEstado() == 0) {
            initLocation();
            // Los permisos deben ser concedidos para Android M o superior
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                /*
                * Por motivos de seguridad, el sistema debe pedir al usuario que apruebe los permisos en tiempo de ejecución. */
                requestAppPermissions(new String[]{
                                Manifest.permission.ACCESS_WIFI_STATE,
                                Manifest.permission.ACCESS_NETWORK_STATE,
                                Manifest.permission.ACCESS_FINE_LOCATION,
                                Manifest.permission.ACCESS_COARSE_LOCATION},
                        R.string.msg_grant_permission, PERMISSION_REQUEST_LOCATION);
            } else {
                // Obtenemos la ubicacion mas reciente del celular (GPS o Network)
                getLastLocation_Manager();
            }
        }else {
            // No location is requested here. uLastLocation may be null, and then distances are not
            // computed.
            subCargaSucursales();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // onStart registers a new listener on older devices, so the waiting one goes here.
        stopUsingGPS();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        view = inflater.inflate(R.layout.fragment_detalle_beneficiosesp_sucursal, container, false);

        //Obtener el contexto para poder acceder al SharedPreference
        context = view.getContext();

        //Preferencias y dialogo de espera
        pref = new ConfigPreferencias(context);
        spotsDialog = new SpotsDialog(context, R.style.CustomProgressDialog);

        //Obtenemos las referencias a los controles
        txtTituloBeneficioEsp = (TextView) view.findViewById(R.id.txtTituloBeneficioEsp);
        imgImagenLogo = (ImageView) view.findViewById(R.id.imgLogoBeneficio);
        imgOrderBy = (ImageView) view.findViewById(R.id.imgOrderBy);

        lstSucursal = (ListView) view.findViewById(R.id.lstSucursalBeneficio);

        txtTituloBeneficioEsp.setText(titulo);
        txtTituloBeneficioEsp.setTypeface(FontManager.getFont(FontManager.MEDIUM, getContext()));

        // An empty logo path skips Picasso and leaves the ImageView as laid out.
        if (!"".equals(comercioSel.getPathLogo())) {
            Picasso.with(context).load(comercioSel.getPathLogo()).fit().centerInside().placeholder(R.drawable.anim_progressimg).into(imgImagenLogo);
        }



        // Switches between the two orders. itemList and the adapter exist only after the first
        // successful response, so a tap before it does nothing.
        imgOrderBy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (sucursalAdapterBeneficio == null) {
                    return;
                }
                if (TipoOrden == 1){
                    subOrdenaPorDistancia();
                } else {
                    subOrdenaPorNombre();
                }
            }
        });

        return view;
    }

    private void subOrdenaPorDistancia() {
        TipoOrden = 2;

        // Sorts itemList in place by ascending distance, then tells the adapter to redraw.
        Collections.sort(itemList, new Comparator<catSucursal>() {
            @Override
            public int compare(catSucursal s1, catSucursal s2) {
                float v1 = s1.getDistancia();
                float v2 = s2.getDistancia();
                // Three-way comparison. Ties keep their relative order because Collections.sort is
                // stable.
                return v1 < v2 ? -1 : (v1 > v2 ? 1 : 0);
            }
        });

        sucursalAdapterBeneficio.notifyDataSetChanged();
    }

    private void subOrdenaPorNombre() {
        TipoOrden = 1;

        Collections.sort(itemList, new Comparator<catSucursal>() {
            @Override
            public int compare(catSucursal s1, catSucursal s2) {
                // compareTo is case-sensitive, so uppercase names sort before lowercase ones. A
                // null sSucursal is stored as "" when parsing, so it is never compared as null.
                return s1.getSucursal().compareTo(s2.getSucursal());
            }
        });

        sucursalAdapterBeneficio.notifyDataSetChanged();
    }

    /**
     * Builds the query from the location or from the chosen state and sends it on a new
     * RequestQueue. Both the success and error paths dismiss spotsDialog.
     */
    private void subCargaSucursales() {

        // Obtenemos un request cola
        RequestQueue requestQueue = Volley.newRequestQueue(context);

        // Armamos la URL de la consulta
        String queryURL;
        // Location mode requires uLastLocation to be set. Callers reach this only after assigning
        // it. Decimal points become commas in the path, e.g. 19.4326 / -99.1332 becomes
        // "/19,4326/-99,1332".
        if (pref.getIdEstado() == 0) {
            // Removes the LocationManager listener so a later fix doesn't trigger another load.
            stopUsingGPS();

            // Consultamos las sucursales con la ubicacion actual
            queryURL = pref.getURL() + "/api/beneficios/" + comercioSel.getIdBeneficio() + "/sucursales/" +
                    String.valueOf(uLastLocation.getLatitude()).replace(".", ",") +
                    "/" + String.valueOf(uLastLocation.getLongitude()).replace(".", ",");
        } else {
            // Visualizamos los beneficios de acuerdo con el estado que selecciono
            queryURL = pref.getURL() + "/api/beneficios/" + comercioSel.getIdBeneficio() + "/sucursales/" + pref.getIdEstado();

        }

        CacheRequest cacheRequest = new CacheRequest(Request.Method.GET, queryURL,
                new Response.Listener<NetworkResponse>() {
                    @Override
                    public void onResponse(NetworkResponse response) {
                        try {
                            // Decodes the body with the charset from the response headers.
                            String jsonString = new String(response.data,
                                    HttpHeaderParser.parseCharset(response.headers));
                            jsonArray = new JSONArray(jsonString);

                            // Seteando los parametros del Sucursal
                            itemList = new ArrayList<>();
                            JSONObject responseJSON;
                            catSucursal oSucursal;

                            // Each response builds a new itemList, replacing the previous one.
                            for (int i = 0; i < jsonArray.length(); i++) {

                                // Obtener cada objeto del JSONArray
                                responseJSON = jsonArray.getJSONObject(i);

                                // Seteando la información del Item
                                oSucursal = new catSucursal();
                                oSucursal.setIdSucursal(responseJSON.optInt("IdSucursal"));                                                         // id Sucursal
                                // Null text fields are stored as "".
                                oSucursal.setSucursal(responseJSON.isNull("sSucursal") ? "" : responseJSON.optString("sSucursal"));                 // Nombre Sucursal
                                oSucursal.setComercio(comercioSel);

                                oSucursal.setDireccion(responseJSON.isNull("Direccion") ? "" : responseJSON.optString("Direccion"));                // Direccion
                                oSucursal.setColonia(responseJSON.isNull("Colonia") ? "" : responseJSON.optString("Colonia"));                      // Colonia
                                oSucursal.setCodigoPostal(responseJSON.isNull("CodigoPostal") ? "" : responseJSON.optString("CodigoPostal"));       // CodigoPostal

                                // Municipio is optional and left unset when null.
                                if (!responseJSON.isNull("Municipio")) {
                                    JSONObject municipio = responseJSON.getJSONObject("Municipio");
                                    oSucursal.setMunicipio(municipio.isNull("sMunicipio") ? "" : municipio.optString("sMunicipio"));
                                }

                                // Estado is required. If it is missing, getJSONObject throws
                                // JSONException and the whole response is dropped in the catch
                                // below.
                                JSONObject estado = responseJSON.getJSONObject("Estado");
                                oSucursal.setEstado(estado.isNull("sEstado") ? "" : estado.optString("sEstado"));

                                oSucursal.setDireccionComercial(responseJSON.isNull("DireccionCComercial") ? "" : responseJSON.optString("DireccionCComercial"));     // Direccion comercial
                                oSucursal.setLada1(responseJSON.isNull("Lada1") ? "" : responseJSON.optString("Lada1"));                                // Lada1
                                oSucursal.setTelefono1(responseJSON.isNull("Telefono1") ? "" : responseJSON.optString("Telefono1"));                    // Telefono1
                                oSucursal.setLada2(responseJSON.isNull("Lada2") ? "" : responseJSON.optString("Lada2"));                                // Lada2
                                oSucursal.setTelefono2(responseJSON.isNull("Telefono2") ? "" : responseJSON.optString("Telefono2"));                    // Telefono2

                                // Cordenadas
                                oSucursal.setLatitud(responseJSON.isNull("Latitud") ? 0 : responseJSON.optDouble("Latitud"));                              // Latitud
                                // Null coordinates become 0.
                                oSucursal.setLongitud(responseJSON.isNull("Longitud") ? 0 : responseJSON.optDouble("Longitud"));                           // Longitud

                                // Distancia (solo si se conoce la ubicacion)
                                if (uLastLocation != null) {
                                    // Distance is set only when a location is known.
                                    oSucursal.setDistancia(oSucursal.calculaDistancia(uLastLocation.getLatitude(), uLastLocation.getLongitude()));
                                }

                                itemList.add(oSucursal);
                            }

                            // Agrego el adapter
                            if (uLastLocation != null) {
                                sucursalAdapterBeneficio = new ItemSucursalBeneficioAdapter(context, getActivity(), itemList,
                                        uLastLocation.getLatitude(), uLastLocation.getLongitude());
                            } else {
                                // With no location, 0, 0 is passed as the reference point.
                                sucursalAdapterBeneficio = new ItemSucursalBeneficioAdapter(context, getActivity(), itemList, 0.0, 0.0);
                            }

                            lstSucursal.setAdapter(sucursalAdapterBeneficio);
                            // Reset to 1 so the call below sorts by distance and leaves TipoOrden
                            // at 2. The first display is by distance, and the next tap sorts by
                            // name.
                            TipoOrden = 1;

                            subOrdenaPorDistancia();
                            stopProgressDialog();
                        } catch (UnsupportedEncodingException | JSONException e) {
                            e.printStackTrace();
                            // On a decoding or parse error, the dialog is closed, the current list
                            // stays and the error is shown.
                            Toast.makeText(context, getString(R.string.error_parser), Toast.LENGTH_LONG).show();
                            stopProgressDialog();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Shows the error only when no branches are listed yet. If a list is
                        // already shown, it stays without a message. The dialog closes either way.
                        if (lstSucursal.getAdapter() == null || lstSucursal.getAdapter().getCount() == 0) {
                            if (error != null) {
                                Toast.makeText(context, VolleyErrorHelper.handleVolleyError(error, context), Toast.LENGTH_LONG).show();
                            }else {
                                Toast.makeText(context, context.getString(R.string.error_unknown), Toast.LENGTH_LONG).show();
                            }
                        }
                        stopProgressDialog();
                    }
                });
        requestQueue.add(cacheRequest);
    }
}
