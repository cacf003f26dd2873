/*
 * Renders one page of an article as a view that paints a filled polygon behind an inflated
 * template, with the polygon's colour and bottom-left cut set by the page's depth and index. A
 * page is passed to setArticlePage. showContent fills it once, or setArticlePage does so when
 * fill-on-start is set: it inflates the template named by the page into the root container, then
 * binds the page data into whichever views that template provides. Night mode, the depth index and
 * the page index are shared state. setNightMode recolours existing views and the paint,
 * setPageDepthIndex makes the tweet clickable only at depth 0, and setActivePageIndex drops the
 * cached path so onDraw rebuilds it. reset puts a moved or rotated page back at its recorded Y
 * with the colour of its page index.
 */
package de.garvitor.auszeit.android.views;

import android.content.Context;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.net.Uri;
import android.text.Html;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;

import de.garvitor.auszeit.android.R;
import de.garvitor.auszeit.android.applications.AuszeitApplication;
import de.garvitor.auszeit.android.model.Page;
import de.garvitor.auszeit.android.utils.DateUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * A LinearLayout that has drawing switched back on in init, so onDraw paints the page shape
 * beneath the inflated children.
 */
public class ArticleSinglePageView extends LinearLayout{
	/**
	 * Template keys compared with equals against Page.getTemplate; any other value inflates no
	 * template.
	 */
	private static final String FRONT_IMAGE = "FrontImage";
	private static final String FRONT_TEXT = "FrontText";
	private static final String IMAGE_TEXT = "ImageText";
	private static final String TEXT = "Text";
	private static final String TEXT_QUOTE = "TextQuote";
	private static final String TEXT_TWEET = "TextTweet";

	/**
	 * Three colours per mode, indexed by mDepthIndex, so only depth values 0 to 2 can be looked
	 * up.
	 */
	private int[] mColors;
	private int[] mColorsNight;
	/**
	 * Set by fillContent; showContent checks it because each setPageLayout call adds another
	 * template to mRootContainer.
	 */
	private boolean mContentFilled;
	private FrameLayout mRootContainer;
	private Page mPage;
	private String mDate;
	/**
	 * Stays -1 until the first onSizeChanged records getY; reset moves the view back to this
	 * value.
	 */
	private int mInitialY = -1;
	private boolean mNightMode = false;
	/**
	 * Depth selects the paint colour and tweet clickability; the page index drives the pager's
	 * active page and the corner cut in onDraw.
	 */
	private int mDepthIndex = 0;
	private int mPageIndex = 0;
	/**
	 * Defaults only; init replaces all three from integer resources.
	 */
	private int mShadowRadius = 10;
	private int mCornerWidth = 60;
	private int mCornerYOffset = 5;
	private Paint mPaint;
	/**
	 * A null path tells onDraw to build it again from the current size and page index.
	 */
	private Path mPath;
	/**
	 * When true, setArticlePage fills and shows the page immediately; otherwise the caller must
	 * call showContent.
	 */
	private boolean mFillOnStart = false;
	private boolean mShowShadow = false;
	/**
	 * While false, setBackgroundCanvasColor ignores colour changes.
	 */
	private boolean mVisible = true;
	private ArticlePagePagerView mPagePager;


	public ArticleSinglePageView(Context context) {
		super(context);
		init();
	}

	public ArticleSinglePageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public ArticleSinglePageView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		// A ViewGroup skips onDraw by default, so without this the page polygon would never be
		// painted.
		setWillNotDraw(false);
		// Night mode is read once here; later changes arrive only through setNightMode.
		mNightMode = AuszeitApplication.getInstance().checkNightMode();
		mContentFilled = false;
		mVisible = true;
		
		mColors = new int[3]; 
		mColors[0] = getResources().getColor(R.color.BlueBrightBG);
		mColors[1] = getResources().getColor(R.color.BlueMediumBG);
		mColors[2] = getResources().getColor(R.color.BlueDarkBG);

		mColorsNight = new int[3]; 
		mColorsNight[0] = getResources().getColor(R.color.BlueBrightBG_NightMode);
		mColorsNight[1] = getResources().getColor(R.color.BlueMediumBG_NightMode);
		mColorsNight[2] = getResources().getColor(R.color.BlueDarkBG_NightMode);

