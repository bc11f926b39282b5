package fr.daldafen.hektor.base.utils;

/**
 * A value object representing a dialog.
 */
public class DialogDescriptor {

    /**
     * The tag specifying a dialog.
     */
    private String tag;

    /**
     * The status of the dialog : shown or hidden.
     */
    private DialogStatuses status;

    /**
     * The type of the dialog : progress, offline alert.
     */
    private DialogTypes type;

    // Getters / Setters.
    public String getTag() {
        return tag;
    }

    /**
     * Fields start as null until the setters are called.
     */
    public void setTag(String tag) {
        this.tag = tag;
    }

    public DialogStatuses getStatus() {
        return status;
    }

    /**
     * Status and type are independent of each other.
     */
    public void setStatus(DialogStatuses status) {
        this.status = status;
    }

    public DialogTypes getType() {
        return type;
    }

    public void setType(DialogTypes type) {
        this.type = type;
    }
}
