/*
 * Deletes every stored credentials row; online and offline behave the same. On success it reports
 * an empty data_ids list, and any exception from the delete is reported as AccessDenied with
 * false. BaseJob's re-login and AuthenticateJob's offline check both read this table, so after
 * this job they find no row.
 */
package fr.daldafen.hektor.service.jobs;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.ResultReceiver;

import fr.daldafen.hektor.contentprovider.utils.HektorContentProviderContract;
import fr.daldafen.services.Operations;
import fr.daldafen.services.utils.http.StatusCodes;

import java.util.ArrayList;

public class DeleteCredentialsJob extends BaseJob {

	public DeleteCredentialsJob(Context context, Intent intent, Bundle basicResults, Operations current, ResultReceiver receiver) {
		super(context, intent, basicResults, current, receiver);
	}

	@Override
	protected boolean processOnline() {
		// result of the operation
		boolean success = true;

		if (Thread.currentThread().isInterrupted()) {
			this.basicResults.putInt("status", StatusCodes.Interrupted.getStatus());
			success = false;
		} else {

			try {
				// data ids to broadcast
				ArrayList<String> currentIds = new ArrayList<String>();

				// A null selection and null arguments match all rows.
				this.context.getContentResolver().delete(HektorContentProviderContract.CREDENTIALS_CONTENT_URI, null, null);

				// The empty list still sets the key; in the cached path the skip check of
				// sendResult therefore sends no early result.
				this.basicResults.putStringArrayList("data_ids", currentIds);
			} catch (Exception e) {
				this.basicResults.putInt("status", StatusCodes.AccessDenied.getStatus());
				success = false;
			}
		}

		return success;
	}

	@Override
	protected boolean processOffline() {
		// result of the operation
		boolean success = true;

		if (Thread.currentThread().isInterrupted()) {
			this.basicResults.putInt("status", StatusCodes.Interrupted.getStatus());
			success = false;
		} else {

			try {
				// data ids to broadcast
				ArrayList<String> currentIds = new ArrayList<String>();

				this.context.getContentResolver().delete(HektorContentProviderContract.CREDENTIALS_CONTENT_URI, null, null);

				this.basicResults.putStringArrayList("data_ids", currentIds);
			} catch (Exception e) {
				this.basicResults.putInt("status", StatusCodes.AccessDenied.getStatus());
				success = false;
			}
		}

		return success;
	}

}
