/*
 * Defines the SQLite table that stores appointment status codes with an optional message, and
 * exposes its schema to the rest of the database layer. onCreate builds the table, onUpgrade drops
 * and rebuilds it, and getDescriptor packs the table name, id column and column list into a
 * TableDescriptor.
 */
package fr.daldafen.hektor.database;

import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import fr.daldafen.hektor.database.utils.TableDescriptor;

public class PropertyAppointmentStatusTable {

    // Database table
    public static final String TABLE_NAME = "property_appointment_statuses";
    public static final String COLUMN_ID = "_id";
    /**
     * Declared not null, so an insert that leaves code unset fails with a constraint error;
     * nothing makes codes unique, so the same code can be stored twice.
     */
    public static final String COLUMN_CODE = "code";
    public static final String COLUMN_MESSAGE = "message";

    // Database creation SQL statement
    private static final String DATABASE_CREATE = "create table " + TABLE_NAME + "("
            + COLUMN_ID + " integer primary key autoincrement, "
            + COLUMN_CODE + " text not null, "
            + COLUMN_MESSAGE+ " text "
            +");";

    public static void onCreate(SQLiteDatabase database) {
        // The statement has no IF NOT EXISTS clause, so running it on a database that already
        // holds the table throws instead of doing nothing.
        database.execSQL(DATABASE_CREATE);
    }

    public static void onUpgrade(SQLiteDatabase database, int oldVersion,
                                 int newVersion) {
        Log.w(PropertyAppointmentStatusTable.class.getName(), "Upgrading database from version "
                + oldVersion + " to " + newVersion
                + ", which will destroy all old data");
        // Every version change, for example 2 to 3, discards all stored statuses; the two version
        // numbers only feed the log line above.
        database.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
        onCreate(database);
    }

    public static TableDescriptor getDescriptor() {
        final TableDescriptor tableDescriptor = new TableDescriptor();
        tableDescriptor.setTableName(TABLE_NAME);
        tableDescriptor.setColumnId(COLUMN_ID);

        final String[] availableColumns = {COLUMN_CODE, COLUMN_MESSAGE, COLUMN_ID };
        tableDescriptor.setAvailableColumns(availableColumns);

        return tableDescriptor;
    }
}
