/*
 * Shows a selectable list of states fetched from the server and saves the chosen state's id in
 * preferences. onCreateView builds the progress dialog and the list, then subCargaEstados sends a
 * GET to the configured base URL plus "/api/estados". The success listener fills itemList with a
 * fixed first row plus one row per JSON element, installs the adapter and click listener, and
 * checks the row whose id matches the stored one. A click saves the new id and replaces the
 * content of relativelayout_for_fragment with FragDescuentosPermanentes, keeping this fragment on
 * the back stack.
 */
package mx.com.ixlefen.TDUPremium;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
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

public class FragEstados extends Fragment {
    /**
     * Taken from the inflated view in onCreateView; the request, adapter, dialog and toasts all
     * use it, so subCargaEstados must run after it is set.
     */
    Context context;
    /**
     * Created inside subCargaEstados and read later by the click listener and the checking loop,
     * which both run only after the response arrives.
     */
    ConfigPreferencias pref;
    private TextView txtCategoria;
    private ListView listView;
    private ItemEstadoAdapter adapter;
    private SpotsDialog spotsDialog;
    /**
     * Rebuilt on each successful response; row 0 is the fixed "Ubicación Actual" entry, so server
     * rows start at position 1.
     */
    private ArrayList itemList;
    private JSONArray jsonArray;

    public FragEstados() {
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_estados, container, false);
        context = view.getContext();
        spotsDialog = new SpotsDialog(context, R.style.CustomProgressDialog);
        txtCategoria = view.findViewById(R.id.textCategoria);
        txtCategoria.setTypeface(FontManager.getFont(FontManager.MEDIUM, getContext()));
        listView = view.findViewById(R.id.listview);
        // Runs on every view creation, so coming back from the back stack rebuilds the view and
        // reloads the list; the dialog created above must exist first because subCargaEstados
        // shows it.
        subCargaEstados();
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onStop(){

        super.onStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Closes the dialog opened at the start of subCargaEstados; the success path, the parse
     * failure path and the error listener each call it once.
     */
    private void stopProgressDialog() {
        spotsDialog.dismiss();
    }

    private void subCargaEstados() {
        spotsDialog.show();
        // A new Volley queue is created for each load rather than shared.
        RequestQueue requestQueue = Volley.newRequestQueue(context);
        pref = new ConfigPreferencias(context);
        String ruta = pref.getURL() + "/api/estados";
        CacheRequest cacheRequest = new CacheRequest(Request.Method.GET, ruta,
                new Response.Listener<NetworkResponse>() {
                    @Override
                    public void onResponse(NetworkResponse response) {
                        try {
                            // The body is decoded with the charset named in the response headers;
                            // HttpHeaderParser falls back to ISO-8859-1 when none is given.
                            String jsonString =
                                    new String(response.data,
                                            HttpHeaderParser.parseCharset(response.headers));
                            jsonArray = new JSONArray(jsonString);
                            itemList = new ArrayList<>();
                            // Id 0 marks the current-location choice; clicking it stores 0 as the
                            // state id like any other row.
                            itemList.add(new catEstadoClubSel(0, "Ubicación Actual", false));
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject jsonObject = jsonArray.getJSONObject(i);
                                // optInt and optString never throw: an element without IdEstado
                                // gets id 0 and one without sEstado gets an empty name. For
                                // example [{"IdEstado":9,"sEstado":"X"}] yields row 0 = (0,
                                // Ubicación Actual) and row 1 = (9, X).
                                itemList.add(new catEstadoClubSel(
                                        jsonObject.optInt("IdEstado"),
                                        jsonObject.optString("sEstado"),
                                        false
                                ));
                            }
                            adapter = new ItemEstadoAdapter(context, itemList);
                            listView.setAdapter(adapter);
                            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                                @Override
                                public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                                    // Every row's checkbox flag is cleared before the clicked
                                    // position is marked, keeping a single choice.
                                    for (catEstadoClubSel item: adapter.getAllData()){
                                        item.setCheckbox(false);
                                    }
                                    adapter.setCheckBox(position);
                                    catEstadoClubSel sp = (catEstadoClubSel) adapter.getItem(position);
                                    // The id is saved before the screen changes, so the next
                                    // screen and the next load of this list see it;
                                    // Installation.setInstallIdEstado is then called with no
                                    // arguments beyond the context it was built with.
                                    pref.setIdEstado(sp.getIdEstado());
                                    Installation install = new Installation(context);
                                    install.setInstallIdEstado();
                                    FragDescuentosPermanentes frag = new FragDescuentosPermanentes();
                                    // replace puts the next screen in the same container;
                                    // addToBackStack(null) lets Back return here, which rebuilds
                                    // this view and fetches the list again.
                                    FragmentManager fragmentManager = getFragmentManager();
                                    FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                                    fragmentTransaction.replace(R.id.relativelayout_for_fragment,
                                            frag).addToBackStack(null).commit();
                                }
                            });
                            // Checks the row of the stored state, found by its id.
                            for (int i = 0; i < adapter.getCount(); i++) {
                                // A stored 0 checks the "Ubicación Actual" row; if several rows
                                // share the stored id, setCheckBox is called for each of them in
                                // turn.
                                if (adapter.getAllData().get(i).getIdEstado().equals(pref.getIdEstado())) {
                                    adapter.setCheckBox(i);
                                }
                            }
                            stopProgressDialog();

                        } catch (UnsupportedEncodingException | JSONException e) {
                            // When the body can't be decoded or parsed, the dialog closes, the
                            // list stays empty and the error is shown.
                            e.printStackTrace();
                            Toast.makeText(context, getString(R.string.error_parser), Toast.LENGTH_LONG).show();
                            stopProgressDialog();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                // Errors are reported only while no rows are listed. A list that is already
                // showing is left as it is. The dialog closes either way.
                if (
                        (listView.getAdapter() == null) || (listView.getAdapter().getCount() == 0)) {
                    // A null error gets the generic unknown-error string; otherwise
                    // VolleyErrorHelper turns the error into the message shown.
                    if (error!=null) {
                        String message = VolleyErrorHelper.handleVolleyError(error, context);
                        Toast.makeText(context,
                                message, Toast.LENGTH_LONG).show();
                    }
                    else
                        Toast.makeText(context,
                            getString(R.string.error_unknown), Toast.LENGTH_LONG).show();
                }
                stopProgressDialog();
            }
        });
        // The request runs asynchronously; Volley calls both listeners later on the main thread,
        // after onCreateView has returned.
        requestQueue.add(cacheRequest);
    }
}
