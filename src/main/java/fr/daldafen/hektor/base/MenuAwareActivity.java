/*
 * Base activity that attaches a left sliding menu every time a content view is set and fills the
 * header with the current user's name. Clicks on the menu rows, on header views and on the menu
 * button all go to one shared MenuHandlers. Every setContentView variant calls super first, so
 * initMenu and initHeader can find views in the new layout. Subclasses add context items to the
 * menu and open or close it through toggleMenu and showContent. If building the menu fails, the
 * activity finishes.
 */
package fr.daldafen.hektor.base;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.koushikdutta.urlimageviewhelper.UrlImageViewHelper;
import com.slidingmenu.lib.SlidingMenu;

import fr.daldafen.hektor.R;
import fr.daldafen.hektor.app.HektorApplication;
import fr.daldafen.hektor.base.utils.CustomizationUtils;
import fr.daldafen.hektor.base.utils.MenuHandlers;
import fr.daldafen.hektor.models.User;
import fr.daldafen.hektor.models.utils.PersonUtils;
import fr.daldafen.hektor.utils.StringUtils;
import fr.daldafen.hektor.views.MenuItemView;
import fr.daldafen.hektor.views.utils.ViewsUtils;

import java.util.ArrayList;
import java.util.List;

public class MenuAwareActivity extends DataAwareActivity {
	/**
	 * A new menu is built on each setContentView call; it is null until the first one, which
	 * toggleMenu and showContent check.
	 */
	protected SlidingMenu menu;
	protected FrameLayout.LayoutParams menuLayoutParams;
	protected View menuView;

	/**
	 * One listener is shared by the menu button, header views and every menu row.
	 */
	private MenuHandlers handlers = new MenuHandlers(this);

	@Override
	public void setContentView(int layoutResId) {
		super.setContentView(layoutResId);
		initMenu();
		initHeader();
	}

	@Override
	public void setContentView(View view) {
		super.setContentView(view);
		initMenu();
		initHeader();
	}

	@Override
	public void setContentView(View view, ViewGroup.LayoutParams params) {
		super.setContentView(view, params);
		initMenu();
		initHeader();
	}

	/**
	 * The name shows as last, first and skips empty parts. For example, last L and first F give
	 * "L, F", only F gives "F", and no user gives an empty string.
	 */
	protected void initHeader() {
		View nameView = findViewById(R.id.headerName);
		if (nameView != null) {
			TextView headerName = (TextView) nameView;
			String userName = "";
			User currentUser = HektorApplication.getCurrentUser();
			if (currentUser != null) {
				List<String> names = new ArrayList<String>();
				String lastName = currentUser.getLastName();
				if (!StringUtils.isEmpty(lastName)) {
					names.add(lastName);
				}
				String firstName = currentUser.getFirstName();
				if (!StringUtils.isEmpty(firstName)) {
					names.add(firstName);
				}
				userName = TextUtils.join(", ", names.toArray());
			}
			ViewsUtils.setText(headerName, userName);
		}
	}

	/**
	 * Requires setContentView to have run so that menu exists. Header views inside the item get
	 * the shared handler before the item is added.
	 */
	public void addContextMenuItem(View menuItem) {
		setHeaderHandler(menuItem);
		ViewGroup container = (ViewGroup) menu
				.findViewById(R.id.contextItemsContainer);
		container.addView(menuItem);
	}

	public void clearContextMenuItem() {
		ViewGroup container = (ViewGroup) menu
				.findViewById(R.id.contextItemsContainer);
		container.removeAllViews();
	}

	private void initMenu() {
		menu = new SlidingMenu(this);
		menu.setMode(SlidingMenu.LEFT);
		menu.attachToActivity(this, SlidingMenu.SLIDING_CONTENT);
		if (isTablet()) {
			// On tablets the menu panel takes 34% of the screen width; for example, 1280 px gives
			// (int) 435.2 = 435 px. On other devices the content keeps a fixed offset beside the
			// menu.
			int i = (int) (getResources().getDisplayMetrics().widthPixels * 0.34);
			menu.setBehindWidth(i);
		} else {
			menu.setBehindOffsetRes(R.dimen.slidingmenu_offset);
		}
		// Swipes over the content never open the menu; it opens only through calls such as
		// toggleMenu.
		menu.setTouchModeAbove(SlidingMenu.TOUCHMODE_NONE);
		menu.setShadowWidthRes(R.dimen.shadow_width);
		menu.setShadowDrawable(R.drawable.shadow);
		menu.setFadeDegree(0.35f);
		menu.setMenu(createMenu());

		// The button lives in the activity layout, not the menu, so it is looked up on the
		// activity.
		View menuButton = findViewById(R.id.menuButton);
		if (menuButton != null) {
			menuButton.setOnClickListener(handlers);
		}
	}

