/*
 * Uploads one photo for a property to the server when online, or queues it in shared preferences
 * when offline, with both paths taking the property id from the "external_id" extra and the image
 * Uri from the "data" or "data_uri" extras. The online path Base64-encodes the rotated image,
 * sends it with DataManager.uploadPhoto, then reloads the property details, processes the
 * negotiator user and the property data, and removes the matching queued entry from
 * PreferencesUtils. Thread interruption is checked between the steps that take time. Outcomes are
 * written into basicResults under "status", "error_message" and "data_ids", and the boolean result
 * reports success.
 */
package fr.daldafen.hektor.service.jobs;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.ResultReceiver;
import android.provider.MediaStore;
import android.util.Base64;

import fr.daldafen.hektor.app.HektorApplication;
import fr.daldafen.hektor.models.PhotoDescriptor;
import fr.daldafen.hektor.models.PropertyDetails;
import fr.daldafen.hektor.models.User;
import fr.daldafen.hektor.rest.DataManager;
import fr.daldafen.hektor.rest.HektorOperations;
import fr.daldafen.hektor.service.jobs.utils.EntityUtils;
import fr.daldafen.hektor.utils.BundleUtils;
import fr.daldafen.hektor.utils.PhotoUtils;
import fr.daldafen.hektor.utils.PreferencesUtils;
import fr.daldafen.services.Operations;
import fr.daldafen.services.utils.http.Response;
import fr.daldafen.services.utils.http.StatusCodes;

import java.io.File;
import java.util.ArrayList;

/**
 * The context, intent, basicResults, current and receiver fields used here are not declared in
 * this class, so they come from BaseJob through the constructor's super call.
 */
public class UploadPhotoJob extends BaseJob {

    public UploadPhotoJob(Context context, Intent intent, Bundle basicResults,
            Operations current, ResultReceiver receiver) {
        super(context, intent, basicResults, current, receiver);
    }

