/*
 * Drives the login fragment as the app opens it from the top-three screen's start button, and
 * checks its dialogs, field errors and what the application stores. The cases are empty fields,
 * refused account and coupon code, password reset, network failure, and in-app purchase through a
 * bound billing binder. Setup binds the billing intent to the test's billing object, runs one
 * edition check, marks the first start done, fixes the clock to a weekday, then builds the
 * activity and clicks start. The clock mock opened in setup is closed after each test.
 */
package de.garvitor.auszeit.android.fragments;

import static de.garvitor.auszeit.android.TestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.ComponentName;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import de.garvitor.auszeit.android.ServerTest;
import de.garvitor.auszeit.android.R;
import de.garvitor.auszeit.android.TestSupport;
import de.garvitor.auszeit.android.activities.ArticleViewActivity;
import de.garvitor.auszeit.android.activities.TopThreeActivity;
import de.garvitor.auszeit.android.applications.AuszeitApplication;
import de.garvitor.auszeit.android.model.User;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.mockito.MockedStatic;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.util.Calendar;

import standin.BillingStandIn;

@RunWith(RobolectricTestRunner.class)
public class LoginFragmentTest extends ServerTest {

    /**
     * Billing binder answering in place of the Play Store; tests turn selling on and read how many
     * buy-intent requests it received.
     */
    private final BillingStandIn billing = new BillingStandIn();
    private AuszeitApplication app;
    /**
     * Static Calendar mock from TestSupport.weekday; Mockito allows only one open static mock of a
     * class per thread, so it must be closed in closeClock before the next test opens another.
     */
    private MockedStatic<Calendar> clock;
    private TopThreeActivity activity;
    private View login;

    /** Opens the login as the app does: the start button of the top-three screen, not logged in. */
    @Before
    public void openLogin() {
        app = AuszeitApplication.getInstance();
        // Routes the billing bind intent to the test's binder, so the fragment's in-app calls
        // reach it.
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(
                new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending"),
                new ComponentName("com.android.vending", "BillingStandIn"), billing);
        // An edition check runs first so a stored edition exists; the purchase test later expects
        // its first article, a1, to open.
        TestSupport.checkEdition();
        TestSupport.prefs().edit().putBoolean("firstStart", false).apply();
        clock = TestSupport.weekday(10);
        activity = Robolectric.buildActivity(TopThreeActivity.class).setup().get();
        activity.findViewById(R.id.topThreeActivity_StartButton).performClick();
        // Lets the click's fragment transaction run, so the fragment tagged loginFragment exists
        // before its view is read.
        TestSupport.idleFor(50);
        login = activity.getFragmentManager().findFragmentByTag("loginFragment").getView();
    }

    @After
    public void closeClock() {
        clock.close();
    }

    private EditText field(int id) {
        return (EditText) login.findViewById(id);
    }

    private void click(int id) {
        login.findViewById(id).performClick();
    }

    /** Waits for the dialog with this tag and returns its title. */
    private String dialog(String tag) {
        // Some dialogs appear only after a request finishes, so this polls until a fragment with
        // the tag is present.
        await(() -> activity.getFragmentManager().findFragmentByTag(tag) != null);
        DialogFragment dialog = (DialogFragment) activity.getFragmentManager().findFragmentByTag(tag);
        return ((TextView) dialog.getDialog().findViewById(R.id.errorDialogTitle)).getText().toString();
    }

    @Test
    public void emptyFieldsShowIncompleteDialogAndFieldErrors() {
        click(R.id.loginFragment_SendButton);

        assertEquals(activity.getString(R.string.alert_credential_account_incomplete_title), dialog("incompleteDataDialog"));
        String required = activity.getString(R.string.error_field_required);
        // Both required fields carry the same error text in addition to the dialog.
        assertEquals(required, field(R.id.loginFragment_UserName).getError().toString());
        assertEquals(required, field(R.id.loginFragment_Password).getError().toString());
    }

