/*
 * Tutorial panel showing two swipe illustrations, one for articles and one for pages, each with a
 * title. init only inflates the layout. setLayoutByNightMode sets the images and title colors: the
 * night images with the night text color, or the day images with blue titles. Until it runs,
 * images and colors are whatever the inflated layout declares. Open-state changes are ignored.
 */
package de.garvitor.auszeit.android.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;

import de.garvitor.auszeit.android.R;

public class PopOverTutorial extends LinearLayout implements PopOverLayout {

    public PopOverTutorial(Context context) {
        super(context);
        init();
    }

    public PopOverTutorial(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public PopOverTutorial(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init(){
        // inflate PopOverTutorial layout
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.popover_tutorial_content, this, true);
        // The view sets its own LinearLayout params: full width, with a height that wraps the
        // content.
        setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

    }

    @Override
    public void setLayoutByNightMode(boolean nightMode) {
        // Views are looked up on each call instead of kept in fields. The layout inflated in init
        // must contain all four ids, or the casts and the calls after them fail.
        ImageView articleSwipe = (ImageView) findViewById(R.id.popOverTutorial_ArticleSwipe);
        ImageView pageSwipe = (ImageView) findViewById(R.id.popOverTutorial_PageSwipe);
        // set TitleText colors
        CustomFontTextView articleSwipeTitle = (CustomFontTextView) findViewById(R.id.popOverTutorial_ArticleSwipeTitle);
        CustomFontTextView pageSwipeTitle = (CustomFontTextView) findViewById(R.id.popOverTutorial_PageSwipeTitle);
        // Images and title colors switch together, so each mode pairs its own illustrations with
        // its own text color.
        if (nightMode) {
            articleSwipeTitle.setTextColor(getResources().getColor(R.color.TextColor_NightMode));
            pageSwipeTitle.setTextColor(getResources().getColor(R.color.TextColor_NightMode));
            articleSwipe.setImageResource(R.drawable.tutorial_article_swipe_night);
            pageSwipe.setImageResource(R.drawable.tutorial_page_swipe_night);
        } else {
            articleSwipeTitle.setTextColor(getResources().getColor(R.color.TextColorBlue));
            pageSwipeTitle.setTextColor(getResources().getColor(R.color.TextColorBlue));
            articleSwipe.setImageResource(R.drawable.tutorial_article_swipe);
            pageSwipe.setImageResource(R.drawable.tutorial_page_swipe);
        }
    }

    /**
     * Tutorial content stays the same whether the item is open or closed.
     */
    @Override
    public void setOpen(boolean open) {
        // do nothing
    }
}
