/*
 * Defines the SQLite table of sellers with the same 24 text columns, _id and unique external_id as
 * SellersDetailsTable, under the table name sellers. onCreate builds it, onUpgrade drops and
 * rebuilds it empty, and getDescriptor returns a TableDescriptor with the name, id column and
 * every column. Its constants are separate from those of SellersDetailsTable, so a schema change
 * made in one class is not carried over to the other.
 */
package fr.daldafen.hektor.database;

import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import fr.daldafen.hektor.database.utils.TableDescriptor;

public class SellersTable {

    // Database table
    public static final String TABLE_NAME = "sellers";
    public static final String COLUMN_TITLE = "title";
    public static final String COLUMN_ADDRESS = "address";
    public static final String COLUMN_MAIL = "mail";
    public static final String COLUMN_HOME_PHONE = "home_phone";
    public static final String COLUMN_WORK_PHONE = "work_phone";
    public static final String COLUMN_MOBILE_PHONE = "mobile_phone";
    public static final String COLUMN_COMMENT = "comment";
    /**
     * first_name has no prefix while the last name is s_last_name; queries must use these exact
     * names.
     */
    public static final String COLUMN_FIRST_NAME = "first_name";
    public static final String COLUMN_LAST_NAME = "s_last_name";
    /**
     * integer primary key autoincrement makes _id the rowid alias, and SQLite never reuses the id
     * of a deleted row.
     */
    public static final String COLUMN_ID = "_id";
    public static final String COLUMN_TYPE = "type";
    /**
     * Unique with ON CONFLICT REPLACE: inserting a seller whose external_id is already stored
     * deletes the old row first, so the new row gets a new _id when _id is left unset; NULL
     * external ids never conflict.
     */
    public static final String COLUMN_EXTERNAL_ID = "external_id";
    public static final String COLUMN_REGISTRATION_DATE = "registration_date";
    public static final String COLUMN_ARCHIVED = "archived";
    public static final String COLUMN_FAX = "fax";
    public static final String COLUMN_NEGOTIATOR_ID = "negotiator_id";
    public static final String COLUMN_AGENCY = "agency";
    public static final String COLUMN_CITY_ID = "city_id";
    public static final String COLUMN_LANGUAGE = "language";
    public static final String COLUMN_LOCK_VERSION = "lock_version";
    public static final String COLUMN_PROPERTY_IDS = "property_ids";
    public static final String COLUMN_APPOINTMENTS = "appointments";
    public static final String COLUMN_MODE = "mode";
    /**
     * pays, like every column but _id, is text, so TEXT affinity turns a stored number into its
     * string form.
     */
    public static final String COLUMN_PAYS = "pays";

    // Database creation SQL statement
    private static final String DATABASE_CREATE = "create table " + TABLE_NAME + "("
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
            + COLUMN_PROPERTY_IDS + " text, "
            + COLUMN_EXTERNAL_ID + " text, "
            + COLUMN_APPOINTMENTS + " text, "
            + COLUMN_MODE + " text, "
            + "UNIQUE(" + COLUMN_EXTERNAL_ID + ") ON CONFLICT REPLACE"
            +");";

    public static void onCreate(SQLiteDatabase database) {
        // Throws if the table already exists, because the statement lacks IF NOT EXISTS.
        database.execSQL(DATABASE_CREATE);
    }

    public static void onUpgrade(SQLiteDatabase database, int oldVersion,
                                 int newVersion) {
        Log.w(SellersTable.class.getName(), "Upgrading database from version "
                + oldVersion + " to " + newVersion
                + ", which will destroy all old data");
        // Every version change discards all sellers; the table comes back empty.
        database.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
        onCreate(database);
    }

    public static TableDescriptor getDescriptor() {
        final TableDescriptor tableDescriptor = new TableDescriptor();
        tableDescriptor.setTableName(TABLE_NAME);
        tableDescriptor.setColumnId(COLUMN_ID);

        // Lists all 24 columns in the same order as SellersDetailsTable's descriptor, which
        // differs from the CREATE order.
        final String[] availableColumns = {COLUMN_TITLE, COLUMN_MAIL, COLUMN_ADDRESS, COLUMN_CITY_ID, COLUMN_HOME_PHONE, COLUMN_WORK_PHONE, COLUMN_MOBILE_PHONE, COLUMN_FAX, COLUMN_COMMENT, COLUMN_TYPE, COLUMN_LAST_NAME, COLUMN_FIRST_NAME, COLUMN_ARCHIVED, COLUMN_EXTERNAL_ID, COLUMN_ID, COLUMN_REGISTRATION_DATE, COLUMN_AGENCY, COLUMN_NEGOTIATOR_ID, COLUMN_LANGUAGE, COLUMN_LOCK_VERSION, COLUMN_PROPERTY_IDS, COLUMN_APPOINTMENTS, COLUMN_MODE, COLUMN_PAYS};
        tableDescriptor.setAvailableColumns(availableColumns);

        return tableDescriptor;
    }

}
