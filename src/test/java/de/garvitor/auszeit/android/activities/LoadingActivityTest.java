/*
 * Runs LoadingActivity, the launcher, against the shared test server with Calendar fixed by
 * TestSupport, and checks where it leads. On a weekday it goes to TopThreeActivity, and on rest
 * days to the weekend or holiday screen. Without a network it shows an offline image, and it shows
 * error dialogs for stored logins that the server refuses or cannot check. The helpers restDay,
 * refusedLogin and staysWithDialog hold the shared routes, and each closes its clock mock in
 * try-with-resources so Calendar is real again afterwards. Other tests cover the hourly alarm with
 * its receiver and the texts of CustomErrorDialog.
 */
package de.garvitor.auszeit.android.activities;

import static de.garvitor.auszeit.android.TestSupport.await;
import static de.garvitor.auszeit.android.TestSupport.idleFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.DialogFragment;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.TextView;

import de.garvitor.auszeit.android.ServerTest;
import de.garvitor.auszeit.android.R;
import de.garvitor.auszeit.android.TestSupport;
import de.garvitor.auszeit.android.applications.AuszeitApplication;
import de.garvitor.auszeit.android.dialogs.CustomErrorDialog;
import de.garvitor.auszeit.android.edition.EditionController;
import de.garvitor.auszeit.android.model.User;
import de.garvitor.auszeit.android.receivers.AlarmReceiver;
import de.garvitor.auszeit.android.services.AuszeitService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.mockito.MockedStatic;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowDialog;

