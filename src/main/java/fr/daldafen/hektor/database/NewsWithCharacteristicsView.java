package fr.daldafen.hektor.database;

import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import fr.daldafen.hektor.database.utils.TableDescriptor;
import fr.daldafen.hektor.utils.ArrayUtils;

/**
 * View joining appointments with their type name.
 */
public class NewsWithCharacteristicsView {

    /**
     * DATABASE_CREATE repeats this name as a literal, so both must change together.
     */
    public static final String TABLE_NAME = "appointments_with_type";

    /** Columns */
    public static final String COLUMN_ID = "_id";
    public static final String COLUMN_EXTERNAL_ID = "external_id";
    public static final String COLUMN_START_DATE = "start_date";

    /**
     * The Constant DATABASE_CREATE.
     */
    private static final String DATABASE_CREATE = "CREATE VIEW appointments_with_type AS SELECT appointments.*, appointment_types.name FROM appointments, appointment_types WHERE appointments.type = appointment_types.external_id";

    /**
     * Creates the view.
     * 
     * @param database
     *            the database
     */
    public static void onCreate(final SQLiteDatabase database) {
        // An inner join: appointments whose type matches no appointment_types.external_id are left
        // out of the view. Both tables must exist before the view is queried.
        database.execSQL(DATABASE_CREATE);
    }

    /**
     * Drops and recreates the view.
     * 
     * @param db
     *            the db
     * @param oldVersion
     *            the old version
     * @param newVersion
     *            the new version
     */
    public static void onUpgrade(final SQLiteDatabase db, final int oldVersion, final int newVersion) {
        Log.w(NewsWithCharacteristicsView.class.getName(), "Upgrading database from version " + oldVersion + " to " + newVersion + ", which will destroy all old data");
        // A view stores no rows, so dropping and recreating it loses nothing.
        db.execSQL("DROP VIEW IF EXISTS " + TABLE_NAME);
        onCreate(db);
    }

    /**
     * Returns a descriptor for current table.
     * 
     * @return TableDescriptor
     */
    public static TableDescriptor getDescriptor() {

        TableDescriptor descriptor = new TableDescriptor();

        descriptor.setTableName(TABLE_NAME);

        descriptor.setColumnId(COLUMN_ID);

        // The view exposes appointments.* followed by name, so the descriptor appends name to the
        // appointments column list in that order.
        String[] availableColumns1 = AppointmentsTable.getDescriptor().getAvailableColumns();
        String[] availableColumns2 = { "name" };
        descriptor.setAvailableColumns(ArrayUtils.concat(availableColumns1, availableColumns2));

        return descriptor;
    }

}
