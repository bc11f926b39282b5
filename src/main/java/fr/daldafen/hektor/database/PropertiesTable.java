/*
 * Defines the properties table: constants for its 30 columns, a create script, a drop-and-rebuild
 * upgrade, and a descriptor listing the same columns. Only external_id is required. It is unique
 * with replace-on-conflict, so saving a property again under the same external_id swaps out the
 * whole row rather than merging fields. All other columns are nullable text, prices, surfaces and
 * dates included.
 */
package fr.daldafen.hektor.database;

import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import fr.daldafen.hektor.database.utils.TableDescriptor;

/**
 * The Class PropertiesTable.
 */
public class PropertiesTable {

    /**
     * HektorDatabaseHelper.clear deletes by this constant, so a rename here carries over to it.
     */
    public static final String TABLE_NAME = "properties";

    /** Columns */
    public static final String COLUMN_ID = "_id";
    /**
     * Not null and unique. A replacing insert deletes the old row first, so any column left out of
     * the new values comes back null rather than keeping its previous content.
     */
    public static final String COLUMN_EXTERNAL_ID = "external_id";
    public static final String COLUMN_PRICE = "price";
    public static final String COLUMN_REGISTRATION_DATE = "registration_date";
    public static final String COLUMN_EXPIRATION_DATE = "expiration_date";
    /**
     * The city, and the type below, are each stored twice, as an id and as a text value, with
     * nothing in the schema tying the pair together.
     */
    public static final String COLUMN_CITY_ID = "city_id";
    public static final String COLUMN_CITY = "city";
    public static final String COLUMN_TYPE = "type";
    public static final String COLUMN_TYPE_ID = "type_id";
    public static final String COLUMN_REF = "ref";
    public static final String COLUMN_ROOMS = "rooms";
    /**
     * There are two surface pairs: surface and terrain_surface here, and infos_surface and
     * infos_terrain_surface further down. Each is a separate text column that is filled
     * independently.
     */
    public static final String COLUMN_SURFACE = "surface";
    public static final String COLUMN_TERRAIN_SURFACE = "terrain_surface";
    // pictures
    public static final String COLUMN_PHOTOS_FOLDER = "photos_folder";
    public static final String COLUMN_PHOTOS_THUMBFOLDER = "photos_thumbfolder";
    public static final String COLUMN_PHOTOS_IDS_DESCRIPTION = "photos_ids_description";
    // description
    public static final String COLUMN_TITLE = "title";
    public static final String COLUMN_DESCRIPTION = "description";
    public static final String COLUMN_AGENCY_ID = "agency_id";
    // infos
    public static final String COLUMN_INFOS_SURFACE = "infos_surface";
    public static final String COLUMN_INFOS_TERRAIN_SURFACE = "infos_terrain_surface";
    public static final String COLUMN_INFOS_CONSTRUCTION_YEAR = "infos_construction_year";
    // author
    public static final String COLUMN_USER_ID = "user_id";
    public static final String COLUMN_MODE = "mode";
    public static final String COLUMN_STATE = "state";
    public static final String COLUMN_SHARED = "shared";
    public static final String COLUMN_STATUS = "status";
    /**
     * buyer_id and offer are plain text columns with no foreign key, so deleting a buyer or an
     * offer elsewhere leaves these values unchanged.
     */
    public static final String COLUMN_BUYER_ID = "buyer_id";
    public static final String COLUMN_CHARACTERISTICS = "characteristics";
    public static final String COLUMN_OFFER = "offer";

