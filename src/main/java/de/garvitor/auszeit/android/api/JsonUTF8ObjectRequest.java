/*
 * Overrides only response parsing: the raw bytes are decoded as UTF-8, parsed into a JSONObject
 * and cached by the response headers, while request building stays with JsonObjectRequest.
 */
package de.garvitor.auszeit.android.api;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.JsonObjectRequest;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.UnsupportedEncodingException;

/**
 * A JsonObjectRequest that reads the body as UTF-8 whatever charset the server names.
 */
public class JsonUTF8ObjectRequest extends JsonObjectRequest {

    public JsonUTF8ObjectRequest(int method, String url, JSONObject jsonRequest,
                                 Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        super(method, url, jsonRequest, listener, errorListener);
    }

    @Override
    protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
        try {
            // Ignores the charset in the Content-Type header.
            String json = new String(response.data, "UTF-8");
            // Cache entry derived from the response's HTTP headers.
            return Response.success(new JSONObject(json), HttpHeaderParser.parseCacheHeaders(response));
        } catch (UnsupportedEncodingException e) {
            // Both failures become a ParseError, so the request's error listener fires instead of
            // the success listener.
            return Response.error(new ParseError(e));
        } catch (JSONException e) {
            return Response.error(new ParseError(e));
        }
    }
}
