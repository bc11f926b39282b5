/*
 * Routes content URIs under one authority to table and view descriptors, and passes every query,
 * insert, update and delete to a shared ContentProviderHelper together with the SQLite helper. A
 * static UriMatcher maps each path to an integer code, and maps the same path followed by a
 * numeric segment to a second code. getDescriptor turns that code into a UriDescriptor. The
 * UriDescriptor holds the target TableDescriptor and a flag that says whether the URI names a
 * single row. onCreate builds the database and helper objects that the four data methods share, so
 * those methods depend on it having run first. The newsfeed-with-item descriptor is the one
 * exception: it is assembled here as a join of two tables instead of being taken from a table
 * class.
 */
package fr.daldafen.hektor.contentprovider;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.net.Uri;

import fr.daldafen.hektor.contentprovider.utils.ContentProviderHelper;
import fr.daldafen.hektor.contentprovider.utils.UriDescriptor;
import fr.daldafen.hektor.database.AppointmentTypesTable;
import fr.daldafen.hektor.database.AppointmentWithTypeAndContactsView;
import fr.daldafen.hektor.database.AppointmentWithTypeView;
import fr.daldafen.hektor.database.AppointmentsTable;
import fr.daldafen.hektor.database.BuyerDetailsTable;
import fr.daldafen.hektor.database.BuyerWithDataView;
import fr.daldafen.hektor.database.BuyersTable;
import fr.daldafen.hektor.database.BuyersTableBackup;
import fr.daldafen.hektor.database.CitiesTable;
import fr.daldafen.hektor.database.CommentWithUserView;
import fr.daldafen.hektor.database.CommentsTable;
import fr.daldafen.hektor.database.CredentialsTable;
import fr.daldafen.hektor.database.CriteriaTable;
import fr.daldafen.hektor.database.CriteriaWithOfferView;
import fr.daldafen.hektor.database.ExportsTable;
import fr.daldafen.hektor.database.HektorDatabaseHelper;
import fr.daldafen.hektor.database.NewsTable;
import fr.daldafen.hektor.database.NotificationsTable;
import fr.daldafen.hektor.database.OffersTable;
import fr.daldafen.hektor.database.PropertiesSearchPropertiesLinkingTable;
import fr.daldafen.hektor.database.PropertiesSearchTable;
import fr.daldafen.hektor.database.PropertiesTable;
import fr.daldafen.hektor.database.PropertyAppointmentStatusTable;
import fr.daldafen.hektor.database.PropertyAppointmentsTable;
import fr.daldafen.hektor.database.PropertyDetailsTable;
import fr.daldafen.hektor.database.PropertyDetailsWithNegotiatorAndOfferView;
import fr.daldafen.hektor.database.PropertyDetailsWithNegotiatorView;
import fr.daldafen.hektor.database.PropertyTypesTable;
import fr.daldafen.hektor.database.ReservationsTable;
import fr.daldafen.hektor.database.SellerWithDataView;
import fr.daldafen.hektor.database.SellersDetailsTable;
import fr.daldafen.hektor.database.SellersTable;
import fr.daldafen.hektor.database.SourcesTable;
import fr.daldafen.hektor.database.SurfacesTable;
import fr.daldafen.hektor.database.UsersTable;
import fr.daldafen.hektor.database.WizardFieldCollectionsTable;
import fr.daldafen.hektor.database.utils.TableDescriptor;
import fr.daldafen.hektor.utils.ArrayUtils;

/**
 * Instances keep no per-request state. Each call resolves its URI again through getDescriptor and
 * then delegates, so the only instance state is the two helper objects created in onCreate.
 */
public class HektorContentProvider extends ContentProvider {
    
    /**
     * Shared by all instances and filled once, in the static block, when the class loads. A URI
     * that fits no registered pattern yields UriMatcher.NO_MATCH. No switch case handles that
     * value, so such a URI ends in the default branch of getDescriptor and throws.
     */
    private static final UriMatcher sURIMatcher = new UriMatcher(UriMatcher.NO_MATCH);
    
