/*
 * Defines the SQLite table of surfaces linked to a property by text id. onCreate creates it,
 * onUpgrade discards it and all its rows before recreating it, and getDescriptor reports the table
 * name, id column and column list through a TableDescriptor.
 */
package fr.daldafen.hektor.database;

import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import fr.daldafen.hektor.database.utils.TableDescriptor;

public class SurfacesTable {
	  
	  // Database table
	  public static final String TABLE_NAME = "surfaces";
	  public static final String COLUMN_ID = "_id";
	  public static final String COLUMN_PROPERTY_ID = "property_id";
	  public static final String COLUMN_LABEL = "label";
	  public static final String COLUMN_SIZE = "size";
	  public static final String COLUMN_PUBLIC_NOTE = "public_note";
	  public static final String COLUMN_NOTE = "note";
	  public static final String COLUMN_GROUP = "group_id";
	  public static final String COLUMN_ORDER = "order_id";
	  public static final String COLUMN_EXTERNAL_ID = "external_id";
	  
	  // Database creation SQL statement
	  private static final String DATABASE_CREATE = "create table " 
	      + TABLE_NAME 
	      + "(" 
	      + COLUMN_ID + " integer primary key autoincrement, " 
	      + COLUMN_PROPERTY_ID + " text, " 
	      + COLUMN_LABEL + " text, " 
	      + COLUMN_SIZE + " text, " 
	      + COLUMN_NOTE + " text, " 
	      + COLUMN_PUBLIC_NOTE + " text, " 
	      + COLUMN_GROUP + " text, " 
	      + COLUMN_ORDER + " text, " 
	      + COLUMN_EXTERNAL_ID + " text not null, "
	      + "UNIQUE(external_id) ON CONFLICT REPLACE" 
	      + ");";

	  /**
	   * Only external_id is required, and it is unique with ON CONFLICT REPLACE. A second insert
	   * with the same external_id deletes the first row and takes a new _id. All other columns are
	   * nullable text, including size and order_id.
	   */
	  public static void onCreate(SQLiteDatabase database) {
	    database.execSQL(DATABASE_CREATE);
	  }

	  /**
	   * The version numbers are only logged; any upgrade drops the whole table.
	   */
	  public static void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
	    Log.w(SurfacesTable.class.getName(), "Upgrading database from version " + oldVersion + " to "
	        + newVersion + ", which will destroy all old data");
	    database.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
	    onCreate(database);
	  }
	  
	  public static TableDescriptor getDescriptor() {
	    	TableDescriptor descriptor = new TableDescriptor();
	    	descriptor.setTableName(TABLE_NAME);
	    	descriptor.setColumnId(COLUMN_ID);
	    	
	    	// This order differs from the create statement, with note placed after order_id; _id
	    	// comes last.
	    	String[] columns = new String[] {COLUMN_PROPERTY_ID, COLUMN_LABEL, 
	    			COLUMN_SIZE, COLUMN_PUBLIC_NOTE, COLUMN_GROUP, COLUMN_ORDER, 
	    			COLUMN_NOTE, COLUMN_EXTERNAL_ID, COLUMN_ID};
	    	descriptor.setAvailableColumns(columns);
	    	
	    	return descriptor;
	    }

}