	protected View createMenu() {
		View menu = null;
		LayoutInflater inflater = LayoutInflater.from(this);
		// Any exception while inflating or wiring finishes the activity, and the possibly null
		// view is still returned to setMenu.
		try {
			menu = inflater.inflate(R.layout.menu, null);
			CustomizationUtils.setDynamicStyles(menu);

			setHeaderHandler(menu);

			personalize(menu);

			// Each row must exist in the menu layout as a MenuItemView. Otherwise the cast or the
			// listener call throws, and the catch below finishes the activity.
			processBackButton(menu);
			processPropertiesListButton(menu);

			processNewsfeedButton(menu);
			processAgendaButton(menu);
			processMySellersButton(menu);
			processMyBuyersButton(menu);

			processLogoutButton(menu);
		} catch (Exception e) {
			finish();
		}
		if (menu == null) {
			finish();
		}
		return menu;
	}

	/**
	 * Walks the whole view tree depth-first and gives the shared handler to every view whose id is
	 * R.id.header, at any depth.
	 */
	protected void setHeaderHandler(View currentView) {
		if (currentView != null) {
			if (R.id.header == currentView.getId()) {
				currentView.setOnClickListener(handlers);
			}
			if (currentView instanceof ViewGroup) {
				ViewGroup currentContainer = (ViewGroup) currentView;
				int childCout = currentContainer.getChildCount();
				for (int index = 0; index < childCout; index++) {
					setHeaderHandler(currentContainer.getChildAt(index));
				}
			}
		}
	}

	private void processBackButton(View menu) {
		MenuItemView backButton = (MenuItemView) menu
				.findViewById(R.id.backButtonRow);
		backButton.setOnClickListener(handlers);
	}

	private void processPropertiesListButton(View menu) {
		MenuItemView backButton = (MenuItemView) menu
				.findViewById(R.id.adsListRow);
		backButton.setOnClickListener(handlers);
	}

	private void processNewsfeedButton(View menu) {
		MenuItemView backButton = (MenuItemView) menu
				.findViewById(R.id.newsfeedRow);
		backButton.setOnClickListener(handlers);
	}

	private void processAgendaButton(View menu) {
		MenuItemView backButton = (MenuItemView) menu
				.findViewById(R.id.agendaRow);
		backButton.setOnClickListener(handlers);
	}

	private void processMySellersButton(View menu) {
		MenuItemView backButton = (MenuItemView) menu
				.findViewById(R.id.mySellersRow);
		backButton.setOnClickListener(handlers);
	}

	private void processMyBuyersButton(View menu) {
		MenuItemView backButton = (MenuItemView) menu
				.findViewById(R.id.myBuyersRow);
		backButton.setOnClickListener(handlers);
	}

	private void processLogoutButton(View menu) {
		MenuItemView backButton = (MenuItemView) menu
				.findViewById(R.id.logoutRow);
		backButton.setOnClickListener(handlers);
	}

	/**
	 * Does nothing when no user is set, leaving the layout's defaults. Otherwise it loads the
	 * photo from the user's URL and sets the full name.
	 */
	protected void personalize(View menu) {
		User currentUser = HektorApplication.getCurrentUser();
		if (currentUser != null) {
			ImageView profileImage = (ImageView) menu
					.findViewById(R.id.profileImage);
			UrlImageViewHelper.setUrlDrawable(profileImage,
					currentUser.getPhotoUrl());

			String name = PersonUtils.getFullName(currentUser);
			TextView username = (TextView) menu.findViewById(R.id.headerUsername);
			username.setText(name);
		}
	}

	/**
	 * Does nothing before the first setContentView.
	 */
	public void toggleMenu() {
		if (menu != null) {
			menu.toggle();
		}
	}

	public void showContent() {
		if (menu != null) {
			menu.showContent();
		}
	}

	@Override
	public void onBackPressed() {
		// Back first closes an open menu; the activity only handles back when the menu is closed.
		// menu must already be set.
		if (menu.isMenuShowing()) {
			menu.showContent();
		} else {
			super.onBackPressed();
		}
	}

}
