/*
 * Callback pair that receives a BasicPropertyType when it is selected or unselected.
 */
package fr.daldafen.hektor.views.utils;

import fr.daldafen.hektor.models.simplified.BasicPropertyType;

public interface PropertyTypeListener {
	
	public void onPropertyTypeSelected(BasicPropertyType selected);
	public void onPropertyTypeUnselected(BasicPropertyType unselected);

}
