/*
 * One page indicator icon whose drawable is chosen from four variants by two flags, active and
 * night mode. Both flags are stored, so setNightMode can reapply the current active state through
 * setActive with the other icon set.
 */
package de.garvitor.auszeit.android.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import de.garvitor.auszeit.android.R;

public class ArticlePagerItem extends RelativeLayout {
	private ImageView mImageView;
	private boolean mActive;
	private boolean mNightMode;

	
	
	public ArticlePagerItem(Context context) {
		super(context);
		init();
	}

	public ArticlePagerItem(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public ArticlePagerItem(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		// Every new item starts inactive and in day mode, matching the icon_page_off image set
		// below; an owner in night mode must call setNightMode on it.
		mNightMode = false;
		mActive = false;
		
		View v = inflater.inflate(R.layout.view_article_pager_item, this, true);
		mImageView = (ImageView) v.findViewById(R.id.articlePagingItem_ImageView);
		mImageView.setImageResource(R.drawable.icon_page_off);
	}
	
	/**
	 * Legt den Active-Status dieses Seiten-Piktogramms fest
	 * @param isActive true - Seite ist ausgewählt; false = Seite ist NICHT ausgewählt
	 */
	public void setActive(boolean isActive) {
		mActive = isActive;
		
		if(isActive) {
			if(mNightMode)
				mImageView.setImageResource(R.drawable.icon_page_on_night);
			else
				mImageView.setImageResource(R.drawable.icon_page_on);
		} else {
			if(mNightMode)
				mImageView.setImageResource(R.drawable.icon_page_off_night);
			else
				mImageView.setImageResource(R.drawable.icon_page_off);
		}
	}
	
	public void setNightMode(boolean nightMode) {
		// Replaying setActive with the stored flag picks the matching night or day icon without
		// changing the selection.
		mNightMode = nightMode;
		setActive(mActive);
	}
}
