/*
 * Bridges LoaderManager cursor callbacks to a ServiceListener. Loaders are built by
 * CursorCallbackUtils from the loader id and args, and each finished cursor is passed to the
 * listener together with the request id fixed at construction.
 */
package fr.daldafen.hektor.service.helper;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;

import fr.daldafen.hektor.service.helper.utils.CursorCallbackUtils;

public class CursorLoaderCallbacks implements LoaderManager.LoaderCallbacks<Cursor> {

    private Context context;
    private ServiceListener listener;
    private String requestId;

    public CursorLoaderCallbacks(Context context, ServiceListener listener, String requestId) {
        this.context = context;
        setListener(listener);
        this.requestId = requestId;
    }

    public ServiceListener getListener() {
        return listener;
    }

    public void setListener(ServiceListener listener) {
        this.listener = listener;
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        return CursorCallbackUtils.createCursor(id, context, args);
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        // The listener can be cleared through setListener, in which case finished cursors are
        // dropped.
        if (listener != null) {
            listener.onFinished(requestId, cursor);
        }
    }

    /**
     * Resets are not forwarded to the listener.
     */
    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
    }
}
