/*
 * Registers this app installation with a backend by posting JSON to three endpoints under the base
 * URL stored in ConfigPreferencias. Each method builds its body from preferences and wraps it in a
 * Volley StringRequest whose getBody and getBodyContentType overrides send that text as UTF-8
 * JSON. It then adds the request to the queue made in the constructor. Every success handler
 * parses the reply as an integer and stores it as the installation id, so later calls send the id
 * learned from earlier ones. setInstallNotify only runs once that id is nonzero. Network failures
 * go to VolleyErrorHelper with the stored context.
 */
package mx.com.ixlefen.TDUPremium;

import android.content.Context;
import android.util.Log;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

public class Installation {

    private static final String TAG = "Installation";

    /**
     * Source of the base URL and every field sent, and where the id returned by the server is
     * written back.
     */
    private ConfigPreferencias pref;
    /**
     * One Volley queue per Installation object; all three methods add to it, and requests run
     * asynchronously after the method returns.
     */
    private RequestQueue queue;
    /**
     * Kept only so the error listeners can hand it to VolleyErrorHelper.
     */
    private Context context;

    public Installation(Context ctx){
        pref = new ConfigPreferencias(ctx);
        queue = Volley.newRequestQueue(ctx);
        context = ctx;
    }

    public void setInstallation() {

        // Endpoint is the configured base URL plus a fixed path; a base URL with a trailing slash
        // yields a double slash here.
        String URL = pref.getURL() + "/api/installation";

        final String requestBody;
        try {

            JSONObject requestObject = new JSONObject();
            // Sends whatever id is stored, including 0 before the server has assigned one; the
            // reply then replaces it.
            requestObject.put("IdInstallation", pref.getInstallationId());
            requestObject.put("AppIdentifier", pref.getAppPackageName());
            requestObject.put("AppName", pref.getApplicationName());
            requestObject.put("AppVersion", pref.getAppVersion());
            requestObject.put("DeviceType", pref.getDeviceType());
            // The sender id is always sent as an empty string and Activo is always true.
            requestObject.put("GSMSenderId", "");
            requestObject.put("Activo", true);

            // Serialized once here into a final local so the anonymous request below can capture
            // it for getBody.
            requestBody = requestObject.toString();

            StringRequest strReq = new StringRequest(Request.Method.POST, URL, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {

                    if (response != null)
                    {
                        try
                        {
                            // For example a reply of 42 stores 42. Any reply Integer.parseInt
                            // rejects, such as an empty body or a quoted "42", throws and leaves
                            // the stored id unchanged.
                            Integer installId = Integer.parseInt(response);
                            pref.setInstallationId(installId);
                        }catch (Exception e){ }
                    }
                }
            },

            new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                   // Failure handling, such as messages to the user, lives entirely in
                   // VolleyErrorHelper; the stored id is not touched on error.
                   VolleyErrorHelper.handleVolleyError(error, context);
                }
            }) {

                @Override
                public byte[] getBody() throws AuthFailureError {
                    try {
                        // Volley sends these bytes as the POST body; a failure to encode yields an
                        // empty request body rather than an exception.
                        return requestBody == null ? null : requestBody.getBytes("utf-8");
                    } catch (UnsupportedEncodingException uee) {
                        return null;
                    }
                }

                @Override
                public String getBodyContentType() {
                    // Overrides the form-encoded default so the server parses the body as JSON.
                    return "application/json; charset=utf-8";
                }
            };

            // Dispatch happens on Volley's threads; the response listener runs later on the main
            // thread.
            queue.add(strReq);

        } catch (JSONException e) { }

    }

    public void setInstallIdEstado(){

        String URL = pref.getURL() + "/api/installIdEstado";

        final String requestBody;
        try {

            JSONObject requestObject = new JSONObject();
            requestObject.put("IdInstallation", pref.getInstallationId());
            // The state id is sent as a JSON string, not a number, unlike IdInstallation.
            requestObject.put("IdEstado", String.valueOf(pref.getIdEstado()));

            requestBody = requestObject.toString();

            StringRequest strReq = new StringRequest(Request.Method.POST, URL, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {

                    if (response != null)
                    {
                        try
                        {
                            // The reply is handled the same way as in setInstallation: a numeric
                            // reply overwrites the stored installation id.
                            Integer installId = Integer.parseInt(response);
                            pref.setInstallationId(installId);
                        }catch (Exception e){ }
                    }
                }
            },

            new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    VolleyErrorHelper.handleVolleyError(error, context);
                }
            }) {

                @Override
                public byte[] getBody() throws AuthFailureError {
                    try {
                        return requestBody == null ? null : requestBody.getBytes("utf-8");
                    } catch (UnsupportedEncodingException uee) {
                        return null;
                    }
                }

                @Override
                public String getBodyContentType() {
                    return "application/json; charset=utf-8";
                }
            };

            queue.add(strReq);

        } catch (JSONException e) { }
    }

    public void setInstallNotify() {

        // An id of 0 means no id has been stored yet, so nothing is sent until a reply from one of
        // the other calls has been saved.
        if (pref.getInstallationId() != 0) {

            String URL = pref.getURL() + "/api/installNotify";

            final String requestBody;
            try {
                JSONObject requestObject = new JSONObject();
                requestObject.put("IdInstallation", pref.getInstallationId());
                // Pairs the notification registration id and the FCM token from preferences with
                // the installation id.
                requestObject.put("IdNotificaciones", pref.getRegistrationID());
                requestObject.put("DeviceToken", pref.getFCMToken());

                requestBody = requestObject.toString();

                StringRequest strReq = new StringRequest(Request.Method.POST, URL, new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        if (response != null)
                        {
                            try
                            {
                                Integer installId = Integer.parseInt(response);
                                pref.setInstallationId(installId);
                            }catch (Exception e){
                                // Unlike the other two handlers, a non-numeric reply is logged
                                // here; the stored id still stays as it was.
                                Log.e(TAG, "Error de conversi\u00f3n");
                            }

                        }
                    }
                },

                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        VolleyErrorHelper.handleVolleyError(error, context);
                    }
                }) {

                    @Override
                    public byte[] getBody() throws AuthFailureError {
                        try {
                            return requestBody == null ? null : requestBody.getBytes("utf-8");
                        } catch (UnsupportedEncodingException uee) {
                            return null;
                        }
                    }

                    @Override
                    public String getBodyContentType() {
                        return "application/json; charset=utf-8";
                    }
                };

                queue.add(strReq);

            } catch (JSONException e) { }
        }
    }


}
