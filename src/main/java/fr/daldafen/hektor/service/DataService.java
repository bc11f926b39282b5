/*
 * Runs each backend request on its own thread and reports back to the caller through a
 * ResultReceiver. onHandleIntent reads the operation id, request id and receiver from the intent,
 * sends RESULT_CODE_STARTED at once, and then picks a job class for the operation, with BaseJob as
 * the fallback. The job runs on a fresh executor, and onHandleIntent returns without waiting for
 * it. That executor is registered in ThreadPoolsManager under the request id, so a later event
 * carrying the same id can interrupt the job. DataServiceContract supplies every extra key and
 * result code used here.
 */
package fr.daldafen.hektor.service;

import android.app.IntentService;
import android.content.Intent;
import android.os.Bundle;
import android.os.ResultReceiver;

import fr.daldafen.hektor.rest.HektorOperations;
import fr.daldafen.hektor.service.jobs.AuthenticateJob;
import fr.daldafen.hektor.service.jobs.BaseJob;
import fr.daldafen.hektor.service.jobs.CreateReservationJob;
import fr.daldafen.hektor.service.jobs.DeleteCredentialsJob;
import fr.daldafen.hektor.service.jobs.DeletePropertyPhotoJob;
import fr.daldafen.hektor.service.jobs.DeletePropertySellerJob;
import fr.daldafen.hektor.service.jobs.DeleteSurfaceJob;
import fr.daldafen.hektor.service.jobs.GetAllBuyersJob;
import fr.daldafen.hektor.service.jobs.GetAllSellersJob;
import fr.daldafen.hektor.service.jobs.GetAppointmentDetailsJob;
import fr.daldafen.hektor.service.jobs.GetAppointmentTypesJob;
import fr.daldafen.hektor.service.jobs.GetAppointmentsByDayJob;
import fr.daldafen.hektor.service.jobs.GetAppointmentsByPeriodJob;
import fr.daldafen.hektor.service.jobs.GetAppointmentsForBuyerJob;
import fr.daldafen.hektor.service.jobs.GetAppointmentsForSellerJob;
import fr.daldafen.hektor.service.jobs.GetBuyerDetailsJob;
import fr.daldafen.hektor.service.jobs.GetCitiesJob;
import fr.daldafen.hektor.service.jobs.GetCommentsJob;
import fr.daldafen.hektor.service.jobs.GetCriteriaJob;
import fr.daldafen.hektor.service.jobs.GetExportsJob;
import fr.daldafen.hektor.service.jobs.GetFutureAppointments;
import fr.daldafen.hektor.service.jobs.GetMyBuyersJob;
import fr.daldafen.hektor.service.jobs.GetNewsByIdJob;
import fr.daldafen.hektor.service.jobs.GetNewsJob;
import fr.daldafen.hektor.service.jobs.GetNotificationsJob;
import fr.daldafen.hektor.service.jobs.GetOfferByIdJob;
import fr.daldafen.hektor.service.jobs.GetOffersJob;
import fr.daldafen.hektor.service.jobs.GetPropertiesJob;
import fr.daldafen.hektor.service.jobs.GetPropertyAppointmentsJob;
import fr.daldafen.hektor.service.jobs.GetPropertyDetailsJob;
import fr.daldafen.hektor.service.jobs.GetPropertyNewsfeedJob;
import fr.daldafen.hektor.service.jobs.GetPropertyTypeByIdJob;
import fr.daldafen.hektor.service.jobs.GetPropertyTypesJob;
import fr.daldafen.hektor.service.jobs.GetReservationsJob;
import fr.daldafen.hektor.service.jobs.GetSellerDetailsJob;
import fr.daldafen.hektor.service.jobs.GetSellerPropertiesJob;
import fr.daldafen.hektor.service.jobs.GetSourcesJob;
import fr.daldafen.hektor.service.jobs.GetSurfacesJob;
import fr.daldafen.hektor.service.jobs.GetWizardFieldCollectionJob;
import fr.daldafen.hektor.service.jobs.InsertAppointmentJob;
import fr.daldafen.hektor.service.jobs.InsertBuyerPersonJob;
import fr.daldafen.hektor.service.jobs.InsertCommentJob;
import fr.daldafen.hektor.service.jobs.InsertNewsJob;
import fr.daldafen.hektor.service.jobs.InsertPropertySellerJob;
import fr.daldafen.hektor.service.jobs.InsertPropertyWithMandatoryDataJob;
import fr.daldafen.hektor.service.jobs.InsertSellerJob;
import fr.daldafen.hektor.service.jobs.InsertSurfaceJob;
import fr.daldafen.hektor.service.jobs.MoveUpPhotoJob;
import fr.daldafen.hektor.service.jobs.SearchBuyersJob;
import fr.daldafen.hektor.service.jobs.SearchCitiesJob;
import fr.daldafen.hektor.service.jobs.SearchNearbyPropertiesJob;
import fr.daldafen.hektor.service.jobs.SearchPropertiesJob;
import fr.daldafen.hektor.service.jobs.SearchSellersJob;
import fr.daldafen.hektor.service.jobs.SetBuyerAppointmentStatusJob;
import fr.daldafen.hektor.service.jobs.SetPropertyAppointmentStatusJob;
import fr.daldafen.hektor.service.jobs.UpdateAppointmentJob;
import fr.daldafen.hektor.service.jobs.UpdateBuyerJob;
import fr.daldafen.hektor.service.jobs.UpdateCriteriaCityJob;
import fr.daldafen.hektor.service.jobs.UpdateCriteriaJob;
import fr.daldafen.hektor.service.jobs.UpdateCriteriaTypeJob;
import fr.daldafen.hektor.service.jobs.UpdateMultiCriteriasJob;
import fr.daldafen.hektor.service.jobs.UpdatePropertyDetailsJob;
import fr.daldafen.hektor.service.jobs.UpdatePropertyExportsJob;
import fr.daldafen.hektor.service.jobs.UpdatePropertyLocationJob;
import fr.daldafen.hektor.service.jobs.UpdatePropertyPhotoCaptionJob;
import fr.daldafen.hektor.service.jobs.UpdatePropertyPhotoDisplayJob;
import fr.daldafen.hektor.service.jobs.UpdateSellerJob;
import fr.daldafen.hektor.service.jobs.UpdateSurfaceJob;
import fr.daldafen.hektor.service.jobs.UploadPhotoJob;
import fr.daldafen.services.Operations;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * IntentService calls onHandleIntent on a single background worker, one intent at a time. Each
 * call here only picks and hands off a job, so intents are dispatched in arrival order while the
 * jobs themselves can overlap on their separate executors.
 */
