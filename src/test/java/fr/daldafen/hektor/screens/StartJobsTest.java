/*
 * Drives the app through its screens under Robolectric and asserts which activity each step leaves
 * in front, using the launch, click and sign-in helpers inherited from StandIn. The login tests
 * check toasts and what the main menu shows. Later tests start from signedIn() and cover the main
 * menu, the tablet layout, the sliding menu, logout, offline mode and the downloading
 * notification. The logout test uses count() on the content provider to check that stored
 * credentials and buyers are gone. Network state is changed through the shadow ConnectivityManager
 * and restored before the retry, and the request hook on server is cleared after use.
 */
package fr.daldafen.hektor.screens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.slidingmenu.lib.SlidingMenu;

import fr.daldafen.hektor.AgendaActivity;
import fr.daldafen.hektor.BuyersListActivity;
import fr.daldafen.hektor.Host;
import fr.daldafen.hektor.LoginActivity;
import fr.daldafen.hektor.MainMenuActivity;
import fr.daldafen.hektor.NewsfeedListActivity;
import fr.daldafen.hektor.PropertiesListActivity;
import fr.daldafen.hektor.R;
import fr.daldafen.hektor.SellersListActivity;
import fr.daldafen.hektor.StandIn;
import fr.daldafen.hektor.contentprovider.utils.HektorContentProviderContract;
import fr.daldafen.hektor.fragments.OfflineAlertFragment;

import java.util.ArrayList;
import java.util.List;

import static fr.daldafen.hektor.screens.Screens.*;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/**
 * The program from its launcher: log in, main menu, sliding menu, log out, offline mode.
 */
public class StartJobsTest extends StandIn {

	@Test
	public void firstStartOpensLogin() {
		// With no credentials stored yet the launcher must land on login;
		// nextStartSignsInWithTheSavedCredentials covers the opposite case.
		assertTrue(launch() instanceof LoginActivity);
	}

	@Test
	public void logInShowsTheMainMenuOrRefuses() {
		Activity login = launch();
		click(login, R.id.helpButton);
		// The help button answers with a toast, so the text of the latest toast's view is read,
		// and only its opening words are checked.
		assertTrue(((TextView) ShadowToast.getLatestToast().getView()).getText().toString().startsWith("Saisissez l'adresse"));

		assertTrue(logIn(login, server.getUrl(), "marie", "wrong") instanceof LoginActivity);
		assertEquals(login.getString(R.string.authentication_error), ShadowToast.getTextOfLatestToast());
		// Both failed attempts show the same error text, so the toast is reset to keep the next
		// assertion from passing on the previous toast.
		ShadowToast.reset();
		// An empty user and password must be refused with the same error as a wrong password.
		assertTrue(logIn(login, server.getUrl(), "", "") instanceof LoginActivity);
		assertEquals(login.getString(R.string.authentication_error), ShadowToast.getTextOfLatestToast());

		Activity menu = logIn(login, server.getUrl(), "marie", "marie123");
		assertTrue(menu instanceof MainMenuActivity);
		// The expected full name keeps its leading space, so the screen text is compared exactly
		// as built.
		assertEquals(" Lefèvre Marie", text(menu, R.id.fullname));
		// This is the same count of three that the tablet test expects in its notifications list.
		assertEquals("3", text(menu, R.id.notificationCounter));
		assertNotNull(((ImageView) menu.findViewById(R.id.currentProfileImage)).getDrawable());
		assertNotNull(((ImageView) menu.findViewById(R.id.logoImage)).getDrawable());
	}

	@Test
	public void screensCloseWithoutASignedInUser() {
		// Each of these screens, opened directly with no signed-in user, must finish itself at
		// once.
		for (Class<?> screen : new Class<?>[] { MainMenuActivity.class, BuyersListActivity.class, AgendaActivity.class }) {
			assertTrue(Host.open(new Intent(RuntimeEnvironment.getApplication(), screen)).isFinishing());
		}
	}

	@Test
	public void nextStartSignsInWithTheSavedCredentials() {
		// After sign-in the credentials are kept, and the test expects a fresh launch to skip
		// login and open the main menu.
		signedIn();
		assertTrue(launch() instanceof MainMenuActivity);
	}

	@Test
	public void mainMenuButtonsOpenTheScreens() {
		Activity menu = signedIn();
		int[] buttons = { R.id.newsfeed, R.id.agenda, R.id.myProperties, R.id.myBuyers, R.id.mySellers };
		Class<?>[] screens = { NewsfeedListActivity.class, AgendaActivity.class, PropertiesListActivity.class,
				BuyersListActivity.class, SellersListActivity.class };
		// buttons and screens are parallel arrays: button i must open screen i, and every click
		// starts from the same menu activity.
		for (int i = 0; i < buttons.length; i++) {
			assertEquals(screens[i], click(menu, buttons[i]).getClass());
		}
	}

	@Test
	@Config(qualifiers = "large-land")
	public void tabletMainMenuHoldsTheNewsfeed() {
		// The large-land qualifier picks the tablet layout, where the newsfeed list sits inside
		// the main menu and must already have rows.
		FragmentActivity menu = (FragmentActivity) signedIn();
		assertTrue(rows(menu.findViewById(R.id.newsfeed_list)) > 0);
		click(menu, R.id.showNotifications);
		// On a tablet the notifications open as a fragment tagged "notifications" inside the menu,
		// not in a new activity.
		View notifications = menu.getSupportFragmentManager().findFragmentByTag("notifications").getView();
		assertEquals(3, ((ViewGroup) notifications.findViewById(R.id.list)).getChildCount());
	}

