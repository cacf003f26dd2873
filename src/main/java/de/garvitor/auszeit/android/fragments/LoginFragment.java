/*
 * Presents a login screen that signs the user in either with a coupon code or with a user name and
 * password, offers a password reset by e-mail, and lets the user buy a coupon code through the
 * Play Store in-app billing service. Button listeners wired in onViewCreated lead into
 * attemptLogin, onSendResetPassword and getInAppPurchase. Server checks go through APIController
 * with callbacks that show dialogs and, on success, store a logged-in flag and notify the hosting
 * TopThreeActivity. The billing service is bound in onCreate and unbound in onDestroy, and
 * mService, filled by the connection callbacks, is shared with the background tasks. InAppTask
 * starts a purchase, and onInAppResult takes the purchase result, consumes it and fetches a code
 * to show.
 */
package de.garvitor.auszeit.android.fragments;

import android.app.Activity;
import android.app.Fragment;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.android.vending.billing.IInAppBillingService;

import de.garvitor.auszeit.android.R;
import de.garvitor.auszeit.android.activities.TopThreeActivity;
import de.garvitor.auszeit.android.api.APIController;
import de.garvitor.auszeit.android.api.APIListener;
import de.garvitor.auszeit.android.api.APIObject;
import de.garvitor.auszeit.android.applications.AuszeitApplication;
import de.garvitor.auszeit.android.dialogs.CustomErrorDialog;
import de.garvitor.auszeit.android.dialogs.NetworkErrorDialog;
import de.garvitor.auszeit.android.model.User;
import de.garvitor.auszeit.android.views.CustomFontButton;
import de.garvitor.auszeit.android.views.CustomFontEditText;
import de.garvitor.auszeit.android.views.CustomFontTextView;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Must be hosted by a TopThreeActivity, because onAttach casts the activity and closeLogin and
 * onLoginSuccess call back into it.
 */
public class LoginFragment extends Fragment {
    // for in app purchase
    public static final int IN_APP_REQUEST_CODE = 1001;
    /**
     * Billing service proxy. It is null until mServiceConn reports a connection and again after a
     * disconnect, so getInAppPurchase and onDestroy check it before use.
     */
    IInAppBillingService mService;

    /**
     * Set in onAttach. closeLogin calls it without a check, while onLoginSuccess checks it for
     * null first.
     */
    private TopThreeActivity mParentActivity;

    private CustomFontEditText mUserNameView;
    private CustomFontEditText mPasswordView;
    private CustomFontEditText mCouponCodeView;
    private View mLoginScrollView;
    private View mProgressView;
    private RelativeLayout mResetPasswordContainer;

    /**
     * Read from the application in both onCreate and onViewCreated; setLayoutByNightMode picks one
     * of two colour sets from it.
     */
    private boolean mNightMode;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mNightMode = AuszeitApplication.getInstance().checkNightMode();

