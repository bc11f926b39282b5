/*
 * Defines the exports table and its description for the content provider: onCreate creates it,
 * onUpgrade drops and recreates it, and getDescriptor lists the columns a projection may name.
 */
package fr.daldafen.hektor.database;

import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import fr.daldafen.hektor.database.utils.TableDescriptor;

/**
 * Export channels keyed by external_id; published holds the text "true" or "false".
 */
public class ExportsTable {

    // Database table
    public static final String TABLE_NAME = "exports";
    public static final String COLUMN_ID = "_id";
    public static final String COLUMN_EXTERNAL_ID = "external_id";
    public static final String COLUMN_NAME = "name";
    public static final String COLUMN_LOGO = "logo";
    public static final String COLUMN_ADDITION_DATE = "addition_date";
    public static final String COLUMN_EXPORT_DATE = "export_date";
    /**
     * As a text column, it matches a selection on the string 'true', not on the number 1.
     */
    public static final String COLUMN_PUBLISHED = "published";

    // Database creation SQL statement
    private static final String DATABASE_CREATE = "create table " + TABLE_NAME + "("
            + COLUMN_ID + " integer primary key autoincrement, "
            + COLUMN_NAME + " text, "
            + COLUMN_LOGO + " text, "
            + COLUMN_ADDITION_DATE + " text, "
            + COLUMN_EXPORT_DATE + " text, "
            + COLUMN_PUBLISHED + " text, "
            + COLUMN_EXTERNAL_ID + " text not null, "
            + "UNIQUE(" + COLUMN_EXTERNAL_ID + ") ON CONFLICT REPLACE"
            +");";

    /**
     * The created table refuses a row without external_id. For a row whose external_id exists
     * already, it deletes the old row and inserts the new one with a new _id. Both dates are kept
     * as text.
     */
    public static void onCreate(SQLiteDatabase database) {
        database.execSQL(DATABASE_CREATE);
    }

    public static void onUpgrade(SQLiteDatabase database, int oldVersion,
                                 int newVersion) {
        Log.w(ExportsTable.class.getName(), "Upgrading database from version "
                + oldVersion + " to " + newVersion
                + ", which will destroy all old data");
        // Runs on every upgrade whatever the versions, which are only logged, so all stored
        // exports are lost.
        database.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
        onCreate(database);
    }

    public static TableDescriptor getDescriptor() {
        final TableDescriptor tableDescriptor = new TableDescriptor();
        tableDescriptor.setTableName(TABLE_NAME);
        tableDescriptor.setColumnId(COLUMN_ID);

        // Names every created column, _id last, so any can be projected.
        final String[] availableColumns = {COLUMN_NAME, COLUMN_LOGO, COLUMN_ADDITION_DATE, COLUMN_EXPORT_DATE,
                COLUMN_PUBLISHED, COLUMN_EXTERNAL_ID, COLUMN_ID };
        tableDescriptor.setAvailableColumns(availableColumns);

        return tableDescriptor;
    }
}
