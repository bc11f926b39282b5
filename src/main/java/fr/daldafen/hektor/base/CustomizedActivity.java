package fr.daldafen.hektor.base;

import android.content.BroadcastReceiver;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragmentActivity;

import fr.daldafen.hektor.R;
import fr.daldafen.hektor.base.utils.CustomizationUtils;
import fr.daldafen.hektor.base.utils.LogoutReceiver;
import fr.daldafen.hektor.utils.Constants;
import fr.daldafen.hektor.utils.StringUtils;
import fr.daldafen.hektor.views.utils.ViewsUtils;

public class CustomizedActivity extends SherlockFragmentActivity {

	/** La clé pour le stockage du titre. */
	private static final String TITLE_KEY = "title";

	/** Le délai avant l'affichage du titre. */
	private static final int PROGRESS_DIALOG_DELAY = 100;
	/**
	 * Le receveur des actions.
	 */
	private BroadcastReceiver logoutReceiver;

	/** Le titre. */
	private String title;

	/** Le gestionnaire d'affichage du titre. */
	private Handler titleHandler = new Handler();

	/** Le lanceur d'affichage du titre. */
	private Runnable titleRunnable = new Runnable() {
		@Override
		public void run() {
			// Layouts without a headerTitle view are skipped, and an empty title leaves the header
			// unchanged.
			if (!StringUtils.isEmpty(title)) {
				TextView header = (TextView) findViewById(R.id.headerTitle);
				if (header != null) {
					ViewsUtils.setText(header, title);
				}
			}
		}
	};

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.app.Activity#onContentChanged()
	 */
	@Override
	public void onContentChanged() {
		super.onContentChanged();
		// Runs after every setContentView, so the dynamic styles are applied to the whole window
		// each time the content changes.
		View rootView = findViewById(android.R.id.content).getRootView();
		CustomizationUtils.setDynamicStyles(rootView);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Orientation is requested before super.onCreate: phones are locked to portrait,
		// everything else to landscape.
		String screenType = getString(R.string.screen_type);
		if ("phone".equals(screenType)) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		} else {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		}
		super.onCreate(savedInstanceState);

		// Restores the title saved in onSaveInstanceState, for example after the activity is
		// recreated.
		if (savedInstanceState != null) {
			if (savedInstanceState.containsKey(TITLE_KEY)) {
				title = savedInstanceState.getString(TITLE_KEY);
			}
		}

		IntentFilter filter = new IntentFilter();
		filter.addAction(Constants.ACTION_LOGOUT);

		// On écoute la déconnexion si canLogout() renvoie vrai
		if (canLogout()){
			
			logoutReceiver = new LogoutReceiver(CustomizedActivity.this);
			// Enregistre le receveur.
			LocalBroadcastManager.getInstance(this).registerReceiver(
					logoutReceiver, filter);
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.app.Activity#onDestroy()
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();

		if (logoutReceiver  != null){
			// Demande la supression du receveur
			LocalBroadcastManager.getInstance(this).unregisterReceiver(logoutReceiver);
			// Cleared so the receiver is never unregistered twice.
			logoutReceiver = null;
		}
	}

	/**
	 * Retourne true si l'activité peut se déconnecter en réponse à l'intent ACTION_LOGOUT.
	 * L'implémentation par défaut retourne "true".
	 */
	public boolean canLogout() {
		return true;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.app.Activity#onSaveInstanceState(android.os.Bundle)
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString(TITLE_KEY, title);
	}

	/**
	 * Setter sur le titre.
	 * 
	 * @param title
	 *            le titre
	 */
	public void setHeaderTitle(String title) {
		this.title = title;
		// The runnable reads the field when it runs, so repeated calls within the delay all show
		// the latest title.
		titleHandler.postDelayed(titleRunnable, PROGRESS_DIALOG_DELAY);
	}

	/**
	 * Setter sur le titre.
	 * 
	 * @param titleId
	 *            le titre
	 */
	public void setHeaderTitle(int titleId) {
		title = getString(titleId);
		titleHandler.postDelayed(titleRunnable, PROGRESS_DIALOG_DELAY);
	}

	/**
	 * Indique si le terminal est une tablette ou pas.
	 * 
	 * @return <code>true</code> si l'application tourne sur une tablette, sinon <code>false</code>.
	 */
	public boolean isTablet() {
		boolean result;
		String screenType = getString(R.string.screen_type);
		if ("phone".equals(screenType)) {
			result = false;
		} else {
			result = true;
		}
		return result;
	}
}
