/*
 * Shows a general error message in the shared error layout, with a fixed title and text from
 * string resources and an OK button that closes the dialog. Unlike the error dialog above, it
 * takes no ids as arguments and tells no listener about the dismissal.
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

public class ErrorDialog extends DialogFragment {

    public static ErrorDialog newInstance(

    ) {

        return new ErrorDialog();

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @SuppressLint("InflateParams")
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        // Null is returned when the fragment has no activity.
        AlertDialog dialog = null;

        if (getActivity() != null) {

            LayoutInflater inflater = getActivity().getLayoutInflater();
            // Inflated without a parent, which is why InflateParams is suppressed; the builder's
            // setView supplies the container.
            View view = inflater.inflate(R.layout.dialog_error, null);

            if (view != null) {

                // Set Title
                final CustomFontTextView textTitleView = (CustomFontTextView) view.findViewById(R.id.errorDialogTitle);
                textTitleView.setText(getString(R.string.alert_error_general_title));

                // Set text
                final CustomFontTextView textView = (CustomFontTextView) view.findViewById(R.id.errorDialogText);
                textView.setText(getString(R.string.alert_error_general_text));

                // Close button
                final CustomFontButton okButton = (CustomFontButton) view.findViewById(R.id.dialogOkButton);
                // Closing needs no callback here; nothing outside the fragment is told that the
                // dialog went away.
                okButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dismiss();
                    }
                });

            }

            dialog = new AlertDialog.Builder(getActivity()).setView(view).create();

        }

        return dialog;

    }

}
