/*
 * Defines the SQLite table of appointment types, whose external_id is what appointments.type
 * points at in the appointment views. onCreate builds the table, onUpgrade discards and rebuilds
 * it, and getDescriptor reports its name, key and readable columns.
 */
package fr.daldafen.hektor.database;

import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import fr.daldafen.hektor.database.utils.TableDescriptor;

public class AppointmentTypesTable {

	// Database table
	public static final String TABLE_NAME = "appointment_types";
	public static final String COLUMN_ID = "_id";
	
	// Columns
	public static final String COLUMN_ORDER = "type_order";
	public static final String COLUMN_HAS_CONTACT = "has_contact";
	public static final String COLUMN_HAS_PROPERTIES = "has_properties";
	public static final String COLUMN_EXTERNAL_ID = "external_id";
	public static final String COLUMN_NAME = "name";

	/**
	 * Every column is required text. Because of the UNIQUE clause, inserting a row whose
	 * external_id already exists deletes the old row and adds the new one, so a type stored again
	 * under id "A1" replaces its earlier row and gets a new, higher _id.
	 */
	private static final String DATABASE_CREATE =   "create table "
													+ TABLE_NAME + "("
													+ COLUMN_ID + " integer primary key autoincrement, "
													+ COLUMN_ORDER + " text not null, "
													+ COLUMN_HAS_CONTACT + " text not null, "
													+ COLUMN_HAS_PROPERTIES + " text not null, "
													+ COLUMN_EXTERNAL_ID + " text not null, "
													+ COLUMN_NAME + " text not null, "
													+ "UNIQUE(" + COLUMN_EXTERNAL_ID + ") ON CONFLICT REPLACE);";

	public static void onCreate(SQLiteDatabase database) {
		database.execSQL(DATABASE_CREATE);
	}

	public static void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		Log.w(AppointmentTypesTable.class.getName(), "Upgrading database from version " + oldVersion + " to "
				+ newVersion + ", which will destroy all old data");
		// The drop has to come first, because the plain CREATE TABLE in onCreate fails if the
		// table still exists; the version numbers only feed the log.
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
		onCreate(db);
	}

	public static TableDescriptor getDescriptor() {
		TableDescriptor ret = new TableDescriptor();
		ret.setTableName(TABLE_NAME);
		ret.setColumnId(COLUMN_ID);
		// All six table columns are listed, _id last, in an order unlike the CREATE statement.
		String[] availableColumns = {COLUMN_ORDER, COLUMN_HAS_CONTACT, COLUMN_EXTERNAL_ID, COLUMN_HAS_PROPERTIES, COLUMN_NAME,
				COLUMN_ID};
		ret.setAvailableColumns(availableColumns);
		return ret;
	}
}
