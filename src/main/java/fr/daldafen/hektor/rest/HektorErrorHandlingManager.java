package fr.daldafen.hektor.rest;

import fr.daldafen.services.Operations;
import fr.daldafen.services.errors.ErrorHandler;
import fr.daldafen.services.errors.ServicesErrorHandlerManager;

public class HektorErrorHandlingManager extends ServicesErrorHandlerManager {

    @Override
    public ErrorHandler getErrorHandler(Operations operation) {
        // A refused login must not log in again: the new attempt would come back here.
        return new HektorErrorHandler(!HektorOperations.Authenticate.equals(operation));
    }

}
