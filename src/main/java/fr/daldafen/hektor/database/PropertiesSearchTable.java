package fr.daldafen.hektor.database;

import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import fr.daldafen.hektor.database.utils.TableDescriptor;

/**
 * Properties search request datas (module)
 */
public class PropertiesSearchTable {

    public static final String TABLE_NAME = "properties_search";

    /** Columns */
    public static final String COLUMN_ID = "_id";
    public static final String COLUMN_OFFER_ID = "offer_id";
    public static final String COLUMN_OFFER = "offer";
    public static final String COLUMN_TYPE_ID = "type_id";
    public static final String COLUMN_TYPE = "type";
    public static final String COLUMN_STATE = "state";

    /**
     * The Constant DATABASE_CREATE.
     */
    private static final String DATABASE_CREATE = "create table "
        + TABLE_NAME
        + "("
        + COLUMN_ID + " integer primary key autoincrement, "
        + COLUMN_OFFER_ID + " text, "
        + COLUMN_OFFER + " text, "
        + COLUMN_TYPE_ID + " text, "
        + COLUMN_STATE + " text, "
        + COLUMN_TYPE + " text "
        + ");";

    /**
     * Creates the table.
     * 
     * @param database
     *            the database
     */
    public static void onCreate(final SQLiteDatabase database) {
        // No unique constraint, so every insert adds a row even when all values repeat; rows
        // differ only by _id. All other columns accept null.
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
        Log.w(PropertiesSearchTable.class.getName(), "Upgrading database from version " + oldVersion + " to " + newVersion + ", which will destroy all old data");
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

        // Lists all six columns of DATABASE_CREATE, with _id last; keep the two in step.
        String[] availableColumns = { COLUMN_TYPE,
            COLUMN_OFFER_ID,
            COLUMN_OFFER,
            COLUMN_TYPE_ID,
            COLUMN_STATE,
            COLUMN_ID,
        };

        descriptor.setAvailableColumns(availableColumns);

        return descriptor;
    }
}
