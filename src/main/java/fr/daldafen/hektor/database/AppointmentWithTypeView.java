/*
 * Defines a SQLite view that adds each appointment's type name to its row by left-joining
 * appointments.type to appointment_types.external_id. onCreate installs it and onUpgrade drops and
 * reinstalls it. getDescriptor lists its readable columns as the appointments columns followed by
 * name.
 */
package fr.daldafen.hektor.database;

import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;
import android.util.Log;

import fr.daldafen.hektor.database.utils.TableDescriptor;
import fr.daldafen.hektor.utils.ArrayUtils;

public class AppointmentWithTypeView {

	// Database view
	public static final String TABLE_NAME = "appointments_with_type";

	// Columns
	public static final String COLUMN_ID = BaseColumns._ID;
	public static final String COLUMN_START_DATE = AppointmentsTable.COLUMN_START_DATE;
	public static final String COLUMN_EXTERNAL_ID = AppointmentsTable.COLUMN_EXTERNAL_ID;

	/**
	 * Appointments whose type is null or matches no type row still appear, with name NULL. Since
	 * appointment_types.external_id is unique, each appointment yields at most one row here.
	 */
	private static final String DATABASE_CREATE =   "CREATE VIEW "
													+ TABLE_NAME + " AS SELECT "
													+ AppointmentsTable.TABLE_NAME + ".*, "
													+ AppointmentTypesTable.TABLE_NAME + "." + AppointmentTypesTable.COLUMN_NAME
													+ " FROM "
													+ AppointmentsTable.TABLE_NAME
													+ " LEFT OUTER JOIN "
													+ AppointmentTypesTable.TABLE_NAME
													+ " ON "
													+ AppointmentsTable.TABLE_NAME + "." + AppointmentsTable.COLUMN_TYPE
													+ " = "
													+ AppointmentTypesTable.TABLE_NAME + "." + AppointmentTypesTable.COLUMN_EXTERNAL_ID
													;

	public static void onCreate(SQLiteDatabase database) {
		database.execSQL(DATABASE_CREATE);
	}

	public static void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		Log.w(AppointmentWithTypeView.class.getName(), "Upgrading database from version " + oldVersion + " to "
				+ newVersion + ", which will destroy all old data");
		// Only the view definition is dropped; no appointment or type rows are lost.
		db.execSQL("DROP VIEW IF EXISTS " + TABLE_NAME);
		onCreate(db);
	}

	public static TableDescriptor getDescriptor() {
		TableDescriptor ret = new TableDescriptor();
		ret.setTableName(TABLE_NAME);
		ret.setColumnId(COLUMN_ID);
		String[] appointmentsAvailableColumns = AppointmentsTable.getDescriptor().getAvailableColumns();
		String[] typesAvailableColumns = {AppointmentTypesTable.COLUMN_NAME};
		// Gives the 17 appointments columns plus name, 18 in all.
		String[] availableColumns = ArrayUtils.concat(appointmentsAvailableColumns, typesAvailableColumns);
		ret.setAvailableColumns(availableColumns);
		return ret;
	}
}
