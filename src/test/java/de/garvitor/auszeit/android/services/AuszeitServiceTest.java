/*
 * Checks the background check that the alarm runs: when the server's map changes, AuszeitService
 * stores the new edition and posts a notification counting the new articles, but only while the
 * pushNotification preference is on. The server's map is restored in finally, so later tests see
 * the initial map.
 */
package de.garvitor.auszeit.android.services;

import static de.garvitor.auszeit.android.TestSupport.await;
import static de.garvitor.auszeit.android.TestSupport.prefs;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import de.garvitor.auszeit.android.ServerTest;
import de.garvitor.auszeit.android.TestSupport;
import de.garvitor.auszeit.android.applications.AuszeitApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.mockito.MockedStatic;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class AuszeitServiceTest extends ServerTest {

    /** Runs the check the alarm starts and waits until the changed map is stored. */
    private static void runService(String expectedId) {
        // Calls onHandleIntent directly instead of through a started service, then waits until the
        // stored id list contains the expected quoted id.
        Robolectric.buildService(AuszeitService.class).create().get()
                .onHandleIntent(new Intent(AuszeitApplication.getInstance(), AuszeitService.class));
        await(() -> prefs().getString("currentEditionIds", "").contains(expectedId));
    }

    @Test
    public void changedEditionIsNotifiedWithCountUnlessPushIsOff() {
        NotificationManager nm = (NotificationManager) AuszeitApplication.getInstance()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        String initial = server.map();
        try (MockedStatic<Calendar> clock = TestSupport.weekday(10)) {
            // A first check stores the initial edition, so each later run sees a change.
            TestSupport.checkEdition();

            prefs().edit().putBoolean("pushNotification", false).apply();
            server.setMap(initial.replace("\"a5\"", "\"a13\""));
            // The expected id is quoted so that it matches only the whole id, not a longer id that
            // starts with it.
            runService("\"a13\"");
            assertEquals(0, shadowOf(nm).getAllNotifications().size());

            prefs().edit().putBoolean("pushNotification", true).apply();
            server.setMap(initial);
            // Restoring a5 is again a change against the stored a13 edition, so this run posts a
            // notification.
            runService("\"a5\"");
            // Nothing was viewed yet, so all 12 articles of the changed edition count as new.
            assertEquals("12 neue Artikel warten auf Sie",
                    shadowOf(shadowOf(nm).getNotification(1)).getContentText());
        } finally {
            server.setMap(initial);
        }
    }
}
