/*
 * Defines the SQLite table of users. Each row is keyed locally by an autoincrement _id and
 * identified remotely by a unique text id. onCreate builds the schema, onUpgrade drops it with
 * every row and rebuilds it, and getDescriptor lists the table name, local id column and every
 * column for callers that read the table through a TableDescriptor.
 */
package fr.daldafen.hektor.database;

import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import fr.daldafen.hektor.database.utils.TableDescriptor;

public class UsersTable {

	// Database table
	public static final String TABLE_NAME = "users";
	public static final String COLUMN_ID = "_id";
	/**
	 * The stored name is "id", which is separate from the local "_id" key. The create statement
	 * makes this column unique, so it decides which row an incoming user replaces.
	 */
	public static final String COLUMN_EXTERNAL_ID = "id";
	public static final String COLUMN_LOGIN = "login";

	/**
	 * The string values below are the real column names in the schema. Changing one changes the
	 * table layout, and the only migration path is onUpgrade, which drops all rows.
	 */
	public static final String COLUMN_USER_TYPE = "user_dype";
	public static final String COLUMN_AGENCY_ID = "agency_id";
	public static final String COLUMN_AGENCY = "agency";
	public static final String COLUMN_TITILE = "title";
	public static final String COLUMN_FIRST_NAME = "n_first_name";
	public static final String COLUMN_LAST_NAME = "n_last_name";
	public static final String COLUMN_FUNCTION = "function";
	public static final String COLUMN_PHONE = "phone";
	public static final String COLUMN_EMAIL = "email";
	public static final String COLUMN_ADDRESS = "address";
	public static final String COLUMN_CITY_ID = "city_id";
	public static final String COLUMN_LATITUDE = "latitude";
	public static final String COLUMN_LONGITUDE = "longitude";
	public static final String COLUMN_WEBSITE = "website";
	public static final String COLUMN_PHOTO_URL = "photo_url";
	public static final String COLUMN_LOGO_URL = "logo_url";
	public static final String COLUMN_COLOR = "color";
	public static final String COLUMN_OFFERS_SUMMARY = "offers_summary";
	public static final String COLUMN_EDITION_RIGHTS = "edition_rights";
	public static final String COLUMN_PROTEXA_RIGHTS = "protexa_rights";

	// Database creation SQL statement
	private static final String DATABASE_CREATE = "create table "
			+ TABLE_NAME + "(" + COLUMN_ID
			+ " integer primary key autoincrement, " + COLUMN_EXTERNAL_ID
			+ " text not null, " + COLUMN_LOGIN + " text not null, "
			+ COLUMN_USER_TYPE + " text, " + COLUMN_AGENCY_ID + " text, "
			+ COLUMN_AGENCY + " text, " + COLUMN_TITILE + " text, "
			+ COLUMN_FIRST_NAME + " text, " + COLUMN_LAST_NAME + " text, "
			+ COLUMN_FUNCTION + " text, " + COLUMN_PHONE + " text, "
			+ COLUMN_EMAIL + " text, " + COLUMN_ADDRESS + " text, "
			+ COLUMN_CITY_ID + " text, " + COLUMN_LATITUDE + " text, "
			+ COLUMN_LONGITUDE + " text, " + COLUMN_WEBSITE + " text, "
			+ COLUMN_PHOTO_URL + " text, " + COLUMN_LOGO_URL + " text, "
			+ COLUMN_COLOR + " text," +
			COLUMN_OFFERS_SUMMARY + " text," +
			COLUMN_EDITION_RIGHTS + " text,"+
			COLUMN_PROTEXA_RIGHTS + " text,"
			+ "UNIQUE(" + COLUMN_EXTERNAL_ID + ") ON CONFLICT REPLACE" 
			+ ");";

	/**
	 * Only id and login are not null, and every other column, latitude and longitude included, is
	 * plain text. Because of UNIQUE(id) ON CONFLICT REPLACE, inserting a user whose id already
	 * exists removes the old row and inserts the new one under a new _id.
	 */
	public static void onCreate(SQLiteDatabase database) {
		database.execSQL(DATABASE_CREATE);
	}

	/**
	 * Both versions are used only in the log message; every upgrade destroys and recreates the
	 * table.
	 */
	public static void onUpgrade(SQLiteDatabase database, int oldVersion,
			int newVersion) {
		Log.w(UsersTable.class.getName(),
				"Upgrading database from version " + oldVersion + " to "
						+ newVersion + ", which will destroy all old data");
		database.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
		onCreate(database);
	}

	public static TableDescriptor getDescriptor() {
		TableDescriptor descriptor = new TableDescriptor();
		descriptor.setTableName(TABLE_NAME);
		descriptor.setColumnId(COLUMN_ID);

		// Every column of the create statement appears here, with _id placed last.
		String[] columns = new String[] { COLUMN_EXTERNAL_ID, COLUMN_LOGIN,
				COLUMN_USER_TYPE, COLUMN_AGENCY_ID, COLUMN_AGENCY,
				COLUMN_TITILE, COLUMN_FIRST_NAME, COLUMN_LAST_NAME,
				COLUMN_FUNCTION, COLUMN_PHONE, COLUMN_EMAIL, COLUMN_ADDRESS,
				COLUMN_CITY_ID, COLUMN_LATITUDE, COLUMN_LONGITUDE,
				COLUMN_WEBSITE, COLUMN_PHOTO_URL, COLUMN_LOGO_URL, COLUMN_COLOR,
				COLUMN_OFFERS_SUMMARY, COLUMN_EDITION_RIGHTS, COLUMN_PROTEXA_RIGHTS, COLUMN_ID };
		descriptor.setAvailableColumns(columns);

		return descriptor;
	}

}
