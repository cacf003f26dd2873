/*
 * Imprint panel hosted in a MenuItemView. It inflates its layout into itself and fills a
 * custom-font text view with an HTML-formatted string resource. Open-state changes are ignored,
 * and night mode only switches the text color between the night color and grey.
 */
package de.garvitor.auszeit.android.views;

import android.content.Context;
import android.text.Html;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import de.garvitor.auszeit.android.R;

public class PopOverImprint extends RelativeLayout implements PopOverLayout {

    CustomFontTextView mTextView;

    public PopOverImprint(Context context) {
        super(context);
        init();
    }

    public PopOverImprint(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public PopOverImprint(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init(){
        // inflate PopOverImprint layout
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.popover_imprint_content, this, true);
        // The view sets its own LinearLayout params: full width, with a height that follows the
        // text.
        setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        //Read imprint text and insert it in popOver Textview
        mTextView = (CustomFontTextView) findViewById(R.id.popOverImprint_Text);
        // Html.fromHtml turns the markup in the string resource into styled text, so its tags are
        // rendered as formatting instead of shown literally.
        mTextView.setText(Html.fromHtml(getResources().getString(R.string.popover_imprint_text)));
    }

    @Override
    public void setOpen(boolean open) {
        // do nothing
    }

    @Override
    public void setLayoutByNightMode(boolean nightMode) {
        // Only the text color follows the mode; the HTML styling set in init stays as it is.
        if (nightMode)
            mTextView.setTextColor(getResources().getColor(R.color.TextColor_NightMode));
        else
            mTextView.setTextColor(getResources().getColor(R.color.TextColorGrey));
    }

}
