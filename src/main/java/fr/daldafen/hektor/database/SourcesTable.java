/*
 * Defines the SQLite table of named sources. onCreate runs the create statement, onUpgrade drops
 * the table and rebuilds it empty, and getDescriptor packs the table name, id column and listed
 * columns into a TableDescriptor for other code to use.
 */
package fr.daldafen.hektor.database;

import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import fr.daldafen.hektor.database.utils.TableDescriptor;

public class SourcesTable {
	  
	  // Database table
	  public static final String TABLE_NAME = "sources";
	  public static final String COLUMN_ID = "_id";
	  public static final String COLUMN_NAME = "name";
	  
	  // Database creation SQL statement
	  private static final String DATABASE_CREATE = "create table " 
	      + TABLE_NAME 
	      + "(" 
	      + COLUMN_ID + " integer primary key autoincrement, " 
	      + COLUMN_NAME + " text not null, "
	      + "UNIQUE(name) ON CONFLICT REPLACE" 
	      + ");";

	  /**
	   * The name column is unique with ON CONFLICT REPLACE, so inserting an existing name deletes
	   * the old row and inserts a new one with a fresh _id instead of failing.
	   */
	  public static void onCreate(SQLiteDatabase database) {
	    database.execSQL(DATABASE_CREATE);
	  }

	  public static void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
	    Log.w(SourcesTable.class.getName(), "Upgrading database from version " + oldVersion + " to "
	        + newVersion + ", which will destroy all old data");
	    database.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
	    onCreate(database);
	  }
	  
	  public static TableDescriptor getDescriptor() {
	    	TableDescriptor descriptor = new TableDescriptor();
	    	descriptor.setTableName(TABLE_NAME);
	    	descriptor.setColumnId(COLUMN_ID);
	    	
	    	// The local id column is listed after the data column.
	    	String[] columns = new String[] {COLUMN_NAME, COLUMN_ID};
	    	descriptor.setAvailableColumns(columns);

	    	return descriptor;
	    }

}
