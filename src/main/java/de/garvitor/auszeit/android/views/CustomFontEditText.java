package de.garvitor.auszeit.android.views;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * EditText in the bundled American Typewriter font, like CustomFontTextView.
 */
public class CustomFontEditText extends EditText {

    public CustomFontEditText(Context context) {
        super(context);
    }

    public CustomFontEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomFontEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void setTypeface(Typeface tf, int style) {
        // Only the style chooses between the two asset fonts, as in CustomFontTextView.
        String font = style == Typeface.BOLD ? "fonts/AmericanTypewriter_bold.ttf" : "fonts/AmericanTypewriter_regular.ttf";
        // Every call loads the font from the assets again. The style is still passed on for
        // whatever the font itself lacks.
        super.setTypeface(Typeface.createFromAsset(getContext().getAssets(), font), style);
        // ORs the subpixel flag into the current flags, so flags set elsewhere stay on.
        setPaintFlags(getPaintFlags() | Paint.SUBPIXEL_TEXT_FLAG);
    }
}