    /**
     * The Constant DATABASE_CREATE.
     */
    private static final String DATABASE_CREATE = "create table "
        + TABLE_NAME
        + "("
        + COLUMN_ID + " integer primary key autoincrement, "
        + COLUMN_EXTERNAL_ID + " text not null, "
        + COLUMN_PRICE + " text, "
        + COLUMN_REGISTRATION_DATE + " text, "
        + COLUMN_EXPIRATION_DATE + " text, "
        + COLUMN_CITY_ID + " text, "
        + COLUMN_CITY + " text, "
        + COLUMN_TYPE + " text, "
        + COLUMN_TYPE_ID + " text, "
        + COLUMN_REF + " text, "
        + COLUMN_ROOMS + " text, "
        + COLUMN_SURFACE + " text, "
        + COLUMN_TERRAIN_SURFACE + " text, "
        + COLUMN_PHOTOS_FOLDER + " text, "
        + COLUMN_PHOTOS_THUMBFOLDER + " text, "
        + COLUMN_PHOTOS_IDS_DESCRIPTION + " text, "
        + COLUMN_TITLE + " text, "
        + COLUMN_DESCRIPTION + " text, "
        + COLUMN_AGENCY_ID + " text, "
        + COLUMN_INFOS_SURFACE + " text, "
        + COLUMN_INFOS_TERRAIN_SURFACE + " text, "
        + COLUMN_INFOS_CONSTRUCTION_YEAR + " text, "
        + COLUMN_USER_ID + " text, "
        + COLUMN_MODE + " text,"
        + COLUMN_STATE + " text,"
        + COLUMN_SHARED + " text,"
        + COLUMN_STATUS + " text,"
        + COLUMN_BUYER_ID + " text,"
        + COLUMN_CHARACTERISTICS + " text,"
        + COLUMN_OFFER + " text,"
        + "UNIQUE(" + COLUMN_EXTERNAL_ID + ") ON CONFLICT REPLACE"
        + ");";

    /**
     * Creates the table.
     * 
     * @param database
     *            the database
     */
    public static void onCreate(final SQLiteDatabase database) {
        // Throws if the table already exists, which is why onUpgrade drops it first.
        database.execSQL(DATABASE_CREATE);
    }

    /**
     * Drops and recreates the table, destroying all old data.
     * 
     * @param db
     *            the db
     * @param oldVersion
     *            the old version
     * @param newVersion
     *            the new version
     */
    public static void onUpgrade(final SQLiteDatabase db, final int oldVersion, final int newVersion) {
        // The version pair is only logged; for any upgrade the table is rebuilt empty.
        Log.w(PropertiesTable.class.getName(), "Upgrading database from version " + oldVersion + " to " + newVersion + ", which will destroy all old data");
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
        onCreate(db);
    }

    /**
     * Returns a descriptor for current table.
     * 
     * @return TableDescriptor
     */
    public static TableDescriptor getDescriptor() {

        TableDescriptor descriptor = new TableDescriptor();

        descriptor.setTableName(TABLE_NAME);

        descriptor.setColumnId(COLUMN_ID);

        // Lists all 30 columns of the create script, with external_id first and _id last. A column
        // added to the script but left out here is missing from the descriptor.
        String[] availableColumns = { COLUMN_EXTERNAL_ID,
            COLUMN_TYPE_ID,
            COLUMN_EXPIRATION_DATE,
            COLUMN_CITY_ID,
            COLUMN_CITY,
            COLUMN_TYPE,
            COLUMN_REF,
            COLUMN_ROOMS,
            COLUMN_PHOTOS_FOLDER,
            COLUMN_PHOTOS_THUMBFOLDER,
            COLUMN_PHOTOS_IDS_DESCRIPTION,
            COLUMN_TITLE,
            COLUMN_DESCRIPTION,
            COLUMN_AGENCY_ID,
            COLUMN_SURFACE,
            COLUMN_TERRAIN_SURFACE,
            COLUMN_INFOS_SURFACE,
            COLUMN_INFOS_TERRAIN_SURFACE,
            COLUMN_INFOS_CONSTRUCTION_YEAR,
            COLUMN_USER_ID,
            COLUMN_PRICE,
            COLUMN_REGISTRATION_DATE,
            COLUMN_MODE,
            COLUMN_STATE,
            COLUMN_SHARED,
            COLUMN_STATUS,
            COLUMN_BUYER_ID,
            COLUMN_CHARACTERISTICS,
            COLUMN_OFFER,
            COLUMN_ID,
        };

        descriptor.setAvailableColumns(availableColumns);

        return descriptor;
    }
}