    @Test
    public void refusedAccountAndCouponCodeStoreNothing() {
        field(R.id.loginFragment_UserName).setText("max");
        field(R.id.loginFragment_Password).setText("secret");
        click(R.id.loginFragment_SendButton);

        assertEquals(activity.getString(R.string.alert_credential_account_fault_title), dialog("userLoginFailedDialog"));
        // The refused login leaves the stored username empty.
        assertEquals("", app.getUserData().getUsername());

        // With a coupon code filled in, the same send button leads to a different dialog,
        // codeFailedDialog, and again nothing is stored or logged in.
        field(R.id.loginFragment_CouponCode).setText("CODE-1");
        click(R.id.loginFragment_SendButton);

        assertEquals(activity.getString(R.string.alert_credential_code_fault_title), dialog("codeFailedDialog"));
        assertEquals("", app.getCouponCode());
        assertFalse(app.checkLogin());
    }

    @Test
    public void passwordResetChecksAddressAndClearsStoredPassword() {
        User user = new User();
        user.setUsername("max");
        user.setPassword("secret");
        app.saveUserData(user);
        click(R.id.loginFragment_ForgetPassword);
        EditText email = field(R.id.loginFragment_Email);

        click(R.id.loginFragment_SendEmail);
        dialog("emailWrongDialog");
        assertEquals(activity.getString(R.string.error_field_required), email.getError().toString());
        email.setText("max@example");
        click(R.id.loginFragment_SendEmail);
        assertEquals(activity.getString(R.string.error_invalid_email), email.getError().toString());

        email.setText("max@example.com");
        click(R.id.loginFragment_SendEmail);

        // The dialog tagged emailUnknownDialog carries the reset success title; afterwards the
        // username stays and only the password is cleared.
        assertEquals(activity.getString(R.string.alert_credential_password_reset_success_title), dialog("emailUnknownDialog"));
        assertEquals("max", app.getUserData().getUsername());
        assertEquals("", app.getUserData().getPassword());
    }

    @Test
    public void networkFailureShowsNetworkDialog() {
        String url = System.getProperty("auszeit.appServer");
        // Same unreachable port as in the edition test, restored in finally.
        System.setProperty("auszeit.appServer", "http://127.0.0.1:1");
        try {
            field(R.id.loginFragment_CouponCode).setText("CODE-1");
            click(R.id.loginFragment_SendButton);
            await(() -> activity.getFragmentManager().findFragmentByTag("networkErrorDialog") != null);
        } finally {
            System.setProperty("auszeit.appServer", url);
        }
    }

    @Test
    public void unpaidStoreStartsNoPurchase() {
        click(R.id.loginFragment_InAppButton);
        // Without selling turned on, the billing object still gets one buy-intent request, but no
        // intent sender is started and no code is stored.
        await(() -> billing.buyIntentRequests() == 1);
        // Gives pending main-thread work time to run before asserting that nothing was started.
        TestSupport.idleFor(100);

        assertNull(shadowOf(activity).getLastIntentSenderRequest());
        assertEquals("", app.getCouponCode());
    }

    @Test
    public void purchaseFetchesSavesAndShowsCodeWhoseOkOpensTheArticle() {
        // setSelling with true lets the buy intent succeed, so the fragment starts an intent
        // sender under IN_APP_REQUEST_CODE.
        billing.setSelling(activity, true);
        click(R.id.loginFragment_InAppButton);
        await(() -> shadowOf(activity).getLastIntentSenderRequest() != null);
        ShadowActivity.IntentSenderRequest request = shadowOf(activity).getLastIntentSenderRequest();
        assertEquals(LoginFragment.IN_APP_REQUEST_CODE, request.requestCode);

        // Feeds the purchase result back through onActivityResult; the fragment then shows a code
        // in the code container, and the same code is stored in the application.
        shadowOf(activity).callOnActivityResult(request.requestCode, Activity.RESULT_OK, billing.purchaseResult());
        View container = login.findViewById(R.id.loginFragment_CouponCodeContainer);
        await(() -> container.getVisibility() == View.VISIBLE);
        String code = ((TextView) login.findViewById(R.id.loginFragment_CouponCode_Code)).getText().toString();
        assertFalse(code.isEmpty());
        assertEquals(code, app.getCouponCode());

        // Confirming the code logs in and opens the first article of the stored edition, a1.
        click(R.id.loginFragment_CouponCode_Ok);
        TestSupport.idleFor(50);

        assertTrue(app.checkLogin());
        Intent article = shadowOf(activity).getNextStartedActivity();
        assertEquals(ArticleViewActivity.class.getName(), article.getComponent().getClassName());
        assertEquals("a1", article.getStringExtra("articleId"));
    }
}
