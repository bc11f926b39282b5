/*
 * Declares service operations as constants.
 */
package fr.daldafen;

import fr.daldafen.services.Operations;

public class TestOperations extends Operations {

	/**
	 * Each field takes the next instance in declaration order.
	 */
	public static final Operations GetCities = Operations.getNextInstance();
	public static final Operations GetCategories = Operations.getNextInstance();
}