    /**
     * Match codes come in pairs: a collection code, and the code ten above it for the same path
     * with a trailing numeric id. For example, USERS (30) is for users and USER_ID (40) is for
     * users/#. The values are read back only by addURI below and the switch in getDescriptor, so
     * they just need to be distinct per pattern. A new route needs a pair here, two addURI calls
     * and two switch cases.
     */
    private static final int CREDENTIALS = 10;
    private static final int CREDENTIAL_ID = 20;
    private static final int USERS = 30;
    private static final int USER_ID = 40;
    private static final int NOTIFICATIONS = 70;
    private static final int NOTIFICATION_ID = 80;
    private static final int PROPERTIES = 90;
    private static final int PROPERTY_ID = 100;
    private static final int PROPERTIES_SEARCH = 110;
    private static final int PROPERTIES_SEARCH_ID = 120;
    private static final int PROPERTIES_SEARCH_PROPERTIES_LINKING = 130;
    private static final int PROPERTIES_SEARCH_PROPERTIES_LINKING_ID = 140;
    private static final int OFFERS = 150;
    private static final int OFFERS_ID = 160;
    private static final int APPOINTMENTS = 170;
    private static final int APPOINTMENT_ID = 180;
    private static final int BUYERS = 190;
    private static final int BUYER_ID = 200;
    private static final int SELLERS = 210;
    private static final int SELLER_ID = 220;
    private static final int NEWSFEED = 230;
    private static final int NEWSFEED_ID = 240;
    private static final int NEWSFEED_WITH_ITEM = 250;
    private static final int NEWSFEED_WITH_ITEM_ID = 260;
    private static final int APPOINTMENT_TYPES = 270;
    private static final int APPOINTMENT_TYPE_ID = 280;
    private static final int APPOINTMENT_WITH_TYPE = 290;
    private static final int APPOINTMENT_WITH_TYPE_ID = 300;
    private static final int BUYER_WITH_DATA = 310;
    private static final int BUYER_WITH_DATA_ID = 320;
    private static final int CITIES = 330;
    private static final int CITY_ID = 340;
    private static final int PROPERTY_DETAILS = 350;
    private static final int PROPERTY_DETAILS_ID = 360;
    private static final int PROPERTY_DETAILS_WITH_NEGOTIATOR_DATA = 370;
    private static final int PROPERTY_DETAILS_WITH_NEGOTIATOR_DATA_ID = 380;
    private static final int PROPERTY_TYPES = 390;
    private static final int PROPERTY_TYPE_ID = 400;
    private static final int APPOINTMENT_WITH_TYPE_AND_CONTACTS = 410;
    private static final int APPOINTMENT_WITH_TYPE_AND_CONTACTS_ID = 420;
    private static final int COMMENTS = 430;
    private static final int COMMENT_ID = 440;
    private static final int COMMENT_WITH_USER = 450;
    private static final int COMMENT_WITH_USER_ID = 460;
    private static final int SURFACES = 470;
    private static final int SURFACE_ID = 480;
    private static final int WIZARD_FIELD_COLLECTIONS = 490;
    private static final int WIZARD_FIELD_COLLECTION_ID = 500;
    private static final int CRITERIA = 510;
    private static final int CRITERIA_ID = 520;
    private static final int SELLER_WITH_DATA = 530;
    private static final int SELLER_WITH_DATA_ID = 540;
    private static final int CRITERIA_WITH_OFFER = 550;
    private static final int CRITERIA_WITH_OFFER_ID = 560;
    private static final int PROPERTY_DETAILS_WITH_NEGOTIATOR_AND_OFFER = 570;
    private static final int PROPERTY_DETAILS_WITH_NEGOTIATOR_AND_OFFER_ID = 580;
    private static final int BUYER_DETAILS = 590;
    private static final int BUYER_DETAILS_ID = 600;
    private static final int SELLER_DETAILS = 610;
    private static final int SELLER_DETAILS_ID = 620;
    private static final int RESERVATIONS = 630;
    private static final int RESERVATIONS_ID = 640;
    private static final int BUYERS_BACKUP = 650;
    private static final int BUYERS_BACKUP_ID = 660;
    private static final int PROPERTY_APPOINTMENTS = 670;
    private static final int PROPERTY_APPOINTMENTS_ID = 680;
    private static final int PROPERTY_APPOINTMENT_STATUS = 690;
    private static final int PROPERTY_APPOINTMENT_STATUS_ID = 700;
    private static final int EXPORTS = 710;
    private static final int EXPORT_ID = 720;
    private static final int SOURCES = 730;
    private static final int SOURCE_ID = 740;
    
    /**
     * Every pattern is registered under this authority, so a URI with any other authority matches
     * nothing and getDescriptor rejects it.
     */
    private static final String AUTHORITY = "fr.daldafen.hektor.contentprovider";
    
