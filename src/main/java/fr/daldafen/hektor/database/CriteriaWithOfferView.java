/*
 * Defines the criteria_with_offer view: each criteria row with the name of the offers row whose
 * external_id equals its offer_external_id. onCreate creates it, onUpgrade drops and recreates it,
 * and getDescriptor gives the criteria columns plus name.
 */
package fr.daldafen.hektor.database;

import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import fr.daldafen.hektor.database.utils.TableDescriptor;
import fr.daldafen.hektor.utils.ArrayUtils;

/**
 * Read-only view joining criteria with the name of their offer from offers.
 */
public class CriteriaWithOfferView {

    // Database view
    public static final String TABLE_NAME = "criteria_with_offer";
    public static final String COLUMN_ID = "_id";

    // Database creation SQL statement
    private static final String DATABASE_CREATE = "CREATE VIEW " + TABLE_NAME + " AS SELECT " + CriteriaTable.TABLE_NAME + ".*, offers.name FROM " + CriteriaTable.TABLE_NAME + " LEFT OUTER JOIN offers ON " + CriteriaTable.TABLE_NAME + "." + CriteriaTable.COLUMN_OFFER_EXTERNAL_ID + " = offers.external_id";

    /**
     * Criteria without a matching offer stay in the view with a null name. The name is unambiguous
     * only while criteria itself has no column called name.
     */
    public static void onCreate(SQLiteDatabase database) {
        database.execSQL(DATABASE_CREATE);
    }

    public static void onUpgrade(SQLiteDatabase database, int oldVersion,
                                 int newVersion) {
        Log.w(CriteriaWithOfferView.class.getName(), "Upgrading database from version "
                + oldVersion + " to " + newVersion
                + ", which will destroy all old data");
        // Dropping a view deletes no rows, so this rebuild keeps all criteria and offers data.
        database.execSQL("DROP VIEW IF EXISTS " + TABLE_NAME);
        onCreate(database);
    }

    public static TableDescriptor getDescriptor() {
        final TableDescriptor tableDescriptor = new TableDescriptor();
        tableDescriptor.setTableName(TABLE_NAME);
        tableDescriptor.setColumnId(COLUMN_ID);
        final String[] criteriaAvailableColumns = CriteriaTable.getDescriptor().getAvailableColumns();
        // Must match the offers column the view selects.
        final String[] offersAvailableColumns = new String[]{"name"};
        tableDescriptor.setAvailableColumns(ArrayUtils.concat(criteriaAvailableColumns, offersAvailableColumns));

        return tableDescriptor;
    }

}
