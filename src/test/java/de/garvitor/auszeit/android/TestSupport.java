package de.garvitor.auszeit.android;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;

import de.garvitor.auszeit.android.applications.AuszeitApplication;
import de.garvitor.auszeit.android.edition.EditionController;
import de.garvitor.auszeit.android.edition.EditionLoadingEvent;

import org.mockito.MockedStatic;
import org.mockito.Mockito;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.function.BooleanSupplier;

/** Shared helpers: waiting for network answers, setting the clock, storing an edition, logging in. */
public final class TestSupport {

    private TestSupport() {
    }

    /** Runs the main looper, where Volley posts its answers, until the condition holds. */
    public static void await(BooleanSupplier condition) {
        // Sixty seconds in all. A condition that already holds returns without running the looper.
        long end = System.currentTimeMillis() + 60000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            idleFor(20);
        }
    }

    /** Runs the main looper for a while, so that answers that should not change anything arrive. */
    public static void idleFor(long millis) {
        long end = System.currentTimeMillis() + millis;
        // Runs the looper at least once even for zero millis. The short sleeps give Volley's
        // worker threads time to post answers.
        do {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        } while (System.currentTimeMillis() < end);
        // Also delivers what was posted during the last sleep.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Sets the clock that DateUtils reads (month from 1); close the result to restore it. */
    public static MockedStatic<Calendar> clock(int year, int month, int day, int hour) {
        // CALLS_REAL_METHODS keeps every other Calendar static real, so only getInstance is
        // replaced. A Mockito static mock acts only on the thread that made it.
        MockedStatic<Calendar> mock = Mockito.mockStatic(Calendar.class, Mockito.CALLS_REAL_METHODS);
        // A fresh calendar per call, so a caller that changes its copy does not move the next one.
        // GregorianCalendar counts months from 0, so clock(2015, 6, 3, 9) gives 3 June 2015,
        // 09:00.
        mock.when(Calendar::getInstance).thenAnswer(invocation -> new GregorianCalendar(year, month - 1, day, hour, 0));
        return mock;
    }

    /** A Wednesday that is no holiday. */
    public static MockedStatic<Calendar> weekday(int hour) {
        return clock(2015, 6, 3, hour);
    }

    public static SharedPreferences prefs() {
        // Must match the app's own preferences file name and mode, or tests would read a different
        // store.
        return AuszeitApplication.getInstance().getSharedPreferences("auSZeit-preferences", Context.MODE_PRIVATE);
    }

    /** Stands for a login that the server accepted: the licence check itself always refuses here. */
    public static void storeLogin() {
        // apply() changes the in-memory preferences at once, so the next read already sees the
        // login.
        prefs().edit().putBoolean("loggedIn", true).apply();
    }

    /** Runs one edition check as the app does and returns how it ended. */
    public static EditionResult checkEdition() {
        EditionResult result = new EditionResult();
        EditionController controller = new EditionController(AuszeitApplication.getInstance());
        controller.setEditionLoadingListener(result);
        controller.checkCurrentEdition();
        // A listener that never reports any outcome ends in the sixty-second timeout.
        await(() -> result.outcome != null);
        return result;
    }

    /**
     * outcome stays null until a callback arrives, and the last callback wins.
     */
    public static class EditionResult implements EditionLoadingEvent {
        public String outcome;
        public int count;

        @Override
        public void onNewEditionLoaded(int newEditionsCount) {
            count = newEditionsCount;
            outcome = "new";
        }

        @Override
        public void onNoNewEditionAvailable() {
            outcome = "none";
        }

        @Override
        public void onError() {
            outcome = "error";
        }
    }
}
