/*
 * Defines the credentials table and its description for the content provider: onCreate creates it,
 * onUpgrade drops and recreates it, and getDescriptor lists its four columns.
 */
package fr.daldafen.hektor.database;

import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import fr.daldafen.hektor.database.utils.TableDescriptor;

/**
 * Login credentials (server url, username, password). The data layer deletes every row before it
 * inserts a new one, so the table holds the last login only.
 */
public class CredentialsTable {

    // Database table
    public static final String TABLE_NAME = "credentials";
    public static final String COLUMN_ID = "_id";
    public static final String COLUMN_URL = "url";
    public static final String COLUMN_USERNAME = "username";
    public static final String COLUMN_PASSWORD = "password";

    // Database creation SQL statement
    private static final String DATABASE_CREATE = "create table " + TABLE_NAME + "("
            + COLUMN_ID + " integer primary key autoincrement, "
            + COLUMN_URL + " text, "
            + COLUMN_USERNAME + " text, "
            + COLUMN_PASSWORD + " text"
            +");";

    /**
     * No unique constraint is declared, so nothing in the schema stops a second row from being
     * inserted; keeping one row rests on the code that writes it.
     */
    public static void onCreate(SQLiteDatabase database) {
        database.execSQL(DATABASE_CREATE);
    }

    public static void onUpgrade(SQLiteDatabase database, int oldVersion,
                                 int newVersion) {
        Log.w(CredentialsTable.class.getName(), "Upgrading database from version "
                + oldVersion + " to " + newVersion
                + ", which will destroy all old data");
        // Dropping the table on any upgrade erases the stored login, whatever the versions, which
        // only reach the log.
        database.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
        onCreate(database);
    }

    public static TableDescriptor getDescriptor() {
        final TableDescriptor tableDescriptor = new TableDescriptor();
        tableDescriptor.setTableName(TABLE_NAME);
        tableDescriptor.setColumnId(COLUMN_ID);

        // All four created columns, _id included, may be projected.
        final String[] availableColumns = {COLUMN_URL, COLUMN_USERNAME, COLUMN_PASSWORD, COLUMN_ID };
        tableDescriptor.setAvailableColumns(availableColumns);

        return tableDescriptor;
    }
}
