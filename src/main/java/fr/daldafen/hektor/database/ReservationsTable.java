/*
 * Defines the SQLite table of reservations, each with an optional name and date and a required
 * external_id. onCreate builds it, onUpgrade drops and rebuilds it empty, and getDescriptor
 * returns its name, id column and columns as a TableDescriptor.
 */
package fr.daldafen.hektor.database;

import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import fr.daldafen.hektor.database.utils.TableDescriptor;

public class ReservationsTable {

    // Database table
    public static final String TABLE_NAME = "reservations";
    public static final String COLUMN_ID = "_id";
    /**
     * Not null and unique with ON CONFLICT REPLACE: a second insert with the same external_id
     * deletes the earlier row, so each external id maps to at most one reservation.
     */
    public static final String COLUMN_EXTERNAL_ID = "external_id";
    /**
     * Stored as text, so SQLite sorts and compares dates as strings, not as dates.
     */
    public static final String COLUMN_DATE = "date";
    public static final String COLUMN_NAME = "name";

    // Database creation SQL statement
    private static final String DATABASE_CREATE = "create table " + TABLE_NAME + "("
            + COLUMN_ID + " integer primary key autoincrement, "
            + COLUMN_NAME + " text, "
            + COLUMN_DATE + " text, "
            + COLUMN_EXTERNAL_ID + " text not null, "
            + "UNIQUE(" + COLUMN_EXTERNAL_ID + ") ON CONFLICT REPLACE"
            +");";

    public static void onCreate(SQLiteDatabase database) {
        // Throws if the table is already present, as the statement has no IF NOT EXISTS clause.
        database.execSQL(DATABASE_CREATE);
    }

    public static void onUpgrade(SQLiteDatabase database, int oldVersion,
                                 int newVersion) {
        Log.w(ReservationsTable.class.getName(), "Upgrading database from version "
                + oldVersion + " to " + newVersion
                + ", which will destroy all old data");
        // Every version change drops all reservations; the version numbers appear only in the log.
        database.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
        onCreate(database);
    }

    public static TableDescriptor getDescriptor() {
        final TableDescriptor tableDescriptor = new TableDescriptor();
        tableDescriptor.setTableName(TABLE_NAME);
        tableDescriptor.setColumnId(COLUMN_ID);

        final String[] availableColumns = {COLUMN_NAME, COLUMN_DATE, COLUMN_EXTERNAL_ID, COLUMN_ID };
        tableDescriptor.setAvailableColumns(availableColumns);

        return tableDescriptor;
    }
}
