/*
 * Callback with one method, receiving the FieldView whose status was clicked.
 */
package fr.daldafen.hektor.views.utils;

import fr.daldafen.hektor.views.FieldView;

public interface OnStatusClickedListener {

	public void onStatusClicked(FieldView v);
}
