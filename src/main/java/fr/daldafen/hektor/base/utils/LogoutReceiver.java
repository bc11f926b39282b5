package fr.daldafen.hektor.base.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import fr.daldafen.hektor.base.CustomizedActivity;

/**
 * Receveur de l'intent ACTION_LOGOUT : ferme l'activité qui l'a enregistré.
 */
public class LogoutReceiver extends BroadcastReceiver {

	/** L'activité à fermer. */
	private CustomizedActivity activity;

	public LogoutReceiver(CustomizedActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		activity.finish();
	}
}
