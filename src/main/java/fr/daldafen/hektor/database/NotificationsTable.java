/*
 * Defines the notifications table and its lifecycle: onCreate runs the create script, onUpgrade
 * drops and rebuilds the table, and getDescriptor reports the table name, id column and columns.
 * Unlike the news table, the unique outside key here is a column literally named id, and it is
 * declared not null.
 */
package fr.daldafen.hektor.database;

import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import fr.daldafen.hektor.database.utils.TableDescriptor;

/**
 * The class NotificationsTable.
 */
public class NotificationsTable {

    public static final String TABLE_NAME = "notifications";

    /** Columns */
    public static final String COLUMN_ID = "_id";
    /**
     * The local row key is _id, while this column's name is "id". A row arriving with an id
     * already stored replaces the old row, and the new row receives a fresh _id.
     */
    public static final String COLUMN_EXTERNAL_ID = "id";
    public static final String COLUMN_USER_EXTERNAL_ID = "user_external_id";
    /**
     * The only column typed integer besides _id; the others, including the camelCase objectId and
     * eventType, are text.
     */
    public static final String COLUMN_AUTHOR_ID = "authorId";
    public static final String COLUMN_AUTHOR = "author";
    public static final String COLUMN_DATE = "date";
    public static final String COLUMN_DESCRIPTION = "description";
    public static final String COLUMN_OBJECT_ID = "objectId";
    public static final String COLUMN_OBJECT_TYPE = "objectType";
    public static final String COLUMN_EVENT_TYPE = "eventType";
    public static final String COLUMN_COMMENT = "comment";
    public static final String COLUMN_LABEL = "label";
    public static final String COLUMN_AUTHOR_IMAGE = "author_image";

    /**
     * The Constant DATABASE_CREATE.
     */
    private static final String DATABASE_CREATE = "create table "
        + TABLE_NAME
        + "("
        + COLUMN_ID + " integer primary key autoincrement, "
        + COLUMN_USER_EXTERNAL_ID + " text, "
        + COLUMN_AUTHOR_ID + " integer, "
        + COLUMN_AUTHOR + " text, "
        + COLUMN_DATE + " text, "
        + COLUMN_DESCRIPTION + " text, "
        + COLUMN_OBJECT_ID + " text, "
        + COLUMN_OBJECT_TYPE + " text, "
        + COLUMN_EVENT_TYPE + " text, "
        + COLUMN_COMMENT + " text, "
        + COLUMN_LABEL + " text, "
        + COLUMN_AUTHOR_IMAGE + " text, "
        + COLUMN_EXTERNAL_ID + " text not null,"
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
        // Upgrading discards every stored notification, whatever the two versions are.
        Log.w(NotificationsTable.class.getName(), "Upgrading database from version " + oldVersion + " to " + newVersion + ", which will destroy all old data");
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

        // Lists the same 13 columns as the create script but in a different order, with _id last.
        String[] availableColumns = { COLUMN_AUTHOR_ID,
            COLUMN_USER_EXTERNAL_ID,
            COLUMN_AUTHOR,
            COLUMN_DATE,
            COLUMN_DESCRIPTION,
            COLUMN_OBJECT_ID,
            COLUMN_OBJECT_TYPE,
            COLUMN_EVENT_TYPE,
            COLUMN_COMMENT,
            COLUMN_LABEL,
            COLUMN_EXTERNAL_ID,
            COLUMN_AUTHOR_IMAGE,
            COLUMN_ID,
        };

        descriptor.setAvailableColumns(availableColumns);

        return descriptor;
    }

}