		mShadowRadius = getResources().getInteger(R.integer.shadow_radius);
		mCornerWidth = getResources().getInteger(R.integer.corner_width);
		mCornerYOffset = getResources().getInteger(R.integer.corner_offset_y);

		mPaint = new Paint();		
		// mDepthIndex is still 0 at this point, so the paint starts with the brightest colour of
		// the current mode.
		if (mNightMode) {
			mPaint.setColor(mColorsNight[mDepthIndex]);
		} else {
			mPaint.setColor(mColors[mDepthIndex]);
		}
		mPaint.setAntiAlias(true);
		mPaint.setStyle(Paint.Style.FILL);

		LayoutInflater inflater = (LayoutInflater)
				getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflate the layout of this view
		inflater.inflate(R.layout.view_article_single_page, this, true);
		// This container receives the template that setPageLayout inflates later.
		mRootContainer = (FrameLayout) findViewById(R.id.articleSinglePageView_RootContainer);
	}


	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// Records the current Y on every resize, and reset returns the view to this position.
		setInitialY((int) getY());
		// The page path is built anew for the new size.
		mPath = null;
	}

	/**
	 * Inflates the chosen template into mRootContainer and attaches it, so each call appends
	 * another copy instead of replacing the last one.
	 */
	private void setPageLayout(String template) {
		LayoutInflater inflater = (LayoutInflater)
				getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);		
		// Inflate the layout of this view
		if (FRONT_IMAGE.equals(template)) {
			inflater.inflate(R.layout.template_front_image, mRootContainer, true);
		}
		else if (FRONT_TEXT.equals(template)) {
			inflater.inflate(R.layout.template_front_text, mRootContainer, true);
		}
		else if (IMAGE_TEXT.equals(template)) {
			inflater.inflate(R.layout.template_image_text, mRootContainer, true);
		}
		else if (TEXT.equals(template)) {
			inflater.inflate(R.layout.template_text, mRootContainer, true);
		}
		else if (TEXT_QUOTE.equals(template)) {
			inflater.inflate(R.layout.template_text_quote, mRootContainer, true);
		}
		else if (TEXT_TWEET.equals(template)) {
			inflater.inflate(R.layout.template_text_tweet, mRootContainer, true);
		}
		// The pager is searched in the whole view after inflation, because it lives inside the
		// template.
		mPagePager = (ArticlePagePagerView) findViewById(R.id.articleSinglePageView_PagePager);
		// An unknown template brings no pager either.
		if (mPagePager == null) return;
		mPagePager.setActivePage(mPageIndex);
        // The cast requires the pager's parent in every template to be a RelativeLayout. The right
        // margin is a third of the shadow radius in integer division, so a radius of 10 gives 3.
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mPagePager.getLayoutParams();
        params.setMargins(0, 0, mShadowRadius/3, 0);
        mPagePager.setLayoutParams(params);
	}




	/**
	 * Only stores the page unless fill-on-start is set. A null page is stored and nothing is
	 * filled.
	 */
	public void setArticlePage(Page page) {
		mPage = page;

		if (mPage != null && mFillOnStart) {
			showContent();
		}
	}

	/**
	 * Has an effect only when it is called before setArticlePage.
	 */
	public void setFillOnStart(boolean fillOnStart) {
		mFillOnStart = fillOnStart;
	}

	/**
	 * Fills at most once, then shows the container whether or not it was filled just now.
	 */
	public void showContent() {
		if (!mContentFilled) {
			fillContent();
		}
		mRootContainer.setVisibility(View.VISIBLE);
		mVisible = true;
	}

	/**
	 * GONE hides only the template children; onDraw still paints the polygon.
	 */
	public void hideContent() {
		mRootContainer.setVisibility(View.GONE);
		mVisible = false;
	}

	/**
	 * Needs mPage to be set. Every lookup below can return null because each template holds only
	 * some of these ids, and each branch uses only the views its own template provides.
	 */
	public void fillContent() {
		String template = mPage.getTemplate();

		setPageLayout(template);

		CustomFontTextView articleText = (CustomFontTextView) findViewById(R.id.articleSinglePageView_Text);
		CustomFontTextView articleTitle = (CustomFontTextView) findViewById(R.id.articleSinglePageView_Title);
		CustomFontTextView articleHeader = (CustomFontTextView) findViewById(R.id.articleSinglePageView_Header);
		if (articleHeader != null) {
			// Underlines the header by adding the flag to the existing paint flags, so the font's
			// other flags are kept.
			articleHeader.setPaintFlags(articleHeader.getPaintFlags() |	Paint.UNDERLINE_TEXT_FLAG);
		}
		CustomFontTextView articleAuthorName = (CustomFontTextView) findViewById(R.id.articleSinglePageView_AuthorName);
		CustomFontTextView articleImageCredit = (CustomFontTextView) findViewById(R.id.articleSinglePageView_ImageCredit);
		TextView articleTweetAuthorName = (TextView) findViewById(R.id.articleSinglePageView_TweetAuthorName);
		TextView articleTweetNickName = (TextView) findViewById(R.id.articleSinglePageView_TweetNickName);
		TextView articleTweetContent = (TextView) findViewById(R.id.articleSinglePageView_TweetContent);

		NetworkImageView articleImage = (NetworkImageView) findViewById(R.id.articleSinglePageView_Image);
		NetworkImageView articleTweetAuthorImage = (NetworkImageView) findViewById(R.id.articleSinglePageView_TweetAuthorImage);

		if (FRONT_IMAGE.equals(template)) {
			// Header and author are optional, but the title must be non-null because it is trimmed
			// before HTML parsing.
			if (mPage.getData().getHeader() != null) {
				articleHeader.setText(Html.fromHtml(mPage.getData().getHeader()));				
			}
			articleTitle.setText(Html.fromHtml(mPage.getData().getTitle().trim()));
			if (mPage.getData().getAuthorName() != null) {
				// String concatenation turns the parsed HTML back into plain text, so markup
				// styling in the author name is dropped.
				articleAuthorName.setText(getResources().getString(R.string.authorPrefix) + " " + Html.fromHtml(mPage.getData().getAuthorName()));				
			}
			articleImage.setImageUrl(getImageUrl(mPage.getData().getImage()), AuszeitApplication.getInstance().getImageLoader());
			articleImageCredit.setText("© " + mPage.getData().getImageCredit());
			// Pivot at the top-left corner and a rotation of -90 degrees make the credit run
			// vertically, reading upward from its origin.
			articleImageCredit.setPivotX(0);
			articleImageCredit.setPivotY(0);
			articleImageCredit.setRotation(-90);
		}
		else if (FRONT_TEXT.equals(template)) {
			if (mPage.getData().getHeader() != null) {
				articleHeader.setText(Html.fromHtml(mPage.getData().getHeader()));
			}
			articleTitle.setText(Html.fromHtml(mPage.getData().getTitle().trim()));
			if (mPage.getData().getAuthorName() != null) {
				articleAuthorName.setText(getResources().getString(R.string.authorPrefix) + " " + Html.fromHtml(mPage.getData().getAuthorName()));				
			}
			articleText.setText(Html.fromHtml(mPage.getData().getText()));
		}
		else if (IMAGE_TEXT.equals(template)) {
			articleTitle.setText(Html.fromHtml(mPage.getData().getTitle().trim()));
			articleText.setText(Html.fromHtml(mPage.getData().getText()));
			articleImage.setImageUrl(getImageUrl(mPage.getData().getImage()), AuszeitApplication.getInstance().getImageLoader());
			articleImageCredit.setText(mPage.getData().getImageCredit());
			articleImageCredit.setPivotX(0);
			articleImageCredit.setPivotY(0);
			articleImageCredit.setRotation(-90);
		}		
		else if (TEXT.equals(template)) {
			articleTitle.setText(Html.fromHtml(mPage.getData().getTitle().trim()));
			articleText.setText(Html.fromHtml(mPage.getData().getText()));			
		}
		else if (TEXT_QUOTE.equals(template)) {
			articleTitle.setText(Html.fromHtml(mPage.getData().getTitle().trim()));
			articleText.setText(Html.fromHtml(mPage.getData().getText()));
			setTextQuote();
		}
		else if (TEXT_TWEET.equals(template)) {
			articleTitle.setText(Html.fromHtml(mPage.getData().getTitle().trim()));
			articleText.setText(Html.fromHtml(mPage.getData().getText()));
			articleTweetAuthorName.setText(Html.fromHtml(mPage.getData().getTweetAuthorName()));
			articleTweetNickName.setText(Html.fromHtml(mPage.getData().getTweetAuthorNick()));
			String content = mPage.getData().getTweetContent();
			// Anchors get an empty href only if href= appears nowhere in the content, so
			// "<a>@x</a>" becomes "<a href=''>@x</a>". A single existing href leaves every anchor
			// unchanged.
			if (content.contains("<a") && !content.contains("href=")) {
				content = content.replace("<a", "<a href=''");
			}
			articleTweetContent.setText(Html.fromHtml(content));
			// The author image URL is used as given, without the density suffix or the server
			// prefix that getImageUrl adds for page images.
			articleTweetAuthorImage.setImageUrl(mPage.getData().getTweetAuthorImage(), AuszeitApplication.getInstance().getImageLoader());				
		}
		// Runs for every template; fillDate writes nothing when the template has no date views.
		fillDate();

		mContentFilled = true;
		// Applies the mode colours to the views just inflated and to the pager, and resets the
		// paint from mDepthIndex.
		setNightMode(mNightMode);
	}


	/*
	 * picks the image resolution suffix for the screen density
	 */
	private String getImageUrl(String url) {
		int screenDPI = getResources().getDisplayMetrics().densityDpi;
		String imageUrl;
		switch(screenDPI) {
		case DisplayMetrics.DENSITY_LOW:
			imageUrl = url.replace(":dim", "@1x");
			break;
		case DisplayMetrics.DENSITY_HIGH:
			imageUrl = url.replace(":dim", "@1x");
			break;
		case DisplayMetrics.DENSITY_MEDIUM:
			imageUrl = url.replace(":dim", "@1x");
			break;
		case DisplayMetrics.DENSITY_XHIGH:
			imageUrl = url.replace(":dim", "@1x");
			break;
		case DisplayMetrics.DENSITY_XXHIGH:
			imageUrl = url.replace(":dim", "@2x");
			break;
		case DisplayMetrics.DENSITY_XXXHIGH:
			imageUrl = url.replace(":dim", "@2x");
			break;
		default:
			imageUrl = url.replace(":dim", "@1x");
			break;
		}
		return getAppServerUrl() + imageUrl;
	}

	private String getAppServerUrl() {
		// The base is read from the "auszeit.appServer" system property, with the built-in default
		// used when the property is unset.
		return System.getProperty("auszeit.appServer", "https://app.magazine.example");
	}

	/**
	 * Colours the quote for the current mode and wraps it in enlarged German-style marks, a low
	 * opening mark and a high closing mark. setNightMode also calls this whenever a quote view
	 * exists, so the text is set again on each mode change.
	 */
	private void setTextQuote() {
		// insert quote into text
		String quote = mPage.getData().getQuote();
		CustomFontTextView articleQuote = (CustomFontTextView) findViewById(R.id.articleSinglePageView_Quote);
		if (mNightMode) {
			articleQuote.setTextColor(getResources().getColor(R.color.TextColor_NightMode));
		} else {
			articleQuote.setTextColor(getResources().getColor(R.color.TextColorBlue));
		}
		articleQuote.setText(Html.fromHtml("<big>\u201e</big>" + quote + "<big>\u201c</big>"));
	}

	private void onTweetClicked() {
		String tweetUrl = mPage.getData().getTweetUrl(); 
		// Opens the tweet URL with ACTION_VIEW in whatever app handles it, started from the view's
		// own context.
		Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(tweetUrl));
		getContext().startActivity(browserIntent);
	}

	/**
	 * Refreshes at once. fillContent also calls fillDate, so a date set before or after filling is
	 * shown either way.
	 */
	public void setDate(String date) {
		mDate = date;
		fillDate();
	}

	private void fillDate() {
		CustomFontTextView articleDate1 = (CustomFontTextView) findViewById(R.id.articleSinglePageView_Date1);
		CustomFontTextView articleDate3 = (CustomFontTextView) findViewById(R.id.articleSinglePageView_Date3);
		// Works only when the template has the first date view. A null or empty mDate, or a parse
		// that returns null, falls back to the current date.
		if (articleDate1 != null) {
			Date dt = new Date();	
			if ((mDate != null) && (!mDate.equals(""))) {
				dt = DateUtils.parseToDate(mDate);
			}
			if (dt == null) {
				dt = new Date();
			}
			// German day names and the "dd.MM.yyyy" pattern give a two-digit day and month
			// separated by dots.
			SimpleDateFormat dayOfTheWeekFormat = new SimpleDateFormat("EEEE", Locale.GERMANY );
			String dayOfTheWeek = dayOfTheWeekFormat.format(dt);
			SimpleDateFormat dateFormat = new SimpleDateFormat("dd.MM.yyyy", Locale.GERMANY );
			String date = dateFormat.format(dt);
			articleDate1.setText(dayOfTheWeek);
			articleDate3.setText(date);
		}
	}

	/**
	 * Only the top page, depth 0, gets the click listener. The tweet container exists only after
	 * fillContent, so calls made before then change nothing except the stored depth. The paint
	 * colour is not updated here.
	 */
	public void setPageDepthIndex(int index) {
		mDepthIndex = index;
		RelativeLayout tweetContainer = (RelativeLayout) findViewById(R.id.articleSinglePageView_TweetContainer);
		if (tweetContainer != null) {
			if (mDepthIndex == 0) {
				tweetContainer.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						onTweetClicked();
					}
				});
				tweetContainer.setClickable(true);
			} else {
				tweetContainer.setOnClickListener(null);
				tweetContainer.setClickable(false);
			}
		}
	}

	public void showShadow(boolean showShadow) {
		mShowShadow = showShadow;
	}


	public void setBackgroundCanvasColor(int color) {
		// Has no effect while the content is hidden, so the last colour stays until the page is
		// shown and recoloured.
		if (mPaint != null && mVisible) {
			mPaint.setColor(color);
			invalidate();
		}
	}

	public void setBackgroundShadow(float normY) {
	}

	/**
	 * Dropping the path makes the next draw apply the new corner cut. Before filling there is no
	 * pager yet, and setPageLayout passes mPageIndex to the pager when it inflates one.
	 */
	public void setActivePageIndex(int index) {
		mPageIndex = index;
		mPath = null;
		if (mPagePager != null) {
			mPagePager.setActivePage(mPageIndex);
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// Before layout the width is 0, so drawing and path building are skipped.
		if (getWidth() == 0) return;
		// The path is built at the first draw with a nonzero width and again after a size or
		// mPageIndex change. The bottom-left corner is cut diagonally, and deeper pages cut it
		// further: with shadow 10, corner 60, y-offset 5 and mPageIndex 2, the bottom edge ends at
		// x = 60 - 2*10 = 40 and the left edge ends at height - 60 - 2*5 = height - 70.
		if (mPath == null) {
			mPath = new Path();			
			mPath.moveTo(mShadowRadius, mShadowRadius);
			mPath.lineTo(getWidth() - mShadowRadius, mShadowRadius);
			mPath.lineTo(getWidth() - mShadowRadius, getHeight() - mShadowRadius);
			mPath.lineTo(mCornerWidth - mPageIndex * mShadowRadius, getHeight() - mShadowRadius);
			mPath.lineTo(mShadowRadius, getHeight() - mCornerWidth - mPageIndex * mCornerYOffset );
			mPath.close();
		}
		// A ViewGroup's onDraw runs before its children are drawn, so the polygon sits behind the
		// template.
		canvas.drawPath(mPath, mPaint);
	}

	public void reset() {
		// Undoes movement and rotation from outside, returning the view to the Y recorded at the
		// last size change.
		setY(mInitialY);
		setRotation(0);
		// mDepthIndex selects from the three-entry colour arrays, so mPageIndex must stay within 0
		// to 2 here or the lookup below goes out of bounds.
		mDepthIndex = mPageIndex;
		showShadow(false);
		// The colour passes through setBackgroundCanvasColor, so it is not applied while the
		// content is hidden.
		setBackgroundCanvasColor(mNightMode ? mColorsNight[mDepthIndex] : mColors[mDepthIndex]);
	}

	public int getInitialY() {
		return mInitialY;
	}

	public void setInitialY(int initialY) {
		mInitialY = initialY;
	}



	public void onDestroy() {
	}

	/**
	 * Each view lookup may return null depending on the template, so each one is checked before
	 * use; with no template inflated, only the pager check, the paint and the redraw below take
	 * effect.
	 */
	public void setNightMode(boolean nightMode) {
		mNightMode = nightMode;
		CustomFontTextView articleText = (CustomFontTextView) findViewById(R.id.articleSinglePageView_Text);
		CustomFontTextView articleTitle = (CustomFontTextView) findViewById(R.id.articleSinglePageView_Title);
		CustomFontTextView articleHeader = (CustomFontTextView) findViewById(R.id.articleSinglePageView_Header);
		CustomFontTextView articleAuthorName = (CustomFontTextView) findViewById(R.id.articleSinglePageView_AuthorName);
		CustomFontTextView articleQuote = (CustomFontTextView) findViewById(R.id.articleSinglePageView_Quote);
		TextView articleTweetAuthorName = (TextView) findViewById(R.id.articleSinglePageView_TweetAuthorName);
		TextView articleTweetNickName = (TextView) findViewById(R.id.articleSinglePageView_TweetNickName);
		TextView articleTweetContent = (TextView) findViewById(R.id.articleSinglePageView_TweetContent);
		CustomFontTextView articleDate1 = (CustomFontTextView) findViewById(R.id.articleSinglePageView_Date1);
		CustomFontTextView articleDate2 = (CustomFontTextView) findViewById(R.id.articleSinglePageView_Date2);
		CustomFontTextView articleDate3 = (CustomFontTextView) findViewById(R.id.articleSinglePageView_Date3);

		View divider = findViewById(R.id.articleSinglePageView_Divider1);
		View divider2 = findViewById(R.id.articleSinglePageView_Divider2);
		RelativeLayout tweetBackground = (RelativeLayout) findViewById(R.id.articleSinglePageView_TweetContainer);
		RelativeLayout tweetAuthorImageBackground = (RelativeLayout) findViewById(R.id.articleSinglePageView_TweetAuthorImageContainer);
		RelativeLayout imageViewContainer = (RelativeLayout) findViewById(R.id.articleSinglePageView_ImageContainer);
		if (nightMode) {
			if (articleText != null) { articleText.setTextColor(getResources().getColor(R.color.TextColor_NightMode)); }
			if (articleTitle != null) { articleTitle.setTextColor(getResources().getColor(R.color.TextColor_NightMode)); }
			if (articleHeader != null) { articleHeader.setTextColor(getResources().getColor(R.color.TextColor_NightMode)); }
			if (articleAuthorName != null) { articleAuthorName.setTextColor(getResources().getColor(R.color.TextColor_NightMode)); }

			if (articleQuote != null) { setTextQuote(); } 

			if (articleTweetAuthorName != null) { articleTweetAuthorName.setTextColor(getResources().getColor(R.color.TextColor_NightMode)); }
			if (articleTweetNickName != null) { articleTweetNickName.setTextColor(getResources().getColor(R.color.TextColor_NightMode)); }
			if (articleTweetContent != null) { 
				articleTweetContent.setTextColor(getResources().getColor(R.color.TextColor_NightMode));
				articleTweetContent.setLinkTextColor(getResources().getColor(R.color.TextColor_NightMode));
			}	
			if (articleDate3 != null) { 
				articleDate1.setTextColor(getResources().getColor(R.color.TextColor_NightMode)); 
				articleDate2.setTextColor(getResources().getColor(R.color.TextColor_NightMode)); 
				articleDate3.setTextColor(getResources().getColor(R.color.TextColor_NightMode)); 
			}
			if (tweetAuthorImageBackground != null) { tweetAuthorImageBackground.setBackgroundColor(getResources().getColor(R.color.TweetImageBG_NightMode)); }
			if (tweetBackground != null) { tweetBackground.setBackgroundColor(getResources().getColor(R.color.TweetBoxBG_NightMode)); }
			if (imageViewContainer != null) {
				// Padding is saved and restored because setting a background drawable can replace
				// the padding with the drawable's own.
				int paddingLeft = imageViewContainer.getPaddingLeft();
				int paddingTop = imageViewContainer.getPaddingTop();
				int paddingRight = imageViewContainer.getPaddingRight();
				int paddingBottom = imageViewContainer.getPaddingBottom();				
				imageViewContainer.setBackgroundDrawable(getResources().getDrawable(R.drawable.article_page_shadow_nightmode));
				imageViewContainer.setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);
			}
			if (divider != null) { divider.setBackgroundColor(getResources().getColor(R.color.DoubleLineDividerBG_NightMode)); }
			if (divider2 != null) { divider2.setBackgroundColor(getResources().getColor(R.color.DoubleLineDividerBG_NightMode)); }

		} else {
			if (articleText != null) { articleText.setTextColor(getResources().getColor(R.color.TextColorGrey)); }
			if (articleTitle != null) { articleTitle.setTextColor(getResources().getColor(R.color.TextColorBlue)); }
			if (articleHeader != null) { articleHeader.setTextColor(getResources().getColor(R.color.TextColorBlue)); }
			if (articleAuthorName != null) { articleAuthorName.setTextColor(getResources().getColor(R.color.TextColorGrey)); }

			if (articleQuote != null) { setTextQuote(); } 

			if (articleTweetAuthorName != null) { articleTweetAuthorName.setTextColor(getResources().getColor(R.color.TextColorGrey)); }
			if (articleTweetNickName != null) { articleTweetNickName.setTextColor(getResources().getColor(R.color.TextColorGreyBright)); }
			if (articleTweetContent != null) { 
				articleTweetContent.setTextColor(getResources().getColor(R.color.TextColorGrey));
				articleTweetContent.setLinkTextColor(getResources().getColor(R.color.TextColorTweetLink));
			}	
			if (articleDate3 != null) { 
				articleDate1.setTextColor(getResources().getColor(R.color.TextColorBlue)); 
				articleDate2.setTextColor(getResources().getColor(R.color.TextColorBlue)); 
				articleDate3.setTextColor(getResources().getColor(R.color.TextColorBlue)); 
			}
			if (tweetAuthorImageBackground != null) { tweetAuthorImageBackground.setBackgroundColor(getResources().getColor(R.color.TweetImageBG)); }
			if (tweetBackground != null) { tweetBackground.setBackgroundColor(getResources().getColor(R.color.TweetBoxBG)); }
			if (imageViewContainer != null) {
				int paddingLeft = imageViewContainer.getPaddingLeft();
				int paddingTop = imageViewContainer.getPaddingTop();
				int paddingRight = imageViewContainer.getPaddingRight();
				int paddingBottom = imageViewContainer.getPaddingBottom();				
				imageViewContainer.setBackgroundDrawable(getResources().getDrawable(R.drawable.article_page_shadow));
				imageViewContainer.setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);
			}
			if (divider != null) { divider.setBackgroundColor(getResources().getColor(R.color.DoubleLineDividerBG)); }
			if (divider2 != null) { divider2.setBackgroundColor(getResources().getColor(R.color.DoubleLineDividerBG)); }

		}
		// The pager keeps its own mode colours and is told separately.
		if (mPagePager != null) {
			mPagePager.setNightMode(mNightMode);
		}
		// Resets the paint to the mode colour for mDepthIndex, which replaces any colour set
		// through setBackgroundCanvasColor.
		if (mPaint != null) {
			if (mNightMode) {
				mPaint.setColor(mColorsNight[mDepthIndex]);
			} else {
				mPaint.setColor(mColors[mDepthIndex]);
			}
		}
		// Repaints the polygon with the new paint colour.
		invalidate();
	}

	public int getPageIndex() {
		return mPageIndex;
	}
}
