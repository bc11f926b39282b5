/*
 * Fetches the comments of an event given by the "external_id" extra, with the "all" extra passed
 * through as a string flag. Online, each comment's author is downloaded and stored as a user
 * before the comments themselves are stored and their ids reported. Offline, the ids come from the
 * local comments-with-user view for that event, newest first, capped at three unless "all" is "1".
 * Interruption is checked around every network call and on each cursor row.
 */
package fr.daldafen.hektor.service.jobs;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.ResultReceiver;

import fr.daldafen.hektor.app.HektorApplication;
import fr.daldafen.hektor.contentprovider.utils.HektorContentProviderContract;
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

public class GetCommentsJob extends BaseJob {

	public GetCommentsJob(Context context, Intent intent, Bundle basicResults, Operations current, ResultReceiver callback) {
		super(context, intent, basicResults, current, callback);
	}

	@Override
	protected boolean processOnline() {
		boolean ret = false;
		if(Thread.currentThread().isInterrupted()){
			this.basicResults.putInt("status", StatusCodes.Interrupted.getStatus());
		}
		else{
			Bundle extras        = this.intent.getExtras();
			String all          = BundleUtils.getStringWithDefault(extras, "all", "");
			String eventExternalId  = BundleUtils.getStringWithDefault(extras, "external_id", "");
			String instanceUrl   = HektorApplication.getCurrentUrl();

			// eventExternalId and all both default to "" when the extras lack them.
			Response<List<Comment>> response = DataManager.getComments(this.current, instanceUrl, eventExternalId, all);
			if(Thread.currentThread().isInterrupted()){
				this.basicResults.putInt("status", StatusCodes.Interrupted.getStatus());
			}
			else{
				if(response.isOK()){						
					List<Comment> comments = response.getEntity();

					if(comments != null){
						for (Comment comment : comments) {
							if(Thread.currentThread().isInterrupted()){
								this.basicResults.putInt("status", StatusCodes.Interrupted.getStatus());
								// Stopping here returns false; authors already stored stay stored,
								// but no comment is stored.
								return ret;
							}
							
							String negotiatorId = comment.getUserId();

							// One user request is made per comment, so an author with several
							// comments is fetched again each time; it uses the fixed GetUserById
							// operation rather than this.current.
							Response<User> userResponse = DataManager.getUserById(HektorOperations.GetUserById, instanceUrl, negotiatorId);

							if(Thread.currentThread().isInterrupted()){
								this.basicResults.putInt("status", StatusCodes.Interrupted.getStatus());
								return ret;
							}

							// A failed user lookup is skipped and does not change the job's
							// result.
							if(userResponse.isOK()){
								User user = userResponse.getEntity();
								EntityUtils.processUserData(getContext(), user);
							}
						}
					}
					// The comments are stored after the author loop has finished, and their ids
					// are reported whenever the response was OK.
					ArrayList<String> listIds = EntityUtils.processCommentsData(this.context, comments);

					this.basicResults.putStringArrayList("data_ids", listIds);
					ret = true;
				}
				else{
					if(StatusCodes.AccessDenied.equals(response.getResponseStatus()))
						this.requestAuthenticate();
					this.basicResults.putInt("status", response.getResponseStatus().getStatus());
					this.basicResults.putString("error_message", response.getMessage());
					ret = false;
				}
			}
		}
		return ret;
	}

	@Override
	protected boolean processOffline() {
		boolean ret = false;
		if(Thread.currentThread().isInterrupted()){
			this.basicResults.putInt("status", StatusCodes.Interrupted.getStatus());
		}
		else{
			ret = true;
			Bundle extras        = this.intent.getExtras();
			String all          = BundleUtils.getStringWithDefault(extras, "all", "");
			String eventExternalId  = BundleUtils.getStringWithDefault(extras, "external_id", "");

			// Rows are filtered on event_id and sorted by date descending, so the first rows read
			// are the newest comments.
			Cursor cursor = this.context.getContentResolver().query(HektorContentProviderContract.COMMENT_WITH_USER_CONTENT_URI, new String[]{"external_id"}, "event_id = ?", new String[]{eventExternalId}, "date DESC");

			// With all = "" and five matching rows, the loop breaks once args holds three ids, so
			// "data_ids" has three entries; with all = "1" all five are kept.
			ArrayList<String> args = new ArrayList<String>();

			if (cursor.moveToFirst()) {
				while (cursor.isAfterLast() == false) {
					if(Thread.currentThread().isInterrupted()){
						this.basicResults.putInt("status", StatusCodes.Interrupted.getStatus());
						// The cursor is closed before the early return so an interrupted scan does
						// not leave it open.
						cursor.close();
						return false;
					}

					// Unless all comments are requested, keep only the latest three
					if(!"1".equals(all) && 3 <= args.size())
						break;

					int columnIndex  = cursor.getColumnIndex("external_id");
					String externalId = cursor.getString(columnIndex);
					args.add(externalId);
					
					cursor.moveToNext();
				}
			}
			// make sure to close the cursor
			cursor.close();
			this.basicResults.putStringArrayList("data_ids", args);
		}
		return ret;
	}
}
