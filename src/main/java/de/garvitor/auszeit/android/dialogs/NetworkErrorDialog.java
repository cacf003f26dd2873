/*
 * Shows a fixed network-error title and text in the shared error layout. Its OK button either
 * hands the click to a listener set through setOkButtonClickedListener or, when none is set,
 * closes the dialog itself. The listener is kept only in a field, so a recreated fragment falls
 * back to closing.
 */
package de.garvitor.auszeit.android.dialogs;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import de.garvitor.auszeit.android.R;
import de.garvitor.auszeit.android.views.CustomFontButton;
import de.garvitor.auszeit.android.views.CustomFontTextView;

public class NetworkErrorDialog extends DialogFragment {

    /**
     * When set, it replaces the default dismiss, so the dialog stays open unless the listener
     * closes it, for example by calling dismiss on this fragment.
     */
    private View.OnClickListener mOkListener;

    public static NetworkErrorDialog newInstance(

    ) {

        return new NetworkErrorDialog();

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @SuppressLint("InflateParams")
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        // Returned as null when the fragment has no activity.
        AlertDialog dialog = null;

        if (getActivity() != null) {

            LayoutInflater inflater = getActivity().getLayoutInflater();
            View view = inflater.inflate(R.layout.dialog_error, null);

            if (view != null) {

                // Set Title
                final CustomFontTextView textTitleView = (CustomFontTextView) view.findViewById(R.id.errorDialogTitle);
                textTitleView.setText(getString(R.string.alert_network_error_general_title));

                // Set text
                final CustomFontTextView textView = (CustomFontTextView) view.findViewById(R.id.errorDialogText);
                textView.setText(getString(R.string.alert_network_error_general_text));

                // Close button
                final CustomFontButton okButton = (CustomFontButton) view.findViewById(R.id.dialogOkButton);
                okButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Exactly one of the two runs: the listener or dismiss, never both.
                        if (mOkListener != null) {
                            mOkListener.onClick(v);
                        } else {
                            dismiss();
                        }
                    }
                });

            }

            dialog = new AlertDialog.Builder(getActivity()).setView(view).create();

        }

        return dialog;

    }

    /**
     * The click handler reads the field each time, so setting or replacing the listener after the
     * dialog is shown still takes effect.
     */
    public void setOkButtonClickedListener(View.OnClickListener listener) {
        mOkListener = listener;
    }

}
