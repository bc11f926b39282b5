/*
 * Runs one background upload pass and then schedules the next one. When the network is available,
 * it reads the stored photo descriptors and builds one intent per photo, carrying that photo's
 * external id and data. It then submits an UploadPhotoJob for each photo to a cached thread pool.
 * onHandleIntent blocks until the pool drains, then scheduleNextUpdate sets a one-shot RTC alarm
 * that restarts this same service about one minute later, moved to 08:00 when that minute falls
 * outside 08:00–18:00. Each pass re-arms the next, whether or not anything was uploaded.
 */
package fr.daldafen.hektor.service;

import android.app.AlarmManager;
import android.app.IntentService;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.ResultReceiver;
import android.text.format.Time;

import fr.daldafen.hektor.app.HektorApplication;
import fr.daldafen.hektor.models.PhotoDescriptor;
import fr.daldafen.hektor.rest.HektorOperations;
import fr.daldafen.hektor.service.jobs.BaseJob;
import fr.daldafen.hektor.service.jobs.UploadPhotoJob;
import fr.daldafen.hektor.utils.PreferencesUtils;

import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

public class UploadPhotoService extends IntentService {

    /**
     * The system creates the service through this no-argument constructor, and the simple class
     * name becomes the worker thread's name.
     */
    public UploadPhotoService() {
        super(UploadPhotoService.class.getSimpleName());
    }

    public UploadPhotoService(String name) {
        super(name);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        Bundle bundle = null;
        int operationId = HektorOperations.UploadPhoto.id();
        String requestId = "";
        // This one results bundle, holding the operation id and an empty request id, is handed to
        // every job submitted below.
        bundle = createResults(operationId, requestId);

        ExecutorService executorService = Executors.newCachedThreadPool();

        // When offline, no job is submitted, but the next run is still scheduled after the pool
        // shuts down.
        if (HektorApplication.isNetworkAvailable(this)) {
            List<PhotoDescriptor> photoDescriptors = PreferencesUtils.getPhotoDescriptors(this);
            if (photoDescriptors.size() > 0) {
                // A single receiver, posting on the main looper, is shared by all of this pass's
                // jobs.
                ResultReceiver receiver = new BasicReceiver(new Handler(Looper.getMainLooper()));

                for (PhotoDescriptor photoDescriptor : photoDescriptors) {
                    // Copying the triggering intent gives each job its own extras, so one photo's
                    // external id and data do not overwrite another's.
                    Intent photoIntent = new Intent(intent);
                    photoIntent.putExtra("request_id", "");
                    photoIntent.putExtra("receiver", receiver);
                    photoIntent.putExtra("operation_id", HektorOperations.UploadPhoto.id());
                    photoIntent.putExtra("external_id", photoDescriptor.getPropertyExternalId());
                    photoIntent.putExtra("data", photoDescriptor.getData());

                    BaseJob job = new UploadPhotoJob(this, photoIntent, bundle, HektorOperations.UploadPhoto, receiver);
                    executorService.submit(job);
                }
            }
        }

        // shutdown() lets the queued uploads finish on the pool, and awaitTermination() waits for
        // them, so this method returns only after they complete.
        executorService.shutdown();
        try {
            // If interrupted while waiting, the interrupt flag is restored and scheduling still
            // goes ahead.
            executorService.awaitTermination(Long.MAX_VALUE, TimeUnit.MILLISECONDS);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        scheduleNextUpdate();
    }

    private void scheduleNextUpdate() {

        Intent intent = new Intent(this, this.getClass());
        // Request code 0 with an equal intent yields the same PendingIntent each time, so setting
        // it again replaces any pending alarm for this service instead of adding one.
        PendingIntent pendingIntent = PendingIntent.getService(this, 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT);

        // The candidate time is one minute after now.
        long nextUpdateTimeMillis = System.currentTimeMillis() + 60000L;
        Time nextUpdateTime = new Time();
        nextUpdateTime.set(nextUpdateTimeMillis);

        // Outside of 8h-18h, postpone the upload to the next 8h
        if (nextUpdateTime.hour < 8 || nextUpdateTime.hour >= 18) {
            // At 18:30 the candidate is 18:31, which becomes 08:00 of that date plus 24 hours,
            // i.e. 08:00 the next day. At 02:00 it is 08:00 the same morning.
            long nextDay = nextUpdateTime.hour >= 18 ? 86400000L : 0L;
            nextUpdateTime.hour = 8;
            nextUpdateTime.minute = 0;
            nextUpdateTime.second = 0;
            // toMillis reads the fields after hour, minute and second were overwritten, giving
            // 08:00 of the candidate's own date.
            nextUpdateTimeMillis = nextUpdateTime.toMillis(false) + nextDay;
        }

        AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        // An RTC alarm does not wake the device, so if the device is asleep it fires when the
        // device next wakes.
        alarmManager.set(AlarmManager.RTC, nextUpdateTimeMillis, pendingIntent);
    }

    protected Bundle createResults(int operationId, String requestId) {
        Bundle bundle = new Bundle();
        bundle.putInt("operation_id", operationId);
        bundle.putString("request_id", requestId);
        return bundle;
    }
}
