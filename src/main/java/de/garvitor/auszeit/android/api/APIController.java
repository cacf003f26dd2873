/*
 * Every call goes through send, which wraps a JSON body in a JsonUTF8ObjectRequest, adds it to the
 * application's shared Volley queue, and maps a parsed answer to onSuccess with an APIObject and
 * any error to onFailure. The request address is the server base plus a fixed path. Bodies are
 * built with body, which logs and skips a field it cannot add. Device registration serializes the
 * Device with the application's Jackson mapper and, after the server accepts it, records the push
 * id as sent.
 */
package de.garvitor.auszeit.android.api;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.fasterxml.jackson.core.JsonProcessingException;

import de.garvitor.auszeit.android.applications.AuszeitApplication;
import de.garvitor.auszeit.android.model.Device;
import de.garvitor.auszeit.android.utils.Log;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The app server's API: account and coupon checks, password reset, coupon codes and push
 * registration. Answers arrive on the main thread.
 */
public class APIController {

    private static final String TAG = APIController.class.getSimpleName();

    /**
     * Read on every request, so setting the property changes the target of later calls; the path
     * is appended as given, e.g. base plus "/api/user/reset".
     */
    private static String getAppServerUrl() {
        return System.getProperty("auszeit.appServer", "https://app.magazine.example");
    }

    public static void checkCouponCode(String code, APIListener listener) {
        send(Request.Method.POST, "/api/coupon/check", body("code", code), listener);
    }

    public static void checkUserData(String username, String password, APIListener listener) {
        JSONObject body = body("username", username);
        // On failure the error is logged and the request still goes out without the password.
        try {
            body.put("password", password);
        } catch (JSONException e) {
            Log.e(TAG, "Error building request", e);
        }
        send(Request.Method.POST, "/api/user/check", body, listener);
    }

    public static void resetUserPassword(String email, APIListener listener) {
        send(Request.Method.POST, "/api/user/reset", body("email", email), listener);
    }

    public static void getCurrentCode(APIListener listener) {
        // A GET carries no body.
        send(Request.Method.GET, "/api/coupon/current", null, listener);
    }

    /**
     * Sends a new device, or with edit the changed one; once the server has taken it, the
     * registration id counts as valid.
     */
    public static void sendGcmRegistrationId(final Device device, boolean edit) {
        try {
            // Going through Jackson applies the Device's field annotations; the text is then
            // parsed into the JSONObject that Volley sends.
            JSONObject body = new JSONObject(AuszeitApplication.getObjectMapper().writeValueAsString(device));
            int method = edit ? Request.Method.PUT : Request.Method.POST;
            // Editing sends a PUT to the device's own path, e.g. id "abc" gives
            // "/api/devices/abc"; a new device is sent as a POST to the collection.
            String path = edit ? "/api/devices/" + device.getId() : "/api/devices";
            send(method, path, body, new APIListener() {
                @Override
                public void onSuccess(APIObject response) {
                    // Stores the push id that checkGcmRegistrationValid later compares with the
                    // current registration id.
                    AuszeitApplication.getInstance().setGcmRegistrationValid(device.getPushId());
                }

                @Override
                public void onFailure() {
                    Log.e(TAG, "Device could not be sent");
                }
            });
        } catch (JsonProcessingException | JSONException e) {
            Log.e(TAG, "Error building device", e);
        }
    }

    /**
     * Always returns an object; if the field cannot be added it is left out and the error logged.
     */
    private static JSONObject body(String key, String value) {
        JSONObject body = new JSONObject();
        try {
            body.put(key, value);
        } catch (JSONException e) {
            Log.e(TAG, "Error building request", e);
        }
        return body;
    }

    private static void send(int method, String path, JSONObject body, final APIListener listener) {
        JsonUTF8ObjectRequest request = new JsonUTF8ObjectRequest(method, getAppServerUrl() + path, body,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // Any parsed answer lands here, including one whose success flag is "0";
                        // callers read that flag from the APIObject.
                        listener.onSuccess(new APIObject(response));
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        listener.onFailure();
                    }
                });
        // The shared tag groups all API requests in the queue.
        AuszeitApplication.getInstance().addToRequestQueue(request, "APIRequest");
    }
}
