/*
 * Shows the start screen for the current edition: it loads the edition, fills in the weekday,
 * date, a time-of-day description and a ticker of three headlines, and routes swipes, the start
 * button and notification intents to openArticle. openArticle resolves an id against the edition's
 * articles and shows an error dialog when none matches. Otherwise it starts ArticleViewActivity
 * or, without a login, swaps in the login fragment and keeps the id so onLoginSuccess can retry.
 * onResume either redirects to a weekend or holiday screen or reapplies the stored night mode and
 * refreshes the edition, reloading the display on every controller outcome.
 */
package de.garvitor.auszeit.android.activities;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.Html;
import android.text.TextPaint;
import android.text.style.URLSpan;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import de.garvitor.auszeit.android.R;
import de.garvitor.auszeit.android.applications.AuszeitApplication;
import de.garvitor.auszeit.android.dialogs.CustomErrorDialog;
import de.garvitor.auszeit.android.edition.EditionController;
import de.garvitor.auszeit.android.edition.EditionLoadingEvent;
import de.garvitor.auszeit.android.fragments.LoginFragment;
import de.garvitor.auszeit.android.fragments.MenuFragment;
import de.garvitor.auszeit.android.fragments.TutorialFragment;
import de.garvitor.auszeit.android.listener.OnSwipeTouchListener;
import de.garvitor.auszeit.android.model.Article;
import de.garvitor.auszeit.android.model.Edition;
import de.garvitor.auszeit.android.services.StatService;
import de.garvitor.auszeit.android.utils.DateUtils;
import de.garvitor.auszeit.android.views.ActionBarView;
import de.garvitor.auszeit.android.views.BackgroundCornerView;
import de.garvitor.auszeit.android.views.CustomFontTextView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.Locale;

public class TopThreeActivity extends Activity {

    /**
     * Created in onCreate; it loads the stored edition and reports refresh results through the
     * listener that checkEdition installs.
     */
    private EditionController mEditionController;
    /**
     * Null until loadCurrentEdition gets an edition back; openArticle and openArticleByIndex check
     * it, and its article list, before every lookup.
     */
    private Edition mEdition;

    private MenuFragment mMenuFragment;
    private FrameLayout mMenuFrame;
    /**
     * Set only by openLogin, so closeLogin and onActivityResult do nothing until the login
     * fragment has been opened once.
     */
    private LoginFragment mLoginFragment;

    private CustomFontTextView mLinkTextView;
    private CustomFontTextView mDayOfWeekView;
    private CustomFontTextView mDateDividerView;
    private CustomFontTextView mDateView;
    private CustomFontTextView mDescriptionView;
    private BackgroundCornerView mContentContainer;
    private ActionBarView mActionBar;

