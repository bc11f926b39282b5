/*
 * Supplies one URL format for every operation.
 */
package fr.daldafen;

import fr.daldafen.services.Operations;
import fr.daldafen.services.ServicesHelper;

public class MyServicesHelper extends ServicesHelper {

	@Override
	protected String getUrlFormat(Operations requestedOperation) {
		// The %s slot is filled by the caller's argument.
		return "http://%s.listings.example/ws/villes/";
	}

}