    @Override
    protected boolean processOnline() {
        boolean success = true;
        // An interruption before any work sets the Interrupted status and skips the whole job.
        if (Thread.currentThread().isInterrupted()) {
            basicResults.putInt("status", StatusCodes.Interrupted.getStatus());
            success = false;
        } else {
            Bundle extras = intent.getExtras();
            // A missing, empty or whitespace-only external_id becomes "0", as
            // BundleUtils.getStringWithDefault treats blank as absent.
            String externalId = BundleUtils.getStringWithDefault(extras, "external_id", "0");

            Uri data = extras.getParcelable("data");
            // Without a direct "data" Uri, the "data_uri" content Uri is resolved through the
            // media store to a file path, and that path is turned into a file Uri.
            if (data == null) {
                Uri uri = extras.getParcelable("data_uri");
                String[] projection = { MediaStore.Images.Media.DATA };

                Cursor cursor = context.getContentResolver().query(uri, projection, null, null, null);
                // Only the first row is read; with no rows, data stays null and the job fails just
                // below with an error message.
                if (cursor.moveToFirst()) {
                    int columnIndex = cursor.getColumnIndex(projection[0]);
                    String picturePath = cursor.getString(columnIndex);
                    data = Uri.fromFile(new File(picturePath));
                }
                cursor.close();
            }
            // This early return sets only error_message and leaves "status" unset.
            if (data == null) {
                basicResults.putString("error_message", "No image found for the given Uri");
                return false;
            }


            // Base64.DEFAULT inserts line breaks into the encoded text, so the server receives
            // wrapped Base64.
            byte[] imageData = PhotoUtils.getRotatedImageData(context, data);
            String base64Data = Base64.encodeToString(imageData , 0, imageData.length, Base64.DEFAULT);

            // The same URL serves the upload and the follow-up property and user requests.
            String url = HektorApplication.getCurrentUrl();
            if (Thread.currentThread().isInterrupted()) {
                basicResults.putInt("status", StatusCodes.Interrupted.getStatus());
                success = false;
            } else {
                Response<String> response = DataManager.uploadPhoto(current, url, externalId, base64Data);
                // An interruption after the upload skips the response handling and the queue
                // removal, so the photo stays queued even if the server accepted it.
                if (Thread.currentThread().isInterrupted()) {
                    basicResults.putInt("status", StatusCodes.Interrupted.getStatus());
                    success = false;
                } else {
                    if (response.isOK()) {
                        // The list starts with externalId so that data_ids still names the
                        // property when the details reload fails.
                        ArrayList<String> currentIds = new ArrayList<String>();
                        currentIds.add(externalId);

                        // reload property details
                        Response<PropertyDetails> propertyResponse = DataManager.getPropertyDetailsById(
                                HektorOperations.GetPropertyDetails, url, externalId);
                        if (Thread.currentThread().isInterrupted()) {
                            basicResults.putInt("status", StatusCodes.Interrupted.getStatus());
                            // The upload already succeeded, so the pending photo entry below is
                            // still removed.
                            success = false;
                        } else {
                            // A failed reload skips the user and property processing but still
                            // stores data_ids and leaves success true.
                            if (propertyResponse.isOK()) {
                                PropertyDetails propertyDetails = propertyResponse.getEntity();

                                // processing negotiator user
                                String negotiatorId = propertyDetails.getNegotiatorId();
                                Response<User> userResponse = DataManager.getUserById(HektorOperations.GetUserById, url, negotiatorId);
                                if (Thread.currentThread().isInterrupted()) {
                                    basicResults.putInt("status", StatusCodes.Interrupted.getStatus());
                                    success = false;
                                } else {
                                    // A failed user lookup is ignored, and the property data is
                                    // still processed.
                                    if (userResponse.isOK()) {
                                        User user = userResponse.getEntity();
                                        EntityUtils.processUserData(getContext(), user);
                                    }

                                    // processing property details
                                    currentIds = EntityUtils.processAndBroadcastPropertyDetailsData(context, propertyDetails);

                                    // processing short property data
                                    EntityUtils.updatePropertyShortData(context, propertyDetails);
                                }
                            }
                            // Here data_ids holds either the externalId alone or the ids returned
                            // by processAndBroadcastPropertyDetailsData.
                            basicResults.putStringArrayList("data_ids", currentIds);
                        }
                    } else {
                        // An AccessDenied response first calls requestAuthenticate, then reports
                        // the server status and message like any other failure.
                        if (StatusCodes.AccessDenied.equals(response.getResponseStatus())) {
                            requestAuthenticate();
                        }
                        basicResults.putInt("status", response.getResponseStatus().getStatus());
                        basicResults.putString("error_message", response.getMessage());
                        success = false;
                    }

                    // removing the pending photo, once uploaded
                    PhotoDescriptor descriptor = new PhotoDescriptor();
                    descriptor.setData(data);
                    descriptor.setPropertyExternalId(externalId);
                    // Only a successful upload removes the queued entry, so a failed upload
                    // remains queued.
                    if (response.isOK()) {
                        PreferencesUtils.removePhotoDescriptor(context, descriptor);
                    }
                }
            }
        }

        return success;
    }

    @Override
    protected boolean processOffline() {
        boolean success = true;

        if (Thread.currentThread().isInterrupted()) {
            basicResults.putInt("status", StatusCodes.Interrupted.getStatus());
            success = false;
        } else {
            Bundle extras = intent.getExtras();
            String externalId = BundleUtils.getStringWithDefault(extras, "external_id", "0");

            // The Uri is resolved the same way as in processOnline, so the stored string equals
            // the one built later for removal.
            Uri data = extras.getParcelable("data");
            if (data == null) {
                Uri uri = extras.getParcelable("data_uri");
                String[] projection = { MediaStore.Images.Media.DATA };

                Cursor cursor = context.getContentResolver().query(uri, projection, null, null, null);
                if (cursor.moveToFirst()) {
                    int columnIndex = cursor.getColumnIndex(projection[0]);
                    String picturePath = cursor.getString(columnIndex);
                    data = Uri.fromFile(new File(picturePath));
                }
                cursor.close();
            }

            // saving in offline
            if (Thread.currentThread().isInterrupted()) {
                basicResults.putInt("status", StatusCodes.Interrupted.getStatus());
                success = false;
            } else {
                // saving
                PhotoDescriptor descriptor = new PhotoDescriptor();
                descriptor.setData(data);
                descriptor.setPropertyExternalId(externalId);
                // The Uri string is appended to the JSON array stored under externalId.
                PreferencesUtils.addPhotoDescriptor(context, descriptor);


                ArrayList<String> currentIds = new ArrayList<String>();
                currentIds.add(externalId);
                // data_ids holds only the property id, because nothing is fetched offline.
                basicResults.putStringArrayList("data_ids", currentIds);
            }
        }
        return success;
    }

}
