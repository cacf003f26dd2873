/*
 * Shows the stored user's name and password in a pop-over panel, lets each field be unlocked for
 * editing, and saves edits only after the server accepts the new credentials. Opening the panel
 * through setOpen loads the user from the application object, and closing it locks the fields
 * again. Text watchers compare each field with the loaded User and enable Save on any difference,
 * so mUser must be set before the fields are filled. Save sends both fields to APIController and
 * stores a new User when the server answers "1". Delete asks for confirmation, logs out and
 * empties the panel.
 */
package de.garvitor.auszeit.android.views;

import android.app.Activity;
import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import de.garvitor.auszeit.android.R;
import de.garvitor.auszeit.android.api.APIController;
import de.garvitor.auszeit.android.api.APIListener;
import de.garvitor.auszeit.android.api.APIObject;
import de.garvitor.auszeit.android.applications.AuszeitApplication;
import de.garvitor.auszeit.android.dialogs.CustomErrorDialog;
import de.garvitor.auszeit.android.dialogs.DeleteUserDialog;
import de.garvitor.auszeit.android.dialogs.NetworkErrorDialog;
import de.garvitor.auszeit.android.model.User;

public class PopOverUserData extends LinearLayout implements PopOverLayout,
        View.OnClickListener {

    /**
     * Assigned only by the Activity constructor; every dialog in this class is shown through its
     * fragment manager.
     */
    private Activity mParent;
    CustomFontEditText mPassword;
    CustomFontEditText mUsername;
    CustomFontButton mDeleteButton;
    CustomFontButton mSaveButton;
    ImageView mUserNameEditButton;
    ImageView mPasswordEditButton;
    /**
     * User last loaded by setUserData; the text watchers compare field contents against it, and
     * null switches their check off.
     */
    private User mUser;

    public PopOverUserData(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public PopOverUserData(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    // Konstruktor zum dynamischen hinzufügen
    public PopOverUserData(Activity context) {
        super(context);
        mParent = context;
        init();
    }

    /**
     * Inflates the content into this view itself (attach set to true), locks both fields and Save,
     * then routes all four controls to onClick. The watchers reference mSaveButton, which is
     * looked up further down; no text is set in this method, so no watcher can run before it is
     * assigned.
     */
    private void init() {
        // init super layout
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.popover_user_data_content, this, true);
        LayoutParams params = new LayoutParams(
                LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT);
        setLayoutParams(params);

        // get elements
        mUsername = (CustomFontEditText) findViewById(R.id.popOverUserData_UserName);
        mUsername.setEnabled(false);
        mUsername.addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                // Save is switched on here and in the password watcher; typing the stored value
                // back does not switch it off again, only resetViews and deleteUserData do.
                if (mUser != null) {
                    if (!mUser.getUsername().equals(s.toString())) {
                        mSaveButton.setEnabled(true);
                    }
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                    int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                    int count) {
            }
        });
        mPassword = (CustomFontEditText) findViewById(R.id.popOverUserData_Password);
        mPassword.setEnabled(false);
        mPassword.addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                if (mUser != null) {
                    if (!mUser.getPassword().equals(s.toString())) {
                        mSaveButton.setEnabled(true);
                    }
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                    int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                    int count) {
            }
        });
        mSaveButton = (CustomFontButton) findViewById(R.id.popOverUserData_SaveButton);
        mSaveButton.setEnabled(false);
        mDeleteButton = (CustomFontButton) findViewById(R.id.popOverUserData_DeleteButton);
        mUserNameEditButton = (ImageView) findViewById(R.id.popOverUserData_UserNameEditButton);
        mPasswordEditButton = (ImageView) findViewById(R.id.popOverUserData_PasswordEditButton);
        // init listeners
        mSaveButton.setOnClickListener(this);
        mDeleteButton.setOnClickListener(this);
        mUserNameEditButton.setOnClickListener(this);
        mPasswordEditButton.setOnClickListener(this);
    }

    /**
     * mUser is assigned before setText because setText fires the watchers; the filled text equals
     * the stored values, so Save stays disabled. The edit icons are re-enabled here after
     * deleteUserData turned them off.
     */
    private void setUserData() {
        mUser = AuszeitApplication.getInstance().getUserData();
        mUserNameEditButton.setEnabled(true);
        mPasswordEditButton.setEnabled(true);
        mUsername.setText(mUser.getUsername());
        mPassword.setText(mUser.getPassword());
    }

    /**
     * Swaps text colours, button backgrounds and edit icons between the night and day resources;
     * the two title views are looked up on each call because no field keeps them.
     */
    @Override
    public void setLayoutByNightMode(boolean nightMode) {
        CustomFontTextView userNameTitle = (CustomFontTextView) findViewById(R.id.popOverUserData_UserNameTitle);
        CustomFontTextView passwordTitle = (CustomFontTextView) findViewById(R.id.popOverUserData_PasswordTitle);
        if (nightMode) {
            userNameTitle.setTextColor(getResources().getColor(
                    R.color.TextColor_NightMode));
            passwordTitle.setTextColor(getResources().getColor(
                    R.color.TextColor_NightMode));
            mUsername.setTextColor(getResources().getColor(R.color.TextColor_NightMode));
            mPassword.setTextColor(getResources().getColor(R.color.TextColor_NightMode));
            mSaveButton.setBackgroundDrawable(getResources().getDrawable(
                    R.drawable.button_selector_nightmode));
            mDeleteButton.setBackgroundDrawable(getResources().getDrawable(
                    R.drawable.button_selector_nightmode));
            mUserNameEditButton.setImageResource(R.drawable.icon_edit_night);
            mPasswordEditButton.setImageResource(R.drawable.icon_edit_night);
        } else {
            userNameTitle.setTextColor(getResources().getColor(
                    R.color.TextColorGrey));
            passwordTitle.setTextColor(getResources().getColor(
                    R.color.TextColorGrey));
            mUsername.setTextColor(getResources().getColor(R.color.TextColorGreyBright));
            mPassword.setTextColor(getResources().getColor(R.color.TextColorGreyBright));
            mSaveButton.setBackgroundDrawable(getResources().getDrawable(
                    R.drawable.button_selector));
            mDeleteButton.setBackgroundDrawable(getResources().getDrawable(
                    R.drawable.button_selector));
            mUserNameEditButton.setImageResource(R.drawable.icon_edit);
            mPasswordEditButton.setImageResource(R.drawable.icon_edit);
        }
    }

    /**
     * Opening reloads the stored user, which overwrites any unsaved edits; closing only locks the
     * fields and Save and leaves their text as it is.
     */
    @Override
    public void setOpen(boolean isOpen) {
        if (isOpen) {
            setUserData();
        } else {
            resetViews();
        }
    }

    /**
     * The data is removed only from the dialog's yes button; declining leaves the panel unchanged.
     */
    private void showDeleteUserDataDialog() {
        DeleteUserDialog deleteUserDialog = DeleteUserDialog.newInstance();
        deleteUserDialog.setOnYesButtonClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                deleteUserData();
            }
        });
        deleteUserDialog.show(mParent.getFragmentManager(),
                "deleteUserDataDialog");
    }

    /**
     * mUser is not refreshed here, so the watchers keep comparing against the user loaded on open
     * until setUserData runs again.
     */
    private void saveUserData(User user) {
        AuszeitApplication.getInstance().saveUserData(user);
        resetViews();
    }

    /**
     * The User is built from the field text before the request, so the callback saves exactly what
     * was sent even if the fields change while the request is running.
     */
    private void sendLoginData() {
        final String username = mUsername.getText().toString();
        final String password = mPassword.getText().toString();
        final User user = new User();
        user.setUsername(username);
        user.setPassword(password);

        APIController.checkUserData(username, password, new APIListener() {

            @Override
            public void onSuccess(APIObject mAPIObject) {
                // Code "1" saves, "0" shows the credential error, and any other value does
                // nothing, leaving Save enabled.
                if (mAPIObject.getCheckDataSuccess().equals("1")) {
                    saveUserData(user);
                } else if (mAPIObject.getCheckDataSuccess().equals("0")) {
                    showLoginUserDataFailedDialog();
                }
            }

            // A failed request leaves the fields and Save as they were, so the user can try again.
            @Override
            public void onFailure() {
                showNetworkErrorDialog();
            }
        });
    }

    private void showNetworkErrorDialog() {
        final NetworkErrorDialog errorDialog = NetworkErrorDialog.newInstance();
        errorDialog.show(mParent.getFragmentManager(), "networkErrorDialog");
    }

    private void showLoginUserDataFailedDialog() {
        CustomErrorDialog customErrorDialog = CustomErrorDialog.newInstance(
                R.string.alert_credential_account_fault_title,
                R.string.alert_credential_account_fault_text);

        customErrorDialog.show(mParent.getFragmentManager(),
                "userLoginFailedDialog");
    }

    /**
     * Clears and locks both fields, Save and both edit icons, so editing can only start again
     * after setUserData runs when the panel is reopened.
     */
    private void deleteUserData() {
        AuszeitApplication.getInstance().logout();
        // The deleted user is let go first, so clearing the fields does not enable Save.
        mUser = null;
        mSaveButton.setEnabled(false);
        mUsername.setText("");
        mUsername.setEnabled(false);
        mPassword.setText("");
        mPassword.setEnabled(false);
        mUserNameEditButton.setEnabled(false);
        mPasswordEditButton.setEnabled(false);
    }

    /**
     * The name keeps its text, so Save stays off until the text actually differs from the stored
     * name.
     */
    private void editUserName() {
        mUsername.setEnabled(true);
        mUsername.requestFocus();
    }

    /**
     * Clearing the password fires its watcher; with a non-empty stored password such as "abc", the
     * empty text differs and Save is enabled at once, before anything is typed.
     */
    private void editPassword() {
        mPassword.setEnabled(true);
        mPassword.setText("");
        mPassword.requestFocus();
    }

    private void resetViews() {
        mSaveButton.setEnabled(false);
        mUsername.setEnabled(false);
        mPassword.setEnabled(false);
    }

    /**
     * Dispatches by view id; ids other than the four controls registered in init fall through to
     * default and are ignored.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.popOverUserData_UserNameEditButton:
            editUserName();
            break;
        case R.id.popOverUserData_PasswordEditButton:
            editPassword();
            break;
        case R.id.popOverUserData_SaveButton:
            sendLoginData();
            break;
        case R.id.popOverUserData_DeleteButton:
            showDeleteUserDataDialog();
            break;
        default:
            break;
        }
    }
}
