/*
 * An ImageView used as an on/off toggle: it holds the on state and a night-mode flag and shows one
 * of four toggle drawables chosen from the two. Each constructor starts it on, and every change to
 * either flag passes through setOn(boolean), so the image matches the state.
 */
package de.garvitor.auszeit.android.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import de.garvitor.auszeit.android.R;

public class SwitchButton extends ImageView {

    private boolean mOn = true;
    private boolean mNightMode = false;

    public SwitchButton(Context context) {
        super(context);
        setOn(true);
    }

    public SwitchButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOn(true);
    }

    public SwitchButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setOn(true);
    }

    public void toggleButton() {
        setOn(!mOn);
    }

    public void setOff() {
        setOn(false);
    }

    public void setOn() {
        setOn(true);
    }

    public boolean isOn() {
        return mOn;
    }

    /**
     * Picks the drawable from both flags, for example on with night mode shows toggle_on_night,
     * and off without it shows toggle_off.
     */
    public void setOn(boolean on) {
        this.mOn = on;
        if (mOn) {
            if (mNightMode) {
                setImageResource(R.drawable.toggle_on_night);
            } else {
                setImageResource(R.drawable.toggle_on);
            }
        } else {
            if (mNightMode) {
                setImageResource(R.drawable.toggle_off_night);
            } else {
                setImageResource(R.drawable.toggle_off);
            }
        }
    }

    /**
     * Re-applies the current state so the image switches to the new theme while on/off stays the
     * same.
     */
    public void setNightMode(boolean nightMode) {
        this.mNightMode = nightMode;
        setOn(mOn);
    }

}