        // Binds explicitly to the Play Store package, since Android rejects implicit intents for
        // bindService. BIND_AUTO_CREATE starts the service if needed, and the proxy arrives later,
        // asynchronously, in mServiceConn.
        Intent serviceIntent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
        serviceIntent.setPackage("com.android.vending");
        getActivity().bindService(serviceIntent, mServiceConn, Context.BIND_AUTO_CREATE);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to container
        // itself.
        return inflater.inflate(R.layout.fragment_login, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Read again so that setLayoutByNightMode at the end of this method uses the mode that is
        // current when the view is built.
        mNightMode = AuszeitApplication.getInstance().checkNightMode();
        // data for check password request
        mResetPasswordContainer = (RelativeLayout) view.findViewById(R.id.loginFragment_ResetPasswordContainer);
        // The reset form starts hidden; onForgetPasswordClicked shows it and closeResetPassword
        // hides it again.
        mResetPasswordContainer.setVisibility(View.GONE);
        mUserNameView = (CustomFontEditText) view.findViewById(R.id.loginFragment_UserName);
        mPasswordView = (CustomFontEditText) view.findViewById(R.id.loginFragment_Password);
        mCouponCodeView = (CustomFontEditText) view.findViewById(R.id.loginFragment_CouponCode);
        CustomFontButton sendButton = (CustomFontButton) view.findViewById(R.id.loginFragment_SendButton);
        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                attemptLogin();
            }
        });

        // in app button for provide coupon code
        CustomFontButton inAppButton = (CustomFontButton) view.findViewById(R.id.loginFragment_InAppButton);
        inAppButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getInAppPurchase();
            }
        });

        ImageView closeButton = (ImageView) view.findViewById(R.id.loginFragment_CloseButton);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                closeLogin();
            }
        });

        CustomFontButton forgetPasswordButton = (CustomFontButton) view.findViewById(R.id.loginFragment_ForgetPassword);
        forgetPasswordButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onForgetPasswordClicked();
            }
        });

        CustomFontButton sendResetPasswordButton = (CustomFontButton) view.findViewById(R.id.loginFragment_SendEmail);
        sendResetPasswordButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onSendResetPassword();
            }
        });

        CustomFontButton cancelResetPasswordButton = (CustomFontButton) view.findViewById(R.id.loginFragment_CancelEmail);
        cancelResetPasswordButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                closeResetPassword();
            }
        });

        // Both must be assigned before setLayoutByNightMode runs, because it colours
        // mLoginScrollView, and showProgress later toggles mProgressView.
        mLoginScrollView = view.findViewById(R.id.loginFragment_ScrollView);
        mProgressView = view.findViewById(R.id.login_progress);

        setLayoutByNightMode();
    }

    /**
     * Applies either the night or the day colour set to the same fixed group of views, and does
     * nothing when the fragment has no view. It uses the input fields and mLoginScrollView filled
     * in onViewCreated, so it must run after they are assigned.
     */
    private void setLayoutByNightMode() {
        View view = getView();
        if(view != null) {
            ImageView closeButton = (ImageView)view.findViewById(R.id.loginFragment_CloseButton);
            CustomFontButton sendButton = (CustomFontButton) view.findViewById(R.id.loginFragment_SendButton);
            CustomFontButton inAppButton = (CustomFontButton) view.findViewById(R.id.loginFragment_InAppButton);
            CustomFontButton forgetPasswordButton = (CustomFontButton) view.findViewById(R.id.loginFragment_ForgetPassword);
            CustomFontTextView titleView = (CustomFontTextView) view.findViewById(R.id.loginFragment_Title);
            CustomFontTextView orView = (CustomFontTextView) view.findViewById(R.id.loginFragment_Or);
            View dividerView = view.findViewById(R.id.loginFragment_Divider);

            if(mNightMode) {
                mLoginScrollView.setBackgroundColor(getResources().getColor(R.color.BlueBrightBG_NightMode));
                closeButton.setImageResource(R.drawable.icon_cross_night);
                sendButton.setBackgroundColor(getResources().getColor(R.color.ButtonBG_NightMode));
                inAppButton.setBackgroundColor(getResources().getColor(R.color.ButtonBG_NightMode));
                forgetPasswordButton.setTextColor(getResources().getColor(R.color.TextColor_NightMode));
                titleView.setTextColor(getResources().getColor(R.color.TextColor_NightMode));
                mUserNameView.setTextColor(getResources().getColor(R.color.TextColor_NightMode));
                mPasswordView.setTextColor(getResources().getColor(R.color.TextColor_NightMode));
                mCouponCodeView.setTextColor(getResources().getColor(R.color.TextColor_NightMode));
                orView.setTextColor(getResources().getColor(R.color.TextColor_NightMode));
                dividerView.setBackgroundColor(getResources().getColor(R.color.MenuItemDividerBG_NightMode));
            } else {
                mLoginScrollView.setBackgroundColor(getResources().getColor(R.color.BlueBrightBG));
                closeButton.setImageResource(R.drawable.icon_cross);
                sendButton.setBackgroundColor(getResources().getColor(R.color.ButtonBG));
                inAppButton.setBackgroundColor(getResources().getColor(R.color.ButtonBG));
                forgetPasswordButton.setTextColor(getResources().getColor(R.color.TextColorBlue));
                titleView.setTextColor(getResources().getColor(R.color.TextColorBlue));
                mUserNameView.setTextColor(getResources().getColor(R.color.TextColorGrey));
                mPasswordView.setTextColor(getResources().getColor(R.color.TextColorGrey));
                mCouponCodeView.setTextColor(getResources().getColor(R.color.TextColorGrey));
                orView.setTextColor(getResources().getColor(R.color.TextColorGrey));
                dividerView.setBackgroundColor(getResources().getColor(R.color.MenuItemDividerBG));
            }
        }
    }

    private void closeLogin() {
        // Leaves the closing to the host activity; mParentActivity is only set once onAttach has
        // run.
        mParentActivity.closeLogin();
    }

    private void onForgetPasswordClicked() {
        mResetPasswordContainer.setVisibility(View.VISIBLE);
    }

    private void closeResetPassword() {
        mResetPasswordContainer.setVisibility(View.GONE);
    }
    /**
     * Validates the e-mail field and only asks the server to reset the password when the check
     * passes. The result arrives later in the listener.
     */
    private void onSendResetPassword() {
        if(getView() != null) {
            CustomFontEditText emailView = (CustomFontEditText) getView().findViewById(R.id.loginFragment_Email);
            String email = emailView.getText().toString();

            // Both failure branches mark the field, focus it and show the same not-valid dialog;
            // only the inline error text differs.
            if (email.isEmpty()) {
                emailView.setError(getString(R.string.error_field_required));
                emailView.requestFocus();
                showEmailNotValidDialog();
            } else if (!isEmailValid(email)) {
                emailView.setError(getString(R.string.error_invalid_email));
                emailView.requestFocus();
                showEmailNotValidDialog();
            } else {
                APIController.resetUserPassword(email, new APIListener() {
                    @Override
                    public void onSuccess(APIObject response) {
                        // The server answers "0" for an unknown address. Any other value, not only
                        // "1", is handled as a successful reset.
                        if (response.getCheckDataSuccess().equals("0")) {
                            showEmailUnknownDialog();
                        } else {
                            AuszeitApplication.getInstance().resetPassword();
                            showEmailResetSuccessDialog();
                        }
                    }

                    @Override
                    public void onFailure() {
                        showNetworkErrorDialog();
                    }
                });

                // Runs right after the request is sent, so the form closes before any answer
                // arrives; the outcome is reported only by a dialog.
                closeResetPassword();
            }
        }
    }

    private boolean isEmailValid(String email) {
        return email.contains("@") && email.contains(".");
    }

    private void showEmailNotValidDialog() {
        CustomErrorDialog.newInstance(R.string.alert_credential_failed_email_title, R.string.alert_credential_failed_emailwrong_text)
                .show(getFragmentManager(), "emailWrongDialog");
    }

    private void showEmailUnknownDialog() {
        CustomErrorDialog.newInstance(R.string.alert_credential_failed_email_title, R.string.alert_credential_failed_email_text)
                .show(getFragmentManager(), "emailUnknownDialog");
    }

    private void showEmailResetSuccessDialog() {
        CustomErrorDialog.newInstance(R.string.alert_credential_password_reset_success_title, R.string.alert_credential_password_reset_sucess_text)
                .show(getFragmentManager(), "emailUnknownDialog");
    }

    /**
     * Stores loggedIn=true in the private preferences file and then tells the host activity. apply
     * updates the in-memory preferences at once and writes to disk in the background.
     */
    private void onLoginSuccess() {
        // store success in preferences
        SharedPreferences.Editor editor;
        SharedPreferences sharedPref = AuszeitApplication.getInstance().getApplicationContext().getSharedPreferences(
                "auSZeit-preferences", Context.MODE_PRIVATE);
        editor = sharedPref.edit();
        editor.putBoolean("loggedIn", true);
        editor.apply();
        if(mParentActivity != null) {
            mParentActivity.onLoginSuccess();
        }
    }

    private void getInAppPurchase() {
        // Does nothing until the billing service is connected. The purchase flow itself runs off
        // the main thread in InAppTask.
        if(mService != null) {
            new InAppTask().execute("");
        }
    }

    /**
     * Attempts to sign in with the coupon code or the account specified by the login form.
     * If fields are missing, the errors are presented and no actual login attempt is made.
     */
    public void attemptLogin() {
        // Reset errors.
        mUserNameView.setError(null);
        mPasswordView.setError(null);
        mCouponCodeView.setError(null);

        // Store values at the time of the login attempt.
        String userName = mUserNameView.getText().toString().trim();
        // Trimming means a field holding only spaces counts as empty.
        String password = mPasswordView.getText().toString().trim();
        String couponCode = mCouponCodeView.getText().toString().trim();

        boolean cancel = false;
        View focusView = null;

        // A non-empty coupon code takes precedence; user name and password are then ignored and
        // not validated.
        if(!couponCode.equals("")) {
            sendCouponCode(couponCode);
        } else {
            // Check that a password was entered.
            if (TextUtils.isEmpty(password)) {
                mPasswordView.setError(getString(R.string.error_field_required));
                focusView = mPasswordView;
                cancel = true;
            }

            // Check that a user name was entered.
            if (TextUtils.isEmpty(userName)) {
                mUserNameView.setError(getString(R.string.error_field_required));
                focusView = mUserNameView;
                cancel = true;
            }

            // focusView is non-null here, since cancel is only set together with it.
            if (cancel) {
                // There was an error; don't attempt login and focus the first
                // form field with an error.
                focusView.requestFocus();
                showIncompleteDialog();
            } else {
                // Show a progress spinner and send the login data.
                showProgress(true);
                // The spinner is hidden again in either callback of sendLoginData.
                sendLoginData(userName, password);
            }
        }
    }

    private void sendCouponCode(final String code) {
        APIController.checkCouponCode(code, new APIListener() {
            @Override
            public void onSuccess(APIObject response) {
                // Only "1" counts as a valid code. The code is saved before onLoginSuccess marks
                // the user as logged in.
                if(response.getCheckDataSuccess().equals("1")) {
                    AuszeitApplication.getInstance().saveCouponCode(code);
                    onLoginSuccess();
                } else {
                    showCodeFailedDialog();
                }
                // Hidden in both branches and in onFailure, so the spinner is cleared after a
                // reply as well as after a network error.
                showProgress(false);
            }

            @Override
            public void onFailure() {
                showNetworkErrorDialog();
                showProgress(false);
            }
        });
    }

    private void sendLoginData(final String username, String password) {
        // Built before the request, so the callback saves exactly the credentials that were
        // checked.
        final User user = new User();
        user.setUsername(username);
        user.setPassword(password);
        APIController.checkUserData(username, password, new APIListener() {
            @Override
            public void onSuccess(APIObject response) {
                if(response.getCheckDataSuccess().equals("1")) {
                    AuszeitApplication.getInstance().saveUserData(user);
                    onLoginSuccess();
                } else if(response.getCheckDataSuccess().equals("0")) {
                    showLoginUserDataFailedDialog();
                }
                showProgress(false);
            }

            @Override
            public void onFailure() {
                showNetworkErrorDialog();
                showProgress(false);
            }
        });
    }

    private void showNetworkErrorDialog() {
        NetworkErrorDialog.newInstance()
                .show(getFragmentManager(), "networkErrorDialog");
    }

    private void showLoginUserDataFailedDialog() {
        CustomErrorDialog.newInstance(R.string.alert_credential_account_fault_title, R.string.alert_credential_account_fault_text)
                .show(getFragmentManager(), "userLoginFailedDialog");
    }

    private void showCodeFailedDialog() {
        CustomErrorDialog.newInstance(R.string.alert_credential_code_fault_title, R.string.alert_credential_code_fault_text)
                .show(getFragmentManager(), "codeFailedDialog");
    }

    private void showIncompleteDialog() {
        CustomErrorDialog.newInstance(R.string.alert_credential_account_incomplete_title, R.string.alert_credential_account_incomplete_text)
                .show(getFragmentManager(), "incompleteDataDialog");
    }

    /**
     * Shows or hides the progress UI.
     */
    public void showProgress(final boolean show) {
        // GONE rather than INVISIBLE, so the spinner takes no layout space while hidden.
        mProgressView.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    /**
     * Clears the text and error marks of all three inputs. The null checks let it run even when
     * the views have not yet been looked up.
     */
    private void resetFields() {
        if (mUserNameView != null) {
            mUserNameView.setError(null);
            mUserNameView.setText("");
        }
        if (mPasswordView != null) {
            mPasswordView.setError(null);
            mPasswordView.setText("");
        }
        if (mCouponCodeView != null) {
            mCouponCodeView.setError(null);
            mCouponCodeView.setText("");
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // Throws ClassCastException if the host is not a TopThreeActivity.
        mParentActivity = (TopThreeActivity) activity;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Unbinding is skipped when no connection was reported, or after onServiceDisconnected has
        // cleared mService.
        if (mService != null) {
            getActivity().unbindService(mServiceConn);
        }
    }

    @Override
    public void onResume() {
        // This runs on every resume, so typed credentials and coupon codes are cleared whenever
        // the fragment comes back to the foreground.
        super.onResume();
        // reset the fields
        resetFields();
    }

    /**
     * Keeps mService in step with the binding: set on connect and cleared when the connection to
     * the service is lost.
     */
    ServiceConnection mServiceConn = new ServiceConnection() {
        @Override
        public void onServiceDisconnected(ComponentName name) {
            mService = null;
        }

        @Override
        public void onServiceConnected(ComponentName name,
                                       IBinder service) {
            // asInterface wraps the binder in a proxy for calls to the remote billing service.
            mService = IInAppBillingService.Stub.asInterface(service);
        }
    };

    /**
     * Queries the product details for SKU_NAME and then either launches the buy flow or consumes
     * an owned copy. It runs on a worker thread because the billing calls are blocking IPC.
     */
    private class InAppTask extends AsyncTask<String, String, String> {

        @Override
        protected String doInBackground(String... params) {

            ArrayList<String> skuList = new ArrayList<String> ();
            skuList.add(SKU_NAME);
            Bundle querySkus = new Bundle();
            querySkus.putStringArrayList("ITEM_ID_LIST", skuList);
            try {
                // 3 is the billing API version passed to every call here, and "inapp" asks for
                // one-time products rather than subscriptions.
                Bundle skuDetails = mService.getSkuDetails(3, getActivity().getPackageName(), "inapp", querySkus);

                int response = skuDetails.getInt("RESPONSE_CODE");
                // A response code of 0 means the query succeeded; any other value ends the task
                // without action.
                if (response == 0) {
                    ArrayList<String> responseList
                            = skuDetails.getStringArrayList("DETAILS_LIST");

                    String sku = "";
                    // If several details come back, sku keeps the productId of the last one. With
                    // an empty list it stays the empty string.
                    for (String thisResponse : responseList) {
                        JSONObject object = new JSONObject(thisResponse);
                        sku = object.getString("productId");
                    }

                    // A fresh 36-character developer payload is generated for each purchase
                    // attempt and passed to getBuyIntent.
                    String payload = new RandomString(36).nextString();
                    Bundle buyIntentBundle = mService.getBuyIntent(3, getActivity().getPackageName(), sku, "inapp", payload);
                    response = buyIntentBundle.getInt("RESPONSE_CODE");

                    if(response == 0) {
                        PendingIntent pendingIntent = buyIntentBundle.getParcelable("BUY_INTENT");
                        if (pendingIntent != null) {
                            // Started on the activity, so the result goes to that activity's
                            // onActivityResult with IN_APP_REQUEST_CODE. The fill-in Intent is
                            // empty and no flags are set.
                            getActivity().startIntentSenderForResult(pendingIntent.getIntentSender(), IN_APP_REQUEST_CODE, new Intent(), 0, 0, 0);
                        }
                    } else if(response == 7) {
                        // item already owned: consume the existing purchase
                        Bundle activeSubs = mService.getPurchases(3, getActivity().getPackageName(), "inapp", null);
                        response = activeSubs.getInt("RESPONSE_CODE");
                        if(response == 0){
                            // get purchases data and consume
                            ArrayList<String> inappData = activeSubs.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
                            // Only the first entry of the purchase list is consumed. Consuming
                            // makes the product buyable again, but this branch does not start a
                            // new buy flow.
                            if(inappData.size() > 0) {
                                JSONObject object = new JSONObject(inappData.get(0));
                                String token = object.getString("purchaseToken");
                                mService.consumePurchase(3, getActivity().getPackageName(), token);
                            }
                        }
                    }
                }
            } catch (RemoteException e) {
                // Failures are only printed; the task returns null and the user sees no dialog.
                e.printStackTrace();
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (IntentSender.SendIntentException e) {
                e.printStackTrace();
            }

            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
        }
    }

    /**
     * Consumes one purchase, identified by the token passed as the first execute argument, off the
     * main thread.
     */
    private class ConsumeTask extends AsyncTask<String, Void, Void> {

        @Override
        protected Void doInBackground(String... params) {
            String token = params[0];

            try {
                // Consuming lets the same product be bought again, so the coupon code purchase can
                // be repeated.
                mService.consumePurchase(3, getActivity().getPackageName(), token);
            } catch (RemoteException e) {
                e.printStackTrace();
            }

            return null;
        }

    }

    /**
     * Handles the purchase result. A missing RESPONSE_CODE extra reads as 0 and is treated like
     * success.
     */
    public void onInAppResult(Intent data) {
        int responseCode = data.getIntExtra("RESPONSE_CODE", 0);
        String purchaseData = data.getStringExtra("INAPP_PURCHASE_DATA");

        if (responseCode == 0) {
            try {
                JSONObject response = new JSONObject(purchaseData);
                String token = response.getString("purchaseToken");
                // The consumption and the code request start together and do not wait for each
                // other.
                new ConsumeTask().execute(token);
                APIController.getCurrentCode(new APIListener() {
                    @Override
                    public void onSuccess(APIObject response) {
                        try {
                            // The response message is parsed as JSON, and its code field is saved
                            // before being shown to the user.
                            JSONObject json = new JSONObject(response.getResponseMessage());
                            String code = json.getString("code");
                            AuszeitApplication.getInstance().saveCouponCode(code);
                            showCouponCodeView(code);
                        } catch(JSONException e ) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure() {

                    }
                });

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Shows the bought code in an overlay. The login only completes when the user taps OK, which
     * hides the overlay and calls onLoginSuccess.
     */
    private void showCouponCodeView(String code) {
        View view = getView();
        if(getView() != null) {
            final RelativeLayout container = (RelativeLayout) view.findViewById(R.id.loginFragment_CouponCodeContainer);
            CustomFontTextView codeView = (CustomFontTextView) view.findViewById(R.id.loginFragment_CouponCode_Code);
            CustomFontButton okButton = (CustomFontButton) view.findViewById(R.id.loginFragment_CouponCode_Ok);

            codeView.setText(code);

            okButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    container.setVisibility(View.GONE);
                    onLoginSuccess();
                }
            });

            container.setVisibility(View.VISIBLE);
        }
    }

    // for random string
    private static final char[] symbols = new char[36];

    static {
        // Fills symbols with the ten digits followed by the 26 lower-case letters. For example,
        // index 9 gives '9', index 10 gives 'a', and index 35 gives 'a' + 25 = 'z'.
        for (int idx = 0; idx < 10; ++idx)
            symbols[idx] = (char) ('0' + idx);
        for (int idx = 10; idx < 36; ++idx)
            symbols[idx] = (char) ('a' + idx - 10);
    }

    /**
     * Product id that InAppTask asks the billing service about.
     */
    private static final String SKU_NAME = "auszeit_jetzt_coupon_code";

    /**
     * An inner class, so each instance holds a reference to the fragment. buf is reused by every
     * nextString call on the same instance.
     */
    public class RandomString {

        private final Random random = new SecureRandom();

        private final char[] buf;

        public RandomString(int length) {
            // Rejects zero and negative lengths before allocating the buffer.
            if (length < 1)
                throw new IllegalArgumentException("length < 1: " + length);
            buf = new char[length];
        }

        public String nextString() {
            // Each character is drawn uniformly from the 36 symbols, so a length of 36 gives 36^36
            // possible strings.
            for (int idx = 0; idx < buf.length; ++idx)
                buf[idx] = symbols[random.nextInt(symbols.length)];
            // The String constructor copies buf, so later calls do not change strings already
            // returned.
            return new String(buf);
        }
    }
}
