package fr.daldafen.hektor.utils;

/**
 * Application-wide constant values, currently the logout intent action.
 */
public class Constants {

    /**
     * Intent action for logging out.
     */
    public static final String ACTION_LOGOUT = "fr.daldafen.hektor.ACTION_LOGOUT";
}
