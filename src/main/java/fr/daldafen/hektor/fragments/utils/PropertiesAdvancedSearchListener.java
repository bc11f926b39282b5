package fr.daldafen.hektor.fragments.utils;

/**
 * An advanced properties search listener interface providing callbacks used
 * in the advanced properties search.
 */
public interface PropertiesAdvancedSearchListener {

    /**
     * Triggered when a user wants to run the search.
     */
    void onSearchProperties();

    /**
     * Triggered when a user wants to run a radius search.
     */
    void onSearchNearbyProperties();


}
