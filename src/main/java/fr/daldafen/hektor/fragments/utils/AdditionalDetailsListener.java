package fr.daldafen.hektor.fragments.utils;

/**
 * Notified with the type and id of the additional details the user picked.
 */
public interface AdditionalDetailsListener
{
	public void onAdditionalDetailsSelected (String type, String id);
}