    /**
     * Id of the article requested last; reset to empty on each successful load and reused by
     * onLoginSuccess to retry after login.
     */
    private String mCurrentArticleId;
    /**
     * Mirrors the flag stored by the application singleton; switchNightMode toggles it and
     * checkNightMode reloads it on resume.
     */
    private boolean mNightMode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_top_three);

        mEditionController = new EditionController(this);
        mLinkTextView = (CustomFontTextView) findViewById(R.id.topThreeActivity_HTMLTextView);

        mDayOfWeekView = (CustomFontTextView) findViewById(R.id.topThreeActivity_Date1);
        mDateDividerView = (CustomFontTextView) findViewById(R.id.topThreeActivity_Date2);
        mDateView = (CustomFontTextView) findViewById(R.id.topThreeActivity_Date3);

        mDescriptionView = (CustomFontTextView) findViewById(R.id.topThreeActivity_Description);

        mContentContainer = (BackgroundCornerView) findViewById(R.id.topThreeActivity_ContentContainer);
        mContentContainer.invalidate();
        // A left swipe does the same as the start button: a null id makes openArticle take the
        // article at index 0.
        mContentContainer.setOnTouchListener(new OnSwipeTouchListener(this) {
            @Override
            public void onSwipeLeft() {
                openArticle(null);
            }
        });

        RelativeLayout startButton = (RelativeLayout) findViewById(R.id.topThreeActivity_StartButton);

        startButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openArticle(null);
            }
        });

        mActionBar = (ActionBarView) findViewById(R.id.topThreeActivity_ActionBar);
        mActionBar.setOnMenuButtonClickedListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openPopOverMenu();
            }
        });

        mActionBar.setOnNightModeButtonClickedListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switchNightMode();
            }
        });

        mMenuFrame = (FrameLayout) findViewById(R.id.topThreeActivity_Menu);
        // The menu is a fragment inside mMenuFrame, so opening and closing the menu only toggles
        // the frame's visibility.
        mMenuFragment = (MenuFragment) getFragmentManager().findFragmentById(R.id.topThreeActivity_MenuFragment);

        // Loaded before the notification branch below, because openArticle needs mEdition to
        // resolve the article id.
        loadCurrentEdition();

        // Tutorial
        if (AuszeitApplication.getInstance().checkFirstStart()) {
            // On a first start the tutorial fragment replaces the frame and any notification extra
            // in the launch intent is left unread.
            openTutorial();
        } else {
            // Article on Startup via Notifcation, if article is given
            if (this.getIntent() != null && this.getIntent().getAction() != null && this.getIntent().getAction().equals("de.garvitor.auszeit.android.intent.action.AUSZEIT_NOTIFICATION")) {
                // Every launch with the notification action clears all of the app's notifications,
                // whether or not an article id is attached.
                NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                notificationManager.cancelAll();

                if (this.getIntent().getExtras() != null && this.getIntent().getExtras().containsKey("gcmArticleId")) {
                    String gcmArticleId = this.getIntent().getStringExtra("gcmArticleId");

                    // An empty id is skipped here instead of being passed on, where openArticle
                    // would turn it into the first article.
                    if (!gcmArticleId.equals("")) {
                        openArticle(gcmArticleId);
                    }

                    // Removing the extra from the held intent means later reads of getIntent no
                    // longer see this id.
                    this.getIntent().removeExtra("gcmArticleId");
                }
            }
        }
    }

    // Load the current Edition to display the three top articels
    private void loadCurrentEdition() {
        // If no edition comes back, or it has no article list, no view is touched and the earlier
        // texts stay on screen.
        mEdition = mEditionController.openCurrentEdition();

        if (mEdition != null && mEdition.getArticles() != null) {
            mEditionController.setEditionAsViewed();
            // An empty id means a later openArticle with mCurrentArticleId falls back to the first
            // article.
            mCurrentArticleId = "";

            // Format the current date as day of week and dd.MM.yyyy
            Date currentDate = new Date();
            // The date comes from the device clock, not the edition; Locale.GERMANY gives German
            // weekday names such as "Montag", and day 5 of month 3 prints as 05.03. followed by
            // the four-digit year.
            SimpleDateFormat dateFormat = new SimpleDateFormat("EEEE", Locale.GERMANY);
            String dayOfWeek = dateFormat.format(currentDate);
            dateFormat = new SimpleDateFormat("dd.MM.yyyy", Locale.GERMANY);
            String formattedDate = dateFormat.format(currentDate);

            mDayOfWeekView.setText(Html.fromHtml(dayOfWeek));
            mDateView.setText(Html.fromHtml(formattedDate));

            // The day time decides the description. Any other value keeps the day text set as the
            // default.
            int dayTime = DateUtils.getDayTime();
            String description = getString(R.string.top_three_activity_description_day);

            if (dayTime == DateUtils.DAYTIME_MORNING) {
                description = getString(R.string.top_three_activity_description_morning);
            } else if (dayTime == DateUtils.DAYTIME_DAY) {
                description = getString(R.string.top_three_activity_description_day);
            } else if (dayTime == DateUtils.DAYTIME_EVENING) {
                description = getString(R.string.top_three_activity_description_evening);
            }

            mDescriptionView.setText(Html.fromHtml(description));

            String htmlString = "";

            // At least three articles are needed because indices 0 to 2 are read; with fewer, the
            // ticker is set to empty text.
            if (mEdition.getArticles().size() > 2) {
                String t1 = "";

                // Each of the three override texts wins when non-empty; an empty one falls back to
                // the title of the article at the same position. getT1 must not return null, or
                // equals throws.
                if (mEdition.getT1().equals("")) {
                    t1 = mEdition.getArticles().get(0).getTitle();
                } else {
                    t1 = mEdition.getT1();
                }

                // With titles A, B and C the markup is "+++ A +++ B +++ C +++" with every +++ in
                // bold. Titles are inserted unescaped, so any HTML in them is rendered by
                // Html.fromHtml.
                htmlString += "<strong>+++</strong>  ";
                htmlString += t1;
                htmlString += "  <strong>+++</strong>  ";

                String t2 = "";

                if (mEdition.getT2().equals("")) {
                    t2 = mEdition.getArticles().get(1).getTitle();
                } else {
                    t2 = mEdition.getT2();
                }

                htmlString += t2;
                htmlString += "  <strong>+++</strong>  ";

                String t3 = "";

                if (mEdition.getT3().equals("")) {
                    t3 = mEdition.getArticles().get(2).getTitle();
                } else {
                    t3 = mEdition.getT3();
                }

                htmlString += t3;
                htmlString += "  <strong>+++</strong>";

            }

            mLinkTextView.setText(Html.fromHtml(htmlString));
        }
    }

    // Open the Tutorial Fragment
    private void openTutorial() {
        // Reuses a tutorial fragment found by tag instead of creating a second instance, and puts
        // the replace on the back stack.
        TutorialFragment tf = (TutorialFragment) getFragmentManager().findFragmentByTag("tutorialFragment");

        if (tf == null) {
            tf = new TutorialFragment();
        }

        getFragmentManager()
                .beginTransaction()
                .replace(R.id.topThreeActivity_Frame, tf, "tutorialFragment")
                .addToBackStack(null)
                .commit();
    }

    // Close the Tutorial Fragment
    public void closeTutorial() {
        // Looks up the fragment by the same tag openTutorial used; if none is attached, nothing
        // happens.
        TutorialFragment tf = (TutorialFragment) getFragmentManager().findFragmentByTag("tutorialFragment");

        if (tf != null) {
            getFragmentManager()
                    .beginTransaction()
                    .remove(tf)
                    .commit();
        }
    }

    // Open the PopOverMenu (called from the ActionBarView menu button)
    private void openPopOverMenu() {
        mMenuFrame.setVisibility(View.VISIBLE);

        // Check User Data
        mMenuFragment.checkUserData();
    }

    // Close the PopOverMenu
    public void closePopOverMenu() {
        mMenuFrame.setVisibility(View.GONE);
    }

    // Set the Night Mode
    private void switchNightMode() {
        // The toggled value is stored before repainting, so checkNightMode on the next resume
        // restores the same state.
        mNightMode = !mNightMode;

        // Store changed Night Mode
        AuszeitApplication.getInstance().setNightMode(mNightMode);

        setLayoutByNightMode();
    }

    /**
     * Called from onResume on working days; reads the stored flag and repaints the whole screen
     * from it.
     */
    private void checkNightMode() {
        mNightMode = AuszeitApplication.getInstance().checkNightMode();

        setLayoutByNightMode();
    }

    /**
     * Views are looked up again on each call rather than kept in fields; both branches set the
     * same views, so every repaint fully replaces the previous theme.
     */
    private void setLayoutByNightMode() {
        CustomFontTextView credits = (CustomFontTextView) findViewById(R.id.topThreeActivity_Credits);
        RelativeLayout relativeLayout = (RelativeLayout) findViewById(R.id.topThreeActivity_RootLayout);
        // Looked up again and null-checked, unlike mMenuFragment from onCreate.
        MenuFragment mf = (MenuFragment) getFragmentManager().findFragmentById(R.id.topThreeActivity_MenuFragment);

        View divider1 = findViewById(R.id.topThreeActivity_Divider1);
        View divider2 = findViewById(R.id.topThreeActivity_Divider2);
        RelativeLayout startButton = (RelativeLayout) findViewById(R.id.topThreeActivity_StartButton);

        if (mNightMode) {
            mDateView.setTextColor(getResources().getColor(R.color.TextColor_NightMode));
            mDateDividerView.setTextColor(getResources().getColor(R.color.TextColor_NightMode));
            mDayOfWeekView.setTextColor(getResources().getColor(R.color.TextColor_NightMode));
            mDescriptionView.setTextColor(getResources().getColor(R.color.TextColor_NightMode));
            mLinkTextView.setTextColor(getResources().getColor(R.color.TextColor_NightMode));
            mLinkTextView.setLinkTextColor(getResources().getColor(R.color.TextColor_NightMode));
            credits.setTextColor(getResources().getColor(R.color.TextColor_NightMode));

            relativeLayout.setBackgroundColor(getResources().getColor(R.color.MainBackground_NightMode));

            divider1.setBackgroundColor(getResources().getColor(R.color.DoubleLineDividerBG_NightMode));
            divider2.setBackgroundColor(getResources().getColor(R.color.DoubleLineDividerBG_NightMode));

            startButton.setBackgroundColor(getResources().getColor(R.color.ButtonBG_NightMode));

        } else {
            mDateView.setTextColor(getResources().getColor(R.color.TextColorBlue));
            mDateDividerView.setTextColor(getResources().getColor(R.color.TextColorBlue));
            mDayOfWeekView.setTextColor(getResources().getColor(R.color.TextColorBlue));
            mDescriptionView.setTextColor(getResources().getColor(R.color.TextColorGrey));
            mLinkTextView.setTextColor(getResources().getColor(R.color.TextColorBlue));
            mLinkTextView.setLinkTextColor(getResources().getColor(R.color.TextColorBlue));
            credits.setTextColor(getResources().getColor(R.color.TextColorGrey));

            relativeLayout.setBackgroundColor(getResources().getColor(R.color.MainBackground));

            divider1.setBackgroundColor(getResources().getColor(R.color.DoubleLineDividerBG));
            divider2.setBackgroundColor(getResources().getColor(R.color.DoubleLineDividerBG));

            startButton.setBackgroundColor(getResources().getColor(R.color.ButtonBG));
        }

        // The action bar, the content container and the menu fragment apply their own night
        // colours from the same flag.
        mActionBar.setNightMode(mNightMode);
        mContentContainer.setNightMode(mNightMode);

        if (mf != null) {
            mf.setNightMode(mNightMode);
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);

        if (hasFocus) {
            // The container's night mode is reapplied each time the window gains focus again, for
            // example after a dialog or another activity closes.
            mContentContainer.setNightMode(mNightMode);
        }
    }

    /**
     * Only an empty list is ruled out, so index must be below the list size or get throws.
     */
    private void openArticleByIndex(int index) {
        if (mEdition != null && mEdition.getArticles() != null && mEdition.getArticles().size() != 0) {
            Article articleItem = mEdition.getArticles().get(index);
            openArticle(articleItem.getId());
        }
    }

    // Open the ArticleViewActivity by ID or, if null or "", with the first article
    private void openArticle(String articleId) {
        if (mEdition != null && mEdition.getArticles() != null && mEdition.getArticles().size() != 0) {
            Article articleItem = null;

            // A null or empty id selects the first article and records its id, so a retry after
            // login opens the same article.
            if (articleId == null || articleId.equals("")) {
                articleItem = mEdition.getArticles().get(0);
                mCurrentArticleId = articleItem.getId();
            } else {

                mCurrentArticleId = articleId;
                Article currentArticle = null;

                // Linear search by id where the first match wins; with no match articleItem stays
                // null and the error dialog below is shown.
                for (Iterator<Article> articleIterator = mEdition.getArticles().iterator(); articleIterator.hasNext(); ) {
                    Article article = articleIterator.next();

                    if (article.getId().equals(mCurrentArticleId)) {
                        currentArticle = article;
                        break;
                    }
                }

                articleItem = currentArticle;
            }

            if (articleItem == null) {
                CustomErrorDialog.newInstance(R.string.alert_error_general_title, R.string.alert_no_article_found_text).show(getFragmentManager(), "noArticleFoundDialog");
            } else {
                // Login is checked only once an article has been found, so an unknown id leads to
                // the error dialog, never to the login screen.
                if (AuszeitApplication.getInstance().checkLogin()) {
                    Intent intent = new Intent(this, ArticleViewActivity.class);
                    intent.putExtra("articleId", mCurrentArticleId);
                    startActivity(intent);
                } else {
                    // open login fragment
                    openLogin();
                }
            }
        } else {
            CustomErrorDialog.newInstance(R.string.alert_error_general_title, R.string.alert_no_article_found_text).show(getFragmentManager(), "noArticleFoundDialog");
        }
    }

    // Open the Login Fragment
    private void openLogin() {
        // Reuses a fragment found by tag and keeps it in mLoginFragment so closeLogin and in-app
        // purchase results reach the same instance.
        mLoginFragment = (LoginFragment) getFragmentManager().findFragmentByTag("loginFragment");

        if (mLoginFragment == null) {
            mLoginFragment = new LoginFragment();
        }

        getFragmentManager()
                .beginTransaction()
                .replace(R.id.topThreeActivity_Frame, mLoginFragment, "loginFragment")
                .addToBackStack(null)
                .commit();
    }

    // Close the Login Fragment
    public void closeLogin() {
        if (mLoginFragment != null) {
            getFragmentManager()
                    .beginTransaction()
                    .remove(mLoginFragment)
                    .commit();
        }
    }

    // After a successful login, open the requested article
    public void onLoginSuccess() {
        // Pops the transaction that openLogin put on the back stack, then retries with the stored
        // id; if checkLogin still fails, the login fragment is opened again.
        getFragmentManager().popBackStack();
        openArticle(mCurrentArticleId);
    }

    @Override
    public void onBackPressed() {
        // Back closes a visible menu; otherwise it finishes the activity directly without calling
        // super, so Back does not pop fragments from the back stack.
        if (mMenuFrame.isShown()) {
            closePopOverMenu();
        } else {
            finish();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        // Same handling as the notification branch in onCreate, but the edition is reloaded first,
        // because a reused activity still holds the mEdition from its earlier load.
        if (intent != null && intent.getAction() != null && intent.getAction().equals("de.garvitor.auszeit.android.intent.action.AUSZEIT_NOTIFICATION")) {
            NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.cancelAll();

            loadCurrentEdition();

            if (intent.getExtras() != null && intent.getExtras().containsKey("gcmArticleId")) {
                String gcmArticleId = intent.getStringExtra("gcmArticleId");

                if (!gcmArticleId.equals("")) {
                    openArticle(gcmArticleId);
                }

                intent.removeExtra("gcmArticleId");
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // In-app purchase result, passed on to the login fragment
        if (requestCode == 1001) {
            if (resultCode == RESULT_OK) {
                if (mLoginFragment != null) {
                    mLoginFragment.onInAppResult(data);
                }
            }
        }
    }

    private void checkWeekendOrHolidays() {
        // Holidays are checked before weekends. In either case the matching screen is started and
        // this activity finishes, which runs onDestroy.
        if (DateUtils.isHoliday()) {
            Intent intent = new Intent(this, HolidayActivity.class);
            startActivity(intent);
            finish();
        } else {
            if (DateUtils.isWeekend()) {
                Intent intent = new Intent(this, WeekendActivity.class);
                startActivity(intent);
                finish();
            }
        }
    }

    private void checkEdition() {
        // All three outcomes reload the edition that is stored locally, so an error still shows
        // the last loaded edition.
        mEditionController.setEditionLoadingListener(new EditionLoadingEvent() {
            @Override
            public void onNoNewEditionAvailable() {
                loadCurrentEdition();
            }

            @Override
            public void onError() {
                loadCurrentEdition();
            }

            @Override
            public void onNewEditionLoaded(int newArticles) {
                loadCurrentEdition();
            }
        });

        mEditionController.checkCurrentEdition();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // The date rules are checked on every resume, so returning to this screen on a weekend or
        // holiday switches to that screen instead of refreshing.
        if (!DateUtils.isWeekend() && !DateUtils.isHoliday()) {
            checkNightMode();
            checkEdition();
        } else {
            checkWeekendOrHolidays();
        }
    }

    @Override
    protected void onDestroy() {
        // StatService is stopped whenever this screen is destroyed, including when it finishes to
        // redirect to the weekend or holiday screen.
        Intent serviceIntent = new Intent(this, StatService.class);
        stopService(serviceIntent);

        super.onDestroy();
    }

    /**
     * A link span that keeps URLSpan's colour and click handling but draws the link text without
     * an underline.
     */
    private class URLSpanNoUnderline extends URLSpan {
        public URLSpanNoUnderline(String url) {
            super(url);
        }

        @Override
        public void updateDrawState(@NonNull TextPaint ds) {
            super.updateDrawState(ds);
            ds.setUnderlineText(false);
        }

    }
}
