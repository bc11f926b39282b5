/*
 * Opens the app's SQLite file through Android's SQLiteOpenHelper and hands schema work to
 * per-table and per-view classes. The framework calls onCreate when the file has no schema yet and
 * onUpgrade when the stored version is lower than DATABASE_VERSION. Each of these forwards the
 * database to the matching static method of every listed class, in a fixed order. clear empties
 * the rows of a list of tables but keeps the schema, so the views built on them stay defined.
 */
package fr.daldafen.hektor.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Helper to work with sqlite database
 */
public class HektorDatabaseHelper extends SQLiteOpenHelper {

    /**
     * Raising this number makes the framework call onUpgrade the next time an existing file is
     * opened. For example, a stored version of 101 with this value at 102 yields onUpgrade(db,
     * 101, 102). The table classes shown here drop and recreate themselves on any upgrade, so a
     * bump discards their stored rows.
     */
    private static final int DATABASE_VERSION = 102;
    // local name
    private static final String DATABASE_NAME = "hektor.db";

    /**
     * Instantiates a new hektor database helper.
     *
     * @param context
     *            the context
     */
    public HektorDatabaseHelper(Context context) {
        // A null factory gives the framework's default cursors. The file is not opened here; it is
        // opened on the first call to getWritableDatabase or getReadableDatabase.
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    /*
     * (non-Javadoc)
     * 
     * @see android.database.sqlite.SQLiteOpenHelper#onCreate(android.database. sqlite.SQLiteDatabase)
     */
    @Override
    public void onCreate(SQLiteDatabase database) {
        // Runs once for a new file, inside the transaction the framework opens around it. The view
        // classes come after several of the tables above them, so place any new view below the
        // tables it selects from.
        CredentialsTable.onCreate(database);
        RequestsTable.onCreate(database);
        UsersTable.onCreate(database);
        NotificationsTable.onCreate(database);
        PropertiesTable.onCreate(database);
        PropertiesSearchTable.onCreate(database);
        PropertiesSearchPropertiesLinkingTable.onCreate(database);
        OffersTable.onCreate(database);
        AppointmentsTable.onCreate(database);
        BuyersTable.onCreate(database);
        BuyersTableBackup.onCreate(database);
        SellersTable.onCreate(database);
        BuyerDetailsTable.onCreate(database);
        SellersDetailsTable.onCreate(database);
        NewsTable.onCreate(database);
        AppointmentTypesTable.onCreate(database);
        AppointmentWithTypeView.onCreate(database);
        CitiesTable.onCreate(database);
        BuyerWithDataView.onCreate(database);
        PropertyDetailsTable.onCreate(database);
        PropertyDetailsWithNegotiatorView.onCreate(database);
        PropertyTypesTable.onCreate(database);
        AppointmentWithTypeAndContactsView.onCreate(database);
        CommentsTable.onCreate(database);
        CommentWithUserView.onCreate(database);
        SurfacesTable.onCreate(database);
        WizardFieldCollectionsTable.onCreate(database);
        CriteriaTable.onCreate(database);
        SellerWithDataView.onCreate(database);
        CriteriaWithOfferView.onCreate(database);
        PropertyDetailsWithNegotiatorAndOfferView.onCreate(database);
        ReservationsTable.onCreate(database);
        PropertyAppointmentsTable.onCreate(database);
        PropertyAppointmentStatusTable.onCreate(database);
        ExportsTable.onCreate(database);
        SourcesTable.onCreate(database);
    }

    /*
     * (non-Javadoc)
     * 
     * @see android.database.sqlite.SQLiteOpenHelper#onUpgrade(android.database. sqlite.SQLiteDatabase, int, int)
     */
    @Override
    public void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
        // Each class receives the same old and new versions and decides its own migration. The
        // ones shown use the numbers only for logging, then drop and recreate, so their tables are
        // rebuilt empty. The order matches onCreate.
        CredentialsTable.onUpgrade(database, oldVersion, newVersion);
        RequestsTable.onUpgrade(database, oldVersion, newVersion);
        UsersTable.onUpgrade(database, oldVersion, newVersion);
        NotificationsTable.onUpgrade(database, oldVersion, newVersion);
        PropertiesTable.onUpgrade(database, oldVersion, newVersion);
        PropertiesSearchTable.onUpgrade(database, oldVersion, newVersion);
        PropertiesSearchPropertiesLinkingTable.onUpgrade(database, oldVersion, newVersion);
        OffersTable.onUpgrade(database, oldVersion, newVersion);
        AppointmentsTable.onUpgrade(database, oldVersion, newVersion);
        BuyersTable.onUpgrade(database, oldVersion, newVersion);
        BuyersTableBackup.onUpgrade(database, oldVersion, newVersion);
        SellersTable.onUpgrade(database, oldVersion, newVersion);
        BuyerDetailsTable.onUpgrade(database, oldVersion, newVersion);
        SellersDetailsTable.onUpgrade(database, oldVersion, newVersion);
        NewsTable.onUpgrade(database, oldVersion, newVersion);
        AppointmentTypesTable.onUpgrade(database, oldVersion, newVersion);
        AppointmentWithTypeView.onUpgrade(database, oldVersion, newVersion);
        CitiesTable.onUpgrade(database, oldVersion, newVersion);
        BuyerWithDataView.onUpgrade(database, oldVersion, newVersion);
        PropertyDetailsTable.onUpgrade(database, oldVersion, newVersion);
        PropertyDetailsWithNegotiatorView.onUpgrade(database, oldVersion, newVersion);
        PropertyTypesTable.onUpgrade(database, oldVersion, newVersion);
        AppointmentWithTypeAndContactsView.onUpgrade(database, oldVersion, newVersion);
        CommentsTable.onUpgrade(database, oldVersion, newVersion);
        CommentWithUserView.onUpgrade(database, oldVersion, newVersion);
        SurfacesTable.onUpgrade(database, oldVersion, newVersion);
        WizardFieldCollectionsTable.onUpgrade(database, oldVersion, newVersion);
        CriteriaTable.onUpgrade(database, oldVersion, newVersion);
        SellerWithDataView.onUpgrade(database, oldVersion, newVersion);
        CriteriaWithOfferView.onUpgrade(database, oldVersion, newVersion);
        PropertyDetailsWithNegotiatorAndOfferView.onUpgrade(database, oldVersion, newVersion);
        ReservationsTable.onUpgrade(database, oldVersion, newVersion);
        PropertyAppointmentsTable.onUpgrade(database, oldVersion, newVersion);
        PropertyAppointmentStatusTable.onUpgrade(database, oldVersion, newVersion);
        ExportsTable.onUpgrade(database, oldVersion, newVersion);
        SourcesTable.onUpgrade(database, oldVersion, newVersion);
    }

