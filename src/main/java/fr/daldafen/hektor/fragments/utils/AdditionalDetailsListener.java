package fr.daldafen.hektor.fragments.utils;

/**
 * Notified with the tab and section of the additional details the user picked.
 */
public interface AdditionalDetailsListener
{
	public void onAdditionalDetailsSelected (String tabName, String sectionName);
}
