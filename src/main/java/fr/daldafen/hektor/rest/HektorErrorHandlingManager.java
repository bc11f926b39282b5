package fr.daldafen.hektor.rest;

import fr.daldafen.services.Operations;
import fr.daldafen.services.errors.ErrorHandler;
import fr.daldafen.services.errors.ServicesErrorHandlerManager;

public class HektorErrorHandlingManager extends ServicesErrorHandlerManager {

    @Override
    public ErrorHandler getErrorHandler(Operations operation) {
        return new HektorErrorHandler();
    }

}
