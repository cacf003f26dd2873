/*
 * Draws a filled triangular page corner near the lower left of its bounds, coloured by a depth
 * index that picks one of three day or three night colours. The triangle's shape depends on the
 * page index and on sizes read from integer resources. It is built lazily in onDraw and discarded
 * when the page index or the size changes. onSizeChanged records the view's Y position, so reset
 * can later move the view back there, clear its rotation and restore the colour for its own page
 * index.
 */
package de.garvitor.auszeit.android.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import de.garvitor.auszeit.android.R;
import de.garvitor.auszeit.android.applications.AuszeitApplication;

public class ArticleCornerView extends View {
	private boolean mNightMode;
	
	private Paint mPaint;
	private int mDepthIndex;
	private int mPageIndex;
	private Path mPath;
	
	/**
	 * Y position captured in onSizeChanged; it is -1 until the first size change.
	 */
	private int mInitialY = -1;
	private int[] mCornerColors;
	private int[] mCornerColorsNight;
	
	private int mShadowRadius = 10;
	private int mCornerWidth = 60;
	private int mCornerHeight = 45;	
	private int mCornerYOffset = 5;
	private int mCornerXOffset = 8;
	
	
	
	public ArticleCornerView(Context context) {
		super(context);
		init();
	}

	public ArticleCornerView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public ArticleCornerView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}
	
	private void init() {
		setWillNotDraw(false);

		// Bereits den derzeitigen Modus abrufen
		mNightMode = AuszeitApplication.getInstance().checkNightMode();

		// Both colour arrays hold three entries, so mDepthIndex must stay within 0 to 2, and so
		// must mPageIndex when reset copies it.
		mCornerColors = new int[3];
		mCornerColors[0] = getResources().getColor(R.color.PageCornerBright);
		mCornerColors[1] = getResources().getColor(R.color.PageCornerMedium);
		mCornerColors[2] = getResources().getColor(R.color.PageCornerDark);

		mCornerColorsNight = new int[3];
		mCornerColorsNight[0] = getResources().getColor(R.color.PageCornerBright_NightMode);
		mCornerColorsNight[1] = getResources().getColor(R.color.PageCornerMedium_NightMode);
		mCornerColorsNight[2] = getResources().getColor(R.color.PageCornerDark_NightMode);
		
		mPaint = new Paint();
		
		// mDepthIndex is still 0 here, so the paint starts with the brightest colour of the
		// current mode.
		if(mNightMode)
			mPaint.setColor(mCornerColorsNight[mDepthIndex]);
		else
			mPaint.setColor(mCornerColors[mDepthIndex]);

		mPaint.setStyle(Paint.Style.FILL);

		mShadowRadius = getResources().getInteger(R.integer.shadow_radius);
		mCornerWidth = getResources().getInteger(R.integer.corner_width);
        mCornerHeight = getResources().getInteger(R.integer.corner_height);
        mCornerYOffset = getResources().getInteger(R.integer.corner_offset_y);
		mCornerXOffset = getResources().getInteger(R.integer.corner_offset_x);
	}
	
	/**
	 * Setzt den Page-Index (NICHT DepthIndex)
	 * 
	 * @param pageIndex Der Page-Index
	 */
	public void setPageIndex(int pageIndex) {
		this.mPageIndex = pageIndex;
		// Dropping the path makes the next onDraw rebuild it with the new index.
		mPath = null;
	}
	
	/**
	 * Setzt den Depth-Index also die Farbe dieses Artikels
	 * 
	 * @param depthindex Der Depth-Index
	 */
	public void setPageDepthIndex(int depthindex) {
		this.mDepthIndex = depthindex;
	}
	
	public void setNightMode(boolean nightMode) {
		this.mNightMode = nightMode;
		
		if(mPaint != null) {
			if(mNightMode) {
				mPaint.setColor(mCornerColorsNight[mDepthIndex]);
			} else {
				mPaint.setColor(mCornerColors[mDepthIndex]);
			}
			
			invalidate();
		}
	}
	
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		
		// Y-Position setzen
		setInitialY((int)getY());
		// Path fuer die neue Groesse neu erstellen
		mPath = null;
		invalidate();
	}
	
	public void setInitialY(int y) {
		this.mInitialY = y;
	}
	
	public void setBackgroundCanvasColor(int color) {
		if(mPaint != null) {
			mPaint.setColor(color);
			invalidate();
		}
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		// Verhindere eine Exception bzw. einen Absturz mit View-Angaben
		// die negativ ausfallen koennen
		if(getWidth() == 0)
			return;

		// Erstelle den Path nur, wenn er fehlt
		if(mPath == null) {
			// Take shadow radius 10, corner width 60, corner height 45, Y offset 5, X offset 8,
			// page index 1 and a height of 200: the points are (10, 135), (44, 155) and (50, 190).
			// Higher page indexes move the points left and the first point up.
			mPath = new Path();
			mPath.moveTo(mShadowRadius, getHeight() - mCornerWidth - (mPageIndex * mCornerYOffset));
			mPath.lineTo(mCornerWidth - ((mPageIndex + 1) * mCornerXOffset), getHeight() - mCornerHeight);
			mPath.lineTo(mCornerWidth - (mPageIndex * mShadowRadius), getHeight() - mShadowRadius);
			mPath.close();
		}
		
		// Zeichne den Path
		canvas.drawPath(mPath, mPaint);
	}
	
	
	public void reset() {
		// Undoes any Y offset and rotation applied to this view, and sets the depth back to the
		// page's own index before recolouring.
		setY(mInitialY);
		setRotation(0.0f);
		
		mDepthIndex = mPageIndex;
		setBackgroundCanvasColor(mNightMode ? mCornerColorsNight[mDepthIndex] : mCornerColors[mDepthIndex]);
	}
	
	public void onDestroy() {
		
	}
}
