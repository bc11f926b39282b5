/*
 * Defines the SQLite table of buyer contact details, one row per remote buyer identified by
 * external_id. The appointment-with-contacts view joins appointments.buyer to this table to build
 * a buyer display name, and BuyerWithDataView adds negotiator and city data to its rows. onCreate
 * builds the table, onUpgrade drops and rebuilds it, and getDescriptor reports all its columns.
 */
package fr.daldafen.hektor.database;

import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;
import android.util.Log;

import fr.daldafen.hektor.database.utils.TableDescriptor;

public class BuyerDetailsTable {
	
	// Database table
	public static final String TABLE_NAME = "buyer_details";
	/**
	 * The same string as BaseColumns._ID, which getDescriptor lists in its place.
	 */
	public static final String COLUMN_ID = "_id";
	
	// Columns
	public static final String COLUMN_TITLE = "title";
	public static final String COLUMN_MAIL = "mail";
	public static final String COLUMN_ADDRESS = "address";
	/**
	 * Matched against cities.external_id in BuyerWithDataView.
	 */
	public static final String COLUMN_CITY_ID = "city_id";
	public static final String COLUMN_HOME_PHONE = "home_phone";
	public static final String COLUMN_WORK_PHONE = "work_phone";
	public static final String COLUMN_MOBILE_PHONE = "mobile_phone";
	public static final String COLUMN_FAX = "fax";
	public static final String COLUMN_COMMENT = "comment";
	public static final String COLUMN_TYPE = "type";
	/**
	 * b_last_name and b_first_name differ from the appointments table's last_name and first_name.
	 * BuyersTable uses the same two names, and b_last_name is also the alias of the buyer display
	 * name in the appointment view.
	 */
	public static final String COLUMN_LAST_NAME = "b_last_name";
	public static final String COLUMN_FIRST_NAME = "b_first_name";
	public static final String COLUMN_ARCHIVED = "archived";
	public static final String COLUMN_REGISTRATION_DATE = "registration_date";
	public static final String COLUMN_AGENCY = "agency";
	/**
	 * Matched against users.id in BuyerWithDataView, so a buyer whose negotiator has no users row
	 * gets null negotiator names there.
	 */
	public static final String COLUMN_NEGOTIATOR_ID = "negotiator_id";
	public static final String COLUMN_PROPERTY_IDS = "property_ids";
	public static final String COLUMN_APPOINTMENTS = "appointments";
	public static final String COLUMN_LANGUAGE = "language";
	public static final String COLUMN_LOCK_VERSION = "lock_version";
	public static final String COLUMN_EXTERNAL_ID = "external_id";
	public static final String COLUMN_MODE = "mode";
	public static final String COLUMN_PAYS = "pays";

	/**
	 * Every column is text with no NOT NULL constraint, so any field may be missing. external_id
	 * is UNIQUE with REPLACE, so storing a buyer again under the same external_id replaces its row
	 * and gives it a new, higher _id, while rows with a NULL external_id never conflict.
	 */
	private static final String DATABASE_CREATE =   "create table "
													+ TABLE_NAME + "("
													+ COLUMN_ID + " integer primary key autoincrement, "
													+ COLUMN_TITLE + " text, "
													+ COLUMN_MAIL + " text, "
													+ COLUMN_ADDRESS + " text, "
													+ COLUMN_CITY_ID + " text, "
													+ COLUMN_HOME_PHONE + " text, "
													+ COLUMN_WORK_PHONE + " text, "
													+ COLUMN_MOBILE_PHONE + " text, "
													+ COLUMN_FAX + " text, "
													+ COLUMN_COMMENT + " text, "
													+ COLUMN_TYPE + " text, "
													+ COLUMN_LAST_NAME + " text, "
													+ COLUMN_FIRST_NAME + " text, "
													+ COLUMN_ARCHIVED + " text, "
													+ COLUMN_PAYS + " text,"
													+ COLUMN_REGISTRATION_DATE + " text, "
													+ COLUMN_AGENCY + " text, "
													+ COLUMN_NEGOTIATOR_ID + " text, "
													+ COLUMN_LANGUAGE + " text, "
													+ COLUMN_LOCK_VERSION + " text, "
													+ COLUMN_EXTERNAL_ID + " text, "
													+ COLUMN_PROPERTY_IDS + " text, "
													+ COLUMN_APPOINTMENTS + " text, "
													+ COLUMN_MODE + " text, "
													+ "UNIQUE(" + COLUMN_EXTERNAL_ID + ") ON CONFLICT REPLACE);";
	
	public static void onCreate(SQLiteDatabase database) {
		database.execSQL(DATABASE_CREATE);
	}
	
	public static void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		Log.w(BuyerDetailsTable.class.getName(), "Upgrading database from version " + oldVersion + " to "
				+ newVersion + ", which will destroy all old data");
		// The drop must come before onCreate, whose CREATE TABLE fails if the table exists; all
		// buyer details are lost whatever the version numbers.
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
		onCreate(db);
	}

	public static TableDescriptor getDescriptor() {
		TableDescriptor ret = new TableDescriptor();
		ret.setTableName(TABLE_NAME);
		ret.setColumnId(COLUMN_ID);
		// All 24 table columns are listed, in an order unlike the CREATE statement;
		// BuyerWithDataView starts its own column list with this array.
		String[] availableColumns = {COLUMN_TITLE, COLUMN_MAIL, COLUMN_ADDRESS, COLUMN_CITY_ID, COLUMN_HOME_PHONE, 
				COLUMN_WORK_PHONE, COLUMN_MOBILE_PHONE, COLUMN_FAX, COLUMN_COMMENT, COLUMN_TYPE, COLUMN_LAST_NAME, 
				COLUMN_FIRST_NAME, COLUMN_ARCHIVED, COLUMN_EXTERNAL_ID, BaseColumns._ID, COLUMN_REGISTRATION_DATE,
				COLUMN_AGENCY, COLUMN_NEGOTIATOR_ID, COLUMN_LANGUAGE, COLUMN_LOCK_VERSION, COLUMN_PROPERTY_IDS,
				COLUMN_APPOINTMENTS, COLUMN_MODE, COLUMN_PAYS};
		ret.setAvailableColumns(availableColumns);
		return ret;
	}

}
