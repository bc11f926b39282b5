/*
 * Posts a comment to the event named by the "external_id" extra. The server answers with a list of
 * comments, and for each one the author user is fetched and stored. The whole list is then stored
 * through EntityUtils, and the ids it returns become "data_ids". Interruption is checked around
 * every network call. Offline, an empty id list is published.
 */
package fr.daldafen.hektor.service.jobs;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.ResultReceiver;

import fr.daldafen.hektor.app.HektorApplication;
import fr.daldafen.hektor.models.Comment;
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

public class InsertCommentJob extends BaseJob {

	public InsertCommentJob(Context context, Intent intent, Bundle basicResults, Operations current,
			ResultReceiver receiver) {
		super(context, intent, basicResults, current, receiver);
	}

	@Override
	protected boolean processOnline() {
		// Becomes false on interruption or on a failed insert; failed user lookups do not affect
		// it.
		boolean result = true;
	
		if (Thread.currentThread().isInterrupted()) {
			basicResults.putInt("status", StatusCodes.Interrupted.getStatus());
			result = false;
		} else {
			Bundle extras = intent.getExtras();
			String text = BundleUtils.getStringWithDefault(extras, "text", "");
			// Here "external_id" identifies the event the comment is attached to, not the comment
			// itself.
			String eventExternalId = BundleUtils.getStringWithDefault(extras, "external_id", "");
			
			String url = HektorApplication.getCurrentUrl();
	
			
			Response<List<Comment>> insertResponse = DataManager.insertComment(current, url, eventExternalId, text);
	
			if (Thread.currentThread().isInterrupted()) {
				basicResults.putInt("status", StatusCodes.Interrupted.getStatus());
				result = false;
			} else {
				if (insertResponse.isOK()) {
					List<Comment> comments = insertResponse.getEntity();
					if (comments != null) {
						// One user request is made per comment, without deduplication, so three
						// comments by the same author cause three GetUserById calls.
						for (Comment comment : comments) {
							// An interrupt returns at once, so none of the comments are stored,
							// even when some users already were.
							if (Thread.currentThread().isInterrupted()) {
								basicResults.putInt("status", StatusCodes.Interrupted.getStatus());
								return false;
							}
		
							String negotiatorId = comment.getUserId();
							Response<User> userResponse = DataManager.getUserById(HektorOperations.GetUserById, url, negotiatorId);
							if (Thread.currentThread().isInterrupted()) {
								basicResults.putInt("status", StatusCodes.Interrupted.getStatus());
								return false;
							}
							
							// A failed user lookup is skipped, and that comment is still stored.
							if (userResponse.isOK()) {
								User user = userResponse.getEntity();
								EntityUtils.processUserData(getContext(), user);
							}
						}					
					}
					// This runs even when the comment list is null, because the null check only
					// guards the user loop.
					ArrayList<String> currentIds = EntityUtils.processCommentsData(context, comments);
		
					basicResults.putStringArrayList("data_ids", currentIds);
				} else {
					result = false;
		
					if (StatusCodes.AccessDenied.equals(insertResponse.getResponseStatus())) {
						requestAuthenticate();
					}
		
					basicResults.putInt("status", insertResponse
							.getResponseStatus().getStatus());
					basicResults.putString("error_message", insertResponse.getMessage());
				}
			}
		}

		return result;
	}

	@Override
	protected boolean processOffline() {
		boolean result = true;
		// Publishes an empty list so "data_ids" is always present after an offline run.
		ArrayList<String> currentIds = new ArrayList<String>();
		basicResults.putStringArrayList("data_ids", currentIds);

		return result;
	}

}
