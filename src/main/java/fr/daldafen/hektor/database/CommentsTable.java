/*
 * Defines the comments table for the content provider: onCreate creates it, onUpgrade drops and
 * recreates it with all its rows lost, and getDescriptor lists the columns a projection may name.
 * CommentWithUserView selects every column of this table and joins on user_id.
 */
package fr.daldafen.hektor.database;

import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import fr.daldafen.hektor.database.utils.TableDescriptor;

/**
 * Comments keyed by external_id; event_id is the news item commented on and user_id the author's
 * external id (users.id).
 */
public class CommentsTable {

    // Database table
    public static final String TABLE_NAME = "comments";
    public static final String COLUMN_ID = "_id";
    public static final String COLUMN_EXTERNAL_ID = "external_id";
    public static final String COLUMN_DATE = "date";
    public static final String COLUMN_EVENT_ID = "event_id";
    public static final String COLUMN_SOURCE = "source";
    public static final String COLUMN_TEXT = "text";
    public static final String COLUMN_USER_ID = "user_id";

    // Database creation SQL statement
    private static final String DATABASE_CREATE = "create table " + TABLE_NAME + "("
            + COLUMN_ID + " integer primary key autoincrement, "
            + COLUMN_DATE + " text, "
            + COLUMN_EVENT_ID + " text, "
            + COLUMN_SOURCE + " text, "
            + COLUMN_TEXT + " text, "
            + COLUMN_USER_ID + " text, "
            + COLUMN_EXTERNAL_ID + " text not null, "
            + "UNIQUE(" + COLUMN_EXTERNAL_ID + ") ON CONFLICT REPLACE"
            +");";

    /**
     * The table created here refuses a row without external_id. It replaces the row already
     * holding the same external_id, which gives the new row a new _id. The date is stored as text.
     */
    public static void onCreate(SQLiteDatabase database) {
        database.execSQL(DATABASE_CREATE);
    }

    public static void onUpgrade(SQLiteDatabase database, int oldVersion,
                                 int newVersion) {
        Log.w(CommentsTable.class.getName(), "Upgrading database from version "
                + oldVersion + " to " + newVersion
                + ", which will destroy all old data");
        // The versions are only logged; the table is dropped and rebuilt empty in every case.
        database.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
        onCreate(database);
    }

    public static TableDescriptor getDescriptor() {
        final TableDescriptor tableDescriptor = new TableDescriptor();
        tableDescriptor.setTableName(TABLE_NAME);
        tableDescriptor.setColumnId(COLUMN_ID);

        // Every created column is listed, _id last. CommentWithUserView reuses this list ahead of
        // its user columns, so a change here changes that view's projection list too.
        final String[] availableColumns = {COLUMN_DATE, COLUMN_EVENT_ID, COLUMN_SOURCE, COLUMN_TEXT, COLUMN_USER_ID,
                COLUMN_EXTERNAL_ID, COLUMN_ID };
        tableDescriptor.setAvailableColumns(availableColumns);

        return tableDescriptor;
    }
}
