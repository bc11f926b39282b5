package fr.daldafen.hektor.screens;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import fr.daldafen.hektor.Host;
import fr.daldafen.hektor.MainMenuActivity;
import fr.daldafen.hektor.R;
import fr.daldafen.hektor.StandIn;

import org.robolectric.RuntimeEnvironment;

/**
 * What a user does on the screens, through the host helper: start the program, type, tap, read.
 */
public final class Screens {

	private Screens() {
	}

	public static Activity launch() {
		Context app = RuntimeEnvironment.getApplication();
		return Host.follow(Host.open(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())));
	}

	public static Activity click(Activity screen, View view) {
		view.performClick();
		return Host.follow(screen);
	}

	public static Activity click(Activity screen, int id) {
		return click(screen, screen.findViewById(id));
	}

	public static Activity logIn(Activity login, String url, String user, String password) {
		((EditText) login.findViewById(R.id.urlField)).setText(url);
		((EditText) login.findViewById(R.id.usernameField)).setText(user);
		((EditText) login.findViewById(R.id.passwordField)).setText(password);
		return click(login, R.id.loginButton);
	}

	/** From the launcher, through Login, to the main menu. */
	public static Activity signedIn() {
		Activity menu = logIn(launch(), StandIn.server.getUrl(), "marie", "marie123");
		assertTrue(String.valueOf(menu), menu instanceof MainMenuActivity);
		return menu;
	}

	public static String text(Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	public static <T extends View> T find(View root, Class<T> type) {
		if (type.isInstance(root)) {
			return type.cast(root);
		}
		if (root instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				T found = find(((ViewGroup) root).getChildAt(i), type);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** Whether a view is shown, from its top to its bottom, within the height of its window. */
	public static boolean onScreen(View view) {
		int[] at = new int[2];
		view.getLocationInWindow(at);
		return view.isShown() && view.getHeight() > 0 && at[1] >= 0 && at[1] + view.getHeight() <= view.getRootView().getHeight();
	}

	/** The rows of the first list under a view, headers and footers left out. */
	public static int rows(View root) {
		ListView list = find(root, ListView.class);
		return list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
	}
}
