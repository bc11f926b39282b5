/*
 * Defines the criteria table and how the content provider sees it. onCreate runs the CREATE
 * statement, onUpgrade drops and recreates the table so every criterion is lost, and getDescriptor
 * gives the name, the id column and the projection list. CriteriaWithOfferView builds its column
 * list from this descriptor and joins on offer_external_id, so changes here reach that view.
 */
package fr.daldafen.hektor.database;

import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import fr.daldafen.hektor.database.utils.TableDescriptor;

/**
 * Search criteria of buyers, keyed by external_id. cities, type_ids and types hold JSON arrays;
 * new_results and old_results hold JSON arrays of properties.
 */
public class CriteriaTable {

    // Database table
    public static final String TABLE_NAME = "criteria";
    public static final String COLUMN_ID = "_id";
    public static final String COLUMN_EXTERNAL_ID = "external_id";
    public static final String COLUMN_BUYER_EXTERNAL_ID = "buyer_external_id";
    /**
     * CriteriaWithOfferView matches this column against offers.external_id to add the offer's
     * name.
     */
    public static final String COLUMN_OFFER_EXTERNAL_ID = "offer_external_id";
    public static final String COLUMN_CITIES = "cities";
    public static final String COLUMN_TYPE_IDS = "type_ids";
    public static final String COLUMN_TYPES = "types";
    public static final String COLUMN_MIN_PRICE = "min_price";
    public static final String COLUMN_MAX_PRICE = "max_price";
    public static final String COLUMN_MIN_SURFACE = "min_surface";
    public static final String COLUMN_MAX_SURFACE = "max_surface";
    public static final String COLUMN_MIN_GROUND_SURFACE = "min_ground_surface";
    public static final String COLUMN_MAX_GROUND_SURFACE = "max_ground_surface";
    /**
     * Spelt so by the data layer that writes it and by the attribute descriptor that reads it.
     */
    public static final String COLUMN_MIN_ROOMS = "min_roooms";
    public static final String COLUMN_MAX_ROOMS = "max_rooms";
    public static final String COLUMN_NEW_RESULTS = "new_results";
    public static final String COLUMN_OLD_RESULTS = "old_results";

    // Database creation SQL statement
    private static final String DATABASE_CREATE = "create table " + TABLE_NAME + "("
            + COLUMN_ID + " integer primary key autoincrement, "
            + COLUMN_BUYER_EXTERNAL_ID + " text, "
            + COLUMN_OFFER_EXTERNAL_ID + " text, "
            + COLUMN_CITIES + " text, "
            + COLUMN_TYPE_IDS + " text, "
            + COLUMN_TYPES + " text, "
            + COLUMN_MIN_PRICE + " text, "
            + COLUMN_MAX_PRICE + " text, "
            + COLUMN_MIN_SURFACE + " text, "
            + COLUMN_MAX_SURFACE + " text, "
            + COLUMN_MIN_GROUND_SURFACE + " text, "
            + COLUMN_MAX_GROUND_SURFACE + " text, "
            + COLUMN_MIN_ROOMS + " text, "
            + COLUMN_MAX_ROOMS + " text, "
            + COLUMN_NEW_RESULTS + " text, "
            + COLUMN_OLD_RESULTS + " text, "
            + COLUMN_EXTERNAL_ID + " text, "
            + "UNIQUE(" + COLUMN_EXTERNAL_ID + ") ON CONFLICT REPLACE"
            +");";

    /**
     * Every column but _id is created as text, prices, surfaces and room counts included. SQLite
     * therefore keeps numbers written to them as text and compares them as text, so '900' sorts
     * after '1000'. external_id is not declared not null, so rows without one all coexist, while
     * an insert repeating a non-null external_id replaces the old row.
     */
    public static void onCreate(SQLiteDatabase database) {
        database.execSQL(DATABASE_CREATE);
    }

    public static void onUpgrade(SQLiteDatabase database, int oldVersion,
                                 int newVersion) {
        Log.w(CriteriaTable.class.getName(), "Upgrading database from version "
                + oldVersion + " to " + newVersion
                + ", which will destroy all old data");
        // The version numbers are only logged; the drop happens on every upgrade call.
        database.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
        onCreate(database);
    }

    public static TableDescriptor getDescriptor() {
        final TableDescriptor tableDescriptor = new TableDescriptor();
        tableDescriptor.setTableName(TABLE_NAME);
        tableDescriptor.setColumnId(COLUMN_ID);

        // Lists all seventeen created columns, _id last. CriteriaWithOfferView reuses this list
        // for its own projection.
        final String[] availableColumns = {COLUMN_BUYER_EXTERNAL_ID, COLUMN_OFFER_EXTERNAL_ID, COLUMN_CITIES,
                COLUMN_TYPE_IDS, COLUMN_TYPES, COLUMN_MIN_PRICE, COLUMN_MAX_PRICE, COLUMN_MIN_SURFACE,
                COLUMN_MAX_SURFACE, COLUMN_MIN_GROUND_SURFACE, COLUMN_MAX_GROUND_SURFACE, COLUMN_MIN_ROOMS,
                COLUMN_MAX_ROOMS, COLUMN_NEW_RESULTS, COLUMN_OLD_RESULTS, COLUMN_EXTERNAL_ID, COLUMN_ID };
        tableDescriptor.setAvailableColumns(availableColumns);

        return tableDescriptor;
    }
}
