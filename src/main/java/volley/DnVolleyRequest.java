/*
 * Volley calls parseNetworkResponse off the main thread and deliverResponse on the main thread.
 * The reply bytes are decoded with the charset named in the response headers and parsed into a
 * JSONObject. The cache entry built from the same headers goes back with it. A charset or JSON
 * failure becomes a ParseError, which Volley routes to the error listener instead of
 * deliverResponse.
 */
package volley;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.UnsupportedEncodingException;
import java.util.Map;

/**
 * Sends its params as a form and hands the reply, parsed as a JSONObject, to the listener. A
 * reply that is not JSON goes to the error listener.
 */
public class DnVolleyRequest extends Request<JSONObject> {

    private Map<String, String> params = null;
    private Response.Listener<JSONObject> listener = null;

    public DnVolleyRequest(int method, String url, Map<String, String> params,
                           Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        super(method, url, errorListener);
        this.params = params;
        this.listener = listener;
    }

    @Override
    protected Map<String, String> getParams() {
        return params;
    }

    @Override
    protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
        try {
            // When the headers name no charset, the bytes are read as UTF-8.
            String json = new String(response.data, HttpHeaderParser.parseCharset(response.headers, "UTF-8"));
            // The cache entry from the headers lets the queue's cache store this reply and decide
            // when to revalidate it.
            return Response.success(new JSONObject(json), HttpHeaderParser.parseCacheHeaders(response));
        } catch (UnsupportedEncodingException e) {
            return Response.error(new ParseError(e));
        } catch (JSONException e) {
            return Response.error(new ParseError(e));
        }
    }

    @Override
    protected void deliverResponse(JSONObject response) {
        // Reached only after a successful parse, so the listener always gets a JSONObject, never
        // null from a failed parse.
        listener.onResponse(response);
    }
}
