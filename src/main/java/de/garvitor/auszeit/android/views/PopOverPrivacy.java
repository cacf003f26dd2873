/*
 * Privacy-policy panel hosted in a MenuItemView. It inflates its layout into itself and fills a
 * custom-font text view with an HTML-formatted string resource. Opening and closing need no change
 * here. Night mode only switches the text color between the night color and grey.
 */
package de.garvitor.auszeit.android.views;

import android.content.Context;
import android.text.Html;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import de.garvitor.auszeit.android.R;

public class PopOverPrivacy extends RelativeLayout implements PopOverLayout {

    CustomFontTextView mTextView;

    public PopOverPrivacy(Context context) {
        super(context);
        init();
    }

    public PopOverPrivacy(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public PopOverPrivacy(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init(){
        // inflate PopOverPrivacy layout
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.popover_privacy_content, this, true);
        // LinearLayout parameters, full width, height following the text.
        setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        //Read privacy text and insert it in popOver Textview
        mTextView = (CustomFontTextView) findViewById(R.id.popOverPrivacyPolicy_Text);
        // Html.fromHtml renders the markup in the string resource as styling instead of showing
        // the tags as text.
        mTextView.setText(Html.fromHtml(getResources().getString(R.string.popover_privacy_text)));
    }

    /**
     * Opening or closing the surrounding item needs no change to this panel.
     */
    public void setOpen(boolean open) {
        // do nothing
    }

    @Override
    public void setLayoutByNightMode(boolean nightMode) {
        // Only the text color follows the mode.
        if (nightMode)
            mTextView.setTextColor(getResources().getColor(R.color.TextColor_NightMode));
        else
            mTextView.setTextColor(getResources().getColor(R.color.TextColorGrey));
    }
}
