/*
 * Shows a row of three page-number labels inflated from view_article_page_pager and marks the
 * current page by making its label bold. The labels are collected in a list in layout order, so
 * index 0 is the first item. setActivePage un-bolds the previously marked label and bolds the new
 * one, and setNightMode recolours the text and background of all three labels.
 */
package de.garvitor.auszeit.android.views;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import de.garvitor.auszeit.android.R;

import java.util.ArrayList;
import java.util.List;

public class ArticlePagePagerView extends LinearLayout {
	/**
	 * Set by the setActivePage(0) call in init, so it is non-null once construction finishes.
	 */
	private CustomFontTextView mCurrentView;
	private List<CustomFontTextView> mPageNumberViews;
	
	
	
	public ArticlePagePagerView(Context context) {
		super(context);
		init();
	}
	
	public ArticlePagePagerView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}
	
	public ArticlePagePagerView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}
	
	private void init() {
		LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.view_article_page_pager, this, true);
		
		mPageNumberViews = new ArrayList<CustomFontTextView>();
		
		CustomFontTextView item = (CustomFontTextView) findViewById(R.id.articlePagePagerView_Item1);
		mPageNumberViews.add(item);
		item = (CustomFontTextView) findViewById(R.id.articlePagePagerView_Item2);
		mPageNumberViews.add(item);
		item = (CustomFontTextView) findViewById(R.id.articlePagePagerView_Item3);
		mPageNumberViews.add(item);
		
		// Marks the first label bold, so the first page is highlighted right after construction.
		setActivePage(0);
	}
	
	/**
	 * Setzt die aktive Seite, einfach eine zahl angeben
	 * 
	 * @param pageIndex Index der Seite
	 */
	public void setActivePage(int pageIndex) {
		// The old label is un-bolded before the range check. An index outside 0 to 2, such as 3,
		// therefore leaves no label bold while mCurrentView still points at the old one.
		if(mCurrentView != null) 
			mCurrentView.setTypeface(null, Typeface.NORMAL);
		
		if(pageIndex < 0 || pageIndex > mPageNumberViews.size() - 1)
			return;
		
		mCurrentView = mPageNumberViews.get(pageIndex);
		mCurrentView.setTypeface(null, Typeface.BOLD);
	}
	
	public void setNightMode(boolean nightMode) {
		// Looks the labels up by id instead of using mPageNumberViews; both refer to the same
		// three views. Font weight is not touched, so the bold page stays marked.
		CustomFontTextView item = (CustomFontTextView) findViewById(R.id.articlePagePagerView_Item1);
		CustomFontTextView item2 = (CustomFontTextView) findViewById(R.id.articlePagePagerView_Item2);
		CustomFontTextView item3 = (CustomFontTextView) findViewById(R.id.articlePagePagerView_Item3);
		
		if(nightMode) {
			item.setTextColor(getResources().getColor(R.color.TextColor_NightMode));
			item.setBackgroundColor(getResources().getColor(R.color.PagerBG_NightMode));
			
			item2.setTextColor(getResources().getColor(R.color.TextColor_NightMode));
			item2.setBackgroundColor(getResources().getColor(R.color.PagerBG_NightMode));
			
			item3.setTextColor(getResources().getColor(R.color.TextColor_NightMode));
			item3.setBackgroundColor(getResources().getColor(R.color.PagerBG_NightMode));
		} else {
			item.setTextColor(getResources().getColor(R.color.TextColorBlue));
			item.setBackgroundColor(getResources().getColor(R.color.PagerBG));

			item2.setTextColor(getResources().getColor(R.color.TextColorBlue));
			item2.setBackgroundColor(getResources().getColor(R.color.PagerBG));

			item3.setTextColor(getResources().getColor(R.color.TextColorBlue));
			item3.setBackgroundColor(getResources().getColor(R.color.PagerBG));
		}
	}
}
