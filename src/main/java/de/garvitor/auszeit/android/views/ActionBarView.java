/*
 * Builds a custom action bar from the view_action_bar layout, with a menu button and a night-mode
 * button. Each button's click handler is set once in init and forwards to a listener held in a
 * field, so owners can attach or replace listeners any time after construction through the two
 * setters. setNightMode swaps the menu, logo and night-mode icons between day and night drawables.
 */
package de.garvitor.auszeit.android.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import de.garvitor.auszeit.android.R;

public class ActionBarView extends RelativeLayout {
	/**
	 * Callback fields read at click time; they stay null until a setter is called, and clicks that
	 * arrive while they are null are ignored.
	 */
	private OnClickListener mMenuButtonListener;
	private OnClickListener mNightModeButtonListener;

	
	
	public ActionBarView(Context context) {
		super(context);
		init();
	}

	public ActionBarView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public ActionBarView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	/**
	 * Inflates with attachToRoot true so the layout's views become children of this view, which
	 * lets findViewById below find the two buttons.
	 */
	private void init() {		
		LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.view_action_bar, this, true);

		RelativeLayout menuButton = (RelativeLayout) findViewById(R.id.actionBarView_MenuButton);
		menuButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(mMenuButtonListener != null) {
					mMenuButtonListener.onClick(v);
				}
			}
		});
		
		RelativeLayout nightModeButton = (RelativeLayout) findViewById(R.id.actionBarView_NightModeButton);
		nightModeButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(mNightModeButtonListener != null) {
					mNightModeButtonListener.onClick(v);
				}
			}
		});		
	}
	
	/**
	 * Setzt den Callback fuer den Menu-Button
	 * @param clickedListener
	 */
	public void setOnMenuButtonClickedListener(OnClickListener clickedListener) {
		mMenuButtonListener = clickedListener;
	}

	/**
	 * Setzt den Callback fuer den Nachtmodus-Button
	 * @param clickedListener
	 */
	public void setOnNightModeButtonClickedListener(OnClickListener clickedListener) {
		mNightModeButtonListener = clickedListener;
	}
	
	
	/**
	 * Aktiviert / Deaktiviert den Nachtmodis
	 * @param isNightModeOn true = Nachtmodus an; false = Nachtmodus aus
	 */
	public void setNightMode(boolean isNightModeOn) {
		// Views are looked up on each call. The call only changes the images and keeps no
		// night-mode state, so callers must pass the mode again after any change.
		ImageView menuImage = (ImageView) findViewById(R.id.actionBarView_MenuImage);
		ImageView logoImage = (ImageView) findViewById(R.id.actionBarView_Logo);
		ImageView nightMode = (ImageView) findViewById(R.id.actionBarView_NightModeImage);

		if(isNightModeOn) {
			menuImage.setImageResource(R.drawable.icon_menu_night);
			logoImage.setImageResource(R.drawable.logo_night);
			nightMode.setImageResource(R.drawable.icon_night_mode_night);
		} else {
			menuImage.setImageResource(R.drawable.icon_menu);
			logoImage.setImageResource(R.drawable.logo);
			nightMode.setImageResource(R.drawable.icon_night_mode);
		}
	}
}
