package de.garvitor.auszeit.android.api;

/**
 * Result of an API call: onSuccess with the server's answer, onFailure when no answer came.
 */
public interface APIListener {

    /**
     * Called even when the answer's success flag is "0", so the caller must check it.
     */
    void onSuccess(APIObject response);

    void onFailure();
}
