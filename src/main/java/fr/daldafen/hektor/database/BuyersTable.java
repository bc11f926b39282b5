/*
 * Defines the SQLite buyers table, keyed locally by _id and uniquely by external_id, with
 * onCreate, onUpgrade and getDescriptor playing the same roles as in the other table classes. Its
 * first 24 columns carry the same names and types as buyer_details. The class's b_last_name
 * constant also names the buyer display-name column of the appointment-with-contacts view.
 */
package fr.daldafen.hektor.database;

import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;
import android.util.Log;

import fr.daldafen.hektor.database.utils.TableDescriptor;

/**
 * Holds the buyer_details fields plus connection, photo and search criteria columns.
 */
public class  BuyersTable {
	
	// Database table
	public static final String TABLE_NAME = "buyers";
	/**
	 * The same string as BaseColumns._ID, which getDescriptor lists instead of this constant.
	 */
	public static final String COLUMN_ID = "_id";
	
	// Columns
	public static final String COLUMN_TITLE = "title";
	public static final String COLUMN_MAIL = "mail";
	public static final String COLUMN_ADDRESS = "address";
	public static final String COLUMN_CITY_ID = "city_id";
	public static final String COLUMN_HOME_PHONE = "home_phone";
	public static final String COLUMN_WORK_PHONE = "work_phone";
	public static final String COLUMN_MOBILE_PHONE = "mobile_phone";
	public static final String COLUMN_FAX = "fax";
	public static final String COLUMN_COMMENT = "comment";
	public static final String COLUMN_TYPE = "type";
	/**
	 * AppointmentWithTypeAndContactsView uses this constant as the alias of its computed buyer
	 * name, so changing it renames that view column too.
	 */
	public static final String COLUMN_LAST_NAME = "b_last_name";
	public static final String COLUMN_FIRST_NAME = "b_first_name";
	public static final String COLUMN_ARCHIVED = "archived";
	public static final String COLUMN_REGISTRATION_DATE = "registration_date";
	public static final String COLUMN_AGENCY = "agency";
	public static final String COLUMN_NEGOTIATOR_ID = "negotiator_id";
	public static final String COLUMN_PROPERTY_IDS = "property_ids";
	public static final String COLUMN_APPOINTMENTS = "appointments";
	public static final String COLUMN_LANGUAGE = "language";
	public static final String COLUMN_LOCK_VERSION = "lock_version";
	public static final String COLUMN_EXTERNAL_ID = "external_id";
	public static final String COLUMN_MODE = "mode";
	public static final String COLUMN_PAYS = "pays";
	/**
	 * The ten columns from here on exist only in this table, not in buyer_details.
	 */
	public static final String COLUMN_PHOTO_USER = "photo_user";
	public static final String COLUMN_CONNECTIONS_COUNT = "connections_count";
	public static final String COLUMN_CRITERIA_CITY_NAMES = "criteria_city_names";
	public static final String COLUMN_CRITERIA_TYPE_NAMES = "criteria_type_names";
	public static final String COLUMN_CRITERIA_CITY_IDS = "criteria_city_ids";
	public static final String COLUMN_CRITERIA_TYPE_IDS = "criteria_type_ids";
	public static final String COLUMN_CRITERIA_OFFER_ID = "criteria_offer_id";
	/**
	 * The two price bounds and connections_count are the only integer columns. With integer
	 * affinity, SQLite stores a numeric string such as "150000" as the number 150000, so
	 * comparisons on them are numeric rather than textual.
	 */
	public static final String COLUMN_CRITERIA_MIN_PRICE = "criteria_min_price";
	public static final String COLUMN_CRITERIA_MAX_PRICE = "criteria_max_price";
	public static final String COLUMN_CONNECTIONS = "connections";
	
	/**
	 * No column is NOT NULL. external_id is UNIQUE with REPLACE, so a buyer stored again with the
	 * same external_id replaces the earlier row and gets a new, higher _id, while NULL
	 * external_ids never conflict.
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
													+ COLUMN_CONNECTIONS + " text, "
													+ COLUMN_PHOTO_USER + " text, "
													+ COLUMN_CRITERIA_CITY_NAMES + " text, "
													+ COLUMN_CRITERIA_TYPE_NAMES + " text, "
													+ COLUMN_CRITERIA_CITY_IDS + " text, "
													+ COLUMN_CRITERIA_TYPE_IDS + " text, "
													+ COLUMN_CRITERIA_OFFER_ID + " text, "
													+ COLUMN_CRITERIA_MIN_PRICE + " integer, "
													+ COLUMN_CRITERIA_MAX_PRICE + " integer, "
													+ COLUMN_CONNECTIONS_COUNT + " integer, "
													+ "UNIQUE(" + COLUMN_EXTERNAL_ID + ") ON CONFLICT REPLACE);";
	
	public static void onCreate(SQLiteDatabase database) {
		database.execSQL(DATABASE_CREATE);
	}
	
	public static void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		Log.w(BuyersTable.class.getName(), "Upgrading database from version " + oldVersion + " to "
				+ newVersion + ", which will destroy all old data");
		// The drop must precede onCreate, whose CREATE TABLE fails on an existing table. Every
		// buyers row is lost whatever the version numbers, and buyer_details is not touched.
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
		onCreate(db);
	}

	public static TableDescriptor getDescriptor() {
		TableDescriptor ret = new TableDescriptor();
		ret.setTableName(TABLE_NAME);
		ret.setColumnId(COLUMN_ID);
		// All 34 table columns are listed, the 24 shared with buyer_details first, in an order
		// unlike the CREATE statement.
		String[] availableColumns = {COLUMN_TITLE, COLUMN_MAIL, COLUMN_ADDRESS, COLUMN_CITY_ID, COLUMN_HOME_PHONE, 
				COLUMN_WORK_PHONE, COLUMN_MOBILE_PHONE, COLUMN_FAX, COLUMN_COMMENT, COLUMN_TYPE, COLUMN_LAST_NAME, 
				COLUMN_FIRST_NAME, COLUMN_ARCHIVED, COLUMN_EXTERNAL_ID, BaseColumns._ID, COLUMN_REGISTRATION_DATE,
				COLUMN_AGENCY, COLUMN_NEGOTIATOR_ID, COLUMN_LANGUAGE, COLUMN_LOCK_VERSION, COLUMN_PROPERTY_IDS,
				COLUMN_APPOINTMENTS, COLUMN_MODE, COLUMN_PAYS, COLUMN_PHOTO_USER, COLUMN_CONNECTIONS_COUNT,
				COLUMN_CRITERIA_CITY_IDS, COLUMN_CRITERIA_TYPE_IDS, COLUMN_CRITERIA_OFFER_ID, COLUMN_CRITERIA_MIN_PRICE,
				COLUMN_CRITERIA_MAX_PRICE, COLUMN_CRITERIA_CITY_NAMES, COLUMN_CRITERIA_TYPE_NAMES, COLUMN_CONNECTIONS};
		ret.setAvailableColumns(availableColumns);
		return ret;
	}

}
