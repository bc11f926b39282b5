/*
 * Buyer detail callbacks: one requests editing the buyer, the other an appointment for given
 * properties, passing the requesting fragment.
 */
package fr.daldafen.hektor.fragments.utils;

import android.support.v4.app.Fragment;

import fr.daldafen.hektor.models.Property;
import fr.daldafen.hektor.models.simplified.BasicBuyer;

import java.util.ArrayList;

public interface BuyerDetailsEditListener
{
	public void onEditRequested (BasicBuyer buyer);
	public void onAppointmentRequested (BasicBuyer buyer, ArrayList<Property> properties, Fragment source);
}
