package fr.daldafen.hektor.fragments.utils;

/**
 * Keys looked up in a property's structure JSON. Their presence decides whether the matching tabs
 * are shown.
 */
public class PropertyDetailsFragmentContract {

	/*
	 * Constants used for checking if the JSON representation is present for
	 * a given property
	 */
	public static final String MANDAT_PRICE_TAB_NAME = "mandatprix";
	public static final String SECTOR_TAB_NAME = "secteur";
	
	/*
	 * This constant is used to define the unique identifier of the
	 * informations tab within the schema
	 */
	public static final String INFORMATIONS_TAB_NAME = "informations";
}
