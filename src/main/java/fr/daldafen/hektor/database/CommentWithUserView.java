/*
 * Defines the comment_with_user view for the content provider: comment rows with the first name,
 * last name and photo url of the users row whose id equals the comment's user_id. onCreate creates
 * the view, onUpgrade drops and recreates it, and getDescriptor lists the comments columns plus
 * those three.
 */
package fr.daldafen.hektor.database;

import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import fr.daldafen.hektor.database.utils.TableDescriptor;
import fr.daldafen.hektor.utils.ArrayUtils;

/**
 * Read-only view joining comments with their author's names and photo from users.
 */
public class CommentWithUserView {

    // Database view
    public static final String TABLE_NAME = "comment_with_user";
    public static final String COLUMN_ID = "_id";

    // Database creation SQL statement
    private static final String DATABASE_CREATE = "CREATE VIEW " + TABLE_NAME + " AS SELECT " + CommentsTable.TABLE_NAME + ".*, users.n_first_name, users.n_last_name, users.photo_url FROM " + CommentsTable.TABLE_NAME + " LEFT OUTER JOIN users ON " + CommentsTable.TABLE_NAME + "." + CommentsTable.COLUMN_USER_ID + " = users.id";

    /**
     * The left outer join keeps comments with no matching user, their three user columns then
     * being null.
     */
    public static void onCreate(SQLiteDatabase database) {
        database.execSQL(DATABASE_CREATE);
    }

    public static void onUpgrade(SQLiteDatabase database, int oldVersion,
                                 int newVersion) {
        Log.w(CommentWithUserView.class.getName(), "Upgrading database from version "
                + oldVersion + " to " + newVersion
                + ", which will destroy all old data");
        // A view stores no rows, so dropping and recreating it loses no data.
        database.execSQL("DROP VIEW IF EXISTS " + TABLE_NAME);
        onCreate(database);
    }

    public static TableDescriptor getDescriptor() {
        final TableDescriptor tableDescriptor = new TableDescriptor();
        tableDescriptor.setTableName(TABLE_NAME);
        tableDescriptor.setColumnId(COLUMN_ID);
        final String[] commentsAvailableColumns = CommentsTable.getDescriptor().getAvailableColumns();
        // These names must match the three users columns the view selects, or projecting them
        // fails.
        final String[] usersAvailableColumns = new String[]{"n_first_name", "n_last_name", "photo_url"};
        tableDescriptor.setAvailableColumns(ArrayUtils.concat(commentsAvailableColumns, usersAvailableColumns));

        return tableDescriptor;
    }

}
