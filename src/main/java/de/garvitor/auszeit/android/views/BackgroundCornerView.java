/*
 * Paints a view-sized fill whose bottom-left corner is cut off diagonally, then fills that cut
 * with a triangle in a second color, behind whatever children the layout holds. init reads the
 * corner sizes from integer resources. onDraw builds the two paths from the current size and
 * caches them. onSizeChanged drops the cached paths so the next draw rebuilds them. setNightMode
 * only swaps the two paint colors and redraws, keeping the cached geometry.
 */
package de.garvitor.auszeit.android.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import de.garvitor.auszeit.android.R;
import de.garvitor.auszeit.android.applications.AuszeitApplication;

public class BackgroundCornerView extends RelativeLayout {

    private Path mBGPath;
    private Paint mBGPaint;
    private boolean mNightMode;
    private int mShadowRadius = 10;
    private int mCornerWidth = 60;
    private int mCornerHeight = 45;
    private int mCornerXOffset = 8;
    private Paint mCornerPaint;
    private Path mCornerPath;

    public BackgroundCornerView(Context context) {
        super(context);
        init();
    }

    public BackgroundCornerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public BackgroundCornerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init(){
        // A ViewGroup skips onDraw by default; without clearing this flag neither path would ever
        // be painted.
        setWillNotDraw(false);
        mNightMode = AuszeitApplication.getInstance().checkNightMode();
        // get shadow radius for minus path
        mShadowRadius = getResources().getInteger(R.integer.shadow_radius);
        // The resource width and height are reduced by the shadow radius read just above, e.g. a
        // corner width of 60 with a radius of 10 gives 50. The radius is then set to 0, so both
        // paths start right at the view's edges.
        mCornerWidth = getResources().getInteger(R.integer.corner_width) - mShadowRadius;
        mCornerHeight = getResources().getInteger(R.integer.corner_height) - mShadowRadius;
        mCornerXOffset = getResources().getInteger(R.integer.corner_offset_x);
        mShadowRadius = 0;

        // create paint for bg color
        mBGPaint = new Paint();
        mBGPaint.setStyle(Paint.Style.FILL);
        // Day colors are applied here; night colors are only applied through setNightMode.
        mBGPaint.setColor(getResources().getColor(R.color.BlueBrightBG));
        // create paint for corner color
        mCornerPaint = new Paint();
        mCornerPaint.setStyle(Paint.Style.FILL);
        mCornerPaint.setColor(getResources().getColor(R.color.PageCornerBright));
    }

    @Override
    protected void onSizeChanged(
            int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Both paths are built anew for the new size.
        mBGPath = null;
        mCornerPath = null;
        invalidate();
    }

    /**
     * Only the paint colors change; the invalidate-triggered redraw reuses the cached paths.
     */
    public void setNightMode(boolean nightMode) {
        mNightMode = nightMode;
        if (mBGPaint != null) {
            if (mNightMode) {
                mBGPaint.setColor(getResources().getColor(R.color.BlueBrightBG_NightMode));
                mCornerPaint.setColor(getResources().getColor(R.color.PageCornerBright_NightMode));
            } else {
                mBGPaint.setColor(getResources().getColor(R.color.BlueBrightBG));
                mCornerPaint.setColor(getResources().getColor(R.color.PageCornerBright));
            }
            invalidate();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // A zero width means no layout has happened yet; returning early keeps a path from being
        // cached at zero size.
        if (getWidth() == 0) {
           return;
        }
        // Both paths are built on the first draw with a non-zero width and then cached until the
        // size changes.
        if (mBGPath == null) {
           mBGPath = new Path();
           // Outline: top-left, top-right, bottom-right, then left along the bottom to x =
           // mCornerWidth, then diagonally up to y = height - mCornerWidth on the left edge. With
           // width 300, height 200 and corner width 50, the cut runs from (50, 200) to (0, 150).
           mBGPath.moveTo(mShadowRadius, mShadowRadius);
           mBGPath.lineTo(getWidth() - mShadowRadius, mShadowRadius);
           mBGPath.lineTo(getWidth() - mShadowRadius, getHeight() - mShadowRadius);
           mBGPath.lineTo(mCornerWidth, getHeight() - mShadowRadius);
           mBGPath.lineTo(mShadowRadius, getHeight() - mCornerWidth);
           mBGPath.close();
        }
        canvas.drawPath(mBGPath, mBGPaint);
        if (mCornerPath == null) {
           mCornerPath = new Path();
           // The triangle's first and last points are the two ends of the background's diagonal
           // cut, and its middle point is set by the corner height and x offset. It is drawn after
           // the background, so where the two overlap the corner color wins.
           mCornerPath.moveTo(mShadowRadius, getHeight() - mCornerWidth);
           mCornerPath.lineTo(mCornerWidth - mCornerXOffset, getHeight() - mCornerHeight);
           mCornerPath.lineTo(mCornerWidth, getHeight() - mShadowRadius);
           mCornerPath.close();
        }
        canvas.drawPath(mCornerPath, mCornerPaint);
    }
}
