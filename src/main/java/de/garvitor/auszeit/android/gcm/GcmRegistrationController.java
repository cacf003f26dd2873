package de.garvitor.auszeit.android.gcm;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.gcm.GoogleCloudMessaging;

import de.garvitor.auszeit.android.applications.AuszeitApplication;
import de.garvitor.auszeit.android.dialogs.NoGooglePlayServicesDialog;
import de.garvitor.auszeit.android.utils.Log;

import java.io.IOException;

/**
 * Helper to registrations and prove the GooglePlayServices-Services for use in this app.
 */
public class GcmRegistrationController {

	//
	// Constants
	// =========================================================================

	private static final String PROPERTY_REG_ID = "registration_id";
	/**
	 * The stored version code lets a saved registration be discarded after the app is updated.
	 */
	private static final String PROPERTY_APP_VERSION = "appVersion";

	//
	// Objects
	// =========================================================================

	/** Instance */
	private static GcmRegistrationController mInstance;
	
	/** Google Cloud Messaging-Object */
	private static GoogleCloudMessaging mGcm;

	// Variables
	// =========================================================================

	/** ID of the current registration */
	private static String mRegId;	
	
	/** Tag for logging */
	private static String TAG = "GcmRegistrationHelper";
	
	/** Set to false for allowing to show the dialog again */
	private static Boolean mNoGooglePlayServicesDialogShown = false;
	
	//
	// Init
	// =========================================================================
	
	/**
	 * Creates the instance.
	 */
	public GcmRegistrationController() {	
		// Every construction overwrites the shared instance, so getInstance returns whichever
		// instance was created most recently.
		mInstance = this;
	}

	//
	// Setup
	// =========================================================================
	
	public synchronized static GcmRegistrationController getInstance() {
		if(mInstance == null) {
			mInstance = new GcmRegistrationController();
		}
		return mInstance;
	}

	/**
	 * Gets the current application version.
	 * 
	 * @return the current application version
	 */
	private static int getAppVersion() {
		// The value stays -1 if the application instance is unavailable and a NullPointerException
		// is caught. A registration stored while the version is -1 only matches while it stays -1.
		int  versionCode = -1;
		try {
			PackageInfo packageInfo = AuszeitApplication.getInstance().getPackageManager().getPackageInfo(AuszeitApplication.getInstance().getPackageName(), 0);
			versionCode = packageInfo.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			throw new RuntimeException("Could not get package name: " + e);
		} catch (NullPointerException e) {
			// version stays -1
		}
		return versionCode;
	}

	/**
	 * Loads the {@link GoogleCloudMessaging}-Object. Set the registration ID to empty String, if no
	 * registration exists. Returns true if a registration exist.
	 * 
	 * @return true if a mRegId exist
	 */
	public static boolean checkGcmRegistration() {
		// This refreshes mGcm and mRegId as a side effect. RegisterTask reuses mGcm when it is
		// already set.
		mGcm = GoogleCloudMessaging.getInstance(
				AuszeitApplication.getInstance().getApplicationContext());
		
		mRegId = getRegistrationId();
		return !mRegId.isEmpty();
	}

	/**
	 * Check the device to make sure it has the Google Play Services APK. If
	 * it doesn't, display a dialog that allows users to download the APK from
	 * the Google Play Store or enable it in the device's system settings.
	 * 
	 * @return true if the Services are available
	 */
	public static boolean checkPlayServices(final Activity context) {
		int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(
				AuszeitApplication.getInstance().getApplicationContext());
		
		if (resultCode != ConnectionResult.SUCCESS) {
			// Only show error dialog, if dialog is not already shown
			if (GooglePlayServicesUtil.isUserRecoverableError(resultCode)) {
				// The dialog appears at most once per process. The flag is set even when context
				// is null, so a later call with an activity will not show the dialog either.
				if(!mNoGooglePlayServicesDialogShown && context != null) {
					NoGooglePlayServicesDialog.newInstance().show(
							context.getFragmentManager(),
							"dialog_no_google_play_services");
				}
				mNoGooglePlayServicesDialogShown = true;
			} else {
				Log.i(AuszeitApplication.TAG, TAG + ": This device is not supported.");
				if(context != null) {
					// An unrecoverable Play Services error ends the calling activity.
					context.finish();
				}
			}
			return false;
		}
		return true;
	}

