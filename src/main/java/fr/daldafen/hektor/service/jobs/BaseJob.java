/*
 * Runnable base for the data jobs. run calls doWork, sleeps 200 ms, and sends the final result to
 * the ResultReceiver, turning any exception into an Error status. doWork picks a path from the
 * cached and cached_only extras and from network availability, then calls the processOnline and
 * processOffline hooks. Subclasses override those hooks and write status, error_message and
 * data_ids into the shared basicResults bundle. Before online work, doWork silently re-logs in
 * from stored credentials when the application is not authenticated, posts an Online or Offline
 * status message, and shows a progress notification while processOnline runs.
 */
package fr.daldafen.hektor.service.jobs;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.ResultReceiver;
import android.support.v4.app.NotificationCompat;

import fr.daldafen.hektor.R;
import fr.daldafen.hektor.app.HektorApplication;
import fr.daldafen.hektor.contentprovider.utils.HektorContentProviderContract;
import fr.daldafen.hektor.models.User;
import fr.daldafen.hektor.rest.DataManager;
import fr.daldafen.hektor.rest.HektorOperations;
import fr.daldafen.hektor.service.DataServiceContract;
import fr.daldafen.hektor.service.jobs.utils.EntityUtils;
import fr.daldafen.hektor.utils.CollectionUtils;
import fr.daldafen.services.Operations;
import fr.daldafen.services.utils.http.Response;
import fr.daldafen.services.utils.http.StatusCodes;

import java.util.ArrayList;

public class BaseJob implements Runnable {

	/**
	 * A fixed id lets the notification posted before processOnline be cancelled with the same id
	 * afterwards.
	 */
	private final static int DOWNLOADING_DATA_NOTIFICATION_ID = 101;

	protected Context context;
	protected Intent intent;
	/**
	 * One bundle is reused for every message sent to the receiver, so a key written for an earlier
	 * send, such as status Online, is still present in later sends unless it is overwritten.
	 */
	protected Bundle basicResults;
	/**
	 * Subclasses pass this operation to their first DataManager call; follow-up calls use fixed
	 * HektorOperations values.
	 */
	protected Operations current;
	protected ResultReceiver receiver;
	/**
	 * Obtained once in the constructor from the context's notification service.
	 */
	protected NotificationManager mNotifyManager;

	public BaseJob(Context context, Intent intent, Bundle basicResults, Operations current, ResultReceiver receiver) {
		this.context = context;
		this.intent = intent;
		this.basicResults = basicResults;
		this.current = current;
		this.receiver = receiver;
		this.mNotifyManager =	(NotificationManager) this.context.getSystemService(Context.NOTIFICATION_SERVICE);
	}

	public Context getContext() {
		return context;
	}

	public void setContext(Context context) {
		this.context = context;
	}

	public Intent getIntent() {
		return intent;
	}

	public void setIntent(Intent intent) {
		this.intent = intent;
	}

	public Bundle getBasicResults() {
		return basicResults;
	}

	public void setBasicResults(Bundle basicResults) {
		this.basicResults = basicResults;
	}

	public Operations getCurrent() {
		return current;
	}

	public void setCurrent(Operations current) {
		this.current = current;
	}

	public ResultReceiver getReceiver() {
		return receiver;
	}

	public void setReceiver(ResultReceiver receiver) {
		this.receiver = receiver;
	}

	@Override
	public void run() {
		// On normal completion sendResult runs with skipOnNoResults false, so a final message is
		// always sent. Any exception from doWork or the sleep is reported with status Error and
		// the exception message under RESULT_CODE_ERROR.
		try {
			// execute the job
			boolean success = this.doWork();

			// Thread.sleep throws InterruptedException when the thread's interrupt flag is set,
			// which sends an interrupted job into the catch block.
			Thread.sleep(200);

			// send back the result
			this.sendResult(success, false);
		} catch (Exception e) {
			this.basicResults.putInt("status", StatusCodes.Error.getStatus());
			this.basicResults.putString("error_message", e.getMessage());
			this.receiver.send(DataServiceContract.RESULT_CODE_ERROR, this.basicResults);
		}

	}