public class DataService extends IntentService {

    /** Operation id used when the intent carries none */
    private static final int UNKNOWN_OPERATION_ID = -1;

    /**
     * Android instantiates services through a public no-argument constructor, so this one must
     * stay. The fixed name is passed to IntentService as the name of its worker thread.
     */
    public DataService() {
        super("DataService");
    }

    /**
     * Lets a subclass give its worker thread a different name while keeping the same dispatch
     * logic.
     */
    public DataService(final String name) {
        super(name);
    }

    /**
     * Create bundle result object with {@link DataServiceContract#OPERATION_ID} and
     * {@link DataServiceContract#REQUEST_ID} mapped keys from the given intent data parameters.
     *
     * @param operationId operation identifier from intent data
     * @param requestId intent request id
     * @return bundle filled with intent data
     * @see #onHandleIntent(android.content.Intent)
     */
    protected Bundle createResults(int operationId, String requestId) {
        // The bundle built here is first sent with RESULT_CODE_STARTED and then passed to the
        // chosen job. A job therefore receives an object that already holds both ids. With neither
        // extra present it holds operation_id -1 and a null request_id, because putString accepts
        // null.
        final Bundle results = new Bundle();
        results.putInt(DataServiceContract.OPERATION_ID, operationId);
        results.putString(DataServiceContract.REQUEST_ID, requestId);
        return results;
    }

