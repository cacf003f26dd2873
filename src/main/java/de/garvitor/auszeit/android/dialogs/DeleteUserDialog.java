/*
 * Shows a confirmation dialog from the delete-user layout with a yes and a cancel button. A yes
 * click runs the listener set through setOnYesButtonClickListener and then closes the dialog,
 * while cancel only closes it. The listener lives only in this instance's field, so a recreated
 * fragment has none and yes then only closes.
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

public class DeleteUserDialog extends DialogFragment {

    private View.OnClickListener mYesListener;

    /**
     * Takes no arguments, so nothing is put into the fragment's argument bundle.
     */
    public static DeleteUserDialog newInstance(

    ) {

        return new DeleteUserDialog();

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @SuppressLint("InflateParams")
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        // Stays null, and null is returned, when the fragment has no activity.
        AlertDialog dialog = null;

        if (getActivity() != null) {

            LayoutInflater inflater = getActivity().getLayoutInflater();
            View view = inflater.inflate(R.layout.dialog_delete_user, null);

            if (view != null) {

                // Yes button
                final CustomFontButton yesButton = (CustomFontButton) view.findViewById(R.id.dialogYesButton);
                yesButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Without a listener a yes click does the same as cancel and only closes
                        // the dialog.
                        if (mYesListener != null) {
                            mYesListener.onClick(v);
                        }
                        dismiss();
                    }
                });

                // Cancel button
                final CustomFontButton cancelButton = (CustomFontButton) view.findViewById(R.id.dialogCancelButton);
                cancelButton.setOnClickListener(new View.OnClickListener() {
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

    /**
     * Read when the button is clicked, so it can be set any time before the user presses yes.
     */
    public void setOnYesButtonClickListener(View.OnClickListener listener) {
        mYesListener = listener;
    }

}