	/**
	 * With skipOnNoResults false the result is always sent: FINISHED on success, ERROR otherwise.
	 * With true it is sent only when basicResults holds a data_ids list that
	 * CollectionUtils.isEmpty does not report as empty. For example, an offline pass that found no
	 * rows sends nothing, and the following online pass gives the only answer.
	 */
	protected void sendResult(boolean success, boolean skipOnNoResults) {
		// return the results to send back to original requester
		if (! skipOnNoResults) {
			if (success) {
				this.receiver.send(DataServiceContract.RESULT_CODE_FINISHED, this.basicResults);
			} else {
				this.receiver.send(DataServiceContract.RESULT_CODE_ERROR, this.basicResults);
			}
		} else {
			boolean send = false;
			if (this.basicResults.containsKey("data_ids")) {
				ArrayList<String> list = this.basicResults.getStringArrayList("data_ids");
				if (! CollectionUtils.isEmpty(list)) {
					send = true;
				}
			}
			if (send) {
				if (success) {
					this.receiver.send(DataServiceContract.RESULT_CODE_FINISHED, this.basicResults);
				} else {
					this.receiver.send(DataServiceContract.RESULT_CODE_ERROR, this.basicResults);
				}
			}
		}
	}

	/**
	 * cached_only runs only processOffline. cached with network first sends any cached results
	 * through processOffline and sendResult(..., true), then refreshes with processOnline. The
	 * default mode runs processOnline when the network is up. Without network, both of the last
	 * two modes post the Offline status and fall back to processOffline. run passes the returned
	 * flag to sendResult.
	 */
	protected boolean doWork() {
		// result of the operation
		boolean success = true;

		boolean cached = intent.getBooleanExtra("cached", false);
		boolean cachedOnly = intent.getBooleanExtra("cached_only", false);

		if (Thread.currentThread().isInterrupted()) {
			this.basicResults.putInt("status", StatusCodes.Interrupted.getStatus());
			return false;
		} else {

			if (cachedOnly) {

				success = this.processOffline();

			} else if (cached) {

				if (HektorApplication.isNetworkAvailable(this.context)){

					// authenticate returns nothing, so processOnline runs whether or not the
					// re-login worked.
					if (! HektorApplication.isAuthenticated()) {
						this.authenticate();
					}

					if (Thread.currentThread().isInterrupted()) {
						this.basicResults.putInt("status", StatusCodes.Interrupted.getStatus());
						return false;
					}

					this.sendOnlineModeNotification();

					// Cached results go out early only if they are non-empty, which lets the
					// caller show them while the online refresh runs.
					boolean offlineSuccess = this.processOffline();
					this.sendResult(offlineSuccess, true);

					if (Thread.currentThread().isInterrupted()) {
						this.basicResults.putInt("status", StatusCodes.Interrupted.getStatus());
						return false;
					}

					// The progress notification is shown only while processOnline runs and is
					// cancelled when it returns.
					Notification notification = this.createDownloadingDataNotification();
					this.mNotifyManager.notify(DOWNLOADING_DATA_NOTIFICATION_ID, notification);

					success = this.processOnline();

					this.mNotifyManager.cancel(DOWNLOADING_DATA_NOTIFICATION_ID);

				} else {
					this.sendOfflineModeNotification();
					success = this.processOffline();
				}

			} else {

				if (HektorApplication.isNetworkAvailable(this.context)){

					if (! HektorApplication.isAuthenticated()) {
						this.authenticate();
					}

					if (Thread.currentThread().isInterrupted()) {
						this.basicResults.putInt("status", StatusCodes.Interrupted.getStatus());
						return false;
					}

					this.sendOnlineModeNotification();

					Notification notification = this.createDownloadingDataNotification();
					this.mNotifyManager.notify(DOWNLOADING_DATA_NOTIFICATION_ID, notification);

					success = this.processOnline();

					this.mNotifyManager.cancel(DOWNLOADING_DATA_NOTIFICATION_ID);

				} else {
					this.sendOfflineModeNotification();
					success = this.processOffline();
				}

			}

		}

		return success;
	}

