/*
 * Exposes the MAPS_RECEIVE permission string as a static constant.
 */
package fr.daldafen.hektor;

public final class Manifest {
    public Manifest() {}

    public static final class permission {
        public static final String MAPS_RECEIVE="fr.daldafen.hektor.permission.MAPS_RECEIVE";
    }
}
