package fr.daldafen.hektor.app;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.squareup.otto.Bus;

import fr.daldafen.hektor.R;
import fr.daldafen.hektor.models.User;
import fr.daldafen.hektor.service.ThreadPoolsManager;
import fr.daldafen.hektor.service.UploadPhotoService;
import fr.daldafen.hektor.utils.PreferencesUtils;
import fr.daldafen.hektor.utils.StringUtils;
import fr.daldafen.services.utils.json.SerializableFactory;

import org.json.JSONException;

/**
 * Process-wide holder whose statics are set only in onCreate, so getContext and getBus return null
 * before the application has been created.
 */
public class HektorApplication extends Application {

	/** La clé pour stocker l'utilisateur. */
	private static final String USER_STORE_KEY = "user";

	/** L'utilisateur courant. */
	private static User currentUser;

	/** L'URL courante. */
	private static String currentUrl;

	/** Le bus d'Otto. */
	private static Bus bus;

	/** Le context. */
	private static Context context;

	/** Le gestionnaire de threads. */
	private static ThreadPoolsManager threadPoolsManager;

	/** L'utilisateur est authentifié pour la session courante. */
	private static boolean authenticated;

	/** Le comportement par défaut concernant les alertes indiquant qu'aucune donnée n'est encore disponible. */
	private static boolean defaultShowOfflineAlert = true;

	
	public static boolean isDefaultShowOfflineAlert() {
		return defaultShowOfflineAlert;
	}

	public static void setDefaultShowOfflineAlert(boolean defaultShowOfflineAlert) {
		HektorApplication.defaultShowOfflineAlert = defaultShowOfflineAlert;
	}

	/**
	 * D&eacute;termine l'existence d'une connexion r&eacute;seau.
	 * 
	 * @param context
	 *            le contexte.
	 * @return true si une connexion est active, faux sinon.
	 */
	public static boolean isNetworkAvailable(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = cm.getActiveNetworkInfo();
		// getActiveNetworkInfo returns null when no network is active, so the null test must come
		// first.
		return networkInfo != null && networkInfo.isConnected()
				&& networkInfo.isAvailable();
	}

	public static User getCurrentUser() {
		// The user is cached in memory and, on first read, rebuilt from the JSON stored in
		// preferences; if parsing fails it stays null and the next call tries again.
		if (currentUser == null) {
			String userData = PreferencesUtils.get(getContext(), USER_STORE_KEY);
			if (!StringUtils.isEmpty(userData)) {
				SerializableFactory<User> factory = new User().getFactory();
				try {
					currentUser = factory.parseEntity(userData);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
		return currentUser;
	}

	public static void setCurrentUser(User currentUser) {
		// A null user also deletes the stored entry, so getCurrentUser cannot restore it later.
		if (currentUser != null) {
			SerializableFactory<User> factory = currentUser.getFactory();
			Object jsonObj = factory.formatEntity(currentUser);
			PreferencesUtils.store(getContext(), USER_STORE_KEY, jsonObj.toString());
		} else {
			PreferencesUtils.remove(getContext(), USER_STORE_KEY);
		}
		HektorApplication.currentUser = currentUser;
	}

	public static String getCurrentUrl() {
		return currentUrl;
	}

	public static void setCurrentUrl(String currentUrl) {
		HektorApplication.currentUrl = currentUrl;
	}

	/**
	 * Held in memory only, unlike the user, so it is false again after the process restarts.
	 */
	public static boolean isAuthenticated() {
		return authenticated;
	}

	public static void setAuthenticated(boolean authenticated) {
		HektorApplication.authenticated = authenticated;
	}

	@Override
	public void onCreate() {
		super.onCreate();

		// On remplace la fonte par défaut
		FontsOverride.setDefaultFont(this, "MONOSPACE", "arial.ttf");

		// On lance le service d'upload des photos en tâche de fond.
		Intent service = new Intent();
		service.setClass(this, UploadPhotoService.class);
		startService(service);

		// getCurrentUser, setCurrentUser and isTablet read this static context, so they need
		// onCreate to have run.
		context = this;
		bus = new Bus();
		threadPoolsManager = new ThreadPoolsManager();
		// Registering on the bus lets the thread pool manager receive events posted to it.
		bus.register(threadPoolsManager);
	}

	/**
	 * Accesseur sur le context.
	 * 
	 * @return le context.
	 */
	public static Context getContext() {
		return context;
	}

	/**
	 * Accesseur sur le bus d'Otto.
	 * 
	 * @return le bus d'Otto.
	 */
	public static Bus getBus() {
		return bus;
	}

	public static boolean isTablet() {
		boolean result;
		String screenType = context.getString(R.string.screen_type);
		// Any screen_type value other than "phone" is treated as a tablet.
		if ("phone".equals(screenType)) {
			result = false;
		} else {
			result = true;
		}
		return result;
	}
}