	/**
	 * Builds an indeterminate progress bar (max 0, progress 0, indeterminate true), titled with
	 * the app name and the downloading text.
	 */
	protected Notification createDownloadingDataNotification() {
		Notification notification;
		NotificationCompat.Builder mBuilder =
				new NotificationCompat.Builder(this.context);

		mBuilder.setProgress(0,0,true);
		mBuilder.setContentTitle(this.context.getString(R.string.app_name));
		mBuilder.setContentText(this.context.getString(R.string.downloading_data_notification_title));
		mBuilder.setSmallIcon(R.drawable.ic_launcher);

		notification = mBuilder.build();

		return notification;
	}

	/**
	 * Both mode messages write the status key into the shared bundle and send it with
	 * RESULT_CODE_ERROR; the receiver tells them apart by the Offline or Online status value.
	 */
	protected void sendOfflineModeNotification() {
		this.basicResults.putInt("status", StatusCodes.Offline.getStatus());
		this.receiver.send(DataServiceContract.RESULT_CODE_ERROR, this.basicResults);
	}

	protected void sendOnlineModeNotification() {
		this.basicResults.putInt("status", StatusCodes.Online.getStatus());
		this.receiver.send(DataServiceContract.RESULT_CODE_ERROR, this.basicResults);
	}

	/**
	 * Lets subclasses start the private re-login after an AccessDenied reply.
	 */
	protected void requestAuthenticate() {
		this.authenticate();
	}

	/**
	 * These default hooks succeed without doing anything; subclasses override them.
	 */
	protected boolean processOnline() {
		return true;
	}

	protected boolean processOffline() {
		return true;
	}

	/**
	 * Uses the login of HektorApplication's current user to look up the stored password and url,
	 * authenticates with the fixed Authenticate operation, and on success replaces the global
	 * user, url and flag. Without a current user or a credentials row nothing happens, and a
	 * failed reply leaves the state unchanged.
	 */
	private void authenticate() {
		User currentUser = HektorApplication.getCurrentUser();
		if (currentUser != null) {

			String username = currentUser.getLogin();

			// get the stored credentials of the current user
			Cursor cursor = this.context.getContentResolver().query(HektorContentProviderContract.CREDENTIALS_CONTENT_URI, null, "username = ?", new String[] { username }, null);

			try {
				if (cursor.moveToFirst()) {
					int passwordIndex = cursor.getColumnIndex("password");
					int urlIndex = cursor.getColumnIndex("url");

					String password = cursor.getString(passwordIndex);
					String url = cursor.getString(urlIndex);

					Response<User> response = DataManager.authenticate(HektorOperations.Authenticate, url, username, password);
					if (response.isOK()) {
						User user = response.getEntity();
						ArrayList<String> currentIds = new ArrayList<String>();

						// new_user defaults to true, so the credentials, notifications and user
						// are saved again, and the user's id is set from the insert URI.
						boolean newUser = intent.getBooleanExtra("new_user", true);
						if (newUser) {
							EntityUtils.processCredentials(this.context, url, username, password);
							EntityUtils.processNotificationsByUser(this.context, user);
							Uri uri = EntityUtils.processUserData(this.context, user);
							String id = uri.getLastPathSegment();
							user.setId(id);
							currentIds.add(id);
						}

						HektorApplication.setCurrentUser(user);
						HektorApplication.setCurrentUrl(url);
						HektorApplication.setAuthenticated(true);
					}
				}
			} finally {
				if (cursor != null) {
					cursor.close();
				}
			}
		}
	}

}
