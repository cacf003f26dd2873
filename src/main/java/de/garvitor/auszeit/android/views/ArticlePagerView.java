/*
 * Lays out one ArticlePagerItem per article in a row and highlights the current one.
 * createArticleItems rebuilds the row and the item list and selects the first item. setCurrentPage
 * deactivates the previous item and activates the new one, and setNightMode passes the mode to
 * every item.
 */
package de.garvitor.auszeit.android.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import de.garvitor.auszeit.android.R;

import java.util.ArrayList;
import java.util.List;

public class ArticlePagerView extends LinearLayout {
	private int mArticleCount;
	private ArticlePagerItem mCurrentPage;
	private List<ArticlePagerItem> mArticlePagerItems;
	
	
	
	public ArticlePagerView(Context context) {
		super(context);
		init();
	}

	public ArticlePagerView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public ArticlePagerView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}
	
	private void init() {
		LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.view_article_pager, this, true);

		mArticleCount = 0;
		mArticlePagerItems = new ArrayList<ArticlePagerItem>();
	}
	
	
	/**
	 * Erzeugt die Paging-Items, also die Artikel-Indikatoren
	 * 
	 * @param count Anzahl von Artikel
	 */
	public void createArticleItems(int count) {
		this.mArticleCount = count;

		// Clears the old views together with their items, so indexes refer to the new set.
		removeAllViews();
		mArticlePagerItems.clear();
		// Reset so that setCurrentPage below does not try to deactivate an item from the old set.
		mCurrentPage = null;
		
		for(int i = 0; i < mArticleCount; i++) {
			// A spacer with weight 1 goes before every item but the first, so count 3 yields item,
			// spacer, item, spacer, item. Spacers stay out of mArticlePagerItems, so the list
			// index equals the article index.
			if(i > 0) {
				View v1 = new View(getContext());
				LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, 1);
				v1.setLayoutParams(lp);
				addView(v1);
			}
			
			ArticlePagerItem item = new ArticlePagerItem(getContext());
			addView(item);

			mArticlePagerItems.add(item);
		}
		
		invalidate();
		// With count 0 this returns at once, since 0 is not below mArticleCount. New items start
		// in day mode, so night mode must be reapplied after rebuilding.
		setCurrentPage(0);
	}
	
	/**
	 * Setzt die aktuelle Seite
	 * @param pagePosition Position der Seite
	 */
	public void setCurrentPage(int pagePosition) {
		if(pagePosition < 0 || pagePosition >= mArticleCount)
			return;

		if(mCurrentPage != null)
			mCurrentPage.setActive(false);

		mCurrentPage = mArticlePagerItems.get(pagePosition);
		mCurrentPage.setActive(true);
	}
	
	public void setNightMode(boolean nightMode) {
		for(ArticlePagerItem pagerItem : mArticlePagerItems) {
			pagerItem.setNightMode(nightMode);
		}
	}
}
