// Stand-in for Google Play services' com.google.android.gms.common.GooglePlayServicesUtil: a device that has the services.
package com.google.android.gms.common;

import android.content.Context;

/**
 * Reports Play services as always available, unlike the real utility, which checks the device.
 */
public final class GooglePlayServicesUtil {
    private GooglePlayServicesUtil() {
    }

    public static int isGooglePlayServicesAvailable(Context context) {
        return ConnectionResult.SUCCESS;
    }

    public static boolean isUserRecoverableError(int code) {
        return code == ConnectionResult.SERVICE_MISSING
                || code == ConnectionResult.SERVICE_VERSION_UPDATE_REQUIRED
                || code == ConnectionResult.SERVICE_DISABLED;
    }
}
