/*
 * A Volley request whose result is the raw NetworkResponse, passed untouched to the listener on
 * delivery, with the cache entry adjusted in parseNetworkResponse before Volley stores it.
 */
package mx.com.ixlefen.TDUPremium;

import com.android.volley.Cache;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

/**
 * Hands the raw response to the listener and keeps it in Volley's cache even when the server sends
 * no cache headers. Such an entry is due for refresh at once, so a list shown from the cache is
 * refreshed from the network, and a failed refresh leaves it showing.
 */
public class CacheRequest extends Request<NetworkResponse> {
    /**
     * One day in milliseconds.
     */
    private static final long CACHE_LIFETIME = 24 * 60 * 60 * 1000L;
    private final Response.Listener<NetworkResponse> listener;

    public CacheRequest(int method, String url, Response.Listener<NetworkResponse> listener, Response.ErrorListener errorListener) {
        super(method, url, errorListener);
        this.listener = listener;
    }

    @Override
    protected Response<NetworkResponse> parseNetworkResponse(NetworkResponse response) {
        Cache.Entry entry = HttpHeaderParser.parseCacheHeaders(response);
        long now = System.currentTimeMillis();
        // With no cache headers the parsed ttl is 0, below now, so softTtl becomes now (refresh
        // due at once) and ttl becomes now plus 86,400,000 ms; a server ttl still in the future is
        // kept as sent.
        if (entry.ttl < now) {
            entry.softTtl = now;
            entry.ttl = now + CACHE_LIFETIME;
        }
        return Response.success(response, entry);
    }

    @Override
    protected void deliverResponse(NetworkResponse response) {
        listener.onResponse(response);
    }
}
