/*
 * Fetches the search criteria of a buyer given by the "external_id" extra, stores them tagged with
 * that buyer's id, and reports their ids under "data_ids". Online, a successful criteria response
 * is followed by an offers request whose results are stored first, and only then are the criteria
 * stored. Offline, the ids of stored criteria whose buyer_external_id matches the requested buyer
 * are listed. Interruption is checked before and after each network call and on each cursor row,
 * recording an Interrupted status.
 */
package fr.daldafen.hektor.service.jobs;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.ResultReceiver;

import fr.daldafen.hektor.app.HektorApplication;
import fr.daldafen.hektor.contentprovider.utils.HektorContentProviderContract;
import fr.daldafen.hektor.models.CriteriaResponse;
import fr.daldafen.hektor.models.Offer;
import fr.daldafen.hektor.models.OffersResult;
import fr.daldafen.hektor.rest.DataManager;
import fr.daldafen.hektor.rest.HektorOperations;
import fr.daldafen.hektor.service.jobs.utils.EntityUtils;
import fr.daldafen.hektor.utils.BundleUtils;
import fr.daldafen.services.Operations;
import fr.daldafen.services.utils.http.Response;
import fr.daldafen.services.utils.http.StatusCodes;

import java.util.ArrayList;
import java.util.List;

public class GetCriteriaJob extends BaseJob {

    public GetCriteriaJob(Context context, Intent intent, Bundle basicResults, Operations current, ResultReceiver callback) {
        super(context, intent, basicResults, current, callback);
    }

    @Override
    protected boolean processOnline() {
        boolean ret = false;
        if (Thread.currentThread().isInterrupted()) {
            this.basicResults.putInt("status", StatusCodes.Interrupted.getStatus());
        } else {
            Bundle extras = this.intent.getExtras();
            // A missing extra defaults to "0" here and in processOffline, so both paths then work
            // on buyer "0".
            String externalId = BundleUtils.getStringWithDefault(extras, "external_id", "0");
            String instanceUrl = HektorApplication.getCurrentUrl();

            Response<CriteriaResponse> response = DataManager.getCriteria(this.current, instanceUrl, externalId);
            if (Thread.currentThread().isInterrupted()) {
                this.basicResults.putInt("status", StatusCodes.Interrupted.getStatus());
            } else {
                if (response.isOK()) {
                    // The offers request runs only after the criteria request succeeded and uses
                    // the fixed GetOfferById operation rather than this.current.
                    Response<OffersResult> resp = DataManager.getOffers(HektorOperations.GetOfferById, instanceUrl, 0);

                    if (Thread.currentThread().isInterrupted()) {
                        this.basicResults.putInt("status", StatusCodes.Interrupted.getStatus());
                        // Stopping here returns false and stores nothing, although the criteria
                        // response has already been received.
                        return ret;
                    }

                    // A failed or empty offers response is ignored; it does not change ret or the
                    // reported ids.
                    if (resp.isOK()) {
                        OffersResult offers = resp.getEntity();
                        if (offers != null) {
                            List<Offer> list = offers.getOffers();
                            if (list != null)
                                EntityUtils.processOffersData(this.context, list);
                        }
                    }

                    CriteriaResponse criterias = response.getEntity();
                    if (criterias != null) {
                        // The criteria are stamped with the requested buyer id before storage;
                        // processOffline filters on buyer_external_id with that same id.
                        criterias.setBuyerExternalId(externalId);
                        ArrayList<String> listIds = EntityUtils.processCriteriaData(this.context, criterias);
                        this.basicResults.putStringArrayList("data_ids", listIds);
                    }
                    ret = true;
                } else {
                    // Only AccessDenied triggers requestAuthenticate; any other failure just
                    // records the status and message.
                    if (StatusCodes.AccessDenied.equals(response.getResponseStatus()))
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
        if (Thread.currentThread().isInterrupted()) {
            this.basicResults.putInt("status", StatusCodes.Interrupted.getStatus());
        } else {
            ret = true;
            Bundle extras = this.intent.getExtras();
            String buyerId = BundleUtils.getStringWithDefault(extras, "external_id", "0");

            // No sort order is given, so the ids come back in whatever order the provider returns.
            Cursor cursor = this.context.getContentResolver().query(
                    HektorContentProviderContract.CRITERIA_CONTENT_URI,
                    new String[]{"external_id"},
                    "buyer_external_id = ?",
                    new String[]{buyerId}, null);

            ArrayList<String> args = new ArrayList<String>();
            // When the buyer has no stored criteria, an empty list is reported and ret stays true.
            if (cursor.moveToFirst()) {
                while (cursor.isAfterLast() == false) {
                    if (Thread.currentThread().isInterrupted()) {
                        this.basicResults.putInt("status", StatusCodes.Interrupted.getStatus());
                        // The cursor is closed before the early return so an interrupted scan does
                        // not leave it open.
                        cursor.close();
                        return false;
                    }

                    int columnIndex = cursor.getColumnIndex("external_id");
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
