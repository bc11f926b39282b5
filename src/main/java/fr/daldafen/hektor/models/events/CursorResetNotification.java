/*
 * Holds one public int loader id as its only data.
 */
package fr.daldafen.hektor.models.events;

public class CursorResetNotification {
    public int loaderId;

}
