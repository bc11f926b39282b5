/*
 * Refreshes the signed-in user's notifications. Online, it downloads the list and fetches each
 * author's profile to attach a photo URL. It then stores the notifications under the user's
 * external id through EntityUtils.processNotifications and returns the resulting ids. Offline, it
 * reads the ids of the stored notifications for that user. Without a signed-in user, "data_ids" is
 * empty online and left unset offline.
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

public class GetNotificationsJob extends BaseJob
{
	public GetNotificationsJob(final Context context, final Intent intent, final Bundle basicResults,
		final Operations current, final ResultReceiver receiver)
	{
		super(context, intent, basicResults, current, receiver);
	}

	@Override
	protected boolean processOnline()
	{
		boolean success = false;
		if (Thread.currentThread().isInterrupted())
		{
			basicResults.putInt("status", StatusCodes.Interrupted.getStatus());
		}
		else
		{
			success = true;

			String pageUrl = HektorApplication.getCurrentUrl();
			Response<List<Notification>> response = DataManager.getNotifications(
				current,
				pageUrl);
			
			if (Thread.currentThread().isInterrupted())
			{
				basicResults.putInt("status", StatusCodes.Interrupted.getStatus());
				success = false;
			}
			else
			{
				if (response.isOK())
				{
					// The user is read here but only checked after the author loop; without a
					// user, nothing is stored and an empty list is returned.
					User user = HektorApplication.getCurrentUser();

					// A null entity is treated as an empty list.
					List<Notification> notifications = response.getEntity();
					if (notifications == null)
						notifications = new ArrayList<Notification>();
					// Process received notifications
					for (Notification n : notifications)
					{
						// Fetch author data
						Response<User> userResponse = DataManager.getUserById(
							HektorOperations.GetUserById,
							pageUrl,
							Integer.toString(n.getAuthorId()));
						// One request runs per notification, in sequence, under the GetUserById
						// operation instead of the job's current one. A failed or empty author
						// response leaves that notification's image unset without failing the job.
						if (userResponse.isOK())
						{
							User author = userResponse.getEntity();
							if (author != null)
							{
								// Set author image
								n.setAuthorImage(author.getPhotoUrl());
							}
						}
					}
					
					ArrayList<String> dataIds = new ArrayList<String>();
					if (user != null)
					{
						dataIds = EntityUtils.processNotifications(
							context,
							notifications,
							user.getExternalId());
					}
					basicResults.putStringArrayList("data_ids", dataIds);
				}
				else
				{
					// A denied response here starts no re-authentication; only the status and
					// message are reported.
					basicResults.putInt("status", response.getResponseStatus().getStatus());
					basicResults.putString("error_message", response.getMessage());
					success = false;
				}
			}
		}

		return success;
	}

	@Override
	protected boolean processOffline()
	{
		boolean success = true;
		if (Thread.currentThread().isInterrupted())
		{
			basicResults.putInt("status", StatusCodes.Interrupted.getStatus());
			success = false;
		}
		else
		{
			// Get data
			ArrayList<String> dataIds = new ArrayList<String>();
	
			User user = HektorApplication.getCurrentUser();
			if (user != null)
			{
				String userExternalId = user.getExternalId();
	
				// Get data
				Cursor cursor = context.getContentResolver().query(
					HektorContentProviderContract.NOTIFICATIONS_CONTENT_URI,
					new String[] { "id" },
					"user_external_id = ?",
					new String[] { userExternalId },
					null);
	
				// Move to first row
				if (cursor.moveToFirst())
				{
					while (cursor.isAfterLast() == false)
					{
						// Check canceled
						if (Thread.currentThread().isInterrupted())
						{
							basicResults.putInt("status", StatusCodes.Interrupted.getStatus());
							cursor.close();
							return false;
						}
						// The ids come from the provider's "id" column, limited to rows whose
						// user_external_id matches the signed-in user.
						int externalIdColumIndex = cursor.getColumnIndex("id");
						String dataId = cursor.getString(externalIdColumIndex);
						dataIds.add(dataId);
						cursor.moveToNext();
					}
				}
				// This is reached only when the loop finishes without an interrupt; the list is
				// written before the cursor is closed.
				basicResults.putStringArrayList("data_ids", dataIds);
				cursor.close();
			}
		}

		return success;
	}

}
