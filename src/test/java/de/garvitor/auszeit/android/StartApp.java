/*
 * Runs the app from LoadingActivity against ServerStandIn, with BillingStandIn answering the
 * billing bind intent and, if the start.clock property is set, with Calendar fixed. After setup it
 * polls the application for started activities and builds each one with its intent. It stops once
 * five seconds pass with no new screen, then prints the texts of the last screen and of any
 * showing dialog and draws the window into a PNG. The finally block closes the clock mock and
 * stops the server however the run ends.
 */
package de.garvitor.auszeit.android;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import de.garvitor.auszeit.android.activities.LoadingActivity;

import org.junit.Test;
import org.mockito.MockedStatic;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Calendar;

import standin.BillingStandIn;
import standin.ServerStandIn;

/**
 * The start command (see README): runs the app in Robolectric against the server stand-in from
 * LoadingActivity, follows the screens it opens until it waits for the user, prints that screen
 * and saves a picture of it as target/start-screen.png. Not part of the default test run.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        ServerStandIn server = ServerStandIn.start();
        server.useForApp();
        // Robolectric hands BillingStandIn to any bindService call made with this intent, so the
        // app's billing setup gets a connection to it.
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(
                new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending"),
                new ComponentName("com.android.vending", "BillingStandIn"), new BillingStandIn());
        // -Dstart.clock=2015-06-03-09 (year-month-day-hour) sets the clock the app reads.
        String clock = System.getProperty("start.clock", "");
        MockedStatic<Calendar> mockedClock = null;
        // The four dash-separated fields are read as year, month from 1, day and hour; fewer
        // fields throw ArrayIndexOutOfBoundsException, and non-numbers throw
        // NumberFormatException.
        if (!clock.isEmpty()) {
            String[] f = clock.split("-");
            mockedClock = TestSupport.clock(Integer.parseInt(f[0]), Integer.parseInt(f[1]), Integer.parseInt(f[2]), Integer.parseInt(f[3]));
        }
        try {
            Activity activity = Robolectric.buildActivity(LoadingActivity.class).setup().get();
            // Each opened screen is started in turn; the app waits for the user once no answer
            // from the server opens another one.
            long quietUntil = System.currentTimeMillis() + 5000;
            // The deadline moves on with every screen started, so the loop ends only after five
            // quiet seconds; a screen started at second four keeps the run going until about
            // second nine.
            while (System.currentTimeMillis() < quietUntil) {
                TestSupport.idleFor(100);
                Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
                // An intent without an explicit component cannot be built as a screen, so it is
                // skipped and does not move the deadline.
                if (next != null && next.getComponent() != null) {
                    @SuppressWarnings("unchecked")
                    Class<? extends Activity> screen = (Class<? extends Activity>) Class.forName(next.getComponent().getClassName());
                    activity = Robolectric.buildActivity(screen, next).setup().get();
                    quietUntil = System.currentTimeMillis() + 5000;
                }
            }
            System.out.println("Screen: " + activity.getClass().getSimpleName());
            View root = activity.getWindow().getDecorView();
            printTexts(root);
            // The latest dialog may belong to an earlier screen or be dismissed already, hence the
            // isShowing check.
            Dialog dialog = ShadowDialog.getLatestDialog();
            if (dialog != null && dialog.isShowing()) {
                System.out.println("Dialog:");
                printTexts(dialog.getWindow().getDecorView());
            }
            // The window's laid-out size sets the picture size; Bitmap.createBitmap throws if
            // either is zero.
            Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            File file = new File("target/start-screen.png");
            try (FileOutputStream out = new FileOutputStream(file)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("Picture: " + file.getAbsolutePath());
        } finally {
            // Closing the mock restores the real Calendar.getInstance for anything that runs after
            // this test.
            if (mockedClock != null) {
                mockedClock.close();
            }
            server.stop();
        }
    }

    /**
     * Walks the view tree depth-first, skipping any view that is not shown together with its
     * subtree, and prints each non-empty TextView text, which includes buttons and edit fields as
     * they extend TextView.
     */
    private static void printTexts(View view) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                printTexts(group.getChildAt(i));
            }
        }
    }
}
