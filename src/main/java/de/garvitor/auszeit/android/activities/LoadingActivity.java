/*
 * Decides on each resume where the app goes: a holiday or weekend screen by date, an offline image
 * when there is no network, or else a stored-credential check followed by an edition check. Every
 * outcome of the edition check opens the top-three screen. On a normal day, two tasks start side
 * by side. The login check reaches the edition check either directly or after an error message is
 * closed. The push registration check only reports the device to the server. The mCheckRunning
 * flag is set before both tasks start and cleared only where the flow stops without leaving, so a
 * later resume can try again.
 */
package de.garvitor.auszeit.android.activities;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.widget.ImageView;

import de.garvitor.auszeit.android.R;
import de.garvitor.auszeit.android.api.APIController;
import de.garvitor.auszeit.android.api.APIListener;
import de.garvitor.auszeit.android.api.APIObject;
import de.garvitor.auszeit.android.applications.AuszeitApplication;
import de.garvitor.auszeit.android.dialogs.CustomErrorDialog;
import de.garvitor.auszeit.android.dialogs.ErrorDialog;
import de.garvitor.auszeit.android.dialogs.NetworkErrorDialog;
import de.garvitor.auszeit.android.edition.EditionController;
import de.garvitor.auszeit.android.edition.EditionLoadingEvent;
import de.garvitor.auszeit.android.gcm.GcmRegistrationController;
import de.garvitor.auszeit.android.gcm.GcmRegistrationListener;
import de.garvitor.auszeit.android.model.Device;
import de.garvitor.auszeit.android.model.User;
import de.garvitor.auszeit.android.receivers.AlarmReceiver;
import de.garvitor.auszeit.android.utils.DateUtils;
import de.garvitor.auszeit.android.utils.Log;
import de.garvitor.auszeit.android.utils.NetworkUtil;

/**
 * Entry screen: chooses holiday, weekend, offline or the top-three flow, re-running the whole
 * check on every resume unless a started check still waits, and finishes itself once it hands off
 * to another screen.
 */
public class LoadingActivity extends Activity {

    private final static String TAG = LoadingActivity.class.getSimpleName();
    private EditionController mEditionController;
    private ImageView mOfflineScreen;
    // Set while a started check waits for its answers, so that a resume does not start it again.
    private boolean mCheckRunning;


    /**
     * Reads the version name of the app's own package from the package manager. A missing package
     * becomes a RuntimeException. A null package manager, or a NullPointerException during the
     * lookup, yields an empty string, which is then sent to the server as the device's app
     * version.
     */
    public static String getAppVersionName(Context context){
        try {
            if (context.getPackageManager() != null) {
                PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
                return pInfo.versionName;
            }
        }catch (PackageManager.NameNotFoundException e){
            throw new RuntimeException("Could not get package name: " + e);
        }catch (NullPointerException e){
            Log.e(AuszeitApplication.TAG, TAG + ": Can't get app version name");
        }
        return "";
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_loading);

