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

public class FragGiros extends Fragment {
    /**
     * Argument key under which newInstance stores the current selection as a Serializable.
     */
    public static final String ARG_IDGIRO = "idGiro";
    Context context;
    ConfigPreferencias pref;
    /**
     * The selection passed in; its getPosicion value chooses which row is checked once the list
     * loads.
     */
    private catGiro giroSel;
    private ItemGiroAdapter adapter;
    private SpotsDialog spotsDialog;
    private ListView listView;
    private JSONArray jsonArray;
    private ArrayList itemList;
    private TextView txtCategoria;


    /**
     * The caller must also set a target fragment and request code, because the click listener
     * reports through getTargetFragment() and getTargetRequestCode().
     */
    public static FragGiros newInstance(catGiro param) {
        FragGiros fragment = new FragGiros();
        Bundle args = new Bundle();
        args.putSerializable(ARG_IDGIRO, param);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // subCargaGiros reads giroSel, so this fragment needs the arguments that newInstance sets.
        if (getArguments() != null) {
            giroSel = (catGiro) getArguments().getSerializable(ARG_IDGIRO);
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Turns on the options menu so onCreateOptionsMenu is called for this screen.
        setHasOptionsMenu(true);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_giros, container, false);
        context = view.getContext();
        spotsDialog = new SpotsDialog(context, R.style.CustomProgressDialog);
        txtCategoria = view.findViewById(R.id.textCategoria);
        txtCategoria.setTypeface(FontManager.getFont(FontManager.MEDIUM, getContext()));
        listView = view.findViewById(R.id.listview);
        // Runs on every view creation, so the list is fetched again each time the view is rebuilt.
        subCargaGiros();
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onStop() {
        Log.w("onStop", "App stopped");
        super.onStop();
    }

    @Override
    public void onDestroy() {
        Log.w("onDestroy", "App destroyed");
        super.onDestroy();
    }
    /**
     * Closes the dialog shown at the start of subCargaGiros; each outcome of the request reaches
     * it.
     */
    private void stopProgressDialog() {
        spotsDialog.dismiss();
    }

    private void subCargaGiros() {

        spotsDialog.show();

        // A new Volley queue is created for each load rather than shared.
        RequestQueue requestQueue = Volley.newRequestQueue(context);
        pref = new ConfigPreferencias(context);
        String ruta = pref.getURL() +  "/api/giros";
        // Read before the request is queued and held in a final local so the anonymous listener
        // can use it after the response arrives.
        final int nIdSel = giroSel.getPosicion();
        CacheRequest cacheRequest = new CacheRequest(Request.Method.GET, ruta,
                new Response.Listener<NetworkResponse>() {
                    @Override
                    public void onResponse(NetworkResponse response) {
                        try {
                            String jsonString =
                                    new String(response.data,
                                            HttpHeaderParser.parseCharset(response.headers));
                            jsonArray = new JSONArray(jsonString);
                            itemList = new ArrayList<>();
                            // Id 0 and position 0 mark the "all" row at the top.
                            itemList.add(new catGiro(0, "Todos", false, 0));

                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject jsonObject = jsonArray.getJSONObject(i);
                                itemList.add(new catGiro(
                                        jsonObject.optInt("IdGiro"),
                                        jsonObject.optString("sGiro"),
                                        false,
                                        (i + 1)));
                            }

                            adapter = new ItemGiroAdapter(context, itemList);
                            listView.setAdapter(adapter);
                            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                @Override
                                public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {

                                    // Every row's flag is cleared before the clicked position is
                                    // marked, keeping a single choice.
                                    for(catGiro item: adapter.getAllData()){
                                        item.setCheckbox(false);
                                    }
                                    adapter.setCheckBox(position);
                                    // The chosen catGiro travels back as a Serializable under the
                                    // key "giro".
                                    catGiro sp = (catGiro) adapter.getItem(position);
                                    Intent returnIntent = new Intent();
                                    Bundle bundle = new Bundle();
                                    bundle.putSerializable("giro", sp);
                                    returnIntent.putExtras(bundle);
                                    getTargetFragment().onActivityResult(getTargetRequestCode(), Activity.RESULT_OK, returnIntent);
                                    getFragmentManager().popBackStack();
                                }
                            });

                            // Marks the previous choice by list position, not by id.
                            adapter.setCheckBox(nIdSel);
                            stopProgressDialog();

                        } catch (UnsupportedEncodingException | JSONException e) {
                            e.printStackTrace();
                            // A body that can't be decoded or parsed leaves the list empty, shows
                            // the parser error and closes the dialog.
                            Toast.makeText(context, getString(R.string.error_parser), Toast.LENGTH_LONG).show();
                            stopProgressDialog();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                // The message appears only when nothing is listed yet. Otherwise the current list
                // stays. The dialog closes either way.
                if (
                        (listView.getAdapter() == null) || (listView.getAdapter().getCount() == 0)) {
                    // Every network error shows this same no-connection text, whatever its cause.
                    Toast.makeText(context,
                            "No hay una conexión a Internet, intente nuevamente" +
                                    " o más tarde", Toast.LENGTH_LONG).show();
                }
                stopProgressDialog();
            }
        });
        // The request runs asynchronously; Volley calls both listeners later on the main thread,
        // after onCreateView has returned.
        requestQueue.add(cacheRequest);
    }

    @Override
    public void onCreateOptionsMenu( Menu menu, MenuInflater inflater) {
        // Inflates menu_hidden into the menu passed in; item selection falls through to the
        // default handling.
        inflater.inflate(R.menu.menu_hidden, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }
}
