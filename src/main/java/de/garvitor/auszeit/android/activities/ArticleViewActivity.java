/*
 * Loads the current edition's articles, finds the start position from the article id extra, and
 * shows them in a ViewPager and in the ArticlePagerView page indicator. mCurrentPosition is shared
 * state: the page-change listener reads it to find the article being left, then moves it to the
 * new page. The adapter collects the add, attach and detach calls of one pager update in a single
 * fragment transaction and commits it in finishUpdate. Night mode is read from the application's
 * preferences and pushed to the root layout, action bar, indicator and every article fragment the
 * FragmentManager holds.
 */
package de.garvitor.auszeit.android.activities;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import de.garvitor.auszeit.android.R;
import de.garvitor.auszeit.android.applications.AuszeitApplication;
import de.garvitor.auszeit.android.edition.EditionController;
import de.garvitor.auszeit.android.fragments.ArticleFragment;
import de.garvitor.auszeit.android.model.Article;
import de.garvitor.auszeit.android.model.Edition;
import de.garvitor.auszeit.android.views.ActionBarView;
import de.garvitor.auszeit.android.views.ArticlePagerView;

import java.util.ArrayList;

/**
 * Shows the articles of the stored edition side by side, one ArticleFragment each, starting at
 * the article given by the extra "articleId".
 */
public class ArticleViewActivity extends Activity {

    /**
     * Starts as an empty list, so when no edition opens the adapter count is 0 and every loop over
     * it is skipped.
     */
    private ArrayList<Article> mArticles = new ArrayList<Article>();
    private ArticleFragmentAdapter mAdapter;
    private ArticlePagerView mPagerView;
    private ActionBarView mActionBar;
    /**
     * Index of the page on screen. It stays 0 when no article id matches; an id equal to the third
     * article's gives 2.
     */
    private int mCurrentPosition;
    private boolean mNightMode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_article_view);

        // A null edition leaves mArticles empty rather than failing.
        Edition edition = new EditionController(this).openCurrentEdition();
        if (edition != null) {
            mArticles = edition.getArticles();
        }

        String articleId = getIntent().getStringExtra("articleId");
        // The first matching article wins.
        for (int i = 0; i < mArticles.size(); i++) {
            if (mArticles.get(i).getId().equals(articleId)) {
                mCurrentPosition = i;
                break;
            }
        }

        mPagerView = (ArticlePagerView) findViewById(R.id.articleViewActivity_PagerView);
        // The indicator gets one item per article before its current page is set.
        mPagerView.createArticleItems(mArticles.size());
        mPagerView.setCurrentPage(mCurrentPosition);

        ViewPager viewPager = (ViewPager) findViewById(R.id.articleViewActivity_ViewPager);
        mAdapter = new ArticleFragmentAdapter(getFragmentManager(), viewPager.getId());
        viewPager.setAdapter(mAdapter);
        // Without smooth scrolling. This call comes before the listener is registered, so the
        // initial jump does not track or reset any article.
        viewPager.setCurrentItem(mCurrentPosition, false);
        viewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // The article that is left reports how deep it was read and starts over.
                ArticleFragment left = mAdapter.getFragment(mCurrentPosition);
                // Null when no fragment was ever added under that position's tag.
                if (left != null) {
                    left.trackArticle();
                    left.resetViews();
                }
                // Updated only after the old position has been used to find the article being
                // left.
                mCurrentPosition = position;
                mPagerView.setCurrentPage(position);
            }
        });

        mActionBar = (ActionBarView) findViewById(R.id.articleViewActivity_ActionBar);
        mActionBar.setOnNightModeButtonClickedListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Flips the mode, stores it for other screens, then repaints this one.
                mNightMode = !mNightMode;
                AuszeitApplication.getInstance().setNightMode(mNightMode);
                setLayoutByNightMode();
            }
        });

        // Runs last because setLayoutByNightMode needs mActionBar, mPagerView and mAdapter to
        // exist.
        mNightMode = AuszeitApplication.getInstance().checkNightMode();
        setLayoutByNightMode();
    }

    private void setLayoutByNightMode() {
        RelativeLayout root = (RelativeLayout) findViewById(R.id.articleViewActivity_RootLayout);
        root.setBackgroundColor(getResources().getColor(mNightMode ? R.color.MainBackground_NightMode : R.color.MainBackground));
        mActionBar.setNightMode(mNightMode);
        mPagerView.setNightMode(mNightMode);
        // Positions whose fragment was never added return null and are skipped.
        for (int i = 0; i < mArticles.size(); i++) {
            ArticleFragment fragment = mAdapter.getFragment(i);
            if (fragment != null) {
                fragment.setNightMode(mNightMode);
            }
        }
    }

    /**
     * Pager adapter for the platform's fragments: each article's fragment is added once under a
     * tag of its position and detached when it leaves the pager's range.
     */
    private class ArticleFragmentAdapter extends PagerAdapter {
        private final FragmentManager mFragmentManager;
        private final int mContainerId;
        /**
         * The open transaction for the current pager update; null between updates, so the next
         * update opens a fresh one.
         */
        private FragmentTransaction mTransaction;

        ArticleFragmentAdapter(FragmentManager fragmentManager, int containerId) {
            mFragmentManager = fragmentManager;
            mContainerId = containerId;
        }

        /**
         * Uses the tag that instantiateItem adds fragments under; position 3 gives "article:3".
         * Detached fragments stay in the manager and are still found.
         */
        ArticleFragment getFragment(int position) {
            return (ArticleFragment) mFragmentManager.findFragmentByTag("article:" + position);
        }

        @Override
        public int getCount() {
            return mArticles.size();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Opened lazily and shared by all instantiateItem and destroyItem calls of one update.
            if (mTransaction == null) {
                mTransaction = mFragmentManager.beginTransaction();
            }
            ArticleFragment fragment = getFragment(position);
            // A fragment seen before is reattached and keeps its state; only a new one is built
            // from the article and filled before it is added.
            if (fragment != null) {
                mTransaction.attach(fragment);
            } else {
                fragment = ArticleFragment.newInstance(mArticles.get(position));
                fragment.fillSecondContent();
                mTransaction.add(mContainerId, fragment, "article:" + position);
            }
            return fragment;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            if (mTransaction == null) {
                mTransaction = mFragmentManager.beginTransaction();
            }
            // Detach, not remove, so the fragment and its tag stay in the manager for a later
            // attach.
            mTransaction.detach((Fragment) object);
        }

        @Override
        public void finishUpdate(ViewGroup container) {
            if (mTransaction != null) {
                // Commits even after the activity saved its state, then runs the transaction at
                // once so fragment views exist before isViewFromObject is asked.
                mTransaction.commitAllowingStateLoss();
                mTransaction = null;
                mFragmentManager.executePendingTransactions();
            }
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // A page view belongs to the fragment whose root view it is.
            return ((Fragment) object).getView() == view;
        }
    }
}
