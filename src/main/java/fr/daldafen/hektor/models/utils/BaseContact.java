package fr.daldafen.hektor.models.utils;

/**
 * Every model that represents a contact
 * should implement this interface.
 */
public interface BaseContact {

    // @formatter:off
    String getTitle();
    /**
     * PersonUtils reads these to build full names and choose a main phone.
     */
    String  getFirstName();
    String getLastName();
    String getHomePhone();
    String getWorkPhone();
    String getMobilePhone();
    String  getMail();
    // @formatter:on
}
