/*
 * Receives PropertyDetails events through an Otto @Subscribe method and hands each one to the
 * activity given at construction. It receives events only while registered on a bus, and drops
 * them while activity is null.
 */
package fr.daldafen.hektor.base.utils;

import com.squareup.otto.Subscribe;

import fr.daldafen.hektor.base.PropertyAwareActivity;
import fr.daldafen.hektor.models.PropertyDetails;

public class PropertyDetailsListener  {

	/**
	 * Base activity.
	 */
	public PropertyAwareActivity activity;
	
	/**
	 * Constructor.
	 * @param activity
	 */
	public PropertyDetailsListener(PropertyAwareActivity activity) {
		this.activity = activity;
	}
	
    /**
     * Process property details.
     */
    @Subscribe
    public void processPropertyDetails(PropertyDetails propertyDetails) {

        if(this.activity != null) {
        	this.activity.processPropertyDetails(propertyDetails);        	
        }
        
    }

}
