/*
 * Defines the SQLite table of property types, each with a singular name, a plural name and an
 * external_id that keeps one row per type. onCreate builds it, onUpgrade drops and rebuilds it
 * empty, and getDescriptor describes it through a TableDescriptor.
 */
package fr.daldafen.hektor.database;

import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import fr.daldafen.hektor.database.utils.TableDescriptor;

public class PropertyTypesTable {

    // Database table
    public static final String TABLE_NAME = "property_types";
    public static final String COLUMN_ID = "_id";
    public static final String COLUMN_NAME = "name";
    public static final String COLUMN_PLURAL_NAME = "plural_name";
    /**
     * Unique with ON CONFLICT REPLACE: storing external_id 7 a second time deletes the old row and
     * inserts the new one, which gets a new _id when _id is left unset.
     */
    public static final String COLUMN_EXTERNAL_ID = "external_id";

    // Database creation SQL statement
    private static final String DATABASE_CREATE = "create table " + TABLE_NAME + "(" + COLUMN_ID
            + " integer primary key autoincrement, " + COLUMN_NAME
            + " text not null, " + COLUMN_PLURAL_NAME + " text not null, "
            + COLUMN_EXTERNAL_ID + " text not null, "
            + "UNIQUE(" + COLUMN_EXTERNAL_ID + ") ON CONFLICT REPLACE"
            + ");";


    public static void onCreate(SQLiteDatabase database) {
        // Each text column is not null, so an insert without name, plural_name or external_id
        // fails with a constraint error; the statement also throws if the table exists.
        database.execSQL(DATABASE_CREATE);
    }

    public static void onUpgrade(SQLiteDatabase database, int oldVersion,
                                 int newVersion) {
        Log.w(PropertyTypesTable.class.getName(), "Upgrading database from version "
                + oldVersion + " to " + newVersion
                + ", which will destroy all old data");
        // Any version change discards every stored type; the table comes back empty.
        database.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
        onCreate(database);
    }

    public static TableDescriptor getDescriptor() {
        final TableDescriptor tableDescriptor = new TableDescriptor();
        tableDescriptor.setTableName(TABLE_NAME);
        tableDescriptor.setColumnId(COLUMN_ID);
        // Lists all four columns, _id last, unlike the order in DATABASE_CREATE.
        final String[] availableColumns = {COLUMN_NAME, COLUMN_PLURAL_NAME, COLUMN_EXTERNAL_ID, COLUMN_ID};
        tableDescriptor.setAvailableColumns(availableColumns);

        return tableDescriptor;
    }

}
