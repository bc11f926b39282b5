/*
 * Removes a seller from a property on the server, using the external_id and seller extras (both
 * default to empty), and stores the property list returned by that call through EntityUtils; the
 * ids it returns become data_ids. An AccessDenied reply triggers BaseJob's re-login before the
 * status and message are recorded. Offline the job only reports an empty data_ids list.
 */
package fr.daldafen.hektor.service.jobs;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.ResultReceiver;

import fr.daldafen.hektor.app.HektorApplication;
import fr.daldafen.hektor.models.Property;
import fr.daldafen.hektor.rest.DataManager;
import fr.daldafen.hektor.service.jobs.utils.EntityUtils;
import fr.daldafen.hektor.utils.BundleUtils;
import fr.daldafen.services.Operations;
import fr.daldafen.services.utils.http.Response;
import fr.daldafen.services.utils.http.StatusCodes;

import java.util.ArrayList;
import java.util.List;

public class DeletePropertySellerJob extends BaseJob {

	public DeletePropertySellerJob(Context context, Intent intent, Bundle basicResults, Operations current, ResultReceiver receiver) {
		super(context, intent, basicResults, current, receiver);
	}

	@Override
	protected boolean processOnline() {
		// result of the operation
		boolean result = false;
		// result stays false unless the removal call returns without interruption; only then does
		// it take the value of success.
		boolean success = true;

		if (Thread.currentThread().isInterrupted()) {
			this.basicResults.putInt("status", StatusCodes.Interrupted.getStatus());
		} else {

			// get the bundle params
			Bundle extras = this.intent.getExtras();
			String propertyExternalId = BundleUtils.getStringWithDefault(extras, "external_id", "");
			String sellerExternalId = BundleUtils.getStringWithDefault(extras, "seller", "");

			String url = HektorApplication.getCurrentUrl();

			// remove the seller from the property
			Response<List<Property>> response = DataManager.removeSellerProperty(this.current, url, propertyExternalId, sellerExternalId);

			if (Thread.currentThread().isInterrupted()) {
				this.basicResults.putInt("status", StatusCodes.Interrupted.getStatus());
			} else {

				if (response.isOK()) {
					List<Property> properties = response.getEntity();

					// process data
					ArrayList<String> currentIds = EntityUtils.processPropertiesData(this.context, properties, "");
					this.basicResults.putStringArrayList("data_ids", currentIds);
				} else {
					if (StatusCodes.AccessDenied.equals(response.getResponseStatus())) {
						this.requestAuthenticate();
					}
					this.basicResults.putInt("status", response.getResponseStatus().getStatus());
					this.basicResults.putString("error_message", response.getMessage());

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

		// The empty list means that in cached mode the offline pass sends no early result; called
		// on its own, the caller receives FINISHED with no ids.
		ArrayList<String> currentIds = new ArrayList<String>();
		this.basicResults.putStringArrayList("data_ids", currentIds);

		return success;
	}

}
