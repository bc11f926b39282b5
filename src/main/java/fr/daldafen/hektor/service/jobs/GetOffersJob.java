/*
 * Loads the offers list, either from the server or from the local content provider, and reports
 * through the shared basicResults bundle. processOnline reads the offers_filter extra, fetches
 * offers for the current URL, hands the offers and their summary to EntityUtils, and puts the
 * returned ids under data_ids. processOffline instead lists the external_id values already stored.
 * Both return false and set a status when the thread is interrupted; processOnline also does so
 * when the request fails.
 */
package fr.daldafen.hektor.service.jobs;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.ResultReceiver;

import fr.daldafen.hektor.app.HektorApplication;
import fr.daldafen.hektor.contentprovider.utils.HektorContentProviderContract;
import fr.daldafen.hektor.models.Offer;
import fr.daldafen.hektor.models.OffersResult;
import fr.daldafen.hektor.rest.DataManager;
import fr.daldafen.hektor.service.jobs.utils.EntityUtils;
import fr.daldafen.services.Operations;
import fr.daldafen.services.utils.http.Response;
import fr.daldafen.services.utils.http.StatusCodes;

import java.util.ArrayList;
import java.util.List;

/**
 * Job For retrieving offers list data from server
 * 
 */
public class GetOffersJob extends BaseJob {

	public GetOffersJob(Context context, Intent intent, Bundle basicResults, Operations current, ResultReceiver receiver) {
		super(context, intent, basicResults, current, receiver);
	}

	@Override
	protected boolean processOnline() {

		Response<OffersResult> response;
		boolean result = true;

		// Interruption is checked before the request, after it, and again before the summary is
		// stored. A cancelled job stops at the next of these steps and reports Interrupted status
		// instead of data.
		if (Thread.currentThread().isInterrupted()) {
			basicResults.putInt("status", StatusCodes.Interrupted.getStatus());
			result = false;
		} else {
			final Bundle bundle = this.intent.getExtras();
			// getInt returns 0 when the offers_filter extra is absent, so a missing filter goes to
			// the server as 0.
			int offersFilter = bundle.getInt("offers_filter");

			final String url = HektorApplication.getCurrentUrl();
			response = DataManager.getOffers(current, url, offersFilter);

			if (Thread.currentThread().isInterrupted()) {
				basicResults.putInt("status", StatusCodes.Interrupted.getStatus());
				result = false;
			} else if (response.isOK()) {

				OffersResult offersResult = response.getEntity();

				// A successful reply with no body leaves data_ids unset and still returns true.
				if (offersResult != null) {
					List<Offer> offers = offersResult.getOffers();
					ArrayList<String> currentIds = EntityUtils.processOffersData(context, offers);
					// The ids are stored before the last interruption check, so an interrupted run
					// can hold both data_ids and Interrupted status.
					basicResults.putStringArrayList("data_ids", currentIds);

					if (Thread.currentThread().isInterrupted()) {
						basicResults.putInt("status", StatusCodes.Interrupted.getStatus());
						result = false;
					} else {
						String offersSummary = offersResult.getOffersSummary();
						EntityUtils.processOffersSummary(context, offersSummary);
					}
				}
			} else {
				// An AccessDenied reply also calls requestAuthenticate. Every failure copies the
				// server status code and message into the results.
				if (StatusCodes.AccessDenied.equals(response.getResponseStatus())) {
					this.requestAuthenticate();
				}
				basicResults.putInt("status", response.getResponseStatus().getStatus());
				basicResults.putString("error_message", response.getMessage());
				result = false;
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
			Cursor cursor = context.getContentResolver().query(HektorContentProviderContract.OFFERS_CONTENT_URI, new String[] { "external_id" }, null,
					null, null);

			ArrayList<String> currentIds = new ArrayList<String>();

			// Rows are collected in provider order. The cursor is closed on the interrupt exit as
			// well as after the loop.
			if (cursor.moveToFirst()) {
				while (cursor.isAfterLast() == false) {
					if (Thread.currentThread().isInterrupted()) {
						basicResults.putInt("status", StatusCodes.Interrupted.getStatus());
						cursor.close();
						return false;
					} else {
						int columnIndex = cursor.getColumnIndex("external_id");
						final String externalId = cursor.getString(columnIndex);

						currentIds.add(externalId);
						cursor.moveToNext();
					}
				}
			}

			cursor.close();
			basicResults.putStringArrayList("data_ids", currentIds);
		}

		return result;
	}
}