    /**
     * Created in onCreate and passed into every ContentProviderHelper call, alongside the table
     * descriptor resolved for that call.
     */
    private HektorDatabaseHelper database;
    /**
     * Receives the column check and the query, insert, delete and update calls for all routes. It
     * is built from the provider's context in onCreate.
     */
    private ContentProviderHelper helper;

    static {
        // Each path is registered twice: bare for the whole table or view, and with a trailing /#.
        // UriMatcher matches /# only for a numeric segment, so users/12 resolves to USER_ID, while
        // users/abc matches nothing and is rejected. Callers must use these path strings, which do
        // not always follow the constant names: CITIES is served by city, RESERVATIONS by
        // reservation, EXPORTS by export and SOURCES by source.
        sURIMatcher.addURI(AUTHORITY, "credentials", CREDENTIALS);
        sURIMatcher.addURI(AUTHORITY, "credentials/#", CREDENTIAL_ID);
        
        sURIMatcher.addURI(AUTHORITY, "users", USERS);
        sURIMatcher.addURI(AUTHORITY, "users/#", USER_ID);
        
        sURIMatcher.addURI(AUTHORITY, "notifications", NOTIFICATIONS);
        sURIMatcher.addURI(AUTHORITY, "notifications/#", NOTIFICATION_ID);
        
        sURIMatcher.addURI(AUTHORITY, "properties", PROPERTIES);
        sURIMatcher.addURI(AUTHORITY, "properties/#", PROPERTY_ID);
        
        sURIMatcher.addURI(AUTHORITY, "properties_search", PROPERTIES_SEARCH);
        sURIMatcher.addURI(AUTHORITY, "properties_search/#", PROPERTIES_SEARCH_ID);
        
        sURIMatcher.addURI(AUTHORITY, "properties_search_properties_linking", PROPERTIES_SEARCH_PROPERTIES_LINKING);
        sURIMatcher.addURI(AUTHORITY, "properties_search_properties_linking/#", PROPERTIES_SEARCH_PROPERTIES_LINKING_ID);
        
        sURIMatcher.addURI(AUTHORITY, "offers", OFFERS);
        sURIMatcher.addURI(AUTHORITY, "offers/#", OFFERS_ID);
        
        sURIMatcher.addURI(AUTHORITY, "appointments", APPOINTMENTS);
        sURIMatcher.addURI(AUTHORITY, "appointments/#", APPOINTMENT_ID);
        
        sURIMatcher.addURI(AUTHORITY, "buyers", BUYERS);
        sURIMatcher.addURI(AUTHORITY, "buyers/#", BUYER_ID);
        
        sURIMatcher.addURI(AUTHORITY, "sellers", SELLERS);
        sURIMatcher.addURI(AUTHORITY, "sellers/#", SELLER_ID);
        
        sURIMatcher.addURI(AUTHORITY, "newsfeed", NEWSFEED);
        sURIMatcher.addURI(AUTHORITY, "newsfeed/#", NEWSFEED_ID);
        

        // These two codes map to a join descriptor that createNewsfeedWithItemDescriptor builds at
        // lookup time, not to a table or view class.
        sURIMatcher.addURI(AUTHORITY, "newsfeed_with_item", NEWSFEED_WITH_ITEM);
        sURIMatcher.addURI(AUTHORITY, "newsfeed_with_item" + "/#", NEWSFEED_WITH_ITEM_ID);

        sURIMatcher.addURI(AUTHORITY, "appointment_types", APPOINTMENT_TYPES);
        sURIMatcher.addURI(AUTHORITY, "appointment_types/#", APPOINTMENT_TYPE_ID);

        sURIMatcher.addURI(AUTHORITY, "appointment_with_type", APPOINTMENT_WITH_TYPE);
        sURIMatcher.addURI(AUTHORITY, "appointment_with_type/#", APPOINTMENT_WITH_TYPE_ID);

        sURIMatcher.addURI(AUTHORITY, "buyer_with_data", BUYER_WITH_DATA);
        sURIMatcher.addURI(AUTHORITY, "buyer_with_data/#", BUYER_WITH_DATA_ID);
        
        sURIMatcher.addURI(AUTHORITY, "city", CITIES);
        sURIMatcher.addURI(AUTHORITY, "city/#", CITY_ID);
        
        sURIMatcher.addURI(AUTHORITY, "property_details", PROPERTY_DETAILS);
        sURIMatcher.addURI(AUTHORITY, "property_details/#", PROPERTY_DETAILS_ID);
        
        sURIMatcher.addURI(AUTHORITY, "property_details_with_negotiator_data", PROPERTY_DETAILS_WITH_NEGOTIATOR_DATA);
        sURIMatcher.addURI(AUTHORITY, "property_details_with_negotiator_data/#", PROPERTY_DETAILS_WITH_NEGOTIATOR_DATA_ID);
        
        sURIMatcher.addURI(AUTHORITY, "property_types", PROPERTY_TYPES);
        sURIMatcher.addURI(AUTHORITY, "property_types/#", PROPERTY_TYPE_ID);

        sURIMatcher.addURI(AUTHORITY, "appointments_with_type_and_contacts", APPOINTMENT_WITH_TYPE_AND_CONTACTS);
        sURIMatcher.addURI(AUTHORITY, "appointments_with_type_and_contacts/#", APPOINTMENT_WITH_TYPE_AND_CONTACTS_ID);

        sURIMatcher.addURI(AUTHORITY, "comments", COMMENTS);
        sURIMatcher.addURI(AUTHORITY, "comments/#", COMMENT_ID);

        sURIMatcher.addURI(AUTHORITY, "comment_with_user", COMMENT_WITH_USER);
        sURIMatcher.addURI(AUTHORITY, "comment_with_user/#", COMMENT_WITH_USER_ID);

        sURIMatcher.addURI(AUTHORITY, "surfaces", SURFACES);
        sURIMatcher.addURI(AUTHORITY, "surfaces/#", SURFACE_ID);

        sURIMatcher.addURI(AUTHORITY, "wizard_field_colelctions", WIZARD_FIELD_COLLECTIONS);
        sURIMatcher.addURI(AUTHORITY, "wizard_field_colelctions/#", WIZARD_FIELD_COLLECTION_ID);

        sURIMatcher.addURI(AUTHORITY, "criteria", CRITERIA);
        sURIMatcher.addURI(AUTHORITY, "criteria/#", CRITERIA_ID);

        sURIMatcher.addURI(AUTHORITY, "seller_with_data", SELLER_WITH_DATA);
        sURIMatcher.addURI(AUTHORITY, "seller_with_data/#", SELLER_WITH_DATA_ID);

        sURIMatcher.addURI(AUTHORITY, "seller_with_data", SELLER_WITH_DATA);
        sURIMatcher.addURI(AUTHORITY, "seller_with_data/#", SELLER_WITH_DATA_ID);

        sURIMatcher.addURI(AUTHORITY, "criteria_with_offer", CRITERIA_WITH_OFFER);
        sURIMatcher.addURI(AUTHORITY, "criteria_with_offer/#", CRITERIA_WITH_OFFER_ID);

        sURIMatcher.addURI(AUTHORITY, "property_details_with_negotiator_and_offer", PROPERTY_DETAILS_WITH_NEGOTIATOR_AND_OFFER);
        sURIMatcher.addURI(AUTHORITY, "property_details_with_negotiator_and_offer/#", PROPERTY_DETAILS_WITH_NEGOTIATOR_AND_OFFER_ID);

        sURIMatcher.addURI(AUTHORITY, "buyer_details", BUYER_DETAILS);
        sURIMatcher.addURI(AUTHORITY, "buyer_details/#", BUYER_DETAILS_ID);

        sURIMatcher.addURI(AUTHORITY, "seller_details", SELLER_DETAILS);
        sURIMatcher.addURI(AUTHORITY, "seller_details/#", SELLER_DETAILS_ID);

        sURIMatcher.addURI(AUTHORITY, "reservation", RESERVATIONS);
        sURIMatcher.addURI(AUTHORITY, "reservation/#", RESERVATIONS_ID);

        sURIMatcher.addURI(AUTHORITY, "buyers_backup", BUYERS_BACKUP);
        sURIMatcher.addURI(AUTHORITY, "buyers_backup/#", BUYERS_BACKUP_ID);

        sURIMatcher.addURI(AUTHORITY, "property_appointment", PROPERTY_APPOINTMENTS);
        sURIMatcher.addURI(AUTHORITY, "property_appointment/#", PROPERTY_APPOINTMENTS_ID);

        sURIMatcher.addURI(AUTHORITY, "property_appointment_status", PROPERTY_APPOINTMENT_STATUS);
        sURIMatcher.addURI(AUTHORITY, "property_appointment_status/#", PROPERTY_APPOINTMENT_STATUS_ID);

        sURIMatcher.addURI(AUTHORITY, "export", EXPORTS);
        sURIMatcher.addURI(AUTHORITY, "export/#", EXPORT_ID);

        sURIMatcher.addURI(AUTHORITY, "source", SOURCES);
        sURIMatcher.addURI(AUTHORITY, "source/#", SOURCE_ID);
    }

