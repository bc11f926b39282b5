/*
 * Defines a read-only SQLite view that joins property_details with the negotiator's name from
 * users and the offer name from offers. onCreate creates the view, onUpgrade drops and recreates
 * only the view, and getDescriptor describes it by reusing the property details column list and
 * appending the joined columns.
 */
package fr.daldafen.hektor.database;

import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import fr.daldafen.hektor.database.utils.TableDescriptor;
import fr.daldafen.hektor.utils.ArrayUtils;

public class PropertyDetailsWithNegotiatorAndOfferView {

    // Database table
    public static final String TABLE_NAME = "property_details_with_negotiator_and_offer_data";
    public static final String COLUMN_ID = "_id";
    /**
     * Written in capitals, while SQLite matches column names without regard to case.
     */
    public static final String COLUMN_EXTERNAL_ID = "EXTERNAL_ID";
    public static final String COLUMN_REGISTRATION_DATE = "REGISTRATION_DATE";

    // Database creation SQL statement
    private static final String DATABASE_CREATE = "CREATE VIEW " + TABLE_NAME + " AS SELECT property_details.*, users.n_first_name, users.n_last_name, offers.name FROM property_details LEFT OUTER JOIN users ON property_details.NEGOTIATOR_ID = users.id LEFT OUTER JOIN offers ON property_details.OFFER_TYPE = offers.external_id";

    public static void onCreate(SQLiteDatabase database) {
        database.execSQL(DATABASE_CREATE);
    }

    public static void onUpgrade(SQLiteDatabase database, int oldVersion,
                                 int newVersion) {
        Log.w(PropertyDetailsWithNegotiatorAndOfferView.class.getName(), "Upgrading database from version "
                + oldVersion + " to " + newVersion
                + ", which will destroy all old data");
        // Only the view is dropped; the rows live in the joined tables, so rebuilding it loses no
        // data.
        database.execSQL("DROP VIEW IF EXISTS " + TABLE_NAME);
        onCreate(database);
    }

    public static TableDescriptor getDescriptor() {
        final TableDescriptor tableDescriptor = new TableDescriptor();
        tableDescriptor.setTableName(TABLE_NAME);
        tableDescriptor.setColumnId(COLUMN_ID);
        // The property details columns are taken from PropertyDetailsTable's own descriptor, so
        // that list is kept in one place; the literal user and offer column names must match the
        // SELECT list above.
        final String[] propertyDetailsAvailableColumns = PropertyDetailsTable.getDescriptor().getAvailableColumns();
        final String[] usersAvailableColumns = new String[]{"n_first_name", "n_last_name"};
        final String[] offersAvailableColumns = new String[]{"name"};
        // ArrayUtils.concatAll receives the three arrays in SELECT order: property details first,
        // then the two user name columns, then the offer name.
        tableDescriptor.setAvailableColumns(ArrayUtils.concatAll(propertyDetailsAvailableColumns, usersAvailableColumns, offersAvailableColumns));

        return tableDescriptor;
    }

}
