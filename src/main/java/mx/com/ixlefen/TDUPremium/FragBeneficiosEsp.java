/*
 * Loads the list of special benefits from a web service and shows it in a ListView, with a spinner
 * dialog while the request runs. onCreateView inflates the layout, sets the context, preferences
 * and spinner, and then starts the request, so those fields must be set first because the Volley
 * callbacks read them. The success listener turns the top-level JSON array into
 * catBeneficioEspecial objects. Each one holds an optional merchant benefit, an optional ad and up
 * to three images, and the resulting list is handed to an ItemBeneficioEspAdapter. The error
 * listener shows a toast only while the list is still empty.
 */
package mx.com.ixlefen.TDUPremium;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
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

import dmax.dialog.SpotsDialog;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FragBeneficiosEsp extends Fragment {
    private ItemBeneficioEspAdapter beneficioEspAdapter;
    /**
     * Raw list of catBeneficioEspecial items. It is replaced by a new instance on every successful
     * response and then passed to the adapter.
     */
    private ArrayList itemList;

    /**
     * Holds the array from the most recently parsed response. It is reassigned on each success.
     */
    private JSONArray jsonArray;

    private Context context;
    private View view;
    private ConfigPreferencias pref;

    private ListView lstBeficioEsp;
    private TextView txtTitleEspeciales;

    private SpotsDialog spotsDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needed so that onCreateOptionsMenu is called for this fragment. That method inflates
        // menu_hidden into the menu.
        setHasOptionsMenu(true);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        view = inflater.inflate(R.layout.fragment_beneficios_esp, container, false);
        // The context comes from the inflated view. ConfigPreferencias, the spinner, the font
        // lookup and the later request all use it, so this assignment must come first.
        context = view.getContext();
        pref = new ConfigPreferencias(context);

        // The spinner is created here and shown by subCargaBeneficiosEspeciales.
        // stopProgressDialog relies on it being non-null.
        spotsDialog = new SpotsDialog(context, R.style.CustomProgressDialog);

        txtTitleEspeciales = (TextView) view.findViewById(R.id.txtTitleEspeciales);
        txtTitleEspeciales.setTypeface(FontManager.getFont(FontManager.BOLD, context));


        lstBeficioEsp = (ListView) view.findViewById(R.id.lstBeneficiosEsp);

        // The request is started every time the view is created, so the list is fetched again
        // whenever this view is rebuilt.
        subCargaBeneficiosEspeciales();

        return view;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_hidden, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    /**
     * Called from both the success path and the error path, so every request ends with the spinner
     * closed.
     */
    private void stopProgressDialog() {
        spotsDialog.dismiss();
    }

    private void subCargaBeneficiosEspeciales() {
        // The spinner is shown before the request. It is dismissed after a successful parse, after
        // a parse failure, or on a network error.
        spotsDialog.show();

        // A new request queue is created for each load.
        RequestQueue rq = Volley.newRequestQueue(context);
        // Builds the endpoint from the stored base URL and the program id. For example, base
        // "<base>" and program id 5 give "<base>/api/publicaciones/2/medio/5".
        String strURL = pref.getURL() + "/api/publicaciones/2/medio/" + pref.getIdPrograma();

        CacheRequest cQuery = new CacheRequest(Request.Method.GET, strURL,
                new Response.Listener<NetworkResponse>() {
                    @Override
                    public void onResponse(NetworkResponse response) {
                        try {
                            // Decodes the raw bytes with the charset from the response headers. An
                            // unknown charset raises UnsupportedEncodingException, which is caught
                            // below.
                            String json = new String(response.data,
                                    HttpHeaderParser.parseCharset(response.headers));

                            catBeneficioEspecial myBeneEspecial;
                            // The body must be a top-level JSON array. Any other shape throws
                            // JSONException, and the list is left as it was.
                            jsonArray = new JSONArray(json);
                            itemList = new ArrayList<Object>();

                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject jsonObject = jsonArray.getJSONObject(i);
                                myBeneEspecial = new catBeneficioEspecial();
                                // optInt yields 0 when the key is missing or not numeric.
                                myBeneEspecial.setIdBeneficioEspecial(jsonObject.optInt("IdPublicacionEspecialDisplay"));
                                // The isNull check turns both a missing key and a JSON null into
                                // an empty string. The same pattern is used for the text fields
                                // below.
                                myBeneEspecial.setNombre(jsonObject.isNull("Nombre") ? "" : jsonObject.optString("Nombre"));
                                myBeneEspecial.setTitulo(jsonObject.isNull("Titulo") ? "" : jsonObject.optString("Titulo"));
                                myBeneEspecial.setSendEmail(jsonObject.isNull("SendEmail") ? false : jsonObject.optBoolean("SendEmail"));

                                // A catComercios is always created, so the item never gets a null
                                // merchant. When Beneficio is absent, it keeps its
                                // default-constructed values.
                                catComercios comercios = new catComercios();
                                if (!jsonObject.isNull("Beneficio")) {
                                    myBeneEspecial.setEsAnuncio(false);
                                    // Beneficio wraps a nested Beneficio, a Giro and, inside the
                                    // nested one, a TipoBeneficio. getJSONObject throws if any of
                                    // them is missing, which aborts the parse of the whole list,
                                    // not just this item.
                                    JSONObject objComComercios = jsonObject.getJSONObject("Beneficio");
                                    JSONObject objBeneficio = objComComercios.getJSONObject("Beneficio");
                                    JSONObject objGiro = objComComercios.getJSONObject("Giro");
                                    JSONObject objTipoBeneficio = objBeneficio.getJSONObject("TipoBeneficio");
                                    comercios.setIdComercio(objComComercios.optInt("IdComercio"));
                                    comercios.setComercio(objComComercios.isNull("sComercio") ? "" : objComComercios.optString("sComercio"));
                                    comercios.setIdGiro(objGiro.optInt("IdGiro"));
                                    // The logo path from the server is prefixed with the image
                                    // base URL from preferences.
                                    comercios.setPathLogo(objComComercios.isNull("PathLogo") ? "" : pref.getURLImages() + objComComercios.optString("PathLogo"));
                                    comercios.setPaginaWeb(objComComercios.isNull("PaginaWeb") ? "" : objComComercios.optString("PaginaWeb"));
                                    comercios.setIdBeneficio(objBeneficio.optInt("IdBeneficio"));
                                    comercios.setIdTipoBeneficio(objTipoBeneficio.optInt("IdTipoBeneficio"));
                                    // Missing or null amounts default to 0.
                                    comercios.setEfectivo(objBeneficio.isNull("Efectivo") ? 0 : objBeneficio.optDouble("Efectivo"));
                                    comercios.setTc(objBeneficio.isNull("TC") ? 0 : objBeneficio.optDouble("TC"));
                                    comercios.setDescripcion(objBeneficio.isNull("Descripcion") ? "" : objBeneficio.optString("Descripcion"));
                                    comercios.setCondicionantes(objBeneficio.isNull("Condicionantes") ? "" : objBeneficio.optString("Condicionantes"));
                                    comercios.setRestricciones(objBeneficio.isNull("Restricciones") ? "" : objBeneficio.optString("Restricciones"));
                                }
                                myBeneEspecial.setComercioBeneficio(comercios);

                                catAnuncio anuncio = new catAnuncio();
                                if (!jsonObject.isNull("Anuncio")) {
                                    // Anuncio is checked after Beneficio, so an entry that has
                                    // both ends up with EsAnuncio set to true. An entry with
                                    // neither never has setEsAnuncio called here.
                                    myBeneEspecial.setEsAnuncio(true);
                                    JSONObject objAnun = jsonObject.getJSONObject("Anuncio");
                                    anuncio.setIdAnuncio(objAnun.optInt("IdAnuncio"));
                                    anuncio.setNombre(objAnun.isNull("Nombre") ? "" : objAnun.optString("Nombre"));
                                    anuncio.setSubtexto(objAnun.isNull("Subtexto") ? "" : objAnun.optString("Subtexto"));
                                    anuncio.setLink(objAnun.isNull("Link") ? "" : objAnun.optString("Link"));
                                }
                                myBeneEspecial.setAnuncio(anuncio);

                                // Imagenes is required. If it is missing or not an array,
                                // getJSONArray throws and the whole list fails to load.
                                JSONArray objImages = jsonObject.getJSONArray("Imagenes");

                                // The images are positional: index 0 is the list-cell image, 1 is
                                // the detail image and 2 is the terms image. optJSONObject returns
                                // null for an index past the end, so a short array leaves the
                                // default catImageEspecial.
                                catImageEspecial objImgCelda = new catImageEspecial();
                                if(objImages.optJSONObject(0) != null) {
                                    objImgCelda.setIdEspecialDisplayImg(objImages.getJSONObject(0).optInt("IdPublicacionEspecialDisplayImg"));
                                    objImgCelda.setKeyImagen(objImages.getJSONObject(0).isNull("KeyImagen") ? "" : objImages.getJSONObject(0).optString("KeyImagen"));
                                    objImgCelda.setPathImagen(objImages.getJSONObject(0).isNull("PathImagen") ? "" : pref.getURLImages() + objImages.getJSONObject(0).optString("PathImagen"));
                                }

                                catImageEspecial objImgDetail = new catImageEspecial();
                                if(objImages.optJSONObject(1) != null) {
                                    objImgDetail.setIdEspecialDisplayImg(objImages.getJSONObject(1).optInt("IdPublicacionEspecialDisplayImg"));
                                    objImgDetail.setKeyImagen(objImages.getJSONObject(1).isNull("KeyImagen") ? "" : objImages.getJSONObject(1).optString("KeyImagen"));
                                    objImgDetail.setPathImagen(objImages.getJSONObject(1).isNull("PathImagen") ? "" : pref.getURLImages() + objImages.getJSONObject(1).optString("PathImagen"));
                                }

                                catImageEspecial objImgTerms = new catImageEspecial();
                                // Only the length is checked here. A non-object at index 2 makes
                                // getJSONObject throw and fails the whole parse.
                                if(objImages.length() > 2) {
                                    objImgTerms.setIdEspecialDisplayImg(objImages.getJSONObject(2).optInt("IdPublicacionEspecialDisplayImg"));
                                    objImgTerms.setKeyImagen(objImages.getJSONObject(2).isNull("KeyImagen") ? "" : objImages.getJSONObject(2).optString("KeyImagen"));
                                    objImgTerms.setPathImagen(objImages.getJSONObject(2).isNull("PathImagen") ? "" : pref.getURLImages() + objImages.getJSONObject(2).optString("PathImagen"));
                                }

                                myBeneEspecial.setImgCelda(objImgCelda);
                                myBeneEspecial.setImgDetail(objImgDetail);
                                myBeneEspecial.setImgTerms(objImgTerms);
                                itemList.add(myBeneEspecial);
                            }

                            // The adapter is built only after every item has parsed, so a failure
                            // on any entry leaves the previous adapter, or none, in place.
                            beneficioEspAdapter =
                                    new ItemBeneficioEspAdapter(context, getActivity(), itemList);

                            lstBeficioEsp.setAdapter(beneficioEspAdapter);
                            stopProgressDialog();
                        } catch (UnsupportedEncodingException | JSONException e) {
                            e.printStackTrace();
                            stopProgressDialog();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Errors are shown only when nothing is listed yet, so a list that is already
                // populated stays on screen without a toast. The spinner closes either way.
                if (lstBeficioEsp.getAdapter() == null || lstBeficioEsp.getAdapter().getCount() == 0) {
                    // A null error falls back to the generic error_unknown message.
                    if (error != null) {
                        Toast.makeText(context, VolleyErrorHelper.handleVolleyError(error, context), Toast.LENGTH_LONG).show();
                    } else {
                        Toast.makeText(context, getString(R.string.error_unknown), Toast.LENGTH_LONG).show();
                    }
                }
                stopProgressDialog();
            }
        });

        rq.add(cQuery);

    }

}
