package fr.daldafen.hektor;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import fr.daldafen.hektor.base.MenuAwareActivity;
import fr.daldafen.hektor.base.utils.InitListener;

/**
 * Shows the reservations (ProtexaFragment) of a user with the Protexa right. Opened from the main
 * menu.
 */
public class ProtexaActivity extends MenuAwareActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (isFinishing()) {
			return;
		}
		setContentView(R.layout.activity_protexa);
		setHeaderTitle(R.string.protexa_label);
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		// Registered so that retry and refresh reload the reservations.
		Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.protexa_details);
		addInitListener((InitListener) fragment);
	}

}
