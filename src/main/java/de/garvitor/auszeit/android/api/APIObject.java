package de.garvitor.auszeit.android.api;

import org.json.JSONObject;

/**
 * The server's answer: its "success" flag ("1" or "0") and the raw JSON text.
 */
public class APIObject {

    private final String mCheckDataSuccess;
    private final String mResponseMessage;

    public APIObject(JSONObject response) {
        // A missing "success" field reads as "0".
        mCheckDataSuccess = response.optString("success", "0");
        // The whole answer is kept as text.
        mResponseMessage = response.toString();
    }

    public String getCheckDataSuccess() {
        return mCheckDataSuccess;
    }

    public String getResponseMessage() {
        return mResponseMessage;
    }
}
