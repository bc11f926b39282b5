/*
 * Fetches entity lists from the web service.
 */
package fr.daldafen;

import fr.daldafen.services.EntityManager;
import fr.daldafen.services.Operations;
import fr.daldafen.services.utils.http.Response;

import java.util.List;

public class PropertiesManager extends EntityManager {

	protected static final int GREATER_THAN_VALUE = 1;
	protected static final int LESS_THAN_VALUE = -1;
	
	/**
	 * Builds the URL for GetCities from countryRule through MyServicesHelper, then loads the
	 * response as a list of City.
	 */
	public static Response<List<City>> getCities(String countryRule) {
		final Operations currentOperation = TestOperations.GetCities;
		final String serviceUrl = new MyServicesHelper().getUrl(currentOperation, countryRule);		
		return doGetEntities(serviceUrl, currentOperation, City.class);
	}
	
}
