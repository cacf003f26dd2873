/*
 * Tests the push path: a GCM receive broadcast starts GcmIntentService under a wake lock. The
 * service posts a breaking-news notification and releases the lock, and the notification's intent
 * opens the named article both in a newly created and in an already running top-three activity. A
 * second test checks that the loading screen registers the device with the server on first start
 * and not on later starts.
 */
package de.garvitor.auszeit.android.gcm;

import static de.garvitor.auszeit.android.TestSupport.await;
import static de.garvitor.auszeit.android.TestSupport.prefs;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import de.garvitor.auszeit.android.ServerTest;
import de.garvitor.auszeit.android.TestSupport;
import de.garvitor.auszeit.android.activities.ArticleViewActivity;
import de.garvitor.auszeit.android.activities.LoadingActivity;
import de.garvitor.auszeit.android.activities.TopThreeActivity;
import de.garvitor.auszeit.android.applications.AuszeitApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.mockito.MockedStatic;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPowerManager;

import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class GcmTest extends ServerTest {

    /**
     * Reads the next activity the given one started and checks it is the article view for the
     * given article id.
     */
    private static void assertOpensArticle(Activity activity, String id) {
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(ArticleViewActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(id, started.getStringExtra("articleId"));
    }

    @Test
    public void pushMessageNotifiesBreakingNewsThatOpensTheArticle() {
        AuszeitApplication app = AuszeitApplication.getInstance();
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // GCM delivers an ordered broadcast to the manifest's receiver.
        app.sendOrderedBroadcast(new Intent("com.google.android.c2dm.intent.RECEIVE")
                .putExtra("alert", "Rathaus: neuer Bürgermeister").putExtra("index", "a7"), null);
        // Runs the broadcast delivery so the receiver has started the service.
        TestSupport.idleFor(0);
        Intent serviceIntent = shadowOf(app).getNextStartedService();
        assertEquals(GcmIntentService.class.getName(), serviceIntent.getComponent().getClassName());
        // The receiver leaves the lock held until the service has handled the intent.
        assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());

        // The service is run directly with the intent the receiver started it with; handling that
        // intent releases the wake lock.
        Robolectric.buildService(GcmIntentService.class).create().get().onHandleIntent(serviceIntent);
        assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
        await(() -> shadowOf(nm).getAllNotifications().size() == 1);
        Notification n = shadowOf(nm).getNotification(GcmIntentService.NOTIFICATION_ID);
        assertEquals("Eilmeldung", shadowOf(n).getContentTitle());
        assertEquals("Rathaus: neuer Bürgermeister", shadowOf(n).getContentText());
        // The saved intent carries the article id under EXTRA_ID and is reused below to start the
        // activity.
        Intent open = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals("a7", open.getStringExtra(GcmIntentService.EXTRA_ID));

        // Same preconditions the other activity tests use before building the top-three screen:
        // first start done, login stored, clock on a weekday.
        prefs().edit().putBoolean("firstStart", false).apply();
        TestSupport.storeLogin();
        try (MockedStatic<Calendar> clock = TestSupport.weekday(10)) {
            Activity created = Robolectric.buildActivity(TopThreeActivity.class, new Intent(open)).setup().get();
            assertOpensArticle(created, "a7");
            // Opening the article from the notification intent also removes the notification.
            assertEquals(0, shadowOf(nm).getAllNotifications().size());

            // An activity that is already running and gets the intent through newIntent opens the
            // article too.
            ActivityController<TopThreeActivity> running = Robolectric.buildActivity(TopThreeActivity.class).setup();
            running.newIntent(new Intent(open));
            assertOpensArticle(running.get(), "a7");
        }
    }

    @Test
    public void firstStartRegistersTheDeviceOnceAndLaterStartsSendNothing() {
        try (MockedStatic<Calendar> clock = TestSupport.weekday(10)) {
            Robolectric.buildActivity(LoadingActivity.class).setup();
            // Registration runs asynchronously, so this waits until the server has logged one
            // device request and the app reports its registration as valid.
            await(() -> server.devices().size() == 1 && AuszeitApplication.getInstance().checkGcmRegistrationValid());
            String device = server.devices().get(0);
            // The message argument prints the logged request when the check fails.
            assertTrue(device, device.startsWith("POST /api/devices {") && device.contains("\"pushId\":\"reg-"));

            Robolectric.buildActivity(LoadingActivity.class).setup();
            // Gives a second registration a second to arrive; the count staying at one shows none
            // was sent.
            TestSupport.idleFor(1000);
            assertEquals(1, server.devices().size());
        }
    }
}
