/*
 * Holds the schema of the news table: column-name constants, a create script built from them, a
 * drop-and-recreate upgrade, and a descriptor listing the columns. HektorDatabaseHelper calls
 * onCreate and onUpgrade through the framework and clears the rows by TABLE_NAME. Every column
 * other than _id is plain text. external_id is unique, so a second row with the same value
 * replaces the first.
 */
package fr.daldafen.hektor.database;

import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import fr.daldafen.hektor.database.utils.TableDescriptor;

/**
 * Utility to manage the news table into the database
 */
public class NewsTable {

    /**
     * The drop statement and HektorDatabaseHelper.clear both use this constant, so changing it
     * renames the table for both.
     */
    public static final String TABLE_NAME = "news";

    /*
     * Columns
     */
    public static final String COLUMN_ID = "_id";
    /**
     * Declared second here but placed last but one in the create script, so the physical column
     * order differs from this list. Columns are best read by name rather than by position.
     */
    public static final String COLUMN_EXTERNAL_ID = "external_id";
    public static final String COLUMN_AUTHOR = "author";
    public static final String COLUMN_AUTHOR_ID = "author_id";
    public static final String COLUMN_DATE = "date";
    public static final String COLUMN_OBJECT_ID = "object_id";
    public static final String COLUMN_OBJECT_TYPE = "object_type";
    public static final String COLUMN_EVENT_TYPE = "event_type";
    /**
     * Stored as text like every other non-id column, so flags and counts come back as strings and
     * any parsing is left to the reader.
     */
    public static final String COLUMN_ALLOW_COMMENTS = "allow_comments";
    public static final String COLUMN_LABEL = "label";
    public static final String COLUMN_COMMENTS = "comments";
    public static final String COLUMN_DESCRIPTION = "description";
    public static final String COLUMN_LAYOUT_TYPE = "layout_type";
    public static final String COLUMN_USER_IMAGE = "user_image";
    public static final String COLUMN_USER_NAME = "user_name";
    public static final String COLUMN_CONTENT_DATE = "content_date";
    public static final String COLUMN_COMMENTS_COUNT = "comments_count";
    public static final String COLUMN_HEAD_TITLE = "head_title";
    public static final String COLUMN_PHOTO = "photo";
    public static final String COLUMN_TITLE = "title";
    public static final String COLUMN_CONTENT = "content";
    public static final String COLUMN_PRICE = "price";
    public static final String COLUMN_CHARACTERISTICS_JSON = "characteristics_json";

    /*
     * Create table script
     */
    private static final String DATABASE_CREATE = "create table "
        + TABLE_NAME + "("
        + COLUMN_ID + " integer primary key autoincrement, "
        + COLUMN_AUTHOR + " text , "
        + COLUMN_AUTHOR_ID + " text , "
        + COLUMN_DATE + " text , "
        + COLUMN_OBJECT_ID + " text , "
        + COLUMN_OBJECT_TYPE + " text, "
        + COLUMN_EVENT_TYPE + " text , "
        + COLUMN_ALLOW_COMMENTS + " text , "
        + COLUMN_LABEL + " text , "
        + COLUMN_COMMENTS + " text , "
        + COLUMN_DESCRIPTION + " text , "
        + COLUMN_LAYOUT_TYPE + " text , "
        + COLUMN_USER_IMAGE + " text , "
        + COLUMN_USER_NAME + " text , "
        + COLUMN_CONTENT_DATE + " text , "
        + COLUMN_COMMENTS_COUNT + " text , "
        + COLUMN_HEAD_TITLE + " text , "
        + COLUMN_PHOTO + " text , "
        + COLUMN_TITLE + " text , "
        + COLUMN_CONTENT + " text , "
        + COLUMN_PRICE + " text , "
        + COLUMN_EXTERNAL_ID + " text , "
        + COLUMN_CHARACTERISTICS_JSON + " text , "
        + "UNIQUE(" + COLUMN_EXTERNAL_ID + ") ON CONFLICT REPLACE);";

    /**
     * Creates the table.
     *
     * @param database
     *            the database
     */
    public static void onCreate(final SQLiteDatabase database) {
        // Throws an SQLException if the table already exists, since the script has no IF NOT
        // EXISTS; this is why onUpgrade drops the table before calling it.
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
        // The version numbers are only logged; for any pair the table is dropped and rebuilt
        // empty. IF EXISTS lets the drop pass when the table was never created.
        Log.w(NewsTable.class.getName(), "Upgrading database from version " + oldVersion + " to " + newVersion + ", which will destroy all old data");
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
        onCreate(db);
    }

    /**
     * Builds a new descriptor on each call, naming the table, _id as the id column and the same 23
     * columns as the create script. A column added to the script must also be added to this array.
     */
    public static TableDescriptor getDescriptor() {

        TableDescriptor descriptor = new TableDescriptor();

        descriptor.setTableName(TABLE_NAME);

        descriptor.setColumnId(COLUMN_ID);

        String[] availableColumns = { COLUMN_ID,
            COLUMN_AUTHOR,
            COLUMN_AUTHOR_ID,
            COLUMN_DATE,
            COLUMN_OBJECT_ID,
            COLUMN_OBJECT_TYPE,
            COLUMN_EVENT_TYPE,
            COLUMN_ALLOW_COMMENTS,
            COLUMN_LABEL,
            COLUMN_COMMENTS,
            COLUMN_DESCRIPTION,
            COLUMN_LAYOUT_TYPE,
            COLUMN_USER_IMAGE,
            COLUMN_USER_NAME,
            COLUMN_CONTENT_DATE,
            COLUMN_COMMENTS_COUNT,
            COLUMN_HEAD_TITLE,
            COLUMN_PHOTO,
            COLUMN_TITLE,
            COLUMN_CONTENT,
            COLUMN_PRICE,
            COLUMN_CHARACTERISTICS_JSON,
            COLUMN_EXTERNAL_ID,

        };

        descriptor.setAvailableColumns(availableColumns);

        return descriptor;
    }
}
