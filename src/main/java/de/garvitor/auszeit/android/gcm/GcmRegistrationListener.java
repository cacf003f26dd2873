package de.garvitor.auszeit.android.gcm;

/**
 * Will be informed about success or failure of an gcm registration attempt.
 */
public interface GcmRegistrationListener {

	/** Called when the registration finished successful */
	void onRegisterSuccess(String registrationId);
	
	/** Called when the registration finished without success */
	void onRegisterFailure();
}
