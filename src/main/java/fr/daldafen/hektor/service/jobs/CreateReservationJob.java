/*
 * Creates a reservation named by the name extra on the server at the current url, then reloads the
 * whole reservation list and stores it through EntityUtils; the ids it returns become data_ids. On
 * an AccessDenied reply it asks BaseJob to re-login before recording the failure status and
 * message. Offline it lists the external_id of every cached reservation, ordered by name, provided
 * a current user is set.
 */
package fr.daldafen.hektor.service.jobs;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.ResultReceiver;

import fr.daldafen.hektor.app.HektorApplication;
import fr.daldafen.hektor.contentprovider.utils.HektorContentProviderContract;
import fr.daldafen.hektor.models.Reservation;
import fr.daldafen.hektor.models.User;
import fr.daldafen.hektor.rest.DataManager;
import fr.daldafen.hektor.rest.HektorOperations;
import fr.daldafen.hektor.service.jobs.utils.EntityUtils;
import fr.daldafen.hektor.utils.BundleUtils;
import fr.daldafen.services.Operations;
import fr.daldafen.services.utils.http.Response;
import fr.daldafen.services.utils.http.StatusCodes;

import java.util.ArrayList;
import java.util.List;

public class CreateReservationJob extends BaseJob {

	public CreateReservationJob(Context context, Intent intent, Bundle basicResults, Operations current, ResultReceiver receiver) {
		super(context, intent, basicResults, current, receiver);
	}

	@Override
	protected boolean processOnline() {

		// result of the operation
		boolean result = false;
		// result starts false and takes the value of success only after the create call returns
		// without interruption, so both interruption points return false.
		boolean success = true;

		// A missing name extra becomes an empty string, which is still sent to the server.
		String name = BundleUtils.getStringWithDefault(intent.getExtras(), "name", "");

		if (Thread.currentThread().isInterrupted()) {
			this.basicResults.putInt("status", StatusCodes.Interrupted.getStatus());
		} else {

			String url = HektorApplication.getCurrentUrl();

			Response<String> createResponse = DataManager.createReserves(this.current, url, name);

			if (Thread.currentThread().isInterrupted()) {
				this.basicResults.putInt("status", StatusCodes.Interrupted.getStatus());
			} else {

				if (createResponse.isOK()) {
					// The list is fetched with the fixed GetReservations operation, and only a
					// null entity is guarded: then data_ids is left unset and the job still
					// returns true.
					Response<List<Reservation>> response = DataManager.getReserves(HektorOperations.GetReservations, url);

					List<Reservation> reservations = response.getEntity();

					// process data
					if (reservations != null) {
						ArrayList<String> currentIds = EntityUtils.processReservessData(this.context, reservations);
						this.basicResults.putStringArrayList("data_ids", currentIds);
					}

				} else {
					// AccessDenied triggers BaseJob's re-login; the status and message are still
					// recorded and false is returned.
					if (StatusCodes.AccessDenied.equals(createResponse.getResponseStatus())) {
						this.requestAuthenticate();
					}
					this.basicResults.putInt("status", createResponse.getResponseStatus().getStatus());
					this.basicResults.putString("error_message", createResponse.getMessage());

					success = false;
				}

				result = success;
			}
		}

		return result;
	}

	@Override
	protected boolean processOffline() {
		// result of the operation
		boolean success = true;

		if (Thread.currentThread().isInterrupted()) {
			this.basicResults.putInt("status", StatusCodes.Interrupted.getStatus());
			success = false;
		} else {

			// The offline listing requires a current user; without one the status is AccessDenied.
			User currentUser = HektorApplication.getCurrentUser();
			if (currentUser != null) {
				// get all resource ids
				Cursor cursor = this.context.getContentResolver().query(HektorContentProviderContract.RESERVATION_CONTENT_URI, new String[] { "external_id" }, null, null, "name ASC");

				ArrayList<String> currentIds = new ArrayList<String>();
				if (cursor.moveToFirst()) {
					// Walks every row and checks for interruption on each one, closing the cursor
					// before returning early. An empty table yields an empty data_ids list, which
					// the skip mode of sendResult treats as no results.
					while (! cursor.isAfterLast()) {
						if (Thread.currentThread().isInterrupted()) {
							this.basicResults.putInt("status", StatusCodes.Interrupted.getStatus());
							cursor.close();
							return false;
						}

						int externalIdColumn = cursor.getColumnIndex("external_id");

						String externalId = cursor.getString(externalIdColumn);
						currentIds.add(externalId);

						cursor.moveToNext();
					}
				}

				cursor.close();

				this.basicResults.putStringArrayList("data_ids", currentIds);
			} else {
				// no user found
				this.basicResults.putInt("status", StatusCodes.AccessDenied.getStatus());
				success = false;
			}

		}

		return success;
	}

}
