/*
 * Queues article tracking events that arrive through start intents and posts them in batches to a
 * journal endpoint with Volley. Events are merged into mRequests by article id. The queue is sent
 * when an event arrives after the interval has passed, when an intent arrives without an event, or
 * when the service is destroyed. When the anonymousTracking preference is off, the service stops
 * itself.
 */
package de.garvitor.auszeit.android.services;

import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.IBinder;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.JsonObjectRequest;

import de.garvitor.auszeit.android.applications.AuszeitApplication;
import de.garvitor.auszeit.android.utils.Log;
import de.garvitor.auszeit.android.utils.NetworkUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Tracking-Service. Collects article tracking events and sends them to the
 * server if tracking is enabled.
 */
public class StatService extends Service {
    private static final long SEND_INTERVALL = 2 * 60 * 1000;   // every 2 minutes
    private static final String ENDPOINT_JOURNAL = "/journal";

    public static final String EVENT_ARTICLE = "eventAction";
    public static final String EVENT_ARTICLE_DEPTH = "d";
    public static final String EVENT_ARTICLE_ID = "id";

    /**
     * Pending events, holding at most one per article id; the array is replaced wholesale after a
     * send completes.
     */
    private JSONArray mRequests;
    /**
     * Wall-clock time in milliseconds after which handleIntent may send the queue; it moves
     * forward after every send attempt.
     */
    private long mNextTimeToSend;

    /**
     * The base URL comes from the auszeit.statServer system property, falling back to a default,
     * with /stat/v1/journal appended, so a base of X yields X/stat/v1/journal.
     */
    private static String getStatServerUrl() {
        String url = System.getProperty("auszeit.statServer", "https://tracking.example");
        url += "/stat/v1";
        url += ENDPOINT_JOURNAL;
        return url;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        mRequests = new JSONArray();
        mNextTimeToSend = System.currentTimeMillis() + SEND_INTERVALL;
    }

    @Override
    public int onStartCommand(final Intent intent, final int flags, final int startId) {
        handleIntent(intent);

        // START_STICKY lets the system restart a killed service with a null intent, which
        // handleIntent treats as a request to flush the queue.
        return START_STICKY;
    }

    private void handleIntent(final Intent intent) {
        SharedPreferences sharedPreferences =
                getApplicationContext().getSharedPreferences("auSZeit-preferences", MODE_PRIVATE);
        boolean statEnabled = sharedPreferences.getBoolean("anonymousTracking", true);
        if (statEnabled) {

            // Create request data
            JSONObject request = null;
            // A missing intent, missing extras or a missing eventAction key means there is no new
            // event, so a non-empty queue is sent at once, whatever the timer says.
            if (intent == null || intent.getExtras() == null ||  !intent.getExtras().containsKey(EVENT_ARTICLE)) {
                Log.d(AuszeitApplication.TAG, "Send current Trackings");

                if (mRequests.length() > 0) {
                    sendTrackingData();
                    return;
                }
            } else {
                try {
                    // The extra must hold a JSON object string; if it does not parse, request
                    // stays null and only the timer check below runs.
                    request = new JSONObject(intent.getStringExtra(EVENT_ARTICLE));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            if (request != null) {
                addArticleRequest(request);
            }

            // Time to send data?
            long now = System.currentTimeMillis();
            if (mRequests.length() > 0 && now > mNextTimeToSend) {
                sendTrackingData();
            }
        } else {
            stopSelf();
        }
    }

    /**
     * Merges by the id field with a linear scan, and when the id is already queued the entry with
     * the greater d wins in place. With a saved d of 2, a new d of 5 replaces the entry, while a
     * new d of 1 is dropped, and an equal depth keeps the saved entry. An event without an id
     * fails every comparison and is appended.
     */
    private void addArticleRequest(final JSONObject articleRequest) {
        // Already tracked?
        for (int i = 0; i < mRequests.length(); i++) {
            try {
                JSONObject savedRequest = mRequests.getJSONObject(i);
                if (savedRequest.getString(EVENT_ARTICLE_ID).equals(articleRequest.getString(EVENT_ARTICLE_ID))) {
                    // Depth overwritten?
                    int savedDepth = savedRequest.getInt(EVENT_ARTICLE_DEPTH);
                    int articleDepth = articleRequest.getInt(EVENT_ARTICLE_DEPTH);
                    if (savedDepth < articleDepth) {
                        mRequests.put(i, articleRequest);
                    }
                    return;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // Add request
        mRequests.put(articleRequest);

        Log.d(AuszeitApplication.TAG, "Tracking: " + articleRequest);
    }

    private void sendTrackingData() {
        // When the network is offline, the queue stays, but the timer below still moves forward,
        // so the next timed attempt waits a full interval.
        if (NetworkUtil.isNetworkOnline()) {
            JSONObject trackingObject = new JSONObject();
            try {
                // If the package lookup fails, none of the three fields is set and an empty object
                // is posted.
                PackageInfo pInfo = getApplicationContext().getPackageManager().getPackageInfo( getPackageName(), 0);
                trackingObject.put("appVersion", pInfo.versionName);
                trackingObject.put("osName", "Android");
                trackingObject.put("journal", mRequests);
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }

            Log.d(AuszeitApplication.TAG, "Send Tracking-Requests: " + mRequests);
            // Events queued while the request waits come after the ones sent now.
            final int sentCount = mRequests.length();

            JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.POST,
                    getStatServerUrl(), trackingObject,
                    new Response.Listener<JSONObject>() {

                        @Override
                        public void onResponse(JSONObject response) {
                            try {
                                Log.d(AuszeitApplication.TAG, "Sending Tracking-Requests success");

                                // Only a 201 status counts as accepted. Entries from index
                                // sentCount onward were queued after sending and are kept, so 4
                                // sent and 2 added meanwhile leaves those 2.
                                if (response.getString("statusCode").equals("201")) {
                                    // erase the sent part of the Request-Array
                                    JSONArray unsent = new JSONArray();
                                    for (int i = sentCount; i < mRequests.length(); i++) {
                                        unsent.put(mRequests.get(i));
                                    }
                                    mRequests = unsent;
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }, new Response.ErrorListener() {

                @Override
                public void onErrorResponse(VolleyError error) {
                    // The whole queue is discarded here, including events queued after this
                    // request went out.
                    error.printStackTrace();

                    Log.e(AuszeitApplication.TAG, "Sending Tracking-Requests error");

                    // erase Request-Array due to an error
                    mRequests = new JSONArray();
                }

            }) {
                @Override
                protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
                    Response parseResponse;

                    try {
                        // The response body is ignored and only the HTTP status is wrapped, so 201
                        // becomes {statusCode:201}. Android's org.json parses the unquoted key
                        // leniently, and getString later returns the status as the text 201.
                        String jsonString = "{statusCode:" + response.statusCode + "}";
                        parseResponse = Response.success(new JSONObject(jsonString),
                                HttpHeaderParser.parseCacheHeaders(response));
                    } catch (JSONException je) {
                        parseResponse = Response.error(new ParseError(je));
                    }
                    return parseResponse;
                }
            };

            AuszeitApplication.getInstance().addToRequestQueue(jsonObjReq,
                    "trackingRequest"
            );
        }

        mNextTimeToSend = System.currentTimeMillis() + SEND_INTERVALL;
    }

    @Override
    public void onDestroy() {
        // Queued events get one last send attempt, and the Volley request may complete after the
        // service is gone.
        if (mRequests.length() > 0) {
            sendTrackingData();
        }

        super.onDestroy();
    }

    @Override
    public IBinder onBind(final Intent intent) {
        return null;
    }
}
