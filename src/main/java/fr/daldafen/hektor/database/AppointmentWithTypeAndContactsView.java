/*
 * Defines a SQLite view that pairs each appointment with its type name and with one-line display
 * names for its buyer and seller. It joins appointments to appointment_types, buyer_details and
 * seller_details through their external_id columns, and all of those tables must exist when the
 * view is queried. getDescriptor lists the view's columns by appending the computed ones to the
 * appointments column list.
 */
package fr.daldafen.hektor.database;

import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;
import android.util.Log;

import fr.daldafen.hektor.database.utils.TableDescriptor;
import fr.daldafen.hektor.utils.ArrayUtils;

public class AppointmentWithTypeAndContactsView {

	// Database view
	public static final String TABLE_NAME = "appointments_with_type_and_contacts";

	// Columns
	public static final String COLUMN_ID = BaseColumns._ID;
	public static final String COLUMN_START_DATE = AppointmentsTable.COLUMN_START_DATE;
	public static final String COLUMN_EXTERNAL_ID = AppointmentsTable.COLUMN_EXTERNAL_ID;

	/**
	 * The left outer joins keep appointments that have no matching type, buyer or seller, with
	 * nulls in those columns. SQLite's || yields NULL when any operand is NULL, so title "M.",
	 * last name "Dupont" and first name "Jean" give "M. Dupont Jean", but a missing first name
	 * makes the whole display name NULL.
	 */
	private static final String DATABASE_CREATE =   "CREATE VIEW "
													+ TABLE_NAME 
													+ " AS SELECT "
													+ AppointmentsTable.TABLE_NAME + ".*, "
													+ AppointmentTypesTable.TABLE_NAME + "." + AppointmentTypesTable.COLUMN_NAME 
													+ ", " 
													+ BuyerDetailsTable.TABLE_NAME + "." + BuyerDetailsTable.COLUMN_TITLE
													+ " || ' ' || " + BuyerDetailsTable.TABLE_NAME + "." + BuyerDetailsTable.COLUMN_LAST_NAME
													+ " || ' ' || " + BuyerDetailsTable.TABLE_NAME + "." + BuyerDetailsTable.COLUMN_FIRST_NAME
													+ " AS " + BuyersTable.COLUMN_LAST_NAME
													+ ", "
													+ "seller_details.title"
													+ " || ' ' || seller_details.s_last_name"
													+ " || ' ' || seller_details.first_name"
													+ " AS s_last_name"
													+ " FROM "
													+ AppointmentsTable.TABLE_NAME
													+ " LEFT OUTER JOIN "
													+ AppointmentTypesTable.TABLE_NAME
													+ " ON "
													+ AppointmentsTable.TABLE_NAME + "." + AppointmentsTable.COLUMN_TYPE
													+ " = "
													+ AppointmentTypesTable.TABLE_NAME + "." + AppointmentTypesTable.COLUMN_EXTERNAL_ID
													+ " LEFT OUTER JOIN "
													+ BuyerDetailsTable.TABLE_NAME
													+ " ON "
													+ AppointmentsTable.TABLE_NAME + "." + AppointmentsTable.COLUMN_BUYER
													+ " = "
													+ BuyerDetailsTable.TABLE_NAME + "." + BuyerDetailsTable.COLUMN_EXTERNAL_ID
													+ " LEFT OUTER JOIN "
													+ "seller_details"
													+ " ON "
													+ AppointmentsTable.TABLE_NAME + "." + AppointmentsTable.COLUMN_SELLER
													+ " = "
													+ "seller_details.external_id"
													;

	public static void onCreate(SQLiteDatabase database) {
		database.execSQL(DATABASE_CREATE);
	}

	public static void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		Log.w(AppointmentWithTypeAndContactsView.class.getName(), "Upgrading database from version " + oldVersion + " to "
				+ newVersion + ", which will destroy all old data");
		// Dropping a view discards only its definition; appointment, type and contact rows remain
		// in their tables.
		db.execSQL("DROP VIEW IF EXISTS " + TABLE_NAME);
		onCreate(db);
	}

	public static TableDescriptor getDescriptor() {
		TableDescriptor ret = new TableDescriptor();
		ret.setTableName(TABLE_NAME);
		ret.setColumnId(COLUMN_ID);
		String[] appointmentsAvailableColumns = AppointmentsTable.getDescriptor().getAvailableColumns();
		String[] typesAvailableColumns = {AppointmentTypesTable.COLUMN_NAME};
		String [] buyersAvailableColumns = {BuyersTable.COLUMN_LAST_NAME};
		String [] sellerssAvailableColumns = {"s_last_name"};
		
		// Gives the 17 appointments columns, then name, b_last_name and s_last_name, 20 names in
		// all, matching what the view returns.
		String[] availableColumns = ArrayUtils.concatAll(appointmentsAvailableColumns, typesAvailableColumns, buyersAvailableColumns, sellerssAvailableColumns);
		ret.setAvailableColumns(availableColumns);
		return ret;
	}
}
