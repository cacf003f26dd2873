/*
 * Shows an article as three stacked page views with matching corner views and flips through them
 * by vertical drags on the root layout. An upward drag lifts the front page off the top, tilted by
 * the finger's horizontal position; a downward drag brings back the page lifted last; a release
 * past 100 pixels commits the change, otherwise the page springs back. While dragging, the pages
 * behind are recoloured by blending depth-indexed colour tables, and after a commit their depth
 * indices are reassigned. The deepest page reached is kept and can be sent with the article id to
 * a statistics service.
 */
package de.garvitor.auszeit.android.fragments;

import android.animation.Animator;
import android.app.Fragment;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import de.garvitor.auszeit.android.R;
import de.garvitor.auszeit.android.applications.AuszeitApplication;
import de.garvitor.auszeit.android.model.Article;
import de.garvitor.auszeit.android.services.StatService;
import de.garvitor.auszeit.android.views.ArticleCornerView;
import de.garvitor.auszeit.android.views.ArticleSinglePageView;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class ArticleFragment extends Fragment
{

    // Konstanten

    private static final int ROTATION = 25;


    // Article model

    private Article mArticle;


    // Refernzen

    private String TAG = ArticleFragment.class.getSimpleName();

    /**
     * Indexed by page number 0 to 2, like mCornerViews, so mPageViews.get(mCurrentPage) is the
     * front page and index mCurrentPage - 1 is the page lifted away last.
     */
    private ArrayList<ArticleSinglePageView> mPageViews;

    private ArrayList<ArticleCornerView> mCornerViews;

    /**
     * Front page after the last committed change; refreshed in setDepthIndices and resetViews.
     */
    private ArticleSinglePageView mCurrentPageView;


    // Flag, ob night mode aktiviert ist

    private boolean mNightMode;


    // Hintergrund-Farben

    private int[] mColors;

    /**
     * Night counterpart of mColors; like the corner tables it is indexed by depth 0 to 2 and must
     * have the same length as mColors, whose last index setBackgroundColors uses as the limit for
     * all four arrays.
     */
    private int[] mColorsNight;

    private int[] mCornerColors;

    private int[] mCornerColorsNight;


    // adjustierbares Verhalten

    private float mTouchY;

    /**
     * Raw Y of the move event that fixed the drag direction, reset to -1 on each ACTION_DOWN;
     * mTouchY holds the raw Y where the finger went down and is the origin of every drag distance.
     */
    private int mFirstY;


    // Layout-Elemente

    private RelativeLayout mRootLayout;

    private ArticleCornerView mCornerView1;

    private ArticleCornerView mCornerView2;

    private ArticleCornerView mCornerView3;

    private ArticleSinglePageView mView1;

    private ArticleSinglePageView mView2;

    private ArticleSinglePageView mView3;


    // Seite, die momentan angezeigt wird
    // index0 ... ARticleSinglePageView erste Seite sichtbar
    // index1 ... zwei Artikel Seiten
    // index2 ... drei Artikle Seiten

    private int mCurrentPage;


    // momentan verwendeter depth-offset

    private int mCurrentOffset;


    // Flags, ob Inhalte gefuellt werden sollten

    private boolean mFillSecondContent = false;


    // Tiefe der Artikel-Untersuchung

    private int mTrackingDepth;


    /**
     * Erzeugt FragmentInstanz zur Anzeige eines Artikels
     * @param article Artikel
     * @return FragmentInstanz zur Anzeige eines Artikels
     */
    public static ArticleFragment newInstance(Article article)
    {
        // The article travels through the arguments bundle under the key "article", which onCreate
        // reads back, so the key must match in both places.
        ArticleFragment fragment = new ArticleFragment();
        Bundle args = new Bundle();
        args.putSerializable("article", article);
        fragment.setArguments(args);
        return fragment;
    }


    /*
     * (non-Javadoc)
     * @see android.app.Fragment#onCreate(android.os.Bundle)
     */
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // Night mode is read once here; later changes arrive through setNightMode.
        mNightMode = AuszeitApplication.getInstance().checkNightMode();

        mColors = new int[3];
        mColors[0] = getResources().getColor(R.color.BlueBrightBG);
        mColors[1] = getResources().getColor(R.color.BlueMediumBG);
        mColors[2] = getResources().getColor(R.color.BlueDarkBG);

        mColorsNight = new int[3];
        mColorsNight[0] = getResources().getColor(R.color.BlueBrightBG_NightMode);
        mColorsNight[1] = getResources().getColor(R.color.BlueMediumBG_NightMode);
        mColorsNight[2] = getResources().getColor(R.color.BlueDarkBG_NightMode);

        mCornerColors = new int[3];
        mCornerColors[0] = getResources().getColor(R.color.PageCornerBright);
        mCornerColors[1] = getResources().getColor(R.color.PageCornerMedium);
        mCornerColors[2] = getResources().getColor(R.color.PageCornerDark);

        mCornerColorsNight = new int[3];
        mCornerColorsNight[0] = getResources().getColor(R.color.PageCornerBright_NightMode);
        mCornerColorsNight[1] = getResources().getColor(R.color.PageCornerMedium_NightMode);
        mCornerColorsNight[2] = getResources().getColor(R.color.PageCornerDark_NightMode);

        // Depth counts from 1, so an article that is opened but never flipped reports depth 1.
        mTrackingDepth = 1;

        // Without arguments mArticle stays null, yet onCreateView reads its pages unconditionally,
        // so the fragment has to be created through newInstance.
        if (getArguments() != null)
        {
            if (getArguments().containsKey("article"))
            {
                mArticle = (Article) getArguments().getSerializable("article");
            }
        }
    }


    /*
     * (non-Javadoc)
     * @see android.app.Fragment#onCreateView(android.view.LayoutInflater,
     * android.view.ViewGroup,
     * android.os.Bundle)
     */
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.fragment_article, container, false);

        // Root-Layout ermitteln

        mRootLayout = view.findViewById(R.id.articleFragmentRoot);

        // Page-Views initialisieren

        mPageViews = new ArrayList<ArticleSinglePageView>();
        mCornerViews = new ArrayList<ArticleCornerView>();

        // Pages 0, 1 and 2 are read without checks, so the article must have at least three pages.
        // Only the first view fills on start; the second follows mFillSecondContent, which is read
        // only here, so fillSecondContent must be called before this method to have any effect.
        mView1 = view.findViewById(R.id.articleFragment_View1);
        mView1.setFillOnStart(true);
        mView1.setArticlePage(mArticle.getPages().get(0));
        mView1.setDate(mArticle.getDate());
        mView1.setPageDepthIndex(0);
        mView1.setActivePageIndex(0);
        mView1.setNightMode(mNightMode);
        mPageViews.add(mView1);

        mView2 = view.findViewById(R.id.articleFragment_View2);
        mView2.setFillOnStart(mFillSecondContent);
        mView2.setArticlePage(mArticle.getPages().get(1));
        mView2.setDate(mArticle.getDate());
        mView2.setPageDepthIndex(1);
        mView2.setActivePageIndex(1);
        mView2.setNightMode(mNightMode);
        mPageViews.add(mView2);

        mView3 = view.findViewById(R.id.articleFragment_View3);
        mView3.setFillOnStart(false);
        mView3.setArticlePage(mArticle.getPages().get(2));
        mView3.setDate(mArticle.getDate());
        mView3.setPageDepthIndex(2);
        mView3.setActivePageIndex(2);
        mView3.setNightMode(mNightMode);
        mPageViews.add(mView3);

        // Corner-Views initiailisieren

        mCornerView1 = view.findViewById(R.id.articleFragment_CornerView1);
        // Corner views use the same page and depth numbering as the page views;
        // setBackgroundColors finds a corner by its page view's page index.
        mCornerView1.setPageIndex(0);
        mCornerView1.setPageDepthIndex(0);
        mCornerViews.add(mCornerView1);

        mCornerView2 = view.findViewById(R.id.articleFragment_CornerView2);
        mCornerView2.setPageIndex(1);
        mCornerView2.setPageDepthIndex(1);
        mCornerViews.add(mCornerView2);

        mCornerView3 = view.findViewById(R.id.articleFragment_CornerView3);
        mCornerView3.setPageIndex(2);
        mCornerView3.setPageDepthIndex(2);
        mCornerViews.add(mCornerView3);

        // auf erste Seite setzen

        mCurrentPage = 0;
        // Offset 0 makes setBackgroundColors colour only the views behind page 0, leaving the
        // front view itself untouched.
        mCurrentOffset = 0;

        mCurrentPageView = mPageViews.get(mCurrentPage);

        // initiale Hintergrundfarben zuordnen

        setBackgroundColors(0.0f);

        // Touch Event fuehrt fuer aktuelle Page die Animation aus

        mRootLayout.setOnTouchListener(new View.OnTouchListener()
        {

            // Direction of the current drag, fixed on the first move whose Y differs from the down
            // position; it lives in the listener so that ACTION_UP finishes the drag in the same
            // direction.
            boolean up;


            @Override
            public boolean onTouch(View v, MotionEvent event)
            {
                boolean handled = false;
                v.performClick();

                switch (event.getAction())
                {
                    case (MotionEvent.ACTION_DOWN):

                        // -1 marks that no direction is chosen yet for this gesture; returning
                        // true for ACTION_DOWN is what lets the layout receive the move and up
                        // events that follow.
                        mFirstY = -1;
                        mTouchY = event.getRawY();
                        handled = true;
                        break;

                    case (MotionEvent.ACTION_MOVE):

                        // mFirstY is an int and mTouchY a float, so a first move at the same whole
                        // pixel as the down point leaves the direction open and the next move
                        // decides: down at 500.0, move to 500 keeps checking, then a move to 480
                        // sets up to true.
                        if (mFirstY == -1 || mFirstY == mTouchY)
                        {
                            mFirstY = (int) event.getRawY();
                            up = mFirstY < mTouchY;
                        }

                        // Once chosen, every later move of the gesture goes to the same handler,
                        // even if the finger reverses.
                        if (up)
                        {
                            handlePanUp(event, false);
                        }
                        else
                        {
                            handlePanDown(event, false);
                        }

                        handled = true;
                        break;

                    case (MotionEvent.ACTION_UP):

                        // The release is handled like a last move with ended set, which commits or
                        // reverts the page change.
                        if (up)
                        {
                            handlePanUp(event, true);
                        }
                        else
                        {
                            handlePanDown(event, true);
                        }
                        handled = true;
                        break;

                    default:
                        break;
                }

                return handled;
            }
        });

        return view;
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);
    }


    /**
     * Normalisiert X-Koordinate des Events von (0-BreiteRootLayout) auf (-0.5-0.5)
     * @param x X-rawCoordinate von MotionEvents
     * @return normalisierten Wert
     */
    private float normalizeX(float x)
    {
        // With width 1000, x 0 gives -0.5, x 500 gives 0 and x 1000 gives 0.5. The half width
        // comes from an integer division, so an odd width loses half a pixel.
        float halfWidth = mRootLayout.getWidth() / 2;
        float translatedX = halfWidth + x;
        float normalizedX = translatedX / halfWidth;
        return -1 + normalizedX / 2;
    }


    /**
     * Initiiert aktuelle Bewegung auf neue Seite
     * @param event Event
     */
    private void handlePanUp(MotionEvent event, boolean ended)
    {
        // nur wenn man nicht auf der letzten Seite sich bewegt

        if (mCurrentPage < mPageViews.size() - 1)
        {
            // Offset auf 0 setzen
            mCurrentOffset = 0;

            // aktuelle Pages ermitteln

            ArticleSinglePageView view = mPageViews.get(mCurrentPage);
            // Going forward moves the current front page itself, so view and corner are taken at
            // mCurrentPage; the guard above keeps this off the last page.
            ArticleCornerView cornerView = mCornerViews.get(mCurrentPage);

            // Bewegungsberechnungen

            float maxYDiff = -mRootLayout.getHeight() - 50;
            // maxYDiff is negative, the layout height plus 50 pixels upward, so an upward drag
            // gives a positive fraction: with height 1000 a drag of -210 pixels gives normY 0.2
            // and newY initialY - 210, so the page follows the finger exactly.
            float translateY = event.getRawY() - mTouchY;
            float normY = translateY / maxYDiff;
            // Tilt is ROTATION degrees times normalizeX (-0.5 to 0.5) times the drag fraction, so
            // a full drag at a screen edge tilts 12.5 degrees; normY is used before the clamp
            // below, so dragging below the start tilts the other way while the position stays at
            // initialY.
            float rotation = ROTATION * normalizeX(event.getRawX()) * normY;
            normY = Math.max(0, normY);
            float newY = view.getInitialY() + maxYDiff * normY;

            // ermittelte Bewegungen auf aktuelle View anwenden, kleine
            // Bewegungen kommen bei TouchEvents nicht vor!

            view.setY(newY);

            // Moves of 10 pixels or less leave the shadow as it was.
            if (translateY < -10)
            {
                view.showShadow(true);
            }

            view.setBackgroundShadow(normY);
            view.setRotation(rotation);

            cornerView.setY(newY);
            cornerView.setRotation(rotation);

            // Hintergrundfarben anpassen

            setBackgroundColors(normY);

            // Bewegung beendet

            if (ended)
            {
                view.showShadow(false);

                // Sprung auf neue Seite

                if (translateY < -100)
                {
                    // Hintergrundfarben anpassen
                    setBackgroundColors(1.0f);

                    // Incrementing only after setBackgroundColors(1.0f) matters: with the old page
                    // number, a view whose page index is 2 gets mColors[1], exactly what the next
                    // forward drag gives it at normY 0 as target index 0.
                    mCurrentPage++;

                    // The page ends fully above the layout at initialY + maxYDiff with no tilt;
                    // the third view's content is shown only when this animation ends with page 1
                    // in front.
                    view.animate().y(view.getInitialY() + maxYDiff).rotation(0f).setListener(new Animator.AnimatorListener()
                    {

                        @Override
                        public void onAnimationStart(Animator animation)
                        {
                        }


                        @Override
                        public void onAnimationEnd(Animator animation)
                        {
                            // Seite wird von view 1 auf view 2 gewechselt
                            // muessen den view3 content zeigen

                            if (mCurrentPage == 1)
                            {
                                showThirdContent();
                            }
                        }


                        @Override
                        public void onAnimationCancel(Animator animation)
                        {
                        }


                        @Override
                        public void onAnimationRepeat(Animator animation)
                        {
                        }
                    });

                    cornerView.animate().y(view.getInitialY() + maxYDiff).rotation(0f);

                    // Tiefenindices aktualisieren

                    setDepthIndices();
                }
                else
                {
                    // Zurueckbewegen auf alte Position
                    // Hintergrundfarben anpassen

                    setBackgroundColors(0.0f);

                    // A release of 100 pixels or less returns page and corner to the page view's
                    // initial Y, with colours back at their pre-drag state.
                    view.animate().y(view.getInitialY()).rotation(0f);
                    cornerView.animate().y(view.getInitialY()).rotation(0f);
                }
            }
        }
    }


    /**
     * Initiiert aktuelle Bewegung auf vorherige Seite
     * @param event Event
     */
    private void handlePanDown(MotionEvent event, boolean ended)
    {
        // nur wenn man nicht auf der ersten Seite sich bewegt

        if (mCurrentPage != 0)
        {
            // Offset auf 1 setzen
            mCurrentOffset = 1;

            // aktuelle Pages ermitteln

            ArticleSinglePageView view = mPageViews.get(mCurrentPage - 1);
            // Going back moves the page lifted last, at index mCurrentPage - 1, from above the
            // layout toward its initial Y; offset 1 makes setBackgroundColors treat that page as
            // the moving one.
            ArticleCornerView cornerView = mCornerViews.get(mCurrentPage - 1);

            // Bewegungsberechnungen

            float maxYDiff = mRootLayout.getHeight() + 50;
            // normY starts at 1 and falls as the finger moves down: with height 1000, maxYDiff is
            // 1050, so a 210 pixel drag gives 0.8 and newY initialY - 840, while no drag gives
            // initialY - 1050, the spot where a forward change left the page.
            float translateY = event.getRawY() - mTouchY;
            float normY = 1 - translateY / maxYDiff;
            float rotation = ROTATION * normalizeX(event.getRawX()) * normY;
            float newY = view.getInitialY() - maxYDiff * normY;

            // ermittelte Bewegungen auf aktuelle View anwenden, kleine
            // Bewegungen kommen bei TouchEvents nicht vor!

            view.setY(newY);
            view.setRotation(rotation);

            // The shadow appears only after the drag passes 10 pixels downward.
            if (translateY > 10)
            {
                view.showShadow(true);
            }

            view.setBackgroundShadow(normY);

            cornerView.setY(newY);
            cornerView.setRotation(rotation);

            // Hintergrundfarben anpassen

            setBackgroundColors(normY);

            // Bewegung beendet

            if (ended)
            {
                view.showShadow(false);

                // Sprung auf neue Seite

                if (translateY > 100)
                {

                    // Hintergrundfarben anpasen

                    setBackgroundColors(0.0f);

                    // setBackgroundColors(0.0f) runs before the decrement, while offset 1 still
                    // makes its base the page being returned to, which equals the new page
                    // afterwards.
                    mCurrentPage--;

                    // The returning page settles at its initial Y; when that leaves page 0 in
                    // front, the third view's content is hidden once the animation ends.
                    view.animate().y(view.getInitialY()).rotation(0f).setListener(new Animator.AnimatorListener()
                    {

                        @Override
                        public void onAnimationStart(Animator animation)
                        {
                        }


                        @Override
                        public void onAnimationEnd(Animator animation)
                        {
                            // Seite wird von view 2 auf view 1 gewechselt
                            // muessen den view3 content ausblenden

                            if (mCurrentPage == 0)
                            {
                                hideThirdContent();
                            }
                        }


                        @Override
                        public void onAnimationCancel(Animator animation)
                        {
                        }


                        @Override
                        public void onAnimationRepeat(Animator animation)
                        {
                        }
                    });
                    cornerView.animate().y(view.getInitialY()).rotation(0f);

                    // Tiefenindices aktualisieren

                    setDepthIndices();
                }
                else
                {
                    // Hintergrundfarben anpassen

                    setBackgroundColors(1.0f);

                    // Zurueckbewegen auf alte Position

                    view.animate().y(view.getInitialY() - maxYDiff).rotation(0f);
                    // A short drag sends page and corner back above the layout to where the
                    // forward change had left them.
                    cornerView.animate().y(view.getInitialY() - maxYDiff).rotation(0f);
                }
            }
        }
    }


    /**
     * Setzt die Tiefeninidices der Views nach der aktuellen Position des
     * Seitenviews
     */
    private void setDepthIndices()
    {
        // Depth 0 goes to the new front view and counts up for the views behind; views already
        // lifted off keep their old depth, so for page 2 only the third view and corner change.
        if (mCurrentPage == 0)
        {
            mView1.setPageDepthIndex(0);
            mView2.setPageDepthIndex(1);
            mView3.setPageDepthIndex(2);

            mCornerView1.setPageDepthIndex(0);
            mCornerView2.setPageDepthIndex(1);
            mCornerView3.setPageDepthIndex(2);
        }
        else if (mCurrentPage == 1)
        {
            mView2.setPageDepthIndex(0);
            mView3.setPageDepthIndex(1);

            mCornerView2.setPageDepthIndex(0);
            mCornerView3.setPageDepthIndex(1);
        }
        else
        {
            mView3.setPageDepthIndex(0);
            mCornerView3.setPageDepthIndex(0);
        }

        // mCurrentPageView follows the committed page so getCurrentPageView reports the front
        // page.
        mCurrentPageView = mPageViews.get(mCurrentPage);

        // The depth records the deepest page reached, counted from 1; going back does not lower it.
        mTrackingDepth = Math.max(mTrackingDepth, mCurrentPage + 1);
    }


    /**
     * Erstellt Tracking-Intent, verwendet bisherige Nutzungstiefe
     */
    public void trackArticle()
    {
        // Nothing is sent before the fragment is attached to an activity or without an article.
        if (getActivity() != null && mArticle != null)
        {
            Intent intent = new Intent(getActivity(), StatService.class);

            // The payload carries the article id under "id" and the deepest page reached under
            // "d", and goes to StatService as a JSON string in the "eventAction" extra.
            JSONObject article = new JSONObject();

            try
            {
                article.put("id", mArticle.getId());
                article.put("d", mTrackingDepth);
            }
            catch (JSONException e)
            {
                // A JSONException is only printed; the intent is still sent with whatever fields
                // were put.
                e.printStackTrace();
            }

            intent.putExtra("eventAction", article.toString());

            getActivity().startService(intent);
        }
    }


    /**
     * Richtet Hintergrundfarben aller Views nach der uebergebenen Position ein
     * @param normY Position
     */
    private void setBackgroundColors(float normY)
    {
        // The null check makes this a no-op before onCreateView has built the list.
        if (mPageViews != null)
        {
            for (ArticleSinglePageView pageView : mPageViews)
            {
                // Target index is the view's depth behind the moving page, whose page number is
                // mCurrentPage - mCurrentOffset. On page 0 going forward, page index 0 gives -1
                // and is skipped as the moving page, page index 1 gives 0 and page index 2 gives
                // 1.
                int targetIndex = pageView.getPageIndex() - (mCurrentPage - mCurrentOffset) - 1;

                if (targetIndex >= 0)
                {
                    int color1;
                    int color2;

                    if (mNightMode)
                    {
                        color1 = mColorsNight[targetIndex];
                    }
                    else
                    {
                        color1 = mColors[targetIndex];
                    }

                    int cornerColor1;
                    int cornerColor2;

                    if (mNightMode)
                    {
                        cornerColor1 = mCornerColorsNight[targetIndex];
                    }
                    else
                    {
                        cornerColor1 = mCornerColors[targetIndex];
                    }

                    // The deepest entry has nothing behind it, so both ends of the blend are the
                    // same colour.
                    if (targetIndex >= mColors.length - 1)
                    {
                        color2 = color1;
                        cornerColor2 = cornerColor1;
                    }
                    else
                    {
                        if (mNightMode)
                        {
                            color2 = mColorsNight[targetIndex + 1];
                        }
                        else
                        {
                            color2 = mColors[targetIndex + 1];
                        }

                        if (mNightMode)
                        {
                            cornerColor2 = mCornerColorsNight[targetIndex + 1];
                        }
                        else
                        {
                            cornerColor2 = mCornerColors[targetIndex + 1];
                        }
                    }

                    // Each channel moves from color2 at normY 0 to color1 at normY 1: a view at
                    // target 0 starts on mColors[1] and ends on mColors[0] as the page in front is
                    // fully pulled away.
                    int red = (int) (Color.red(color1) + (1.0f - normY) * (Color.red(color2) - Color.red(color1)));
                    int green = (int) (Color.green(color1) + (1.0f - normY) * (Color.green(color2) - Color.green(color1)));
                    int blue = (int) (Color.blue(color1) + (1.0f - normY) * (Color.blue(color2) - Color.blue(color1)));

                    int redCorner = (int) (Color.red(cornerColor1) + (1.0f - normY) * (Color.red(cornerColor2) - Color.red(cornerColor1)));
                    int greenCorner = (int) (Color.green(cornerColor1) + (1.0f - normY) * (Color.green(cornerColor2) - Color.green(cornerColor1)));
                    int blueCorner = (int) (Color.blue(cornerColor1) + (1.0f - normY) * (Color.blue(cornerColor2) - Color.blue(cornerColor1)));

                    int newColor = Color.rgb(red, green, blue);
                    int newCornerColor = Color.rgb(redCorner, greenCorner, blueCorner);

                    pageView.setBackgroundCanvasColor(newColor);

                    // The corner is looked up by page index, so mCornerViews must keep the same
                    // page order as mPageViews.
                    ArticleCornerView cornerView = mCornerViews.get(pageView.getPageIndex());
                    cornerView.setBackgroundCanvasColor(newCornerColor);
                }
            }
        }
    }


    /**
     * Fuellt ersten Content mit Daten auf
     */
    public void fillFirstContent()
    {
        // nicht noetig
    }


    /**
     * Fuellt zweiten Content mit Daten auf
     */
    public void fillSecondContent()
    {
        // Only records the flag; it takes effect when onCreateView passes it to the second view's
        // setFillOnStart.
        mFillSecondContent = true;
    }


    /**
     * Zeigt zweiten Content an
     */
    public void showSecondContent()
    {
        // The null checks make these content calls no-ops before onCreateView and after onDestroy.
        if (mView2 != null)
        {
            mView2.showContent();
        }
    }


    /**
     * Zeigt dritten Content an
     */
    public void showThirdContent()
    {
        if (mView3 != null)
        {
            mView3.showContent();
        }
    }


    /**
     * Versteckt dritten Cotent
     */
    public void hideThirdContent()
    {
        if (mView3 != null)
        {
            mView3.hideContent();
        }
    }


    public void resetViews()
    {
        // Only mView1 is checked because all six views are assigned together in onCreateView and
        // all are cleared in onDestroy.
        if (mView1 != null)
        {
            mView1.reset();
            mView2.reset();
            mView3.reset();

            mCornerView1.reset();
            mCornerView2.reset();
            mCornerView3.reset();

            // Returns page state and tracking depth to those of a freshly opened article; colours
            // and mCurrentOffset are left as they are.
            mCurrentPage = 0;
            mCurrentPageView = mView1;
            mTrackingDepth = 1;
        }
    }


    public ArticleSinglePageView getCurrentPageView()
    {
        // Falls back to the first view when no page has been committed; this is still null before
        // onCreateView.
        if (mCurrentPageView == null)
        {
            mCurrentPageView = mView1;
        }

        return mCurrentPageView;
    }


    public void setNightMode(boolean isNightMode)
    {
        // The flag selects which colour tables setBackgroundColors reads, but colours are only
        // recomputed on its next call during a drag or view creation.
        mNightMode = isNightMode;

        if (mView1 != null)
        {
            mView1.setNightMode(isNightMode);
        }

        if (mView2 != null)
        {
            mView2.setNightMode(isNightMode);
        }

        if (mView3 != null)
        {
            mView3.setNightMode(isNightMode);
        }

        if (mCornerView1 != null)
        {
            mCornerView1.setNightMode(isNightMode);
        }

        if (mCornerView2 != null)
        {
            mCornerView2.setNightMode(isNightMode);
        }

        if (mCornerView3 != null)
        {
            mCornerView3.setNightMode(isNightMode);
        }
    }


    public void onDestroy()
    {
        // Each view gets its own onDestroy and is dropped, so the null checks in the show, hide,
        // reset and night-mode methods turn those calls into no-ops afterwards; super.onDestroy
        // runs last.
        if (mView1 != null)
        {
            mView1.onDestroy();
            mView1 = null;
        }

        if (mView2 != null)
        {
            mView2.onDestroy();
            mView2 = null;
        }

        if (mView3 != null)
        {
            mView3.onDestroy();
            mView3 = null;
        }

        if (mCornerView1 != null)
        {
            mCornerView1.onDestroy();
            mCornerView1 = null;
        }

        if (mCornerView2 != null)
        {
            mCornerView2.onDestroy();
            mCornerView2 = null;
        }

        if (mCornerView3 != null)
        {
            mCornerView3.onDestroy();
            mCornerView3 = null;
        }

        super.onDestroy();
    }
}
