/*
 * Defines the SQLite table of wizard field collections, each holding a structure, offer and type.
 * Rows are identified by a unique external id. onCreate creates the table, onUpgrade drops and
 * recreates it, and getDescriptor exposes its name, id column and columns as a TableDescriptor.
 */
package fr.daldafen.hektor.database;

import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import fr.daldafen.hektor.database.utils.TableDescriptor;

public class WizardFieldCollectionsTable {
	  
	  // Database table
	  public static final String TABLE_NAME = "wizard_field_collections";
	  public static final String COLUMN_ID = "_id";
	  public static final String COLUMN_STRUCTURE = "structure";
	  public static final String COLUMN_OFFER = "offer";
	  public static final String COLUMN_TYPE = "type";
	  public static final String COLUMN_EXTERNAL_ID = "external_id";
	  
	  // Database creation SQL statement
	  private static final String DATABASE_CREATE = "create table " 
	      + TABLE_NAME 
	      + "(" 
	      + COLUMN_ID + " integer primary key autoincrement, " 
	      + COLUMN_STRUCTURE + " text not null, "
	      + COLUMN_OFFER + " text not null, "
	      + COLUMN_TYPE + " text not null, "
	      + COLUMN_EXTERNAL_ID + " text not null, "
	      + "UNIQUE(external_id) ON CONFLICT REPLACE" 
	      + ");";

	  /**
	   * All four data columns are not null, so an insert missing any of them fails. A duplicate
	   * external_id replaces the existing row rather than failing.
	   */
	  public static void onCreate(SQLiteDatabase database) {
	    database.execSQL(DATABASE_CREATE);
	  }

	  public static void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
	    Log.w(WizardFieldCollectionsTable.class.getName(), "Upgrading database from version " + oldVersion + " to "
	        + newVersion + ", which will destroy all old data");
	    database.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
	    onCreate(database);
	  }
	  
	  public static TableDescriptor getDescriptor() {
	    	TableDescriptor descriptor = new TableDescriptor();
	    	descriptor.setTableName(TABLE_NAME);
	    	descriptor.setColumnId(COLUMN_ID);
	    	
	    	// The local _id is listed last, after the four data columns.
	    	String[] columns = new String[] {COLUMN_STRUCTURE, COLUMN_OFFER, COLUMN_TYPE, COLUMN_EXTERNAL_ID, COLUMN_ID};
	    	descriptor.setAvailableColumns(columns);

	    	return descriptor;
	    }

}
