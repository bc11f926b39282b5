/*
 * Wraps a single Cursor in one public mutable field, with no accessors.
 */
package fr.daldafen.hektor.models.events;

import android.database.Cursor;

public class BuyersData {
    public Cursor data;

}
