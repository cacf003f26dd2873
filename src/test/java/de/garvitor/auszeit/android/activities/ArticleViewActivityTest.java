/*
 * Drives ArticleViewActivity against the shared test server on article a5. openA5 stores the
 * edition through checkEdition, starts the screen with articleId a5 and returns the view of the
 * fragment tagged article:4, the pager position where the tests expect a5. Tests swipe inside that
 * fragment, read page titles and the paging indicators, and leave the article by moving the
 * ViewPager to position 5. That move makes the activity start a service whose eventAction extra is
 * parsed as JSON. One test builds an ArticleSinglePageView on its own, and one toggles night mode.
 */
package de.garvitor.auszeit.android.activities;

import static de.garvitor.auszeit.android.TestSupport.checkEdition;
import static de.garvitor.auszeit.android.TestSupport.idleFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import de.garvitor.auszeit.android.ServerTest;
import de.garvitor.auszeit.android.R;
import de.garvitor.auszeit.android.applications.AuszeitApplication;
import de.garvitor.auszeit.android.fragments.ArticleFragment;
import de.garvitor.auszeit.android.model.Page;
import de.garvitor.auszeit.android.views.ArticlePagerView;
import de.garvitor.auszeit.android.views.ArticleSinglePageView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class ArticleViewActivityTest extends ServerTest {

    private ArticleViewActivity activity;

    private View openA5() {
        checkEdition();
        Intent intent = new Intent(AuszeitApplication.getInstance(), ArticleViewActivity.class).putExtra("articleId", "a5");
        activity = Robolectric.buildActivity(ArticleViewActivity.class, intent).setup().get();
        // The short idle lets posted work finish, so the pager has created its fragments before
        // the tag lookup.
        idleFor(50);
        return activity.getFragmentManager().findFragmentByTag("article:4").getView();
    }

    private static TextView title(View article, int view) {
        return article.findViewById(view).findViewById(R.id.articleSinglePageView_Title);
    }

    /**
     * Reads indicator i from child 2*i of the pager view, so indicator 4 is child 8, and returns
     * the drawable resource its image was created from.
     */
    private int indicator(int i) {
        View pager = activity.findViewById(R.id.articleViewActivity_PagerView);
        ImageView image = ((ViewGroup) pager).getChildAt(2 * i).findViewById(R.id.articlePagingItem_ImageView);
        return shadowOf(image.getDrawable()).getCreatedFromResId();
    }

    /** A drag from one height to another, up the screen or down, that turns the page. */
    private static void swipe(View root, int fromY, int toY) {
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        // All events are at x 200 and one millisecond apart; a drag from 800 to 500 passes 800,
        // 650 and 500, and lifts at 500.
        int[] ys = {fromY, (fromY + toY) / 2, toY, toY};
        for (int i = 0; i < 4; i++) {
            root.dispatchTouchEvent(MotionEvent.obtain(0, i, actions[i], 200, ys[i], 0));
        }
        // Idling two seconds of looper time lets the page animation run to its end before
        // positions are read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    private JSONObject leaveA5() throws Exception {
        ViewPager pager = activity.findViewById(R.id.articleViewActivity_ViewPager);
        pager.setCurrentItem(5);
        idleFor(50);
        // The page change is expected to start the service whose eventAction extra holds the
        // tracked article id and depth.
        Intent event = shadowOf(activity.getApplication()).getNextStartedService();
        return new JSONObject(event.getStringExtra("eventAction"));
    }

    @Test
    public void openingAnArticleShowsItsFirstPageAndIndicator() {
        View article = openA5();

        assertEquals(4, ((ViewPager) activity.findViewById(R.id.articleViewActivity_ViewPager)).getCurrentItem());
        assertTrue(title(article, R.id.articleFragment_View1).getText().toString().startsWith("5.1 "));
        assertEquals(R.drawable.icon_page_on, indicator(4));
        assertEquals(R.drawable.icon_page_off, indicator(0));

        // Indicators made anew for another count highlight the shown one.
        ArticlePagerView pagerView = activity.findViewById(R.id.articleViewActivity_PagerView);
        // Rebuilding for three pages and then selecting page 1 checks that freshly made indicators
        // pick up the current page.
        pagerView.createArticleItems(3);
        pagerView.setCurrentPage(1);
        assertEquals(R.drawable.icon_page_on, indicator(1));
    }

    @Test
    public void pageOfUnknownTemplateShowsNothing() throws Exception {
        Page page = AuszeitApplication.getObjectMapper().readValue("{\"template\":\"Poll\",\"data\":{}}", Page.class);
        ArticleSinglePageView view = new ArticleSinglePageView(AuszeitApplication.getInstance());
        // Fill on start is set so the page content would be built at once; an unknown template
        // must still leave the root container empty.
        view.setFillOnStart(true);
        view.setArticlePage(page);
        assertEquals(0, ((ViewGroup) view.findViewById(R.id.articleSinglePageView_RootContainer)).getChildCount());
    }

    @Test
    public void swipingUpShowsPageTwoAndLeavingTracksDepthTwo() throws Exception {
        View article = openA5();
        View root = article.findViewById(R.id.articleFragmentRoot);
        View page1 = article.findViewById(R.id.articleFragment_View1);
        assertTrue(root.getHeight() > 0);

        swipe(root, 800, 500);

        // Page one's bottom edge at or above zero means it has moved fully off the top.
        assertTrue(page1.getY() + page1.getHeight() <= 0);
        assertTrue(title(article, R.id.articleFragment_View2).getText().toString().startsWith("5.2 "));
        assertTrue(title(article, R.id.articleFragment_View3).getText().toString().startsWith("5.3 "));

        JSONObject tracked = leaveA5();
        assertEquals("a5", tracked.getString("id"));
        // d is the deepest page reached, 2 after one upward swipe; leaving also puts page one back
        // at y 0.
        assertEquals(2, tracked.getInt("d"));
        assertEquals(0f, page1.getY(), 0f);
        assertEquals(R.drawable.icon_page_on, indicator(5));
    }

    @Test
    public void swipingBackFollowsTheCurrentPageAndTracksTheDeepest() throws Exception {
        View article = openA5();
        View root = article.findViewById(R.id.articleFragmentRoot);
        swipe(root, 800, 500);
        swipe(root, 800, 500);
        swipe(root, 600, 900);

        ArticleFragment fragment = (ArticleFragment) activity.getFragmentManager().findFragmentByTag("article:4");
        assertSame(article.findViewById(R.id.articleFragment_View2), fragment.getCurrentPageView());
        // Two swipes up reach page 3 and one swipe down returns to page 2; the current page
        // follows the way back, while the tracked depth stays 3.
        assertEquals(3, leaveA5().getInt("d"));
    }

    @Test
    public void nightModeButtonSwitchesScreenIndicatorsAndArticles() {
        View article = openA5();
        activity.findViewById(R.id.actionBarView_NightModeButton).performClick();

        assertTrue(AuszeitApplication.getInstance().checkNightMode());
        ColorDrawable background = (ColorDrawable) activity.findViewById(R.id.articleViewActivity_RootLayout).getBackground();
        assertEquals(activity.getColor(R.color.MainBackground_NightMode), background.getColor());
        assertEquals(R.drawable.icon_page_on_night, indicator(4));
        // The neighbouring fragment article:5 is already built by the pager and must recolour too.
        View next = activity.getFragmentManager().findFragmentByTag("article:5").getView();
        for (View v : new View[] {article, next}) {
            assertEquals(activity.getColor(R.color.TextColor_NightMode), title(v, R.id.articleFragment_View1).getCurrentTextColor());
        }
    }
}
