/*
 * Pairs an id with a name; toString returns the name, possibly null.
 */
package fr.daldafen.hektor.models.simplified;

public class BasicSource {
    public String externalId;
    public String name;

    @Override public String toString() {
        return name;
    }
}
