/*
 * Wraps one PropertyDetails in a Runnable whose run posts it to the bus from
 * HektorApplication.getBus(), so the post can be handed to any executor.
 */
package fr.daldafen.hektor.service.jobs.utils;

import fr.daldafen.hektor.app.HektorApplication;
import fr.daldafen.hektor.models.PropertyDetails;

/**
 * Broadcasting property details task structure.
 */
public class PropertyDetailsBroadcaster implements Runnable {

    public PropertyDetails details;

    public PropertyDetailsBroadcaster(PropertyDetails details) {
        this.details = details;
    }

    @Override
    public void run() {
        HektorApplication.getBus().post(details);
    }
}