	/**
	 * Gets the current registration ID for application on GCM service.
	 * <p>
	 * If result is empty, the registration ID is invalid and the app needs to register.
	 *
	 * @return registration ID, empty if not registered.
	 */
	public static String getRegistrationId() {
		final SharedPreferences prefs = getGCMPreferences();
		String registrationId = prefs.getString(PROPERTY_REG_ID, "");
		
		if (registrationId.isEmpty()) {
			Log.i(AuszeitApplication.TAG, TAG + ": Registration not found.");
			registrationId =  "";
		}
		else {
			// Check if app was updated; if so, it must clear the registration ID
			// since the existing registration ID is not guaranteed to work with
			// the new app version.
			int registeredVersion = prefs.getInt(PROPERTY_APP_VERSION, Integer.MIN_VALUE);
			int currentVersion = getAppVersion();
			if (registeredVersion != currentVersion) {
				Log.i(AuszeitApplication.TAG, TAG + ": App version changed.");
				registrationId = "";
			}
		}
		return registrationId;
	}

	/**
	 * @return Application's {@code SharedPreferences}.
	 */
	private static SharedPreferences getGCMPreferences() {
		return AuszeitApplication.getInstance().getSharedPreferences(GcmRegistrationController.class.getSimpleName(), Context.MODE_PRIVATE);
	}

	/**
	 * Registers the application with GCM servers asynchronously.
	 * <p>
	 * Stores the registration ID and the app versionCode in the application's
	 * shared preferences.
	 * @param gcmRegistrationListener is the listener to receive the loading state.
	 */
	public static void registerInBackground(final GcmRegistrationListener gcmRegistrationListener) {
		// Work runs off the main thread, so the listener callbacks fire on the background thread,
		// not on the UI thread.
		new RegisterTask(gcmRegistrationListener).execute((Void) null, null, null);
	}

	/**
	 * Stores the registration ID and the app versionCode in the application's
	 * {@code SharedPreferences}.
	 *
	 * @param regId registration ID
	 */
	private static void storeRegistrationId(final String regId) {
		final SharedPreferences prefs = getGCMPreferences();
		int appVersion = getAppVersion();
		Log.i(AuszeitApplication.TAG, TAG + ": Saving mRegId on app version " + appVersion);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString(PROPERTY_REG_ID, regId);
		editor.putInt(PROPERTY_APP_VERSION, appVersion);
		editor.apply();
	}

	private static String getSenderId() {
		return "YOUR_GCM_SENDER_ID";
	}
	
	/**
	 * Registration task. Registers the application in background.
	 */
	private static class RegisterTask extends AsyncTask<Void, Void, Void> {
		
		/** Is called if registration fail or succeed */
		private GcmRegistrationListener gcmRegistrationListener;

		private RegisterTask(final GcmRegistrationListener gcmRegistrationListener) {
			this.gcmRegistrationListener = gcmRegistrationListener;
		}

		
		@Override
        protected Void doInBackground(Void... params) {
            String msg = "";
            try {
                if (mGcm == null) {
                	mGcm = GoogleCloudMessaging.getInstance(AuszeitApplication.getInstance().getApplicationContext());
                }
                mRegId = mGcm.register(getSenderId());
                Log.i(AuszeitApplication.TAG, TAG + ": Device registered");

                // Notify listener about success
                if(gcmRegistrationListener != null) {
                	// The listener is told about success before the ID is persisted, so during the
                	// callback getRegistrationId may still return the old value or an empty one.
                	gcmRegistrationListener.onRegisterSuccess(mRegId);
                }

                // Persist the mRegId - no need to register again.
                storeRegistrationId(mRegId);
            } catch (IOException ex) {
            	// Notify listener about failure
            	if(gcmRegistrationListener != null) {
                	gcmRegistrationListener.onRegisterFailure();
                }
            	
            	msg = "Error :" + ex.getMessage();
            	Log.i(AuszeitApplication.TAG, TAG + ": " + msg);
            }
            return null;
        }
	}
}