    @Override
    protected void onHandleIntent(final Intent intent) {
        // Stays null until one branch of the chain below matches, which is how the fallback
        // further down detects an unmatched operation.
        Runnable job = null;
        // An intent without an operation extra yields -1, which goes to fromId like any other id.
        final int operationId = intent.getIntExtra(DataServiceContract.OPERATION_ID, UNKNOWN_OPERATION_ID);
        // Null when the caller set no request id; the null is still used as the key when the
        // executor is registered at the end.
        final String requestId = intent.getStringExtra(DataServiceContract.REQUEST_ID);
        final Bundle results = createResults(operationId, requestId);

        // get operation receiver
        final ResultReceiver receiver = intent.getParcelableExtra(DataServiceContract.RECEIVER);
        // The caller must put a ResultReceiver under RECEIVER, since it is used here with no
        // check. STARTED is sent before the operation is looked up, so even an operation that
        // matches no branch gets a started notice.
        receiver.send(DataServiceContract.RESULT_CODE_STARTED, results);
        // Each test below calls equals on the HektorOperations constant, not on operation, so no
        // test dereferences whatever fromId returns.
        final Operations operation = HektorOperations.fromId (operationId);
        // The first matching branch wins. Every branch builds its job from the same five
        // arguments: this service as context, the raw intent for its parameters, the shared
        // results bundle, the resolved operation and the receiver.
        if (HektorOperations.Authenticate.equals(operation)) {
            job = new AuthenticateJob(this, intent, results, operation, receiver);
        } else if (HektorOperations.GetProperties.equals(operation)) {
            job = new GetPropertiesJob(this, intent, results, operation, receiver);
        } else if (HektorOperations.GetOffers.equals(operation)) {
            job = new GetOffersJob(this, intent, results, operation, receiver);
        } else if (HektorOperations.GetOfferById.equals(operation)) {
            job = new GetOfferByIdJob(this, intent, results, operation, receiver);
        } else if (HektorOperations.GetPropertyTypeById.equals(operation)) {
            job = new GetPropertyTypeByIdJob(this, intent, results, operation, receiver);
        } else if (HektorOperations.GetAppointmentsByDay.equals(operation)) {
            job = new GetAppointmentsByDayJob(this, intent, results, operation, receiver);
        } else if (HektorOperations.GetMyBuyers.equals(operation)) {
            job = new GetMyBuyersJob(this, intent, results, operation, receiver);
        } else if (HektorOperations.GetSellers.equals(operation)) {
            // The pairing of operation and job is defined only by this chain, not by matching
            // names. GetSellers runs GetAllSellersJob, and GetNewsfeed below runs GetNewsJob.
            job = new GetAllSellersJob(this, intent, results, operation, receiver);
        } else if (HektorOperations.GetNewsfeed.equals(operation)) {
            job = new GetNewsJob(this, intent, results, operation, receiver);
        } else if (HektorOperations.GetFutureAppointments.equals(operation)) {
            // The job class for this operation has no Job suffix, unlike the others in the chain.
            job = new GetFutureAppointments(this, intent, results, operation, receiver);
        } else if (HektorOperations.GetAppointmentsByPeriod.equals(operation)) {
            job = new GetAppointmentsByPeriodJob(this, intent, results, operation, receiver);
        } else if (HektorOperations.GetBuyerDetails.equals(operation)) {
            job = new GetBuyerDetailsJob(this, intent, results, operation, receiver);
        } else if (HektorOperations.GetPropertyDetails.equals(operation)) {
            job = new GetPropertyDetailsJob(this,intent,results,operation,receiver);
        } else if (HektorOperations.UpdatePropertyDetails.equals(operation)) {
            job = new UpdatePropertyDetailsJob(this, intent, results, operation, receiver);
        } else if (HektorOperations.GetCities.equals(operation)) {
            job = new GetCitiesJob(this, intent, results, operation, receiver);
        } else if (HektorOperations.GetPropertyTypes.equals(operation)) {
            job = new GetPropertyTypesJob(this, intent, results, operation, receiver);
        } else if (HektorOperations.InsertPropertyWithMandatoryData.equals(operation)) {
            job = new InsertPropertyWithMandatoryDataJob(this, intent, results, operation, receiver);
        } else if (HektorOperations.GetAppointmentDetails.equals(operation)) {
            job = new GetAppointmentDetailsJob(this, intent, results, operation, receiver);
        } else if (HektorOperations.UpdateAppointment.equals(operation)) {
            job = new UpdateAppointmentJob(this, intent, results, operation, receiver);
        } else if (HektorOperations.GetAppointmentTypes.equals(operation)) {
            job = new GetAppointmentTypesJob(this, intent, results, operation, receiver);
        } else if (HektorOperations.InsertAppointment.equals(operation)) {
            job = new InsertAppointmentJob(this, intent, results, operation, receiver);
        } else if (HektorOperations.GetComments.equals(operation)) {
            job = new GetCommentsJob(this, intent, results, operation, receiver);
        } else if (HektorOperations.GetNewsById.equals(operation)) {
            job = new GetNewsByIdJob(this, intent, results, operation, receiver);
        } else if (HektorOperations.InsertComment.equals(operation)) {
            job = new InsertCommentJob(this, intent, results, operation, receiver);
        } else if (HektorOperations.SearchProperties.equals(operation)) {
            job = new SearchPropertiesJob(this, intent, results, operation, receiver);
        } else if (HektorOperations.GetAllBuyers.equals(operation)) {
            job = new GetAllBuyersJob(this, intent, results, operation, receiver);
        } else if (HektorOperations.GetSurfaces.equals(operation)) {
            job = new GetSurfacesJob(this, intent, results, operation, receiver);
        } else if (HektorOperations.UpdateSurface.equals(operation)) {
            job = new UpdateSurfaceJob(this, intent, results, operation, receiver);
        } else if (HektorOperations.GetPropertyMandatoryData.equals(operation)) {
            // GetPropertyMandatoryData is served by GetWizardFieldCollectionJob, so a search by
            // operation name will not find this job.
            job = new GetWizardFieldCollectionJob(this, intent, results, operation, receiver);
        }  else if (HektorOperations.SearchBuyers.equals(operation)) {
            job = new SearchBuyersJob(this, intent, results, operation, receiver);
        }  else if (HektorOperations.InsertBuyerPerson.equals(operation)) {
            job = new InsertBuyerPersonJob(this, intent, results, operation, receiver);
        }   else if (HektorOperations.GetCriteria.equals(operation)) {
            job = new GetCriteriaJob(this, intent, results, operation, receiver);
        }   else if (HektorOperations.UpdateCriteria.equals(operation)) {
            job = new UpdateCriteriaJob(this, intent, results, operation, receiver);
        }   else if (HektorOperations.SearchSellers.equals(operation)) {
            job = new SearchSellersJob(this, intent, results, operation, receiver);
        }   else if (HektorOperations.InsertSeller.equals(operation)) {
                job = new InsertSellerJob(this, intent, results, operation, receiver);
        }  else if (HektorOperations.InsertSurface.equals(operation)) {
            job = new InsertSurfaceJob(this, intent, results, operation, receiver);
        }  else if (HektorOperations.GetSellerDetails.equals(operation)) {
            job = new GetSellerDetailsJob(this, intent, results, operation, receiver);
        }  else if (HektorOperations.GetAppointmentsForSeller.equals(operation)) {
            job = new GetAppointmentsForSellerJob(this, intent, results, operation, receiver);
        }  else if (HektorOperations.GetAppointmentsForBuyer.equals(operation)) {
            job = new GetAppointmentsForBuyerJob(this, intent, results, operation, receiver);
        }  else if (HektorOperations.UpdateBuyer.equals(operation)) {
            job = new UpdateBuyerJob(this, intent, results, operation, receiver);
        }  else if (HektorOperations.UpdateSeller.equals(operation)) {
            job = new UpdateSellerJob(this, intent, results, operation, receiver);
        }  else if (HektorOperations.MoveUpPhoto.equals(operation)) {
            job = new MoveUpPhotoJob(this, intent, results, operation, receiver);
        }  else if (HektorOperations.InsertNews.equals(operation)) {
            job = new InsertNewsJob(this, intent, results, operation, receiver);
        }  else if (HektorOperations.UpdateCriteriaType.equals(operation)) {
            job = new UpdateCriteriaTypeJob(this, intent, results, operation, receiver);
        }  else if (HektorOperations.UpdateCriteriaCity.equals(operation)) {
            job = new UpdateCriteriaCityJob(this, intent, results, operation, receiver);
        }  else if (HektorOperations.UploadPhoto.equals(operation)) {
            job = new UploadPhotoJob(this, intent, results, operation, receiver);
        }  else if (HektorOperations.DeleteSurface.equals(operation)) {
            job = new DeleteSurfaceJob(this, intent, results, operation, receiver);
        }  else if (HektorOperations.SearchNearbyProperties.equals(operation)) {
            job = new SearchNearbyPropertiesJob(this, intent, results, operation, receiver);
        }  else if (HektorOperations.DeleteCredentials.equals(operation)) {
            job = new DeleteCredentialsJob(this, intent, results, operation, receiver);
        }  else if (HektorOperations.GetNotifications.equals(operation)) {
            job = new GetNotificationsJob(this, intent, results, operation, receiver);
        }  else if (HektorOperations.UpdatePropertyLocation.equals(operation)) {
            job = new UpdatePropertyLocationJob(this, intent, results, operation, receiver);
        }   else if (HektorOperations.GetReservations.equals(operation)) {
            job = new GetReservationsJob(this, intent, results, operation, receiver);
        }  else if (HektorOperations.CreateReservations.equals(operation)) {
            // The plural operation CreateReservations maps to the singular CreateReservationJob.
            job = new CreateReservationJob(this, intent, results, operation, receiver);
        }   else if (HektorOperations.SearchCities.equals(operation)) {
            job = new SearchCitiesJob(this, intent, results, operation, receiver);
        }   else if (HektorOperations.GetSellerProperties.equals(operation)) {
            job = new GetSellerPropertiesJob(this, intent, results, operation, receiver);
        }   else if (HektorOperations.RemovePropertySeller.equals(operation)) {
            // RemovePropertySeller is served by DeletePropertySellerJob.
            job = new DeletePropertySellerJob(this, intent, results, operation, receiver);
        }   else if (HektorOperations.InsertPropertySeller.equals(operation)) {
            job = new InsertPropertySellerJob(this, intent, results, operation, receiver);
        }   else if (HektorOperations.GetPropertyAppointments.equals(operation)) {
            job = new GetPropertyAppointmentsJob(this, intent, results, operation, receiver);
        }   else if (HektorOperations.SetPropertyAppointmentsStatus.equals(operation)) {
            job = new SetPropertyAppointmentStatusJob(this, intent, results, operation, receiver);
        }   else if (HektorOperations.GetPropertyNewsfeed.equals(operation)) {
            job = new GetPropertyNewsfeedJob(this, intent, results, operation, receiver);
        }   else if (HektorOperations.DeletePropertyPhoto.equals(operation)) {
            job = new DeletePropertyPhotoJob(this, intent, results, operation, receiver);
        }   else if (HektorOperations.UpdatePropertyPhotoDisplay.equals(operation)) {
            job = new UpdatePropertyPhotoDisplayJob(this, intent, results, operation, receiver);
        }   else if (HektorOperations.UpdatePropertyPhotoCaption.equals(operation)) {
            job = new UpdatePropertyPhotoCaptionJob(this, intent, results, operation, receiver);
        }   else if (HektorOperations.UpdateMultiCriterias.equals(operation)) {
            job = new UpdateMultiCriteriasJob(this, intent, results, operation, receiver);
        }   else if (HektorOperations.GetExports.equals(operation)) {
            job = new GetExportsJob(this, intent, results, operation, receiver);
        }   else if (HektorOperations.UpdatePropertyExports.equals(operation)) {
            job = new UpdatePropertyExportsJob(this, intent, results, operation, receiver);
        }   else if (HektorOperations.SetBuyerAppointmentsStatus.equals(operation)) {
            job = new SetBuyerAppointmentStatusJob(this, intent, results, operation, receiver);
        }   else if (HektorOperations.GetProspectSources.equals(operation)) {
            // This is the last branch. A new operation needs its own branch in this chain; without
            // one, its intents reach the BaseJob fallback below.
            job = new GetSourcesJob(this, intent, results, operation, receiver);
        }


        // Any operation not matched above, including the result for a missing operation id, still
        // gets a job, so the executor code below always has a task.
        if (null == job) {
            job = new BaseJob(this, intent, results, operation, receiver);
        }

        // A new cached pool is created for every intent and only ever receives one task, so
        // cancelling one request cannot touch another request's job.
        final ExecutorService threadExecutor = Executors.newCachedThreadPool();
        // submit wraps the job in a Future that is not kept, so anything the job throws is held in
        // that Future and never reaches this method.
        threadExecutor.submit(job);
        // shutdown does not stop the submitted job. It only refuses further tasks, letting the job
        // finish and the pool's threads end, and it does not block this method.
        threadExecutor.shutdown();
        // Registering the pool under the request id is what lets ThreadPoolsManager interrupt it
        // later. This happens after submit, so the job may already be running before an interrupt
        // can find it. A second intent with the same request id replaces the earlier entry.
        ThreadPoolsManager.addThreadPool(requestId, threadExecutor);
    }
}
