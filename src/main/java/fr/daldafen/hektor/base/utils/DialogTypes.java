package fr.daldafen.hektor.base.utils;

/**
 * An enumeration of the possible types of a dialog.
 */
public enum DialogTypes {
    /**
     * A progress dialog.
     */
    Progress,

    /**
     * An offline alert dialog.
     */
    OfflineAlert
}
