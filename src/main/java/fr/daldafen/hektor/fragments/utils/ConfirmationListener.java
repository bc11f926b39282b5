/*
 * Receives the positive or negative choice made in a ConfirmationDialogFragment, with that dialog
 * passed back.
 */
package fr.daldafen.hektor.fragments.utils;

import fr.daldafen.hektor.fragments.ConfirmationDialogFragment;

public interface ConfirmationListener
{
	void onPositiveClick (ConfirmationDialogFragment dialog);

	void onNegativeClick (ConfirmationDialogFragment dialog);
}
