/*
 * Logs a user in for the job pipeline run by BaseJob.doWork. processOnline authenticates against
 * the server given by the url extra, fetches each notification's author to set its image,
 * optionally persists credentials, notifications and the user through EntityUtils, then publishes
 * the user, url and authenticated flag on HektorApplication. processOffline instead checks the
 * given username and password against the cached credentials row and loads the cached user row
 * with that login. Both report through the shared basicResults bundle: a status and error message
 * on failure, or a data_ids list on success, which BaseJob then sends to the receiver.
 */
package fr.daldafen.hektor.service.jobs;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.ResultReceiver;

import fr.daldafen.hektor.app.HektorApplication;
import fr.daldafen.hektor.contentprovider.utils.HektorContentProviderContract;
import fr.daldafen.hektor.models.Notification;
import fr.daldafen.hektor.models.User;
import fr.daldafen.hektor.rest.DataManager;
import fr.daldafen.hektor.rest.HektorOperations;
import fr.daldafen.hektor.service.jobs.utils.EntityUtils;
import fr.daldafen.services.Operations;
import fr.daldafen.services.utils.http.Response;
import fr.daldafen.services.utils.http.StatusCodes;

import java.util.ArrayList;
import java.util.List;

public class AuthenticateJob extends BaseJob {

	public AuthenticateJob(Context context, Intent intent, Bundle basicResults, Operations current, ResultReceiver receiver) {
		super(context, intent, basicResults, current, receiver);
	}

	@Override
	protected boolean processOnline() {
		// result of the operation
		boolean success = true;

		// All three values come from intent extras; getStringExtra returns null for a missing key,
		// and that null is passed on to DataManager.authenticate as is.
		String url = intent.getStringExtra("url");
		String username = intent.getStringExtra("username");
		String password = intent.getStringExtra("password");

		// Interruption is checked before and after the blocking network call, so a cancelled job
		// records the Interrupted status instead of changing shared state.
		if (Thread.currentThread().isInterrupted()) {
			this.basicResults.putInt("status", StatusCodes.Interrupted.getStatus());
			success = false;
		} else {

			Response<User> response = DataManager.authenticate(this.current, url, username, password);

			if (Thread.currentThread().isInterrupted()) {
				this.basicResults.putInt("status", StatusCodes.Interrupted.getStatus());
				success = false;
			} else {

				if (response.isOK()) {

					User user = response.getEntity();

					// get all profile image
					List<Notification> notifications = user.getNotifications();
					// Each notification costs one extra GetUserById request; for example three
					// notifications from the same author cost three requests. A failed or empty
					// reply only leaves that notification's author image unset and does not fail
					// the login.
					for (Notification n : notifications) {
						Response<User> userResponse = DataManager.getUserById(HektorOperations.GetUserById, url, Integer.toString(n.getAuthorId()));

						if (userResponse.isOK()) {
							User u = userResponse.getEntity();
							if (u != null) {
								n.setAuthorImage(u.getPhotoUrl());
							}
						}
					}

					ArrayList<String> currentIds = new ArrayList<String>();

					// new_user defaults to true, so only callers that explicitly pass false skip
					// persisting; in that case data_ids is sent as an empty list.
					boolean newUser = intent.getBooleanExtra("new_user", true);
					if (newUser) {
						EntityUtils.processCredentials(this.context, url, username, password);
						EntityUtils.processNotificationsByUser(this.context, user);
						// The user's local id is the last path segment of the URI returned by
						// processUserData, while data_ids receives the external id.
						user.setId(EntityUtils.processUserData(this.context, user).getLastPathSegment());
						currentIds.add(user.getExternalId());
					}

					// This is the last interruption check before the global login state changes,
					// so a job cancelled here leaves HektorApplication untouched.
					if (Thread.currentThread().isInterrupted()) {
						this.basicResults.putInt("status", StatusCodes.Interrupted.getStatus());
						return false;
					}

					// These application-wide values are read by later jobs; BaseJob.doWork skips
					// its silent re-login once isAuthenticated reports true.
					HektorApplication.setCurrentUser(user);
					HektorApplication.setCurrentUrl(url);
					HektorApplication.setAuthenticated(true);

					this.basicResults.putStringArrayList("data_ids", currentIds);

				} else {
					// On a failed reply the server's status and message are copied into the result
					// bundle.
					this.basicResults.putInt("status", response.getResponseStatus().getStatus());
					this.basicResults.putString("error_message", response.getMessage());

					success = false;
				}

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

			String url = intent.getStringExtra("url");
			String username = intent.getStringExtra("username");
			String password = intent.getStringExtra("password");

			// Offline login passes only when a credentials row exists for this username and its
			// password is equal to the given one; a null username or password also ends here with
			// AccessDenied.
			if (! this.hasMatchingCredentials(username, password)) {
				// credentials do not match the stored ones
				this.basicResults.putInt("status", StatusCodes.AccessDenied.getStatus());
				return false;
			}

			// look up the cached user by login
			Cursor cursor = this.context.getContentResolver().query(HektorContentProviderContract.USERS_CONTENT_URI, null, "login = ?", new String[] { username }, null);

			// If interrupted after the query, the cursor is closed before the Interrupted status
			// is recorded.
			if (Thread.currentThread().isInterrupted()) {
				if (cursor != null) {
					cursor.close();
				}
				this.basicResults.putInt("status", StatusCodes.Interrupted.getStatus());
				success = false;
			} else {

				// The value of the id column becomes the single data_ids entry, and
				// User.fromCursor builds the user from the same first row.
				int externalIdColumn = cursor.getColumnIndex("id");

				if (cursor.moveToFirst()) {
					String externalId = cursor.getString(externalIdColumn);
					ArrayList<String> currentIds = new ArrayList<String>();
					currentIds.add(externalId);

					User user = User.fromCursor(cursor);

					this.basicResults.putStringArrayList("data_ids", currentIds);

					// Only the current user and url are published here; the authenticated flag
					// keeps its previous value, so a later online job still runs BaseJob's
					// re-login.
					HektorApplication.setCurrentUser(user);
					HektorApplication.setCurrentUrl(url);
				} else {
					// no user found
					this.basicResults.putInt("status", StatusCodes.AccessDenied.getStatus());
					success = false;
				}

				cursor.close();

			}

		}

		return success;
	}

	/**
	 * Returns true only when both arguments are non-null and the first credentials row for the
	 * username holds an equal password. A null cursor or no matching row gives false, and the
	 * finally block closes the cursor on every path that opened one.
	 */
	private boolean hasMatchingCredentials(String username, String password) {
		if (username == null || password == null) {
			return false;
		}
		Cursor credentials = this.context.getContentResolver().query(HektorContentProviderContract.CREDENTIALS_CONTENT_URI, null, "username = ?", new String[] { username }, null);
		if (credentials == null) {
			return false;
		}
		try {
			if (credentials.moveToFirst()) {
				String storedPassword = credentials.getString(credentials.getColumnIndex("password"));
				return password.equals(storedPassword);
			}
			return false;
		} finally {
			credentials.close();
		}
	}

}