        // The edition controller is built once here and reused by every later edition check; the
        // offline image starts hidden and is revealed only by showOfflineScreen.
        mEditionController = new EditionController(this);
        mOfflineScreen = (ImageView) findViewById(R.id.offlineImage);
        mOfflineScreen.setVisibility(View.GONE);
    }


    @SuppressWarnings("deprecation")
    @Override
    protected void onResume() {
        super.onResume();
        initializeApp();
    }

    private void initializeApp() {
        // The alarm is cancelled and set again on every resume, before any routing, so it is
        // rescheduled even when this screen hands off at once.
        AlarmReceiver alarm = new AlarmReceiver();
        alarm.CancelAlarm(this);
        alarm.SetAlarm(this);

        // Holiday is tested first, so a holiday that falls on a weekend opens the holiday screen;
        // network and credentials are only checked on other days.
        if(DateUtils.isHoliday()) {
            startHolidayActivity();
        }else if(DateUtils.isWeekend()){
            startWeekendActivity();
        }else{
            // When offline, the image is shown and no check starts, leaving mCheckRunning as it
            // was.
            if (!NetworkUtil.isNetworkOnline()) {
                showOfflineScreen();
            }else if(!mCheckRunning){
                mCheckRunning = true;
                // Neither check waits for the other. Only the login path leads on to the edition
                // check and away from this screen; the push registration result never affects
                // navigation.
                checkLoginData();
                checkGCMRegistration();
            }
        }
    }

    private void checkEdition() {
        // The listener is replaced on each call, and all three outcomes, an error included, open
        // the top-three screen, so a failed edition load never keeps the user here.
        mEditionController.setEditionLoadingListener(new EditionLoadingEvent() {

            @Override
            public void onNoNewEditionAvailable() {
                startTopThreeActivity();
            }

            @Override
            public void onError() {
                startTopThreeActivity();
            }

            @Override
            public void onNewEditionLoaded(int newArticles) {
                startTopThreeActivity();
            }
        });
        mEditionController.checkCurrentEdition();
    }

    private void showOfflineScreen(){
        mOfflineScreen.setVisibility(View.VISIBLE);
    }

    protected void checkGCMRegistration(){
        // Without Play Services nothing is done. With no stored registration, a new id is
        // requested and sent with edit false. With a stored id that the application does not
        // report as valid, that id is sent again with edit true, unless it is an empty string.
        if(GcmRegistrationController.checkPlayServices(this)){
            if(!GcmRegistrationController.checkGcmRegistration()){

                GcmRegistrationController.registerInBackground(new GcmRegistrationListener() {
                    @Override
                    public void onRegisterFailure() {
                        // A failed registration is only logged; navigation is unaffected.
                        Log.e(AuszeitApplication.TAG, "GCM could not be registered.");
                    }

                    @Override
                    public void onRegisterSuccess(String regId) {
                        sendGcmRegistrationIdToServer(regId, false);
                    }
                });
            }else{
                if(!AuszeitApplication.getInstance().checkGcmRegistrationValid()){

                    String regId = GcmRegistrationController.getRegistrationId();
                    if(!regId.equals("")){
                        sendGcmRegistrationIdToServer(regId, true);
                    }
                }
            }
        }
    }

    private void sendGcmRegistrationIdToServer(String regId, boolean edit){
        Log.d(TAG, "sendGcmRegistrationIdToServer: " + regId);
        // The device record pairs the platform's ANDROID_ID with the push id, the app version and
        // package name, and the OS release. The edit flag is passed to APIController unchanged:
        // false after a fresh registration, true when resending a stored id.
        Device device = new Device();
        String android_id = Settings.Secure.getString(this.getContentResolver(), Settings.Secure.ANDROID_ID);
        device.setId(android_id);
        device.setPushId(regId);
        device.setAppVersion(getAppVersionName(this));
        device.setAppName(getPackageName());
        device.setOsName("Android");
        device.setOsVersion(Build.VERSION.RELEASE);


        APIController.sendGcmRegistrationId(device, edit);
    }


    private void checkLoginData() {
        // Logged-out users go straight to the edition check. Logged-in users are checked by coupon
        // code when one is stored, otherwise by username and password.
        if(AuszeitApplication.getInstance().checkLogin()){
            String code = AuszeitApplication.getInstance().getCouponCode();
            User user = AuszeitApplication.getInstance().getUserData();

            if(!code.equals("")){
                APIController.checkCouponCode(code, new APIListener() {
                    @Override
                    public void onSuccess(APIObject response) {
                        // A result of "0" means the server rejected the stored credentials, so the
                        // user is logged out, yet the edition check still runs, once the message is
                        // closed, and the top-three screen still opens.
                        if(response.getCheckDataSuccess().equals("0")){
                            AuszeitApplication.getInstance().logout();
                            showCodeOutdatedDialog();
                        }else{
                            checkEdition();
                        }
                    }

                    @Override
                    public void onFailure() {
                        // A network failure stops the flow on this screen with a message;
                        // showNetworkErrorDialog clears the flag so a later resume repeats both
                        // checks.
                        showNetworkErrorDialog();
                    }
                });
            }else{
                // A stored username with an empty password is not sent, so the flow stops here
                // with a message and no edition check. The flag is cleared, so the next resume
                // runs the whole check again. Any other pair, two empty strings included, goes to
                // the server.
                if(!user.getUsername().equals("") && user.getPassword().equals("")){
                    mCheckRunning = false;
                    showUserOutdatedDialog();
                }else{
                    APIController.checkUserData(user.getUsername(), user.getPassword(), new APIListener() {
                        @Override
                        public void onSuccess(APIObject response) {
                            // As with the coupon code, a result of "0" logs the user out, and the
                            // edition check waits until the failure message is closed.
                            if(response.getCheckDataSuccess().equals("0")){
                                AuszeitApplication.getInstance().logout();
                                showUserLoginFailedDialog();
                            }else{
                                checkEdition();
                            }
                        }

                        @Override
                        public void onFailure() {
                            // Handled the same way as a failed coupon request.
                            showNetworkErrorDialog();
                        }
                    });
                }
            }

        }else{
                checkEdition();
        }
    }


    /**
     * Calling finish() removes this screen from the back stack, so going back from the target does
     * not land here and rerun the checks; the weekend and holiday starters below do the same.
     */
    private void startTopThreeActivity() {
        Intent intent = new Intent(this, TopThreeActivity.class);
        startActivity(intent);
        finish();
    }

    private void startWeekendActivity(){
        Intent intent = new Intent(this, WeekendActivity.class);
        startActivity(intent);
        finish();
    }

    private void startHolidayActivity(){
        Intent intent = new Intent(this, HolidayActivity.class);
        startActivity(intent);
        finish();
    }

    private void showErrorDialog() {
        ErrorDialog dialog = ErrorDialog.newInstance();
        dialog.show(getFragmentManager(), "errorDialog");
    }

    private void showNetworkErrorDialog(){
        // Clearing the flag is what lets a later resume restart the checks. The OK button only
        // dismisses the dialog and does not retry by itself.
        mCheckRunning = false;
        final NetworkErrorDialog dialog = NetworkErrorDialog.newInstance();
        dialog.setOkButtonClickedListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show(getFragmentManager(), "networkErrorDialog");
    }

    private void showNetworkEditionErrorDialog(){
        CustomErrorDialog dialog = CustomErrorDialog.newInstance(R.string.alert_network_error_edition_title, R.string.alert_network_error_edition_text);
        dialog.show(getFragmentManager(), "loadEditionErrorDialog");
    }

    /**
     * The edition check ends this screen, so after a refused login it waits until the message is
     * closed.
     */
    private final DialogInterface.OnDismissListener mCheckEditionOnDismiss = new DialogInterface.OnDismissListener() {
        @Override
        public void onDismiss(DialogInterface dialog) {
            checkEdition();
        }
    };

    private void showCodeOutdatedDialog(){
        CustomErrorDialog dialog = CustomErrorDialog.newInstance(R.string.alert_credential_code_outdated_title, R.string.alert_credential_code_outdated_text);
        // Closing this message runs the edition check, which then leaves for the top-three screen.
        dialog.setOnDismissListener(mCheckEditionOnDismiss);
        dialog.show(getFragmentManager(), "codeOutdatedDialog");
    }

    private void showUserOutdatedDialog(){
        // Unlike the other two credential messages, this one has no dismiss listener, so closing
        // it keeps the user on this screen until the next resume.
        CustomErrorDialog dialog = CustomErrorDialog.newInstance(R.string.alert_credential_account_outdated_title, R.string.alert_credential_account_outdated_text);
        dialog.show(getFragmentManager(), "userOutdatedDialog");
    }

    private void showUserLoginFailedDialog(){
        CustomErrorDialog dialog = CustomErrorDialog.newInstance(R.string.alert_credential_failed_general_title, R.string.alert_credential_failed_general_text);
        dialog.setOnDismissListener(mCheckEditionOnDismiss);
        dialog.show(getFragmentManager(), "userLoginFailedDialog");
    }


    // Deliberately saves no instance state
    @Override
    protected void onSaveInstanceState(Bundle outState) {

    }
}
