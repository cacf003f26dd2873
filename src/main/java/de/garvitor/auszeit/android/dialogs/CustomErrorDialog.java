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

public class CustomErrorDialog extends DialogFragment {

    /**
     * Both ids are static, so they are shared by every instance and the last newInstance call
     * wins; they are not saved in arguments and survive recreation only while the process lives.
     */
    private static int mTitleId, mTextId;

    public static CustomErrorDialog newInstance(
            int titleId,
            int textId
    ) {
        // Must run before the dialog is shown, since onCreateDialog reads these fields.
        mTitleId = titleId;
        mTextId = textId;
        return new CustomErrorDialog();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @SuppressLint("InflateParams")
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        AlertDialog dialog = null;

        // Without an activity this returns null, and the fragment framework then shows no dialog.
        if (getActivity() != null) {

            LayoutInflater inflater = getActivity().getLayoutInflater();
            View view = inflater.inflate(R.layout.dialog_error, null);

            // If inflation fails the builder still gets a null view and yields an empty dialog.
            if (view != null) {

                // Set Title
                final CustomFontTextView textTitleView = (CustomFontTextView) view.findViewById(R.id.errorDialogTitle);
                // getString on an id that is not a string resource throws at show time.
                textTitleView.setText(getString(mTitleId));

                // Set text
                final CustomFontTextView textView = (CustomFontTextView) view.findViewById(R.id.errorDialogText);
                textView.setText(getString(mTextId));

                // Close button
                final CustomFontButton okButton = (CustomFontButton) view.findViewById(R.id.dialogOkButton);
                okButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Only the OK button closes the dialog; no result is reported to the
                        // caller.
                        dismiss();
                    }
                });

            }

            dialog = new AlertDialog.Builder(getActivity()).setView(view).create();

        }

        return dialog;

    }

}
