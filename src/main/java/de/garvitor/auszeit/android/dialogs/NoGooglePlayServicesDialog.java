package de.garvitor.auszeit.android.dialogs;

import de.garvitor.auszeit.android.R;

/**
 * Tells the user that push messages need Google Play services.
 */
public class NoGooglePlayServicesDialog extends CustomErrorDialog {

    public static NoGooglePlayServicesDialog newInstance() {
        NoGooglePlayServicesDialog dialog = new NoGooglePlayServicesDialog();
        // As fragment arguments, title and text survive when the platform recreates the dialog.
        dialog.setArguments(arguments(R.string.alert_no_google_play_services_title, R.string.alert_no_google_play_services_text));
        return dialog;
    }
}
