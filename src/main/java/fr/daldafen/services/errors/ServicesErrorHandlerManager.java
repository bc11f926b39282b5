/*
 * Abstract lookup returning the ErrorHandler to use for a given Operations value.
 */
package fr.daldafen.services.errors;

import fr.daldafen.services.Operations;

public abstract class ServicesErrorHandlerManager {
	public abstract ErrorHandler getErrorHandler(Operations operation);
}
