package fr.daldafen.hektor.base.utils;

/**
 * An enumeration of the possible statuses of a dialog.
 */
public enum DialogStatuses {
    /**
     * The dialog is shown.
     */
    Show,

    /**
     * The dialog is hidden.
     */
    Hide
}
