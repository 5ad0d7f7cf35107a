/*
 * Maps a Volley error to a user-facing string resource chosen by the error's class, checked in a
 * fixed order.
 */
package mx.com.ixlefen.TDUPremium;

import android.content.Context;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkError;
import com.android.volley.NoConnectionError;
import com.android.volley.ParseError;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;

public class VolleyErrorHelper {

    public static String handleVolleyError(VolleyError error, Context context)
    {
        String message = null;
        // NoConnectionError is a NetworkError subclass in Volley, so it is tested here first to
        // get the timeout message rather than the network one.
        if (error instanceof TimeoutError || error instanceof NoConnectionError)
        {
            message = context.getResources().getString(R.string.error_timeout);
        }
        else if (error instanceof AuthFailureError)
        {
            message = context.getResources().getString(R.string.error_auth_failure);
        }
        else if (error instanceof ServerError)
        {
            // Server errors share the generic network message.
            message = context.getResources().getString(R.string.error_network);
        }
        else if (error instanceof NetworkError)
        {
            message = context.getResources().getString(R.string.error_network);
        }
        else if (error instanceof ParseError)
        {
            message = context.getResources().getString(R.string.error_parser);
        }
        else
        {
            // Any other type, and a null error (instanceof is false for null), gets the
            // unknown-error message.
            message = context.getResources().getString(R.string.error_unknown);
        }
        return message;

    }
}
