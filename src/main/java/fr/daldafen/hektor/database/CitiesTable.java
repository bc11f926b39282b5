/*
 * Holds the schema of the cities table and its description for the content provider: onCreate
 * creates it, onUpgrade drops and recreates it, and getDescriptor lists the columns a projection
 * may name.
 */
package fr.daldafen.hektor.database;

import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import fr.daldafen.hektor.database.utils.TableDescriptor;

/**
 * Cities keyed by external_id. buyer_with_data and seller_with_data join their city_id to
 * external_id here.
 */
public class CitiesTable {

    // Database table
    public static final String TABLE_NAME = "cities";
    public static final String COLUMN_ID = "_id";
    public static final String COLUMN_EXTERNAL_ID = "external_id";
    public static final String COLUMN_NAME = "name";
    public static final String COLUMN_ZIP_CODE = "zip_code";
    public static final String COLUMN_LATITUDE = "latitude";
    public static final String COLUMN_LONGITUDE = "longitude";

    // Database creation SQL statement
    private static final String DATABASE_CREATE = "create table " + TABLE_NAME + "("
            + COLUMN_ID + " integer primary key autoincrement, "
            + COLUMN_NAME + " text, "
            + COLUMN_ZIP_CODE + " text, "
            + COLUMN_LATITUDE + " text, "
            + COLUMN_LONGITUDE + " text, "
            + COLUMN_EXTERNAL_ID + " text not null, "
            + "UNIQUE(" + COLUMN_EXTERNAL_ID + ") ON CONFLICT REPLACE"
            +");";

    /**
     * The created table rejects an insert with no external_id. An insert whose external_id already
     * exists replaces the old row, giving it a new _id. Latitude and longitude are kept as text.
     */
    public static void onCreate(SQLiteDatabase database) {
        database.execSQL(DATABASE_CREATE);
    }

    public static void onUpgrade(SQLiteDatabase database, int oldVersion,
                                 int newVersion) {
        Log.w(CitiesTable.class.getName(), "Upgrading database from version "
                + oldVersion + " to " + newVersion
                + ", which will destroy all old data");
        // Drops all cities whatever the versions, which appear only in the log, then recreates the
        // empty table.
        database.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
        onCreate(database);
    }

    public static TableDescriptor getDescriptor() {
        final TableDescriptor tableDescriptor = new TableDescriptor();
        tableDescriptor.setTableName(TABLE_NAME);
        tableDescriptor.setColumnId(COLUMN_ID);

        // Lists every created column, _id included, so any of them can be projected; a column
        // added to DATABASE_CREATE needs adding here too.
        final String[] availableColumns = {COLUMN_NAME, COLUMN_ZIP_CODE, COLUMN_LATITUDE, COLUMN_LONGITUDE,
                COLUMN_EXTERNAL_ID, COLUMN_ID };
        tableDescriptor.setAvailableColumns(availableColumns);

        return tableDescriptor;
    }
}