    /**
     * Deletes every row of the named tables but leaves the tables, the views and the stored
     * version in place, so no onCreate or onUpgrade follows.
     */
    public void clear() {
        // Opening here runs onCreate or onUpgrade first if the file needs it, and throws if the
        // file cannot be opened for writing.
        SQLiteDatabase db = getWritableDatabase();

        // A null where clause deletes all rows. Some tables are named here by literal strings and
        // others by their class's TABLE_NAME, so renaming a table given as a literal means editing
        // this list by hand.
        db.delete("credentials", null, null);
        db.delete("requests", null, null);
        db.delete("users", null, null);
        db.delete(NotificationsTable.TABLE_NAME, null, null);
        db.delete(PropertiesTable.TABLE_NAME, null, null);
        db.delete(PropertiesSearchTable.TABLE_NAME, null, null);
        db.delete(PropertiesSearchPropertiesLinkingTable.TABLE_NAME, null, null);
        db.delete(OffersTable.TABLE_NAME, null, null);
        db.delete("appointments", null, null);
        db.delete("buyers", null, null);
        db.delete("buyers_backup", null, null);
        db.delete("sellers", null, null);
        db.delete("buyer_details", null, null);
        db.delete("seller_details", null, null);
        db.delete(NewsTable.TABLE_NAME, null, null);
        db.delete("appointment_types", null, null);
        db.delete("cities", null, null);
        db.delete("property_details", null, null);
        db.delete("property_types", null, null);
        db.delete("comments", null, null);
        db.delete("surfaces", null, null);
        db.delete("wizard_field_collections", null, null);
        db.delete("criteria", null, null);
        db.delete("reservations", null, null);
        db.delete("property_appointments", null, null);
        db.delete("property_appointment_statuses", null, null);
        db.delete("exports", null, null);
        db.delete("sources", null, null);
    }

}
