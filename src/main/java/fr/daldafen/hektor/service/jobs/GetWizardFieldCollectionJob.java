/*
 * Fetches the wizard field collection for an offer and type pair and reports the stored collection
 * ids in basicResults under "data_ids". Online, the pair is read from the intent extras and sent
 * through DataManager. The returned entity is stamped with the pair and a derived id, then handed
 * to EntityUtils, which stores it and returns the ids. Offline, the ids are read from local rows
 * that match the same pair. Both paths check for thread interruption around slow steps; on
 * interruption they record the Interrupted status and return false.
 */
package fr.daldafen.hektor.service.jobs;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.ResultReceiver;

import fr.daldafen.hektor.app.HektorApplication;
import fr.daldafen.hektor.contentprovider.utils.HektorContentProviderContract;
import fr.daldafen.hektor.models.WizardFieldCollection;
import fr.daldafen.hektor.rest.DataManager;
import fr.daldafen.hektor.service.jobs.utils.EntityUtils;
import fr.daldafen.hektor.utils.BundleUtils;
import fr.daldafen.services.Operations;
import fr.daldafen.services.utils.http.Response;
import fr.daldafen.services.utils.http.StatusCodes;

import java.util.ArrayList;

public class GetWizardFieldCollectionJob extends BaseJob {

	public GetWizardFieldCollectionJob(Context context, Intent intent, Bundle basicResults,
			Operations current, ResultReceiver receiver) {
		super(context, intent, basicResults, current, receiver);
	}

	@Override
	protected boolean processOnline() {
		// Stays true unless the thread is interrupted or the server answers with a non-OK
		// response.
		boolean result = true;
		
		if (Thread.currentThread().isInterrupted()) {
			basicResults.putInt("status", StatusCodes.Interrupted.getStatus());
			result = false;
		} else {
			Bundle extras = intent.getExtras();
			// Missing extras fall back to "0", so both the request and the offline selection use
			// "0" rather than null.
			String offerExternalId = BundleUtils.getStringWithDefault(extras, "offer_id", "0");
			String typeExternalId = BundleUtils.getStringWithDefault(extras, "type_id", "0");
			String url = HektorApplication.getCurrentUrl();
			String externalId = EntityUtils.calculateFieldCollectionId(offerExternalId, typeExternalId);
			
			Response<WizardFieldCollection> response = DataManager.getWizardFieldCollections(current, url, offerExternalId, typeExternalId);

			// Checked again after the network call, so an interrupt during the request discards
			// the response before anything is stored.
			if (Thread.currentThread().isInterrupted()) {
				basicResults.putInt("status", StatusCodes.Interrupted.getStatus());
				result = false;
			} else {
				if (response.isOK()) {
					WizardFieldCollection wizardFieldCollection = response
							.getEntity();
					// The offer and type set here are the same pair that the offline path later
					// filters on.
					wizardFieldCollection.setOffer(offerExternalId);
					wizardFieldCollection.setType(typeExternalId);
					wizardFieldCollection.setExternalId(externalId);
					
					ArrayList<String> currentIds = EntityUtils.processWizardFieldCollectionData(context,
							wizardFieldCollection);
					
					basicResults.putStringArrayList("data_ids", currentIds);
				} else {
					// A failed request is reported through "status" and "error_message" instead of
					// "data_ids".
					result = false;
	
					// Only AccessDenied triggers re-authentication; the status and message are
					// still recorded afterwards.
					if (StatusCodes.AccessDenied.equals(response.getResponseStatus())) {
						requestAuthenticate();
					}
	
					basicResults.putInt("status", response.getResponseStatus().getStatus());
					basicResults.putString("error_message", response.getMessage());
				}
			}
		}
		
		return result;
	}

	@Override
	protected boolean processOffline() {
		boolean result = true;
		
		if (Thread.currentThread().isInterrupted()) {
			basicResults.putInt("status", StatusCodes.Interrupted.getStatus());
			result = false;
		} else {
			Bundle extras = intent.getExtras();
			String offerExternalId = BundleUtils.getStringWithDefault(extras, "offer_id", "0");
			String typeExternalId = BundleUtils.getStringWithDefault(extras, "type_id", "0");
			// Only the external_id column is fetched, and the selection arguments bind
			// positionally, offer first and then type.
			Cursor cursor = context
					.getContentResolver()
					.query(HektorContentProviderContract.WIZARD_FIELD_COLLECTION_CONTENT_URI,
							new String[] {"external_id"}, "offer = ? AND type = ?",
							new String[] {offerExternalId, typeExternalId}, null);
			ArrayList<String> currentIds = new ArrayList<String>();
	
			// An empty cursor leaves the list empty, so "data_ids" is published as an empty list
			// rather than being left out.
			if (cursor.moveToFirst()) {
				while (!cursor.isAfterLast()) {
					// On interrupt the cursor is closed before returning, and the ids collected so
					// far are not published.
					if (Thread.currentThread().isInterrupted()) {
						basicResults.putInt("status", StatusCodes.Interrupted.getStatus());
						cursor.close();
						return false;
					}
					int externalIdColumnIndex = cursor
							.getColumnIndex("external_id");
	
					String externalId = cursor.getString(externalIdColumnIndex);
	
					currentIds.add(externalId);
	
					cursor.moveToNext();
				}
			}
			cursor.close();
	
			basicResults.putStringArrayList("data_ids", currentIds);
		}
		
		return result;
	}

}
