/*
 * Defines buyers_backup, a table whose column names all come from BuyersTable, and its description
 * for the content provider. onCreate creates it, onUpgrade drops and recreates it, and
 * getDescriptor reuses BuyersTable's projection list. The CREATE statement here and that list must
 * name the same columns, since projecting a column this table lacks fails when the query runs.
 */
package fr.daldafen.hektor.database;

import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import fr.daldafen.hektor.database.utils.TableDescriptor;

/**
 * A second buyers table, buyers_backup, with the same columns as buyers (the loader of
 * buyers_backup projects the columns of BuyersTable).
 */
public class BuyersTableBackup {

	// Database table
	public static final String TABLE_NAME = "buyers_backup";
	/**
	 * The id column takes BuyersTable's name, so rows from either table expose their row id under
	 * one column name.
	 */
	public static final String COLUMN_ID = BuyersTable.COLUMN_ID;

	/**
	 * Every column but _id, the min and max price and the connections count is text. The UNIQUE
	 * clause makes an insert with an existing external_id delete the old row and insert the new
	 * one, which gets a fresh _id. Rows whose external_id is null never clash, since SQLite treats
	 * nulls as distinct.
	 */
	private static final String DATABASE_CREATE =   "create table "
													+ TABLE_NAME + "("
													+ COLUMN_ID + " integer primary key autoincrement, "
													+ BuyersTable.COLUMN_TITLE + " text, "
													+ BuyersTable.COLUMN_MAIL + " text, "
													+ BuyersTable.COLUMN_ADDRESS + " text, "
													+ BuyersTable.COLUMN_CITY_ID + " text, "
													+ BuyersTable.COLUMN_HOME_PHONE + " text, "
													+ BuyersTable.COLUMN_WORK_PHONE + " text, "
													+ BuyersTable.COLUMN_MOBILE_PHONE + " text, "
													+ BuyersTable.COLUMN_FAX + " text, "
													+ BuyersTable.COLUMN_COMMENT + " text, "
													+ BuyersTable.COLUMN_TYPE + " text, "
													+ BuyersTable.COLUMN_LAST_NAME + " text, "
													+ BuyersTable.COLUMN_FIRST_NAME + " text, "
													+ BuyersTable.COLUMN_ARCHIVED + " text, "
													+ BuyersTable.COLUMN_PAYS + " text,"
													+ BuyersTable.COLUMN_REGISTRATION_DATE + " text, "
													+ BuyersTable.COLUMN_AGENCY + " text, "
													+ BuyersTable.COLUMN_NEGOTIATOR_ID + " text, "
													+ BuyersTable.COLUMN_LANGUAGE + " text, "
													+ BuyersTable.COLUMN_LOCK_VERSION + " text, "
													+ BuyersTable.COLUMN_EXTERNAL_ID + " text, "
													+ BuyersTable.COLUMN_PROPERTY_IDS + " text, "
													+ BuyersTable.COLUMN_APPOINTMENTS + " text, "
													+ BuyersTable.COLUMN_MODE + " text, "
													+ BuyersTable.COLUMN_CONNECTIONS + " text, "
													+ BuyersTable.COLUMN_PHOTO_USER + " text, "
													+ BuyersTable.COLUMN_CRITERIA_CITY_NAMES + " text, "
													+ BuyersTable.COLUMN_CRITERIA_TYPE_NAMES + " text, "
													+ BuyersTable.COLUMN_CRITERIA_CITY_IDS + " text, "
													+ BuyersTable.COLUMN_CRITERIA_TYPE_IDS + " text, "
													+ BuyersTable.COLUMN_CRITERIA_OFFER_ID + " text, "
													+ BuyersTable.COLUMN_CRITERIA_MIN_PRICE + " integer, "
													+ BuyersTable.COLUMN_CRITERIA_MAX_PRICE + " integer, "
													+ BuyersTable.COLUMN_CONNECTIONS_COUNT + " integer, "
													+ "UNIQUE(" + BuyersTable.COLUMN_EXTERNAL_ID + ") ON CONFLICT REPLACE);";

	public static void onCreate(SQLiteDatabase database) {
		database.execSQL(DATABASE_CREATE);
	}

	public static void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		Log.w(BuyersTableBackup.class.getName(), "Upgrading database from version " + oldVersion + " to "
				+ newVersion + ", which will destroy all old data");
		// The version numbers only feed the log message: whatever they are, the table and its rows
		// are dropped and the table is recreated empty. IF EXISTS lets this run when the table was
		// never made.
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
		onCreate(db);
	}

	public static TableDescriptor getDescriptor() {
		TableDescriptor ret = new TableDescriptor();
		ret.setTableName(TABLE_NAME);
		ret.setColumnId(COLUMN_ID);
		// Name and id column are this table's own, while the column list is whatever BuyersTable's
		// descriptor returns at each call.
		ret.setAvailableColumns(BuyersTable.getDescriptor().getAvailableColumns());
		return ret;
	}

}
