/*
 * Defines the SQLite table that stores request ids with an optional integer status. onCreate
 * builds the table, onUpgrade drops and rebuilds it empty, and getDescriptor reports its name, id
 * column and columns through a TableDescriptor.
 */
package fr.daldafen.hektor.database;

import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import fr.daldafen.hektor.database.utils.TableDescriptor;

public class RequestsTable {

    // Database table
    public static final String TABLE_NAME = "requests";
    public static final String COLUMN_ID = "_id";
    /**
     * Not null, but nothing makes it unique, so saving the same request_id twice leaves two rows.
     */
    public static final String COLUMN_REQUEST_ID = "request_id";
    /**
     * The only integer column besides _id; it may stay NULL when a row is inserted with no status.
     */
    public static final String COLUMN_STATUS = "status";

    // Database creation SQL statement
    private static final String DATABASE_CREATE = "create table " + TABLE_NAME + "("
            + COLUMN_ID + " integer primary key autoincrement, "
            + COLUMN_REQUEST_ID + " text not null, "
            + COLUMN_STATUS + " integer null "
            +");";

    public static void onCreate(SQLiteDatabase database) {
        // Throws if the table already exists, since there is no IF NOT EXISTS clause.
        database.execSQL(DATABASE_CREATE);
    }

    public static void onUpgrade(SQLiteDatabase database, int oldVersion,
                                 int newVersion) {
        Log.w(RequestsTable.class.getName(), "Upgrading database from version "
                + oldVersion + " to " + newVersion
                + ", which will destroy all old data");
        // Any upgrade deletes every stored request before the table is rebuilt.
        database.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
        onCreate(database);
    }

    public static TableDescriptor getDescriptor() {
        final TableDescriptor tableDescriptor = new TableDescriptor();
        tableDescriptor.setTableName(TABLE_NAME);
        tableDescriptor.setColumnId(COLUMN_ID);

        final String[] availableColumns = {COLUMN_REQUEST_ID, COLUMN_STATUS, COLUMN_ID };
        tableDescriptor.setAvailableColumns(availableColumns);

        return tableDescriptor;
    }
}
