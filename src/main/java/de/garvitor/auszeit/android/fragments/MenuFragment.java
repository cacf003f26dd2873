/*
 * Builds a menu of six accordion items, each given its own pop-over content view, and sends clicks
 * from the items and the menu button through one onClick handler. It tracks the open item so that
 * opening another item closes the previous one. It re-themes the background, icons, items and
 * dividers for day or night mode. The user-data item is enabled only while the application's user
 * has a non-empty username.
 */
package de.garvitor.auszeit.android.fragments;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import de.garvitor.auszeit.android.R;
import de.garvitor.auszeit.android.activities.TopThreeActivity;
import de.garvitor.auszeit.android.applications.AuszeitApplication;
import de.garvitor.auszeit.android.model.User;
import de.garvitor.auszeit.android.views.MenuItemView;
import de.garvitor.auszeit.android.views.PopOverImprint;
import de.garvitor.auszeit.android.views.PopOverPrivacy;
import de.garvitor.auszeit.android.views.PopOverRating;
import de.garvitor.auszeit.android.views.PopOverSettings;
import de.garvitor.auszeit.android.views.PopOverTutorial;
import de.garvitor.auszeit.android.views.PopOverUserData;

import java.util.ArrayList;
import java.util.List;

public class MenuFragment extends Fragment implements View.OnClickListener
{
	/**
	 * Filled in onViewCreated; setLayoutByNightMode loops over it only when getView() is non-null,
	 * which is after the list exists.
	 */
	private List<MenuItemView> mMenuItemViews;
	/**
	 * The item currently open, or null when none is; setActiveMenuItem keeps at most one open.
	 */
	private MenuItemView mCurrentMenuItem;
	private boolean mNightMode;
	private MenuItemView mUserDataMenuItem;
			
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_menu, container, false);
	}
	
    @Override
    public void onViewCreated(final View view, Bundle savedInstanceState) {
    	super.onViewCreated(view, savedInstanceState);
    	
    	// Read from the application on every view creation, so it replaces any value passed
    	// earlier to setNightMode.
    	mNightMode = AuszeitApplication.getInstance().checkNightMode();
    	
    	//create all menu items
    	mMenuItemViews = new ArrayList<MenuItemView>();
		
		// MenuItem my AuSZeit
		mUserDataMenuItem = (MenuItemView) view.findViewById(R.id.menuFragmentItem_Login);
		// Each pop-over is built with the host activity as its context; the item is then wired to
		// this fragment's onClick and added to the list that theming walks.
		mUserDataMenuItem.addContent(new PopOverUserData(getActivity()));
		mUserDataMenuItem.setOnMenuItemClicked(this);
		mMenuItemViews.add(mUserDataMenuItem);
    	
		// MenuItem Einstellungen
		MenuItemView settings = (MenuItemView) view.findViewById(R.id.menuFragmentItem_Settings);
		settings.addContent(new PopOverSettings(getActivity()));
		settings.setOnMenuItemClicked(this);
		mMenuItemViews.add(settings);
		
		// MenuItem App rating
		MenuItemView rating = (MenuItemView) view.findViewById(R.id.menuFragmentItem_Rating);
		rating.addContent(new PopOverRating(getActivity()));
		rating.setOnMenuItemClicked(this);
		mMenuItemViews.add(rating);
				
    	// MenuItem Tutorial
		MenuItemView tutorial = (MenuItemView) view.findViewById(R.id.menuFragmentItem_Tutorial);
		tutorial.addContent(new PopOverTutorial(getActivity()));		
		tutorial.setOnMenuItemClicked(this);
		mMenuItemViews.add(tutorial);
    	
		//MenuItem Privacy
		MenuItemView privacy = (MenuItemView) view.findViewById(R.id.menuFragmentItem_PrivacyPolicy);
		privacy.addContent(new PopOverPrivacy(getActivity()));		
		privacy.setOnMenuItemClicked(this);
		mMenuItemViews.add(privacy);
		
		//MenuItem Imprint
		MenuItemView imprint = (MenuItemView) view.findViewById(R.id.menuFragmentItem_Imprint);
		imprint.addContent(new PopOverImprint(getActivity()));
		imprint.setOnMenuItemClicked(this);
		mMenuItemViews.add(imprint);
		
		final RelativeLayout menuButton = (RelativeLayout) view.findViewById(R.id.menuFragment_MenuButton);
		menuButton.setOnClickListener(this);
		
		setLayoutByNightMode();
		checkUserData();
		
    	
    }

    /**
     * Disables the user-data item while the stored username is the empty string, so it can only be
     * used once a username is present.
     */
    public void checkUserData(){
    	//eingeloggt ?
		User user = AuszeitApplication.getInstance().getUserData();
		if(user.getUsername().equals("")){
			mUserDataMenuItem.setEnabled(false);
		}else{
			mUserDataMenuItem.setEnabled(true);
		}
    }
    
    /**
     * The host activity must be a TopThreeActivity, otherwise this cast throws ClassCastException.
     */
    private void closeMenu() {
    	((TopThreeActivity)getActivity()).closePopOverMenu();
	}
    
    private void setActiveMenuItem(MenuItemView activeMenuItem) {
    	// A different item that is still open is toggled closed. Example: Settings is open and
    	// Rating is clicked, so Settings toggles shut.
    	if(mCurrentMenuItem != null && mCurrentMenuItem != activeMenuItem) {
    		mCurrentMenuItem.toggleOpen();
		}
    	// The clicked item's own open state decides the result: if Rating is now open it becomes
    	// current; if a second click left it closed, current becomes null.
    	if(activeMenuItem.isOpen()) {
    		mCurrentMenuItem = activeMenuItem;
    	}
    	else {
    		mCurrentMenuItem = null;
    	}
	}
		
    public void setNightMode(boolean nightMode) {
		mNightMode = nightMode;
		setLayoutByNightMode();
	}
    
	private void setLayoutByNightMode() {
		// Before the view exists nothing is styled, but setNightMode has already stored the mode.
		if (getView() != null) {
			ImageView menuImage = (ImageView) getView().findViewById(R.id.menuFragment_MenuImage);
			ImageView topCornerImage = (ImageView) getView().findViewById(R.id.menuFragment_TopCornerImage);
			ScrollView contentContainer = (ScrollView) getView().findViewById(R.id.menuFragment_ContentContainer);

			if (mNightMode) {
				menuImage.setImageResource(R.drawable.icon_menu_night);
				topCornerImage.setImageResource(R.drawable.icon_top_corner_popover_night);
				contentContainer.setBackgroundColor(getResources().getColor(R.color.BlueBrightBG_NightMode));
				// The high byte is alpha, so 0xbb (187 of 255) gives a mostly opaque dark overlay,
				// and 0xaa (170) a lighter white one in day mode.
				getView().setBackgroundColor(0xbb080e15);
			} else {
				menuImage.setImageResource(R.drawable.icon_menu);
				topCornerImage.setImageResource(R.drawable.icon_top_corner_popover);
				contentContainer.setBackgroundColor(getResources().getColor(R.color.BlueBrightBG));
				getView().setBackgroundColor(0xaaffffff);
			}

			for (MenuItemView menuItemView : mMenuItemViews) {
				menuItemView.setNightMode(mNightMode);
			}
			
			int dividerColor;
			if (mNightMode) {
				dividerColor = getResources().getColor(R.color.MenuItemDividerBG_NightMode);
			} else {
				dividerColor = getResources().getColor(R.color.MenuItemDividerBG);
			}
			
			try {
				LinearLayout accordionList = (LinearLayout)getView().findViewById(R.id.menuFragment_AccordionList);
				int childCount = accordionList.getChildCount();
				for (int i=0; i<childCount; i++) {
					View view = accordionList.getChildAt(i);
					// Compares the exact class, so every other child, including any MenuItemView
					// subclass, is treated as a divider and recolored.
					if(!view.getClass().equals(MenuItemView.class)) {
						view.setBackgroundColor(dividerColor);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}			
		}
	}

	@Override
	public void onClick(View v) {
		// Both item branches do the same thing; the login id is matched first, and any other item
		// must be exactly a MenuItemView to be handled.
		if(v.getId() == R.id.menuFragmentItem_Login) {
    		setActiveMenuItem((MenuItemView)v);
    	}
    	else if(v.getClass().equals(MenuItemView.class)) {
    		setActiveMenuItem((MenuItemView)v);
    	}
    	else if(v.getId() == R.id.menuFragment_MenuButton) {
			// The menu button hands closing over to the host activity instead of changing item
			// state here.
			closeMenu();				
		}
	}
}