    /**
     * Android calls onCreate before any other provider method. That ordering is what lets query,
     * insert, delete and update use the database and helper fields without null checks. Both
     * objects get the provider's context and live for the provider's lifetime.
     */
    @Override
    public boolean onCreate() {
        database = new HektorDatabaseHelper(getContext());
        helper = new ContentProviderHelper(getContext());
        return false;
    }

    /**
     * Resolves the URI, validates the projection against the resolved table, and only then asks
     * the helper to run the query. The singular flag and the URI itself are passed along, which
     * gives the helper what it needs to tell a single-row URI from a collection URI. An unknown
     * URI throws IllegalArgumentException from getDescriptor before the helper is reached.
     */
    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        UriDescriptor descriptor = getDescriptor(uri);
        
        // Runs before the query, against the same descriptor the query will use. For the
        // newsfeed-with-item route, that descriptor's column list is the merged news and
        // properties list.
        helper.checkColumns(descriptor.getTable(), projection);

        // The helper's cursor is returned as it is; this method adds no processing of its own.
        Cursor cursor = helper.query(database, descriptor.getTable(), descriptor.isSingular(), uri, projection, selection, selectionArgs, sortOrder);
        return cursor;
    }
    
    /**
     * Reports no MIME type, whichever route the URI matches.
     */
    @Override
    public String getType(Uri uri) {
        return null;
    }
    
    /**
     * Unlike the other data methods, insert passes no singular flag. A collection URI and its
     * numeric-id form therefore reach helper.insert with the same table descriptor, and the
     * returned Uri is whatever the helper produces.
     */
    @Override
    public Uri insert(Uri uri, ContentValues values) {
        UriDescriptor descriptor = getDescriptor(uri);
        Uri result = helper.insert(database, descriptor.getTable(), uri, values);
        return result;
    }

    /**
     * Returns the helper's count of deleted rows. As with update, the caller's selection and
     * arguments are forwarded unchanged next to the singular flag and the URI, so any combining of
     * an id with the selection happens inside the helper.
     */
    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        UriDescriptor descriptor = getDescriptor(uri);
        return helper.delete(database, descriptor.getTable(), descriptor.isSingular(), uri, selection, selectionArgs);
    }

    /**
     * Resolves the URI the same way delete does. The ContentValues are forwarded untouched, and
     * the helper's row count becomes the result.
     */
    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        UriDescriptor descriptor = getDescriptor(uri);
        int rowsUpdated = helper.update(database, descriptor.getTable(), descriptor.isSingular(), uri, values, selection, selectionArgs);
        return rowsUpdated;
    }

    /**
     * Builds a new UriDescriptor wrapper on every call. Every *_ID case sets singular to true and
     * its collection counterpart sets it to false; both point at the same descriptor source. For
     * example, the path buyers/7 matches BUYER_ID (200), giving singular true with the BuyersTable
     * descriptor, while the path buyers gives BUYERS (190) with singular false. The method is
     * protected, so subclasses may reuse or override the mapping.
     */
    protected UriDescriptor getDescriptor(Uri uri) {
        UriDescriptor descriptor = new UriDescriptor();
        
        // Returns the registered code, or UriMatcher.NO_MATCH (-1) when the authority or path fits
        // no registered pattern.
        int uriType = sURIMatcher.match(uri);
        
        // Each case sets both fields before breaking. A new case must do the same, because all
        // four data methods read getTable() and three of them (query, delete, update) also read
        // isSingular().
        switch (uriType) {

            case CREDENTIALS:
                descriptor.setSingular(false);
                descriptor.setTable(CredentialsTable.getDescriptor());
                break;
                
            case CREDENTIAL_ID:
                descriptor.setSingular(true);
                descriptor.setTable(CredentialsTable.getDescriptor());
                break;
                
                
            case USERS:
                descriptor.setSingular(false);
                descriptor.setTable(UsersTable.getDescriptor());
                break;
                
            case USER_ID:
                descriptor.setSingular(true);
                descriptor.setTable(UsersTable.getDescriptor());
                break;
                
                
            case NOTIFICATIONS:
                descriptor.setSingular(false);
                descriptor.setTable(NotificationsTable.getDescriptor());
                break;
                
            case NOTIFICATION_ID:
                descriptor.setSingular(true);
                descriptor.setTable(NotificationsTable.getDescriptor());
                break;
                
                
            case PROPERTIES:
                descriptor.setSingular(false);
                descriptor.setTable(PropertiesTable.getDescriptor());
                break;
                
            case PROPERTY_ID:
                descriptor.setSingular(true);
                descriptor.setTable(PropertiesTable.getDescriptor());
                break;
                
                
            case PROPERTIES_SEARCH:
                descriptor.setSingular(false);
                descriptor.setTable(PropertiesSearchTable.getDescriptor());
                break;
                
            case PROPERTIES_SEARCH_ID:
                descriptor.setSingular(true);
                descriptor.setTable(PropertiesSearchTable.getDescriptor());
                break;
                
                
            case PROPERTIES_SEARCH_PROPERTIES_LINKING:
                descriptor.setSingular(false);
                descriptor.setTable(PropertiesSearchPropertiesLinkingTable.getDescriptor());
                break;
                
            case PROPERTIES_SEARCH_PROPERTIES_LINKING_ID:
                descriptor.setSingular(true);
                descriptor.setTable(PropertiesSearchPropertiesLinkingTable.getDescriptor());
                break;
                
            case OFFERS:
                descriptor.setSingular(false);
                descriptor.setTable(OffersTable.getDescriptor());
                break;
                
            case OFFERS_ID:
                descriptor.setSingular(true);
                descriptor.setTable(OffersTable.getDescriptor());
                break;
                
                
            case APPOINTMENTS:
                descriptor.setSingular(false);
                descriptor.setTable(AppointmentsTable.getDescriptor());
                break;
                
            case APPOINTMENT_ID:
                descriptor.setSingular(true);
                descriptor.setTable(AppointmentsTable.getDescriptor());
                break;
                
                
            case BUYERS:
                descriptor.setSingular(false);
                descriptor.setTable(BuyersTable.getDescriptor());
                break;
                
            case BUYER_ID:
                descriptor.setSingular(true);
                descriptor.setTable(BuyersTable.getDescriptor());
                break;
                
                
            case SELLERS:
                descriptor.setSingular(false);
                descriptor.setTable(SellersTable.getDescriptor());
                break;
                
            case SELLER_ID:
                descriptor.setSingular(true);
                descriptor.setTable(SellersTable.getDescriptor());
                break;
                
                
            case NEWSFEED:
                descriptor.setSingular(false);
                descriptor.setTable(NewsTable.getDescriptor());
                break;
                
            case NEWSFEED_ID:
                descriptor.setSingular(true);
                descriptor.setTable(NewsTable.getDescriptor());
                break;

            // Unlike the other routes, this case and the next build their TableDescriptor on every
            // call instead of fetching one from a table class.
            case NEWSFEED_WITH_ITEM:
                descriptor.setSingular(false);
                descriptor.setTable(createNewsfeedWithItemDescriptor());
                break;
                
            case NEWSFEED_WITH_ITEM_ID:
                descriptor.setSingular(true);
                descriptor.setTable(createNewsfeedWithItemDescriptor());
                break;

            case APPOINTMENT_TYPES:
                descriptor.setSingular(false);
                descriptor.setTable(AppointmentTypesTable.getDescriptor());
                break;

            case APPOINTMENT_TYPE_ID:
                descriptor.setSingular(true);
                descriptor.setTable(AppointmentTypesTable.getDescriptor());
                break;

            case APPOINTMENT_WITH_TYPE:
                descriptor.setSingular(false);
                descriptor.setTable(AppointmentWithTypeView.getDescriptor());
                break;

            case APPOINTMENT_WITH_TYPE_ID:
                descriptor.setSingular(true);
                descriptor.setTable(AppointmentWithTypeView.getDescriptor());
                break;

            case BUYER_WITH_DATA:
                descriptor.setSingular(false);
                descriptor.setTable(BuyerWithDataView.getDescriptor());
                break;

            case BUYER_WITH_DATA_ID:
                descriptor.setSingular(true);
                descriptor.setTable(BuyerWithDataView.getDescriptor());
                break;

            case CITIES:
                descriptor.setSingular(false);
                descriptor.setTable(CitiesTable.getDescriptor());
                break;

            case CITY_ID:
                descriptor.setSingular(true);
                descriptor.setTable(CitiesTable.getDescriptor());
                break;

            case PROPERTY_DETAILS:
                descriptor.setSingular(false);
                descriptor.setTable(PropertyDetailsTable.getDescriptor());
                break;

            case PROPERTY_DETAILS_ID:
                descriptor.setSingular(true);
                descriptor.setTable(PropertyDetailsTable.getDescriptor());
                break;

            case PROPERTY_DETAILS_WITH_NEGOTIATOR_DATA:
                descriptor.setSingular(false);
                descriptor.setTable(PropertyDetailsWithNegotiatorView.getDescriptor());
                break;

            case PROPERTY_DETAILS_WITH_NEGOTIATOR_DATA_ID:
                descriptor.setSingular(true);
                descriptor.setTable(PropertyDetailsWithNegotiatorView.getDescriptor());
                break;

            case PROPERTY_TYPES:
                descriptor.setSingular(false);
                descriptor.setTable(PropertyTypesTable.getDescriptor());
                break;

            case PROPERTY_TYPE_ID:
                descriptor.setSingular(true);
                descriptor.setTable(PropertyTypesTable.getDescriptor());
                break;

            case APPOINTMENT_WITH_TYPE_AND_CONTACTS:
                descriptor.setSingular(false);
                descriptor.setTable(AppointmentWithTypeAndContactsView.getDescriptor());
                break;

            case APPOINTMENT_WITH_TYPE_AND_CONTACTS_ID:
                descriptor.setSingular(true);
                descriptor.setTable(AppointmentWithTypeAndContactsView.getDescriptor());
                break;

            case COMMENTS:
                descriptor.setSingular(false);
                descriptor.setTable(CommentsTable.getDescriptor());
                break;

            case COMMENT_ID:
                descriptor.setSingular(true);
                descriptor.setTable(CommentsTable.getDescriptor());
                break;

            case COMMENT_WITH_USER:
                descriptor.setSingular(false);
                descriptor.setTable(CommentWithUserView.getDescriptor());
                break;

            case COMMENT_WITH_USER_ID:
                descriptor.setSingular(true);
                descriptor.setTable(CommentWithUserView.getDescriptor());
                break;

            case SURFACES:
                descriptor.setSingular(false);
                descriptor.setTable(SurfacesTable.getDescriptor());
                break;

            case SURFACE_ID:
                descriptor.setSingular(true);
                descriptor.setTable(SurfacesTable.getDescriptor());
                break;

            case WIZARD_FIELD_COLLECTIONS:
                descriptor.setSingular(false);
                descriptor.setTable(WizardFieldCollectionsTable.getDescriptor());
                break;

            case WIZARD_FIELD_COLLECTION_ID:
                descriptor.setSingular(true);
                descriptor.setTable(WizardFieldCollectionsTable.getDescriptor());
                break;

            case CRITERIA:
                descriptor.setSingular(false);
                descriptor.setTable(CriteriaTable.getDescriptor());
                break;

            case CRITERIA_ID:
                descriptor.setSingular(true);
                descriptor.setTable(CriteriaTable.getDescriptor());
                break;

            case SELLER_WITH_DATA:
                descriptor.setSingular(false);
                descriptor.setTable(SellerWithDataView.getDescriptor());
                break;

            case SELLER_WITH_DATA_ID:
                descriptor.setSingular(true);
                descriptor.setTable(SellerWithDataView.getDescriptor());
                break;

            case CRITERIA_WITH_OFFER:
                descriptor.setSingular(false);
                descriptor.setTable(CriteriaWithOfferView.getDescriptor());
                break;

            case CRITERIA_WITH_OFFER_ID:
                descriptor.setSingular(true);
                descriptor.setTable(CriteriaWithOfferView.getDescriptor());
                break;

            case PROPERTY_DETAILS_WITH_NEGOTIATOR_AND_OFFER:
                descriptor.setSingular(false);
                descriptor.setTable(PropertyDetailsWithNegotiatorAndOfferView.getDescriptor());
                break;

            case PROPERTY_DETAILS_WITH_NEGOTIATOR_AND_OFFER_ID:
                descriptor.setSingular(true);
                descriptor.setTable(PropertyDetailsWithNegotiatorAndOfferView.getDescriptor());
                break;

            case BUYER_DETAILS:
                descriptor.setSingular(false);
                descriptor.setTable(BuyerDetailsTable.getDescriptor());
                break;

            case BUYER_DETAILS_ID:
                descriptor.setSingular(true);
                descriptor.setTable(BuyerDetailsTable.getDescriptor());
                break;

            case SELLER_DETAILS:
                descriptor.setSingular(false);
                descriptor.setTable(SellersDetailsTable.getDescriptor());
                break;

            case SELLER_DETAILS_ID:
                descriptor.setSingular(true);
                descriptor.setTable(SellersDetailsTable.getDescriptor());
                break;

            case RESERVATIONS:
                descriptor.setSingular(false);
                descriptor.setTable(ReservationsTable.getDescriptor());
                break;

            case RESERVATIONS_ID:
                descriptor.setSingular(true);
                descriptor.setTable(ReservationsTable.getDescriptor());
                break;

            case BUYERS_BACKUP:
                descriptor.setSingular(false);
                descriptor.setTable(BuyersTableBackup.getDescriptor());
                break;

            case BUYERS_BACKUP_ID:
                descriptor.setSingular(true);
                descriptor.setTable(BuyersTableBackup.getDescriptor());
                break;

            case PROPERTY_APPOINTMENTS:
                descriptor.setSingular(false);
                descriptor.setTable(PropertyAppointmentsTable.getDescriptor());
                break;

            case PROPERTY_APPOINTMENTS_ID:
                descriptor.setSingular(true);
                descriptor.setTable(PropertyAppointmentsTable.getDescriptor());
                break;

            case PROPERTY_APPOINTMENT_STATUS:
                descriptor.setSingular(false);
                descriptor.setTable(PropertyAppointmentStatusTable.getDescriptor());
                break;

            case PROPERTY_APPOINTMENT_STATUS_ID:
                descriptor.setSingular(true);
                descriptor.setTable(PropertyAppointmentStatusTable.getDescriptor());
                break;

            case EXPORTS:
                descriptor.setSingular(false);
                descriptor.setTable(ExportsTable.getDescriptor());
                break;

            case EXPORT_ID:
                descriptor.setSingular(true);
                descriptor.setTable(ExportsTable.getDescriptor());
                break;

            case SOURCES:
                descriptor.setSingular(false);
                descriptor.setTable(SourcesTable.getDescriptor());
                break;

            case SOURCE_ID:
                descriptor.setSingular(true);
                descriptor.setTable(SourcesTable.getDescriptor());
                break;
            
            // Reached for NO_MATCH and for any code without a case. The exception propagates out
            // of query, insert, delete or update to the caller.
            default:
                throw new IllegalArgumentException("Unknown URI: " + uri);
        }
        
        // By this point the matched case has set both the table and the singular flag.
        return descriptor;
    }
    
    // News entries joined with the property they refer to; the id column is the news one.
    private TableDescriptor createNewsfeedWithItemDescriptor() {
        // Starts from an empty descriptor and fills in its name, available columns and id column,
        // using the news and properties descriptors as sources.
        TableDescriptor result = new TableDescriptor();
        TableDescriptor news = NewsTable.getDescriptor();
        TableDescriptor properties = PropertiesTable.getDescriptor();
        
        // The table-name slot holds a whole JOIN clause instead of a single table name. As an
        // inner join, it yields only news rows whose object_id equals some property's external_id.
        // A news entry with no matching property does not appear through this route.
        result.setTableName("news JOIN properties ON (news.object_id = properties.external_id)");

        String[] newsColumns = news.getAvailableColumns();
        String[] propertyColumns = properties.getAvailableColumns();
        // query runs its projection check against this merged list, so any column name known to
        // either the news or the properties descriptor passes that check.
        String[] resultingColumns = ArrayUtils.concat(newsColumns, propertyColumns);

        result.setAvailableColumns(resultingColumns);
        // The table-name prefix ties the id to the news side of the join, because a bare column
        // name could also exist in the properties table. For example, a news id column named x
        // becomes NewsTable.TABLE_NAME followed by ".x".
        result.setColumnId(NewsTable.TABLE_NAME + "." + news.getColumnId());
        
        return result;
    }
    
}
