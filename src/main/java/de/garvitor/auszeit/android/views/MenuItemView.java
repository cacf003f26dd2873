/*
 * A collapsible menu entry: a header row with a title and an arrow icon, above a content area
 * whose height is animated open and closed. Clicking the header toggles the state through setOpen.
 * setOpen swaps the arrow image, starts the height animation and passes the state to the
 * PopOverLayout given to addContent. Night mode and the enabled flag together decide the title
 * color and arrow image. setNightMode and setEnabled both call into the PopOverLayout, so
 * addContent has to come before either of them.
 */
package de.garvitor.auszeit.android.views;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import de.garvitor.auszeit.android.R;

public class MenuItemView extends RelativeLayout implements View.OnClickListener {

    private boolean mOpen = false;
    private boolean mNightMode = false;
    private RelativeLayout mContent;
    private PopOverLayout mPopOverLayout;
    private OnClickListener mMenuItemClickListener;
    // The running expand or collapse animation, cancelled when the other one starts.
    private ValueAnimator mAnimator;

    public MenuItemView(Context context) {
        super(context);
        init(null);
    }

    public MenuItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    public MenuItemView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(attrs);
    }

    private void init(AttributeSet attrs) {
        // inflate Menu_item layout
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.view_menu_item, this, true);

        //get title
        String title = "";
        if(attrs != null && getContext() != null) {
            TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.MenuItemView);
            if( a != null) {
                try {
                    // Index 0 is the first attribute of the MenuItemView styleable, read as a
                    // string resource id; without it the title stays empty.
                    final int id = a.getResourceId(0, -1);
                    if (id != -1) {
                        title = getContext().getString(id);
                    }
                }
                finally {
                    if( a != null)
                        a.recycle();
                }
            }
        }

        TextView titleView = (TextView) findViewById(R.id.menuItemView_Title);
        titleView.setText(title);
        RelativeLayout header = (RelativeLayout) findViewById(R.id.menuItemView_Header);
        header.setOnClickListener(this);
        mContent = (RelativeLayout) findViewById(R.id.menuItemView_Content);
        // The item starts closed. The content has not been measured yet, so collapse animates from
        // 0 to 0, and its first update, value 0, already hides the content.
        setOpen(false);
    }

    public void toggleOpen() {
        setOpen(!mOpen);
    }

    public boolean isOpen() {
        return mOpen;
    }

    public void setOpen(boolean open) {
        mOpen = open;
        ImageView imageView = (ImageView) findViewById(R.id.menuItemView_Arrows);
        if (mOpen) {
            if (mNightMode)
                imageView.setImageResource(R.drawable.icon_arrows_up_blue_night);
            else
                imageView.setImageResource(R.drawable.icon_arrows_up_blue);
            expand();
        }
        else {
            // A closed item that is disabled also uses the night down-arrow image, whatever the
            // night mode.
            if (mNightMode || !isEnabled())
                imageView.setImageResource(R.drawable.icon_arrows_down_blue_night);
            else
                imageView.setImageResource(R.drawable.icon_arrows_down_blue);
            collapse();
        }
        // Until addContent has been called, the open state lives only in mOpen.
        if (mPopOverLayout != null)
            mPopOverLayout.setOpen(mOpen);
    }

    public void setContent(int resourceId) {
        // Content inflated this way is not a PopOverLayout, so it gets no open-state or night-mode
        // calls.
        View.inflate(getContext(), resourceId , mContent);
    }

    public void addContent(PopOverLayout layout) {
        mPopOverLayout = layout;
        // The cast needs every PopOverLayout passed here to also be a View, as the PopOver classes
        // are.
        mContent.addView((View)layout);
    }

    public void setNightMode(boolean nightMode) {
        mNightMode = nightMode;
        // set menuItem title textColor
        TextView titleView = (TextView) findViewById(R.id.menuItemView_Title);
        if (!isEnabled()) {
            titleView.setTextColor(getResources().getColor(R.color.TextColorBlueMedium));
        } else {
            if (mNightMode)
                titleView.setTextColor(getResources().getColor(R.color.TextColor_NightMode));
            else
                titleView.setTextColor(getResources().getColor(R.color.MenuItemTextColor));
        }
        mPopOverLayout.setLayoutByNightMode(nightMode);
        // Re-running setOpen with the current state swaps the arrow image for the new mode; it
        // also restarts the expand or collapse animation.
        setOpen(mOpen);
    }

    public void setOnMenuItemClicked(OnClickListener clickListener) {
        mMenuItemClickListener = clickListener;
    }

    @Override
    public void onClick(View v) {
        // A disabled item ignores header clicks entirely, so neither the toggle nor the listener
        // runs.
        if (!isEnabled()) {return;}
        switch (v.getId()) {
            case R.id.menuItemView_Header: {
                // Toggling comes before the listener, so the listener sees the new state through
                // isOpen(). It receives this item, not the header view.
                toggleOpen();
                if (mMenuItemClickListener != null)
                    mMenuItemClickListener.onClick(this);
                break;
            }
            default:
                break;
                // do nothing
        }
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        // Title color and arrow image depend on isEnabled(), so they are refreshed through
        // setNightMode once the flag has been stored.
        setNightMode(mNightMode);
    }

    private void expand() {
        //set Visible
        // Measured at this item's width with no height limit, the height that the content needs.
        mContent.measure(MeasureSpec.makeMeasureSpec(getWidth(), MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        final int targetHeight = mContent.getMeasuredHeight();

        // Height is set to 0 before the content becomes visible, so it does not show at an old
        // height before the first animation frame.
        mContent.getLayoutParams().height = 0;
        mContent.setVisibility(View.VISIBLE);
        ValueAnimator va = ValueAnimator.ofInt(0, targetHeight);
        va.setDuration(700);
        va.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            public void onAnimationUpdate(ValueAnimator animation) {
                // Each frame writes the animated height into the layout params and requests a new
                // layout. Over 700 ms the height climbs from 0 to the measured height, e.g. 0 to
                // 240.
                mContent.getLayoutParams().height = (Integer) animation.getAnimatedValue();
                mContent.requestLayout();
            }

        });
        startAnimator(va);
    }
    private void collapse() {
        // Starts from whatever height the last layout measured, so a collapse cut short mid-expand
        // starts from the partial height.
        final int initialHeight = mContent.getMeasuredHeight();
        ValueAnimator va = ValueAnimator.ofInt(initialHeight, 0);
        va.setDuration(700);
        va.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            public void onAnimationUpdate(ValueAnimator animation) {
                Integer value = (Integer) animation.getAnimatedValue();
                // At 1 pixel or below the content is hidden with GONE rather than given height 0,
                // so its layout height stays at the last value above 1. expand resets it to 0
                // before reuse.
                if (value <= 1) {
                    mContent.setVisibility(View.GONE);
                } else {
                    mContent.getLayoutParams().height = value;
                    mContent.requestLayout();
                }
            }
        });
        startAnimator(va);
    }

    private void startAnimator(ValueAnimator va) {
        if (mAnimator != null) {
            // Cancelling the running animator stops its updates, so an expand and a collapse never
            // write heights at the same time.
            mAnimator.cancel();
        }
        mAnimator = va;
        va.start();
    }
}
