package fr.daldafen.hektor.database;

import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import fr.daldafen.hektor.database.utils.TableDescriptor;

/**
 * Properties search stored results
 */
public class PropertiesSearchPropertiesLinkingTable {

    public static final String TABLE_NAME = "properties_search_properties_linking";

    /** Columns */
    public static final String COLUMN_ID = "_id";
    /**
     * Both ids are integers and required; an insert without either fails.
     */
    public static final String COLUMN_PROPERTIES_SEARCH_ID = "properties_search_id";
    public static final String COLUMN_PROPERTY_ID = "property_id";

    /**
     * The Constant DATABASE_CREATE.
     */
    private static final String DATABASE_CREATE = "create table "
        + TABLE_NAME
        + "("
        + COLUMN_ID + " integer primary key autoincrement, "
        + COLUMN_PROPERTIES_SEARCH_ID + " integer not null, "
        + COLUMN_PROPERTY_ID + " integer not null, "
        + "UNIQUE(" + COLUMN_PROPERTIES_SEARCH_ID + ", " + COLUMN_PROPERTY_ID + ") ON CONFLICT REPLACE"
        + ");";

    /**
     * Creates the table.
     * 
     * @param database
     *            the database
     */
    public static void onCreate(final SQLiteDatabase database) {
        // The pair (properties_search_id, property_id) is unique. Inserting an existing pair
        // replaces that row with a new _id instead of duplicating it, while one property may still
        // be linked to many searches. There are no foreign keys, so removing a search or a
        // property leaves its links in place.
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
        Log.w(PropertiesSearchPropertiesLinkingTable.class.getName(), "Upgrading database from version " + oldVersion + " to " + newVersion + ", which will destroy all old data");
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

        // Lists all three columns of DATABASE_CREATE; keep the two in step.
        String[] availableColumns = { COLUMN_PROPERTIES_SEARCH_ID,
            COLUMN_PROPERTY_ID,
            COLUMN_ID,
        };

        descriptor.setAvailableColumns(availableColumns);

        return descriptor;
    }
}
