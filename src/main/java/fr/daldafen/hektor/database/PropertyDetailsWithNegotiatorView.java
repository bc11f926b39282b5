/*
 * Defines a read-only SQLite view that adds the negotiator's first and last name from users to
 * each property_details row. onCreate creates the view, onUpgrade drops and recreates it, and
 * getDescriptor reuses PropertyDetailsTable's column list and appends the two user columns.
 */
package fr.daldafen.hektor.database;

import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import fr.daldafen.hektor.database.utils.TableDescriptor;
import fr.daldafen.hektor.utils.ArrayUtils;

public class PropertyDetailsWithNegotiatorView {

    // Database table
    public static final String TABLE_NAME = "property_details_with_negotiator_data";
    public static final String COLUMN_ID = "_id";
    /**
     * Written in capitals, while SQLite matches column names without regard to case.
     */
    public static final String COLUMN_EXTERNAL_ID = "EXTERNAL_ID";
    public static final String COLUMN_REGISTRATION_DATE = "REGISTRATION_DATE";

    // Database creation SQL statement
    private static final String DATABASE_CREATE = "CREATE VIEW " + TABLE_NAME + " AS SELECT property_details.*, users.n_first_name, users.n_last_name FROM property_details LEFT OUTER JOIN users ON property_details.NEGOTIATOR_ID = users.id";

    public static void onCreate(SQLiteDatabase database) {
        database.execSQL(DATABASE_CREATE);
    }

    public static void onUpgrade(SQLiteDatabase database, int oldVersion,
                                 int newVersion) {
        Log.w(PropertyDetailsWithNegotiatorView.class.getName(), "Upgrading database from version "
                + oldVersion + " to " + newVersion
                + ", which will destroy all old data");
        // Dropping the view leaves property_details and users untouched, so an upgrade loses no
        // stored data here.
        database.execSQL("DROP VIEW IF EXISTS " + TABLE_NAME);
        onCreate(database);
    }

    public static TableDescriptor getDescriptor() {
        final TableDescriptor tableDescriptor = new TableDescriptor();
        tableDescriptor.setTableName(TABLE_NAME);
        tableDescriptor.setColumnId(COLUMN_ID);
        // Reads the property details columns from PropertyDetailsTable's descriptor; the two
        // literal names must match the SELECT list, or the descriptor lists columns the view
        // lacks.
        final String[] propertyDetailsAvailableColumns = PropertyDetailsTable.getDescriptor().getAvailableColumns();
        final String[] usersAvailableColumns = new String[]{"n_first_name", "n_last_name"};
        tableDescriptor.setAvailableColumns(ArrayUtils.concatAll(propertyDetailsAvailableColumns, usersAvailableColumns));

        return tableDescriptor;
    }

}
