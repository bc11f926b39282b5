/*
 * Describes the offers table: a create script in which every column but _id is not null, a
 * drop-and-recreate upgrade, and a descriptor of its six columns. external_id is unique with
 * replace-on-conflict, so writing an offer with a known external_id replaces the stored row.
 */
package fr.daldafen.hektor.database;

import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import fr.daldafen.hektor.database.utils.TableDescriptor;

/**
 * Offers (module)
 */
public class OffersTable {

    public static final String TABLE_NAME = "offers";

    /** Columns */
    public static final String COLUMN_ID = "_id";
    /**
     * Every column from here down is not null in the create script, so an insert that omits any of
     * them fails with a constraint error rather than storing a partial row.
     */
    public static final String COLUMN_NAME = "name";
    public static final String COLUMN_DESCRIPTION = "description";
    public static final String COLUMN_STATUSES = "statuses";
    public static final String COLUMN_PROPERTIES_COUNT = "properties_count";
    public static final String COLUMN_EXTERNAL_ID = "external_id";

    /**
     * The Constant DATABASE_CREATE.
     */
    private static final String DATABASE_CREATE = "create table "
        + TABLE_NAME
        + "("
        + COLUMN_ID + " integer primary key autoincrement, "
        + COLUMN_NAME + " text not null, "
        + COLUMN_DESCRIPTION + " text not null, "
        + COLUMN_STATUSES + " text not null, "
        + COLUMN_PROPERTIES_COUNT + " text not null, "
        + COLUMN_EXTERNAL_ID + " text not null, "
        + "UNIQUE(" + COLUMN_EXTERNAL_ID + ") ON CONFLICT REPLACE"
        + ");";

    /**
     * Creates the table.
     * 
     * @param database
     *            the database
     */
    public static void onCreate(final SQLiteDatabase database) {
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
        // The old and new versions only appear in the log; the table comes back empty.
        Log.w(OffersTable.class.getName(), "Upgrading database from version " + oldVersion + " to " + newVersion + ", which will destroy all old data");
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

        // Six names, matching the create script but in a different order, with _id last.
        String[] availableColumns = { COLUMN_NAME,
            COLUMN_DESCRIPTION,
            COLUMN_EXTERNAL_ID,
            COLUMN_STATUSES,
            COLUMN_PROPERTIES_COUNT,
            COLUMN_ID,
        };

        descriptor.setAvailableColumns(availableColumns);

        return descriptor;
    }
}
