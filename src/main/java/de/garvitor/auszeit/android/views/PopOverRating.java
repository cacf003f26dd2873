/*
 * Rating panel that inflates its own layout, keeps the text and button from it, and opens the
 * app's store page when the button is clicked. Both constructors run init, so the child views
 * exist before any PopOverLayout call arrives. setOpen is ignored, and setLayoutByNightMode only
 * recolours the text and swaps the button's background selector.
 */
package de.garvitor.auszeit.android.views;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import de.garvitor.auszeit.android.R;

/**
 * Rating panel: a short text and a button that opens the app's page in the store.
 */
public class PopOverRating extends LinearLayout implements PopOverLayout {

    private CustomFontTextView mTextView;
    private CustomFontButton mRateButton;

    public PopOverRating(Context context) {
        super(context);
        init();
    }

    public PopOverRating(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    /**
     * Inflating with attachToRoot true makes the layout's views children of this panel, which is
     * why findViewById below finds them.
     */
    private void init() {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.popover_rating_content, this, true);
        setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        mTextView = (CustomFontTextView) findViewById(R.id.popOverRating_Text);
        mRateButton = (CustomFontButton) findViewById(R.id.popOverRating_Button);
        mRateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openStorePage();
            }
        });
    }

    private void openStorePage() {
        // The market: URI carries this app's own package name, so the store shows the page of
        // whichever app the panel runs in.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getContext().getPackageName()));
        getContext().startActivity(intent);
    }

    @Override
    public void setOpen(boolean open) {
        // do nothing
    }

    @Override
    public void setLayoutByNightMode(boolean nightMode) {
        // Each branch sets both the text colour and the button selector, so switching back to day
        // mode fully undoes night mode.
        if (nightMode) {
            mTextView.setTextColor(getResources().getColor(R.color.TextColor_NightMode));
            mRateButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.button_selector_nightmode));
        } else {
            mTextView.setTextColor(getResources().getColor(R.color.TextColorGrey));
            mRateButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.button_selector));
        }
    }
}
