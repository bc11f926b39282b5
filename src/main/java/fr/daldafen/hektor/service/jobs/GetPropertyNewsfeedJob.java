/*
 * Fetches the news feed of one property, identified by the external_id extra (0 when absent). It
 * stores the feed through EntityUtils and returns the stored news ids under data_ids. On an
 * AccessDenied reply it asks for authentication and runs the request once more. processOffline
 * does nothing and reports success.
 */
package fr.daldafen.hektor.service.jobs;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.ResultReceiver;

import fr.daldafen.hektor.app.HektorApplication;
import fr.daldafen.hektor.models.News;
import fr.daldafen.hektor.rest.DataManager;
import fr.daldafen.hektor.service.jobs.utils.EntityUtils;
import fr.daldafen.hektor.utils.BundleUtils;
import fr.daldafen.services.Operations;
import fr.daldafen.services.utils.http.Response;
import fr.daldafen.services.utils.http.StatusCodes;

import java.util.ArrayList;
import java.util.List;

/**
 * Job for retrieving property newsfeed from server
 * 
 */
public class GetPropertyNewsfeedJob extends BaseJob {

	/** The request is relaunched once after a refusal and a new login. */
	private boolean relaunched;

	public GetPropertyNewsfeedJob(Context context, Intent intent, Bundle basicResult, Operations current, ResultReceiver receiver) {
		super(context, intent, basicResult, current, receiver);
	}

	@Override
	protected boolean processOnline() {
		boolean result = true;

		Response<List<News>> response;

		if (Thread.currentThread().isInterrupted()) {
			basicResults.putInt("status", StatusCodes.Interrupted.getStatus());
			result = false;
		} else {
			Bundle bundle = this.intent.getExtras();
			String externalId = BundleUtils.getStringWithDefault(bundle, "external_id", "0");

			final String url = HektorApplication.getCurrentUrl();
			ArrayList<String> currentIds = new ArrayList<String>();

			response = DataManager.getPropertyNewsfeed(current, url, externalId);

			if (Thread.currentThread().isInterrupted()) {
				basicResults.putInt("status", StatusCodes.Interrupted.getStatus());
				result = false;
			} else if (response.isOK()) {
				List<News> newsfeed = response.getEntity();

				// A reply with no body leaves data_ids unset and returns true.
				if (newsfeed != null) {
					currentIds.addAll(EntityUtils.processNewsData(context, newsfeed));
					basicResults.putStringArrayList("data_ids", currentIds);
				}
			} else {
				if (StatusCodes.AccessDenied.equals(response.getResponseStatus())) {
					requestAuthenticate();

					// retry once after re-authenticating
					if (!relaunched) {
						// The flag is set before the recursive call, so an AccessDenied in the
						// retry calls requestAuthenticate again and then falls through to report
						// the failure. The outer call returns whatever the retry returns. The flag
						// is never reset, so one job object retries at most once.
						relaunched = true;
						return this.processOnline();
					}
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
		return true;
	}
}
