/*
 * Tests TopThreeActivity against the shared test server. start stores the edition through
 * checkEdition, marks the tutorial as seen and builds the screen under a weekday clock at the
 * given hour, optionally with an intent. The clock mock closes once setup and a short idle have
 * run. The tests cover the headline text, greeting and date, the start button and the swipe, an
 * unknown notification article, night mode and the first-start tutorial, and the last one draws
 * BackgroundCornerView into bitmaps.
 */
package de.garvitor.auszeit.android.activities;

import static de.garvitor.auszeit.android.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.ColorDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import de.garvitor.auszeit.android.ServerTest;
import de.garvitor.auszeit.android.R;
import de.garvitor.auszeit.android.applications.AuszeitApplication;
import de.garvitor.auszeit.android.views.BackgroundCornerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.mockito.MockedStatic;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class TopThreeActivityTest extends ServerTest {

    /** Stores the edition and starts the screen at the given hour of a weekday, tutorial done. */
    public static TopThreeActivity start(int hour, Intent intent) {
        checkEdition();
        // Setting firstStart to false keeps the tutorial fragment from opening over the screen;
        // firstStartShowsTutorialUntilClosed leaves it unset.
        prefs().edit().putBoolean("firstStart", false).apply();
        try (MockedStatic<Calendar> clock = weekday(hour)) {
            TopThreeActivity activity = Robolectric.buildActivity(TopThreeActivity.class, intent).setup().get();
            // The idle runs inside the try, so posted work still sees the same hour.
            idleFor(100);
            return activity;
        }
    }

    private static String text(TopThreeActivity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void showsHeadlinesDateAndTextForHourOfDay() {
        // Each pair is an hour and the greeting the description must start with at that hour.
        String[][] cases = {{"8", "Guten Morgen!"}, {"12", "Guten Tag!"}, {"20", "Guten Abend!"}};
        for (String[] c : cases) {
            TopThreeActivity a = start(Integer.parseInt(c[0]), null);
            // t2 is empty, so the second article's title stands in for it; HTML collapses the spaces.
            assertEquals("+++ Markttag: Gemüse aus der Region +++ Neue Bänke im Stadtpark +++ "
                    + "Bibliothek: Lesen bis zwanzig Uhr +++", text(a, R.id.topThreeActivity_HTMLTextView));
            assertTrue(text(a, R.id.topThreeActivity_Description).startsWith(c[1]));
            // Only the date's format is checked: two digits, a dot, two digits, a dot and four
            // digits.
            assertTrue(text(a, R.id.topThreeActivity_Date3).matches("\\d\\d\\.\\d\\d\\.\\d{4}"));
        }
    }

    @Test
    public void startButtonAsksForLoginAndSwipeOpensFirstArticleWhenLoggedIn() {
        TopThreeActivity a = start(12, null);
        a.findViewById(R.id.topThreeActivity_StartButton).performClick();
        idleFor(100);
        // Without a stored login, the start button opens the login fragment instead of an article.
        assertNotNull(a.getFragmentManager().findFragmentByTag("loginFragment"));
        assertNull(shadowOf(a).getNextStartedActivity());

        // storeLogin only sets the flag, which is enough for the swipe to open an article.
        storeLogin();
        View content = a.findViewById(R.id.topThreeActivity_ContentContainer);
        long t = SystemClock.uptimeMillis();
        // A leftward drag at y 300 from x 600 through 400 to 200, 40 ms per step, must open the
        // first article.
        int[] xs = {600, 400, 200};
        for (int i = 0; i < 3; i++) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == 1 ? MotionEvent.ACTION_MOVE : MotionEvent.ACTION_UP;
            content.dispatchTouchEvent(MotionEvent.obtain(t, t + 40 * i, action, xs[i], 300, 0));
        }
        Intent started = shadowOf(a).getNextStartedActivity();
        assertEquals(ArticleViewActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("a1", started.getStringExtra("articleId"));
    }

    @Test
    public void unknownArticleIdShowsNoArticleDialog() {
        // The notification action with an article id that the edition does not hold makes the
        // screen show the no-article dialog.
        Intent intent = new Intent("de.garvitor.auszeit.android.intent.action.AUSZEIT_NOTIFICATION")
                .putExtra("gcmArticleId", "x99");
        TopThreeActivity a = start(12, intent);
        assertNotNull(a.getFragmentManager().findFragmentByTag("noArticleFoundDialog"));
    }

    @Test
    public void nightModeTogglesIsStoredAndRecolours() {
        TopThreeActivity a = start(12, null);
        View button = a.findViewById(R.id.actionBarView_NightModeButton);
        View root = a.findViewById(R.id.topThreeActivity_RootLayout);
        // The first click turns night mode on and the second turns it off; each time the stored
        // flag and the root background colour must match.
        boolean[] modes = {true, false};
        int[] colours = {R.color.MainBackground_NightMode, R.color.MainBackground};
        for (int i = 0; i < 2; i++) {
            button.performClick();
            assertEquals(modes[i], AuszeitApplication.getInstance().checkNightMode());
            assertEquals(a.getResources().getColor(colours[i]), ((ColorDrawable) root.getBackground()).getColor());
        }
    }

    @Test
    public void firstStartShowsTutorialUntilClosed() {
        TopThreeActivity a;
        // Unlike start, this sets neither the edition nor firstStart, so the screen sees a first
        // start.
        try (MockedStatic<Calendar> clock = weekday(12)) {
            a = Robolectric.buildActivity(TopThreeActivity.class).setup().get();
        }
        idleFor(100);
        // The flag is cleared as soon as the tutorial is shown, before it is closed.
        assertFalse(AuszeitApplication.getInstance().checkFirstStart());
        assertNotNull(a.getFragmentManager().findFragmentByTag("tutorialFragment"));
        assertEquals(a.getString(R.string.tutorial_article_swipe_title), text(a, R.id.popOverTutorial_ArticleSwipeTitle));
        assertEquals(a.getString(R.string.tutorial_page_swipe_title), text(a, R.id.popOverTutorial_PageSwipeTitle));

        a.findViewById(R.id.tutorialFragment_CloseButton).performClick();
        idleFor(100);
        // After closing, the tutorial's close button is gone from the view tree.
        assertNull(a.findViewById(R.id.tutorialFragment_CloseButton));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void contentBackgroundIsDrawnAtItsNewSize() {
        BackgroundCornerView view = new BackgroundCornerView(AuszeitApplication.getInstance());
        view.layout(0, 0, 100, 100);
        // The native graphics mode on this test makes drawing put real pixels in the bitmap, so
        // colours can be read back.
        view.draw(new Canvas(Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888)));
        // Pixel 250,50 lies outside the first 100 by 100 size, so the background colour there
        // shows the view redrew for its new width of 300.
        view.layout(0, 0, 300, 100);
        Bitmap bitmap = Bitmap.createBitmap(300, 100, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        assertEquals(view.getContext().getColor(R.color.BlueBrightBG), bitmap.getPixel(250, 50));
    }
}
