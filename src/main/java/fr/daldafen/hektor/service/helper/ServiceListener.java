/*
 * Callbacks that report a request's start, cursor result or failure, each tagged with its request
 * id.
 */
package fr.daldafen.hektor.service.helper;

import android.database.Cursor;

import fr.daldafen.services.utils.http.StatusCodes;

public interface ServiceListener {

    public void onStarted(String requestId);

    public void onFinished(String requestId, Cursor cursor);
    
    public void onError(String requestId, StatusCodes statusCode, String message);
}