	@Test
	public void slidingMenuLeadsToTheScreensAndLogsOut() {
		Activity screen = click(signedIn(), R.id.myBuyers);
		SlidingMenu menu = find(screen.getWindow().getDecorView(), SlidingMenu.class);
		// The menu button toggles: the first click opens the sliding menu and the second closes
		// it.
		click(screen, R.id.menuButton);
		assertTrue(menu.isMenuShowing());
		click(screen, R.id.menuButton);
		assertFalse(menu.isMenuShowing());

		// Each row is clicked from the screen reached by the previous row, so the order matters:
		// the walk starts with the back row to the main menu and ends on buyers, where logout is
		// then clicked.
		int[] rows = { R.id.backButtonRow, R.id.adsListRow, R.id.newsfeedRow, R.id.agendaRow, R.id.mySellersRow, R.id.myBuyersRow };
		Class<?>[] screens = { MainMenuActivity.class, PropertiesListActivity.class, NewsfeedListActivity.class,
				AgendaActivity.class, SellersListActivity.class, BuyersListActivity.class };
		List<Activity> open = new ArrayList<Activity>();
		for (int i = 0; i < rows.length; i++) {
			Activity next = click(screen, menu.findViewById(rows[i]));
			assertEquals(screens[i], next.getClass());
			// Leaving a screen through the sliding menu must finish it, so screens do not pile up.
			assertTrue(screen.isFinishing());
			screen = next;
			// Each new activity has its own SlidingMenu, so it is looked up again before the next
			// row is clicked.
			menu = find(screen.getWindow().getDecorView(), SlidingMenu.class);
		}

		Activity login = click(screen, menu.findViewById(R.id.logoutRow));
		assertTrue(login instanceof LoginActivity);
		assertTrue(screen.isFinishing());
		// Logout must empty both the stored credentials and the cached buyers, and the launch that
		// follows shows login again.
		assertEquals(0, count(HektorContentProviderContract.CREDENTIALS_CONTENT_URI));
		assertEquals(0, count(HektorContentProviderContract.BUYERS_CONTENT_URI));
		assertTrue(launch() instanceof LoginActivity);
	}

	/**
	 * Counts the rows the content resolver returns for a URI and closes the cursor; the logout
	 * test uses it to check that the store was emptied.
	 */
	private int count(android.net.Uri uri) {
		android.database.Cursor cursor = RuntimeEnvironment.getApplication().getContentResolver().query(uri, null, null, null, null);
		int count = cursor.getCount();
		cursor.close();
		return count;
	}

	@Test
	public void offlineScreensShowTheStoreAndRetry() {
		Activity menu = signedIn();
		Activity buyers = click(menu, R.id.myBuyers);
		// The row count while online is kept to compare with what the offline screen shows from
		// the store.
		int online = rows(buyers.findViewById(R.id.content));
		ConnectivityManager connectivity = (ConnectivityManager) buyers.getSystemService(Context.CONNECTIVITY_SERVICE);
		// The active network is kept so it can be restored before the retry.
		android.net.NetworkInfo network = connectivity.getActiveNetworkInfo();
		shadowOf(connectivity).setActiveNetworkInfo(null);

		// A new buyers screen opened with no active network must show the offline button and the
		// offline alert, and still list as many rows as when online.
		FragmentActivity offline = (FragmentActivity) Host.open(new Intent(buyers, BuyersListActivity.class));
		assertEquals(View.VISIBLE, offline.findViewById(R.id.offlineButton).getVisibility());
		OfflineAlertFragment alert = (OfflineAlertFragment) offline.getSupportFragmentManager().findFragmentByTag("offline_alert_dialog");
		assertNotNull(alert);
		assertEquals(online, rows(offline.findViewById(R.id.content)));

		shadowOf(connectivity).setActiveNetworkInfo(network);
		// Retry is clicked only after the network is back, and Host.settle runs before the offline
		// button is checked as gone.
		alert.getDialog().findViewById(R.id.retryButton).performClick();
		Host.settle();
		assertEquals(View.GONE, offline.findViewById(R.id.offlineButton).getVisibility());
	}

	@Test
	public void onlineRequestShowsTheDownloadingNotification() {
		Activity menu = signedIn();
		final NotificationManager notifications = (NotificationManager) menu.getSystemService(Context.NOTIFICATION_SERVICE);
		final List<CharSequence> shown = new ArrayList<CharSequence>();
		// Just before each server request, the hook records the content text of every notification
		// posted at that moment, so a notification shown only while loading is still caught.
		server.beforeEachRequest(new Runnable() {
			@Override
			public void run() {
				for (android.app.Notification notification : shadowOf(notifications).getAllNotifications()) {
					shown.add(shadowOf(notification).getContentText());
				}
			}
		});
		click(menu, R.id.myBuyers);
		// Cleared so the hook does not run on requests in later steps.
		server.beforeEachRequest(null);
		assertTrue(shown.contains(menu.getString(R.string.downloading_data_notification_title)));
		// Once loading is done, the downloading notification must have been removed.
		assertEquals(0, shadowOf(notifications).size());
	}
}
