/*
 * Defines a SQLite view that extends every buyer_details row with its negotiator's first and last
 * names from users and its city name from cities. onCreate installs the view, and onUpgrade drops
 * and reinstalls it. getDescriptor lists the buyer_details columns followed by the three added
 * ones.
 */
package fr.daldafen.hektor.database;

import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;
import android.util.Log;

import fr.daldafen.hektor.database.utils.TableDescriptor;
import fr.daldafen.hektor.utils.ArrayUtils;

public class BuyerWithDataView {
	
	// Database view
	public static final String TABLE_NAME = "buyer_with_data";

	// Columns
	public static final String COLUMN_ID = BaseColumns._ID;
	public static final String COLUMN_LAST_NAME = BuyerDetailsTable.COLUMN_LAST_NAME;
	public static final String COLUMN_EXTERNAL_ID = BuyerDetailsTable.COLUMN_EXTERNAL_ID;

	/**
	 * Left outer joins keep each buyer even without a matching user or city, leaving n_first_name,
	 * n_last_name or name NULL. The users and cities tables must exist when the view is queried.
	 */
	private static final String DATABASE_CREATE =   "CREATE VIEW " + TABLE_NAME + " AS SELECT "
													+ BuyerDetailsTable.TABLE_NAME + ".*, "
													+ "users.n_first_name, "	
													+ "users.n_last_name, "
													+ "cities.name"
													+ " FROM " + BuyerDetailsTable.TABLE_NAME 
													+ " LEFT OUTER JOIN users"
													+ " ON "
													+ BuyerDetailsTable.TABLE_NAME + "." + BuyerDetailsTable.COLUMN_NEGOTIATOR_ID 
													+ " = " 
													+ "users.id"
													+ " LEFT OUTER JOIN cities"
													+ " ON "
													+ BuyerDetailsTable.TABLE_NAME + "." + BuyerDetailsTable.COLUMN_CITY_ID
													+ " = " 
													+ "cities.external_id"
													;
			
	public static void onCreate(SQLiteDatabase database) {
		database.execSQL(DATABASE_CREATE);
	}

	public static void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		Log.w(BuyerWithDataView.class.getName(), "Upgrading database from version " + oldVersion + " to "
				+ newVersion + ", which will destroy all old data");
		// Only the view definition goes; buyer rows stay in buyer_details.
		db.execSQL("DROP VIEW IF EXISTS " + TABLE_NAME);
		onCreate(db);
	}

	public static TableDescriptor getDescriptor() {
		TableDescriptor ret = new TableDescriptor();
		ret.setTableName(TABLE_NAME);
		ret.setColumnId(COLUMN_ID);
		String[] buyersAvailableColumns = BuyerDetailsTable.getDescriptor().getAvailableColumns();
		String[] usersAvailableColumns = {"n_first_name", "n_last_name"};
		String[] citiesAvailableColumns = {"name"};

		// Gives the 24 buyer_details columns plus n_first_name, n_last_name and name, 27 in all,
		// the bare names the view returns.
		String[] availableColumns = ArrayUtils.concatAll(buyersAvailableColumns, usersAvailableColumns, citiesAvailableColumns);
		ret.setAvailableColumns(availableColumns);
		return ret;
	}
}
