/*
 * Runs the same three-step flow as the cities job, but for property types. The selected type ids
 * are sent together with the flag "0", and each id in current_ids that is missing from
 * selected_ids is sent on its own with the flag "1". The buyer's criteria are then fetched again
 * with GetCriteria. Each successful reply is tagged with the buyer id and stored through
 * EntityUtils.processCriteriaData, and the last one provides "data_ids". Offline, the ids of the
 * buyer's local criteria rows are returned instead.
 */
package fr.daldafen.hektor.service.jobs;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.ResultReceiver;
import android.text.TextUtils;

import fr.daldafen.hektor.app.HektorApplication;
import fr.daldafen.hektor.contentprovider.utils.HektorContentProviderContract;
import fr.daldafen.hektor.models.CriteriaResponse;
import fr.daldafen.hektor.rest.DataManager;
import fr.daldafen.hektor.rest.HektorOperations;
import fr.daldafen.hektor.service.jobs.utils.EntityUtils;
import fr.daldafen.hektor.utils.BundleUtils;
import fr.daldafen.services.Operations;
import fr.daldafen.services.utils.http.Response;
import fr.daldafen.services.utils.http.StatusCodes;

import java.util.ArrayList;

public class UpdateCriteriaTypeJob extends BaseJob
{
	public UpdateCriteriaTypeJob(Context ctx, Intent i, Bundle results, Operations op, ResultReceiver rr)
	{
		super(ctx, i, results, op, rr);
	}

	@Override
	protected boolean processOnline()
	{
		if(Thread.currentThread().isInterrupted())
		{
			this.basicResults.putInt("status", StatusCodes.Interrupted.getStatus());
			return false;
		}

		final Bundle b = this.intent.getExtras();
		final String buyer_external_id = BundleUtils.getStringWithDefault(b, "external_id", "0");
		// Both current_ids and selected_ids are dereferenced without a null check, so the online
		// path needs both extras.
		final ArrayList<String> currendIds = b.getStringArrayList("current_ids");
		final ArrayList<String> selectedIds = b.getStringArrayList("selected_ids");

		final String currentUrl = HektorApplication.getCurrentUrl();
		Response<CriteriaResponse> response;
		CriteriaResponse criteriaResponse;
		ArrayList<String> updatedIds = null;

		if(Thread.currentThread().isInterrupted())
		{
			this.basicResults.putInt("status", StatusCodes.Interrupted.getStatus());
			return false;
		}

		// Unlike the cities job, entries are joined as they are, with no comma splitting. For
		// example, ["2","5"] gives "2|5".
		final String valueToSend = TextUtils.join("|", selectedIds.toArray(new String[] {}));
		response = DataManager.updateCriteriaType(this.current, currentUrl, buyer_external_id, valueToSend, "0");
		if(Thread.currentThread().isInterrupted())
		{
			this.basicResults.putInt("status", StatusCodes.Interrupted.getStatus());
			return false;
		}
		else
		{
			if(response.isOK())
			{
				criteriaResponse = response.getEntity();
				if(criteriaResponse != null)
				{
					criteriaResponse.setBuyerExternalId(buyer_external_id);
					updatedIds = EntityUtils.processCriteriaData(this.context, criteriaResponse);
				}
			}
		}

		// The difference is taken against selected_ids itself. With current ["2","7"] and selected
		// ["2","5"], only "7" is sent with the flag "1".
		for(final String id : currendIds)
		{
			if(!selectedIds.contains(id))
			{
				// Failed replies in this loop are skipped, no interruption check runs between
				// calls, and each successful reply overwrites updatedIds.
				response = DataManager.updateCriteriaType(this.current, currentUrl, buyer_external_id, id, "1");
				if(response.isOK())
				{
					criteriaResponse = response.getEntity();
					if(criteriaResponse != null)
					{
						criteriaResponse.setBuyerExternalId(buyer_external_id);
						updatedIds = EntityUtils.processCriteriaData(this.context, criteriaResponse);
					}
				}
			}
		}

		// recuperation des criteres depuis le serveur
		response = DataManager.getCriteria(HektorOperations.GetCriteria, currentUrl, buyer_external_id);
		if(Thread.currentThread().isInterrupted())
		{
			this.basicResults.putInt("status", StatusCodes.Interrupted.getStatus());
			return false;
		}
		else
		{
			// The reload runs last, so a successful GetCriteria reply decides the final data_ids.
			if(response.isOK())
			{
				criteriaResponse = response.getEntity();
				if(criteriaResponse != null)
				{
					criteriaResponse.setBuyerExternalId(buyer_external_id);
					updatedIds = EntityUtils.processCriteriaData(this.context, criteriaResponse);
				}
			}
			else if(response != null)
			{
				if(StatusCodes.AccessDenied.equals(response.getResponseStatus()))
				{
					requestAuthenticate();
				}
				this.basicResults.putInt("status", response.getResponseStatus().getStatus());
				this.basicResults.putString("error_message", response.getMessage());
			}
			this.basicResults.putStringArrayList("data_ids", updatedIds);
		}

		return true;
	}

	@Override
	protected boolean processOffline()
	{
		if(Thread.currentThread().isInterrupted())
		{
			this.basicResults.putInt("status", StatusCodes.Interrupted.getStatus());
			return false;
		}

		final Bundle b = this.intent.getExtras();
		final String buyer_external_id = BundleUtils.getStringWithDefault(b, "external_id", "0");

		// on interroge la base locale pour recuperer toutes les valeurs de criteres internes
		final Cursor results = this.context.getContentResolver().query(HektorContentProviderContract.CRITERIA_CONTENT_URI, new String[] {"external_id"}, "buyer_external_id = ?", new String[] {buyer_external_id}, null);
		final ArrayList<String> currentIds = new ArrayList<String>();
		// The loop collects each row's external_id for this buyer. It closes the cursor before an
		// interrupted return as well as at the end.
		if(results.moveToFirst())
		{
			while(!results.isAfterLast())
			{
				if(Thread.currentThread().isInterrupted())
				{
					this.basicResults.putInt("status", StatusCodes.Interrupted.getStatus());
					results.close();
					return false;
				}

				final int indexId = results.getColumnIndex("external_id");
				final String id = results.getString(indexId);

				currentIds.add(id);

				results.moveToNext();
			}
		}
		results.close();
		this.basicResults.putStringArrayList("data_ids", currentIds);

		return true;
	}
}
