package fr.daldafen.hektor.utils;

import android.database.Cursor;

/**
 * Utilities working on cursor: extracting some data types, trimming etc.
 */
public class CursorUtils {

    /**
     * Get a string value from a cursor.
     *
     * @param defaultValue Value to be set in case of a null value in the cursor or an invalid column.
     */
    public static String getStringWithDefault(Cursor cursor, int index, String defaultValue) {
        String value = defaultValue;

        // The index must lie in 0..columnCount-1; otherwise, or with a null cursor, defaultValue
        // is returned untrimmed.
        if (cursor != null && -1 < index && cursor.getColumnCount() > index) {
            value = cursor.getString(index);

            // checking null
            if (value == null) {
                // defaultValue must not be null here, since the value is trimmed next.
                value = defaultValue;
            }

            // trimming
            value = value.trim();
        }

        return value;
    }
}
