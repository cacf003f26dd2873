/*
 * Asks the application's ConnectivityManager for the active network.
 */
package de.garvitor.auszeit.android.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import de.garvitor.auszeit.android.applications.AuszeitApplication;

public class NetworkUtil {

    public static boolean isNetworkOnline() {
        ConnectivityManager cm = (ConnectivityManager) AuszeitApplication.getInstance()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        // False when no network is active or it is not connected.
        return info != null && info.isConnected();
    }
}
