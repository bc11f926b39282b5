/*
 * Callbacks that take a BasicSeller for an edit or appointment, the latter with a Fragment.
 */
package fr.daldafen.hektor.fragments.utils;

import android.support.v4.app.Fragment;

import fr.daldafen.hektor.models.simplified.BasicSeller;

public interface SellerDetailsEditListener 
{
	public void onEditRequested(BasicSeller seller);
	public void onAppointmentRequested(BasicSeller seller, Fragment fragment);
}