import java.util.Calendar;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LoadingActivityTest extends ServerTest {

    private static AuszeitApplication app() {
        return AuszeitApplication.getInstance();
    }

    /**
     * Finds the DialogFragment by tag and reads its errorDialogTitle view; the lookup returns null
     * if no dialog with that tag was added.
     */
    private static String dialogTitle(Activity activity, String tag) {
        DialogFragment dialog = (DialogFragment) activity.getFragmentManager().findFragmentByTag(tag);
        return ((TextView) dialog.getDialog().findViewById(R.id.errorDialogTitle)).getText().toString();
    }

    /**
     * Compares class names of the explicit component, so the intent must name one.
     */
    private static void assertStarts(Intent intent, Class<?> screen) {
        assertEquals(screen.getName(), intent.getComponent().getClassName());
    }

    @Test
    public void weekdayWithoutLoginStoresEditionAndOpensTopThree() {
        try (MockedStatic<Calendar> c = TestSupport.weekday(10)) {
            Activity activity = Robolectric.buildActivity(LoadingActivity.class).setup().get();
            // Loading the edition waits for the server, so the test runs the main looper until a
            // screen start is queued.
            await(() -> shadowOf(activity).peekNextStartedActivity() != null);
            assertStarts(shadowOf(activity).getNextStartedActivity(), TopThreeActivity.class);
            assertTrue(activity.isFinishing());
        }
        // Reading the edition back through a new controller, after the activity is done, shows it
        // was stored with its 12 articles.
        assertEquals(12, new EditionController(app()).openCurrentEdition().getArticles().size());
    }

    /** Opens the launcher on a rest day, then the rest screen, which leaves once the day is normal. */
    private static void restDay(MockedStatic<Calendar> restDay, Class<? extends Activity> screen) {
        // Declared outside the first try so the same rest screen can be resumed later under the
        // weekday clock.
        ActivityController<? extends Activity> rest;
        // The caller's rest-day mock is closed here, so each call uses up the mock it is given.
        try (MockedStatic<Calendar> c = restDay) {
            Activity loading = Robolectric.buildActivity(LoadingActivity.class).setup().get();
            Intent intent = shadowOf(loading).getNextStartedActivity();
            assertStarts(intent, screen);
            rest = Robolectric.buildActivity(screen, intent).setup();
            // While the rest day lasts, the rest screen starts nothing.
            assertNull(shadowOf(rest.get()).getNextStartedActivity());
        }
        try (MockedStatic<Calendar> c = TestSupport.weekday(10)) {
            // Pausing and resuming under a weekday clock makes the rest screen check the day
            // again; it then starts LoadingActivity and finishes.
            rest.pause().resume();
        }
        assertStarts(shadowOf(rest.get()).getNextStartedActivity(), LoadingActivity.class);
        assertTrue(rest.get().isFinishing());
    }

    @Test
    public void saturdayShowsWeekendScreenUntilAWeekday() {
        restDay(TestSupport.clock(2015, 6, 6, 10), WeekendActivity.class);
    }

    @Test
    public void listedHolidayShowsHolidayScreenUntilANormalDay() {
        // Easter Monday 2015, 10:00: no weekend.
        restDay(TestSupport.clock(2015, 4, 6, 10), HolidayActivity.class);
    }

    @Test
    public void everyResumeKeepsOneHourlyAlarmThatStartsTheService() {
        ActivityController<LoadingActivity> loading;
        // A Saturday clock sends the launcher to the weekend screen, yet the alarm is still
        // expected; setup resumes once and resume then runs a second time.
        try (MockedStatic<Calendar> c = TestSupport.clock(2015, 6, 6, 10)) {
            loading = Robolectric.buildActivity(LoadingActivity.class).setup();
            loading.pause().resume();
        }
        AlarmManager alarmManager = (AlarmManager) app().getSystemService(Context.ALARM_SERVICE);
        List<ScheduledAlarm> alarms = shadowOf(alarmManager).getScheduledAlarms();
        // Two resumes still leave exactly one alarm, repeating every hour.
        assertEquals(1, alarms.size());
        assertEquals(AlarmManager.INTERVAL_HOUR, alarms.get(0).getIntervalMs());
        Intent fired = shadowOf(alarms.get(0).operation).getSavedIntent();
        assertStarts(fired, AlarmReceiver.class);

        // Feeding the alarm's saved intent straight to AlarmReceiver shows what firing does: it
        // starts AuszeitService.
        new AlarmReceiver().onReceive(app(), fired);
        assertStarts(shadowOf(app()).getNextStartedService(), AuszeitService.class);
    }

    @Test
    public void offlineShowsOfflineImageAndOpensNothing() {
        // A null active network makes the app see no connection.
        shadowOf((ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        try (MockedStatic<Calendar> c = TestSupport.weekday(10)) {
            Activity activity = Robolectric.buildActivity(LoadingActivity.class).setup().get();
            // 300 ms gives any start time to be posted; none may happen.
            idleFor(300);
            assertEquals(View.VISIBLE, activity.findViewById(R.id.offlineImage).getVisibility());
            assertNull(shadowOf(activity).getNextStartedActivity());
        }
    }

    /**
     * A stored login the server refuses: logged out, told so, and the app goes on once the message
     * is closed. A resume while the check waits starts no second one.
     */
    private static void refusedLogin(String dialogTag, int title) {
        TestSupport.storeLogin();
        try (MockedStatic<Calendar> c = TestSupport.weekday(10)) {
            // The lifecycle is run by hand with an extra pause and resume, so the second resume
            // falls while the first login check waits; the single shown dialog asserted below
            // shows no second check ran.
            Activity activity = Robolectric.buildActivity(LoadingActivity.class).create().start().resume().pause().resume().visible().get();
            await(() -> activity.getFragmentManager().findFragmentByTag(dialogTag) != null);
            idleFor(500);
            assertEquals(1, ShadowDialog.getShownDialogs().size());
            assertEquals(app().getString(title), dialogTitle(activity, dialogTag));
            // A refusal clears the whole login: the flag, the coupon code and the username.
            assertFalse(app().checkLogin());
            assertEquals("", app().getCouponCode());
            assertEquals("", app().getUserData().getUsername());
            assertNull(shadowOf(activity).getNextStartedActivity());
            assertFalse(activity.isFinishing());

            ((DialogFragment) activity.getFragmentManager().findFragmentByTag(dialogTag)).getDialog()
                    .findViewById(R.id.dialogOkButton).performClick();
            // Closing the dialog lets the launcher go on to TopThreeActivity; the later idle
            // checks that no second screen start follows.
            await(() -> shadowOf(activity).peekNextStartedActivity() != null);
            assertStarts(shadowOf(activity).getNextStartedActivity(), TopThreeActivity.class);
            idleFor(300);
            assertNull(shadowOf(activity).getNextStartedActivity());
        }
    }

    @Test
    public void storedCouponCodeIsRefused() {
        app().saveCouponCode("SZ-1234");
        refusedLogin("codeOutdatedDialog", R.string.alert_credential_code_outdated_title);
    }

    @Test
    public void storedAccountIsRefused() {
        app().saveUserData(user("leser", "geheim"));
        refusedLogin("userLoginFailedDialog", R.string.alert_credential_failed_general_title);
    }

    @Test
    public void errorDialogKeepsItsTextsWhenAnotherIsMadeBeforeItShows() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Two instances are made before the first is shown, and the first must still show its own
        // title, not the second's.
        CustomErrorDialog first = CustomErrorDialog.newInstance(R.string.alert_credential_code_outdated_title, R.string.alert_credential_code_outdated_text);
        CustomErrorDialog.newInstance(R.string.alert_error_general_title, R.string.alert_no_article_found_text);
        first.show(activity.getFragmentManager(), "first");
        idleFor(50);
        assertEquals(app().getString(R.string.alert_credential_code_outdated_title), dialogTitle(activity, "first"));
    }

    private static User user(String name, String password) {
        User user = new User();
        user.setUsername(name);
        user.setPassword(password);
        return user;
    }

    /** Routes that end on a dialog and leave the launcher waiting for the user. */
    private static void staysWithDialog(String tag, int title) {
        TestSupport.storeLogin();
        try (MockedStatic<Calendar> c = TestSupport.weekday(10)) {
            Activity activity = Robolectric.buildActivity(LoadingActivity.class).setup().get();
            await(() -> activity.getFragmentManager().findFragmentByTag(tag) != null);
            idleFor(500);
            assertEquals(app().getString(title), dialogTitle(activity, tag));
            assertNull(shadowOf(activity).getNextStartedActivity());
            assertFalse(activity.isFinishing());
            // Unlike refusedLogin, these routes keep the stored login: checkLogin stays true and
            // no screen opens.
            assertTrue(app().checkLogin());
        }
    }

    @Test
    public void accountWithEmptyPasswordIsOutdated() {
        // An account stored with an empty password counts as outdated rather than refused.
        app().saveUserData(user("leser", ""));
        staysWithDialog("userOutdatedDialog", R.string.alert_credential_account_outdated_title);
    }

    @Test
    public void unreachableServerDuringLoginCheckShowsNetworkError() {
        String url = System.getProperty("auszeit.appServer");
        // Port 1 on the loopback address is expected to refuse connections, so the login check
        // fails for lack of network.
        System.setProperty("auszeit.appServer", "http://127.0.0.1:1");
        try {
            app().saveCouponCode("SZ-1234");
            staysWithDialog("networkErrorDialog", R.string.alert_network_error_general_title);
            // A network failure keeps the stored coupon code, unlike a refusal.
            assertEquals("SZ-1234", app().getCouponCode());
        } finally {
            // The property is put back in finally so that later tests in this class reach the
            // server again.
            System.setProperty("auszeit.appServer", url);
        }
    }
}
