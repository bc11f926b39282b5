/*
 * Receives the property ids and the position of the chosen one.
 */
package fr.daldafen.hektor.fragments.utils;

import java.util.ArrayList;

public interface BuyerCriteriaListener 
{
	public void onPropertySelected (ArrayList<String> propertiesIds, int selectedPosition);
}
