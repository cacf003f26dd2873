package de.garvitor.auszeit.android.dialogs;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import de.garvitor.auszeit.android.R;
import de.garvitor.auszeit.android.views.CustomFontButton;
import de.garvitor.auszeit.android.views.CustomFontTextView;

public class CustomErrorDialog extends DialogFragment {

    /**
     * Both ids travel in the arguments, so each dialog keeps its own and a recreated dialog still
     * has them.
     */
    private int mTitleId, mTextId;

    /**
     * Not restored after recreation, so a recreated dialog only closes.
     */
    private DialogInterface.OnDismissListener mOnDismissListener;

    public static CustomErrorDialog newInstance(
            int titleId,
            int textId
    ) {
        CustomErrorDialog dialog = new CustomErrorDialog();
        dialog.setArguments(arguments(titleId, textId));
        return dialog;
    }

    /**
     * The arguments that onCreate reads the two ids from.
     */
    protected static Bundle arguments(int titleId, int textId) {
        Bundle args = new Bundle();
        args.putInt("titleId", titleId);
        args.putInt("textId", textId);
        return args;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mTitleId = getArguments().getInt("titleId");
        mTextId = getArguments().getInt("textId");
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

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // Only a dialog that the user closes tells the listener; one torn down with its activity,
        // which is no longer resumed then, does not.
        if (mOnDismissListener != null && isResumed()) {
            mOnDismissListener.onDismiss(dialog);
        }
    }

    public void setOnDismissListener(DialogInterface.OnDismissListener listener) {
        mOnDismissListener = listener;
    }

}
