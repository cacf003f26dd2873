/*
 * Makes this text view always use one of two bundled font assets: bold for Typeface.BOLD and
 * regular for any other style. Each setTypeface call also turns on subpixel text positioning. For
 * views built from XML, init reads android:textStyle and applies the matching font. The layout
 * editor preview skips this.
 */
package de.garvitor.auszeit.android.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

public class CustomFontTextView extends TextView {

    public CustomFontTextView(Context context) {
        super(context);
        init(null);
    }

    public CustomFontTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    public CustomFontTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(attrs);
    }
    
    private void init(AttributeSet attrs) {
        
        if(!isInEditMode() && attrs != null && getContext() != null) {
            int[] textStyleAttr = new int[] { android.R.attr.textStyle };
            final TypedArray a = getContext().obtainStyledAttributes(attrs, textStyleAttr);
            if( a != null) {
                int indexOfAttrTextStyle = 0;
                // Only one attribute is requested, so it sits at index 0. If textStyle is absent
                // the value is -1, which leaves the regular font in place.
                int textStyle = a.getInt(indexOfAttrTextStyle, -1);
                a.recycle();
                Typeface tf = Typeface.createFromAsset(getContext().getAssets(), "fonts/AmericanTypewriter_regular.ttf");
                setTypeface(tf, Typeface.NORMAL);
                if(textStyle == Typeface.BOLD) {
                    tf = Typeface.createFromAsset(getContext().getAssets(), "fonts/AmericanTypewriter_bold.ttf");
                    setTypeface(tf, Typeface.BOLD);
                }
            }
        }
    }
    @Override
    public void setTypeface(Typeface tf, int style){
        // The typeface passed in is discarded and only the style picks the asset, so ITALIC and
        // BOLD_ITALIC both get the regular file. A new Typeface is created from assets on every
        // call.
        if (style == Typeface.BOLD) {
            tf = Typeface.createFromAsset(getContext().getAssets(), "fonts/AmericanTypewriter_bold.ttf");
        } else {
            tf = Typeface.createFromAsset(getContext().getAssets(), "fonts/AmericanTypewriter_regular.ttf");
        }
        super.setTypeface(tf, style);
        // paint the text with subpixel positioning
        setPaintFlags(getPaintFlags() | Paint.SUBPIXEL_TEXT_FLAG);
    }
}
