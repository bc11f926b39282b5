/*
 * Fallback manager that ignores the operation, logs a warning on every lookup and returns a new
 * DefaultErrorHandler each time, so errors are reduced to their status code.
 */
package fr.daldafen.services.errors.impl;

import android.util.Log;

import fr.daldafen.services.Operations;
import fr.daldafen.services.errors.ErrorHandler;
import fr.daldafen.services.errors.ServicesErrorHandlerManager;

public class DefaultErrorHandlerManager extends ServicesErrorHandlerManager {

	@Override
	public ErrorHandler getErrorHandler(Operations operation) {

		Log.w("DefaultErrorHandlerManager",
				"Default error handling is only forwarding the status information. Please provide different implementation of fr.daldafen.services.errors.ServicesErrorHandlerManager in order to achieve additional processing.");

		return new DefaultErrorHandler();
	}

}
