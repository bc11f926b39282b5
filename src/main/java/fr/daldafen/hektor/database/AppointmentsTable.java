/*
 * Defines the SQLite table of appointments, keyed locally by _id and matched to remote records by
 * external_id. Its type, buyer and seller columns hold external ids, which the appointment views
 * join against appointment_types, buyer_details and seller_details. onCreate builds the table,
 * onUpgrade drops and rebuilds it, and getDescriptor reports every column as readable.
 */
package fr.daldafen.hektor.database;

import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import fr.daldafen.hektor.database.utils.TableDescriptor;

public class AppointmentsTable {

	// Database table
	public static final String TABLE_NAME = "appointments";
	public static final String COLUMN_ID = "_id";

	// Columns
	public static final String COLUMN_CONTENT = "content";
	public static final String COLUMN_START_DATE = "start_date";
	public static final String COLUMN_END_DATE = "end_date";
	/**
	 * Holds the type's external_id, not its local _id, since that is the column the views join on.
	 */
	public static final String COLUMN_TYPE = "type";
	public static final String COLUMN_PLACE = "place";
	public static final String COLUMN_NEGOTIATOR_ID = "negotiator_id";
	public static final String COLUMN_PROPERTY_NAMES = "property_names";
	/**
	 * seller and buyer are matched to seller_details.external_id and buyer_details.external_id in
	 * the combined view.
	 */
	public static final String COLUMN_SELLER = "seller";
	public static final String COLUMN_BUYER = "buyer";
	public static final String COLUMN_PROPERTIES = "properties";
	public static final String COLUMN_PROPERTIES_COLLECTION = "properties_collection";
	public static final String COLUMN_AGENCY_ID = "agency_id";
	public static final String COLUMN_LAST_NAME = "last_name";
	public static final String COLUMN_FIRST_NAME = "first_name";
	public static final String COLUMN_PHONE = "phone";
	public static final String COLUMN_EXTERNAL_ID = "external_id";

	/**
	 * Every column accepts NULL, external_id included. SQLite treats NULLs as distinct under
	 * UNIQUE, so rows without an external_id never replace one another. A second row with
	 * external_id "R7" does replace the first one and receives a new, higher _id.
	 */
	private static final String DATABASE_CREATE =   "create table "
													+ TABLE_NAME + "("
													+ COLUMN_ID + " integer primary key autoincrement, "
													+ COLUMN_CONTENT + " text null, "
													+ COLUMN_START_DATE + " text null, "
													+ COLUMN_END_DATE + " text null, "
													+ COLUMN_TYPE + " text null, "
													+ COLUMN_PLACE + " text null, "
													+ COLUMN_NEGOTIATOR_ID + " text null, "
													+ COLUMN_SELLER + " text null, "
													+ COLUMN_BUYER + " text null, "
													+ COLUMN_PROPERTIES + " text null, "
													+ COLUMN_AGENCY_ID + " text null, "
													+ COLUMN_LAST_NAME + " text null, "
													+ COLUMN_FIRST_NAME + " text null, "
													+ COLUMN_PROPERTY_NAMES + " text null, "
													+ COLUMN_PHONE + " text null, "
													+ COLUMN_PROPERTIES_COLLECTION + " text null, "
													+ COLUMN_EXTERNAL_ID + " text null, "
													+ "UNIQUE(" + COLUMN_EXTERNAL_ID + ") ON CONFLICT REPLACE);";

	public static void onCreate(SQLiteDatabase database) {
		database.execSQL(DATABASE_CREATE);
	}

	public static void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		Log.w(AppointmentsTable.class.getName(), "Upgrading database from version " + oldVersion + " to "
				+ newVersion + ", which will destroy all old data");
		// Every stored appointment is lost on upgrade, whatever the version numbers. The drop must
		// precede onCreate because its CREATE TABLE fails on an existing table.
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
		onCreate(db);
	}

	public static TableDescriptor getDescriptor() {
		TableDescriptor ret = new TableDescriptor();
		ret.setTableName(TABLE_NAME);
		ret.setColumnId(COLUMN_ID);
		// All 17 table columns are listed, _id included, in an order unlike the CREATE statement;
		// both appointment views reuse this array as the start of their own column lists.
		String[] availableColumns = {COLUMN_CONTENT, COLUMN_START_DATE, COLUMN_END_DATE, COLUMN_TYPE, COLUMN_PLACE, COLUMN_NEGOTIATOR_ID,
				COLUMN_SELLER, COLUMN_BUYER, COLUMN_PROPERTIES, COLUMN_AGENCY_ID, COLUMN_LAST_NAME, COLUMN_FIRST_NAME,
				COLUMN_PHONE, COLUMN_ID, COLUMN_PROPERTY_NAMES, COLUMN_PROPERTIES_COLLECTION, COLUMN_EXTERNAL_ID};
		ret.setAvailableColumns(availableColumns);
		return ret;
	}
}
