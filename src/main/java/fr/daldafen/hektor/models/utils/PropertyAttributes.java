/*
 * Maps three property attributes to the names they are stored under, read back through
 * getAttributeName.
 */
package fr.daldafen.hektor.models.utils;

public enum PropertyAttributes {

    // @formatter:off
    State("etat"),
    Status("status"),
    Shared("diffusable");
    // @formatter:on

    private String attributeName;

    public String getAttributeName() {
        return this.attributeName;
    }

    PropertyAttributes(String attributeName) {
        this.attributeName = attributeName;
    }
}
