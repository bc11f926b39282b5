package fr.daldafen.hektor.base.utils;

import android.view.View;

import fr.daldafen.hektor.R;
import fr.daldafen.hektor.base.DataAwareActivity;

/**
 * A single click listener for the data controls of a DataAwareActivity, dispatched by view id.
 * Clicks on unknown ids do nothing.
 */
public class DataHandlers implements View.OnClickListener {

	/** The tag DataAwareActivity gives the offline alert, so a shown alert is not doubled. */
	private static final String OFFLINE_ALERT_DIALOG = "offline_alert_dialog";

	/** The activity. */
	private DataAwareActivity activity;

	public DataHandlers(DataAwareActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		// Show the offline alert again (continue or retry).
		case R.id.offlineButton:
			activity.requestOfflineAlertDialog(OFFLINE_ALERT_DIALOG);
			break;
		}
	}
}
