/*
 * Defines a read-only SQLite view that joins each seller_details row with the negotiator's name
 * from users and the city name from cities. Table and column names come from SellersDetailsTable's
 * constants, so the view follows renames made there. onCreate creates the view, onUpgrade drops
 * and recreates it, and getDescriptor builds the column list from SellersDetailsTable's descriptor
 * plus the joined columns.
 */
package fr.daldafen.hektor.database;

import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import fr.daldafen.hektor.database.utils.TableDescriptor;
import fr.daldafen.hektor.utils.ArrayUtils;

public class SellerWithDataView {

    // Database table
    public static final String TABLE_NAME = "seller_with_data";
    public static final String COLUMN_ID = "_id";
    public static final String COLUMN_EXTERNAL_ID = "external_id";
    /**
     * Reuses SellersDetailsTable's constant, so it names the seller's own last name, s_last_name,
     * not the negotiator's n_last_name from users.
     */
    public static final String COLUMN_LAST_NAME = SellersDetailsTable.COLUMN_LAST_NAME;

    // Database creation SQL statement
    private static final String DATABASE_CREATE = "CREATE VIEW " + TABLE_NAME + " AS SELECT " + SellersDetailsTable.TABLE_NAME + ".*, users.n_first_name, users.n_last_name, cities.name FROM " + SellersDetailsTable.TABLE_NAME + " LEFT OUTER JOIN users ON "+ SellersDetailsTable.TABLE_NAME + "." + SellersDetailsTable.COLUMN_NEGOTIATOR_ID+" = users.id LEFT OUTER JOIN cities ON "+ SellersDetailsTable.TABLE_NAME+"."+ SellersDetailsTable.COLUMN_CITY_ID +" = cities.external_id";

    public static void onCreate(SQLiteDatabase database) {
        database.execSQL(DATABASE_CREATE);
    }

    public static void onUpgrade(SQLiteDatabase database, int oldVersion,
                                 int newVersion) {
        Log.w(SellerWithDataView.class.getName(), "Upgrading database from version "
                + oldVersion + " to " + newVersion
                + ", which will destroy all old data");
        // Only the view is dropped and rebuilt; the seller, user and city rows are left as they
        // are.
        database.execSQL("DROP VIEW IF EXISTS " + TABLE_NAME);
        onCreate(database);
    }

    public static TableDescriptor getDescriptor() {
        final TableDescriptor tableDescriptor = new TableDescriptor();
        tableDescriptor.setTableName(TABLE_NAME);
        tableDescriptor.setColumnId(COLUMN_ID);
        // The seller columns come from SellersDetailsTable's descriptor, and the literal user and
        // city names must stay in step with the SELECT list above.
        final String[] sellersAvailableColumns = SellersDetailsTable.getDescriptor().getAvailableColumns();
        final String[] usersAvailableColumns = new String[]{"n_first_name", "n_last_name"};
        final String[] citiesAvailableColumns = new String[]{"name"};

        tableDescriptor.setAvailableColumns(ArrayUtils.concatAll(sellersAvailableColumns, usersAvailableColumns, citiesAvailableColumns));

        return tableDescriptor;
    }

}
