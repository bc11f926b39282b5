package fr.daldafen.hektor.contentprovider.utils;

import android.content.ContentResolver;
import android.net.Uri;

/**
 * Every member is static, so code reaches the values through the class name, and an instance would
 * carry no state of its own.
 */
public final class HektorContentProviderContract {
    /**
     * Forms the host part of every URI below and the middle of every vendor subtype, so changing
     * it moves all resources at once. As a constant expression it is copied into classes compiled
     * against it, and those classes keep the old value until they are rebuilt.
     */
    public final static String AUTHORITY = "fr.daldafen.hektor.contentprovider";

    /**
     * Used twice in its group: as the URI path and as the final dot-separated part of both MIME
     * subtypes.
     */
    public final static String CREDENTIALS_BASE_PATH = "credentials";
    public final static Uri CREDENTIALS_CONTENT_URI =
            Uri.parse("content://" + AUTHORITY + "/" + CREDENTIALS_BASE_PATH);
    /**
     * Type for a single row, for example
     * vnd.android.cursor.item/vnd.fr.daldafen.hektor.contentprovider.credentials. This string and
     * the one below are constant expressions, so, like AUTHORITY, they are inlined into callers.
     */
    public final static String CREDENTIAL_CONTENT_ITEM_TYPE =
            ContentResolver.CURSOR_ITEM_BASE_TYPE + "/vnd." + AUTHORITY + "." + CREDENTIALS_BASE_PATH;
    /**
     * Type for a set of rows. It differs from the item type only in its prefix, for example
     * vnd.android.cursor.dir/vnd.fr.daldafen.hektor.contentprovider.credentials.
     */
    public final static String CREDENTIALS_CONTENT_TYPE =
            ContentResolver.CURSOR_DIR_BASE_TYPE + "/vnd." + AUTHORITY + "." + CREDENTIALS_BASE_PATH;

    public final static String USERS_BASE_PATH = "users";
    public final static Uri USERS_CONTENT_URI =
            Uri.parse("content://" + AUTHORITY + "/" + USERS_BASE_PATH);
    /**
     * Evaluates to vnd.android.cursor.item/vnd.fr.daldafen.hektor.contentprovider.users; the
     * singular USER in the field name does not reach the value, which uses the plural path.
     */
    public final static String USER_CONTENT_ITEM_TYPE =
            ContentResolver.CURSOR_ITEM_BASE_TYPE + "/vnd." + AUTHORITY + "." + USERS_BASE_PATH;
    public final static String USERS_CONTENT_TYPE =
            ContentResolver.CURSOR_DIR_BASE_TYPE + "/vnd." + AUTHORITY + "." + USERS_BASE_PATH;

    public final static String NOTIFICATIONS_BASE_PATH = "notifications";
    public final static Uri NOTIFICATIONS_CONTENT_URI =
            Uri.parse("content://" + AUTHORITY + "/" + NOTIFICATIONS_BASE_PATH);
    /**
     * Evaluates to vnd.android.cursor.item/vnd.fr.daldafen.hektor.contentprovider.notifications;
     * being a constant expression, it can serve in callers as a switch case label or an annotation
     * value.
     */
    public final static String NOTIFICATION_CONTENT_ITEM_TYPE =
            ContentResolver.CURSOR_ITEM_BASE_TYPE + "/vnd." + AUTHORITY + "." + NOTIFICATIONS_BASE_PATH;
    public final static String NOTIFICATIONS_CONTENT_TYPE =
            ContentResolver.CURSOR_DIR_BASE_TYPE + "/vnd." + AUTHORITY + "." + NOTIFICATIONS_BASE_PATH;

    /**
     * Its item type is vnd.android.cursor.item/vnd.fr.daldafen.hektor.contentprovider.properties,
     * and its dir type differs only by cursor.dir.
     */
    public final static String PROPERTIES_BASE_PATH = "properties";
    public final static Uri PROPERTIES_CONTENT_URI =
            Uri.parse("content://" + AUTHORITY + "/" + PROPERTIES_BASE_PATH);
    /**
     * Named with the plural PROPERTIES, unlike the USER and NOTIFICATION item types above; only
     * the path decides the value.
     */
    public final static String PROPERTIES_CONTENT_ITEM_TYPE =
            ContentResolver.CURSOR_ITEM_BASE_TYPE + "/vnd." + AUTHORITY + "." + PROPERTIES_BASE_PATH;
    public final static String PROPERTIES_CONTENT_TYPE =
            ContentResolver.CURSOR_DIR_BASE_TYPE + "/vnd." + AUTHORITY + "." + PROPERTIES_BASE_PATH;

    public final static String PROPERTIES_SEARCH_BASE_PATH = "properties_search";
    public final static Uri PROPERTIES_SEARCH_CONTENT_URI =
            Uri.parse("content://" + AUTHORITY + "/" + PROPERTIES_SEARCH_BASE_PATH);
    public final static String PROPERTIES_SEARCH_CONTENT_ITEM_TYPE =
            ContentResolver.CURSOR_ITEM_BASE_TYPE + "/vnd." + AUTHORITY + "." + PROPERTIES_SEARCH_BASE_PATH;
    public final static String PROPERTIES_SEARCH_CONTENT_TYPE =
            ContentResolver.CURSOR_DIR_BASE_TYPE + "/vnd." + AUTHORITY + "." + PROPERTIES_SEARCH_BASE_PATH;

    public final static String PROPERTIES_SEARCH_PROPERTIES_LINKING_BASE_PATH = "properties_search_properties_linking";
    public final static Uri PROPERTIES_SEARCH_PROPERTIES_LINKING_CONTENT_URI =
            Uri.parse("content://" + AUTHORITY + "/" + PROPERTIES_SEARCH_PROPERTIES_LINKING_BASE_PATH);
    public final static String PROPERTIES_SEARCH_PROPERTIES_LINKING_CONTENT_ITEM_TYPE =
            ContentResolver.CURSOR_ITEM_BASE_TYPE + "/vnd." + AUTHORITY + "." + PROPERTIES_SEARCH_PROPERTIES_LINKING_BASE_PATH;
    public final static String PROPERTIES_SEARCH_PROPERTIES_LINKING_CONTENT_TYPE =
            ContentResolver.CURSOR_DIR_BASE_TYPE + "/vnd." + AUTHORITY + "." + PROPERTIES_SEARCH_PROPERTIES_LINKING_BASE_PATH;

    public final static String OFFERS_BASE_PATH = "offers";
    public final static Uri OFFERS_CONTENT_URI =
            Uri.parse("content://" + AUTHORITY + "/" + OFFERS_BASE_PATH);
    public final static String OFFERS_CONTENT_ITEM_TYPE =
            ContentResolver.CURSOR_ITEM_BASE_TYPE + "/vnd." + AUTHORITY + "." + OFFERS_BASE_PATH;
    public final static String OFFERS_CONTENT_TYPE =
            ContentResolver.CURSOR_DIR_BASE_TYPE + "/vnd." + AUTHORITY + "." + OFFERS_BASE_PATH;

    public final static String APPOINTMENTS_BASE_PATH = "appointments";
    public final static Uri APPOINTMENTS_CONTENT_URI =
            Uri.parse("content://" + AUTHORITY + "/" + APPOINTMENTS_BASE_PATH);
    public final static String APPOINTMENTS_CONTENT_ITEM_TYPE =
            ContentResolver.CURSOR_ITEM_BASE_TYPE + "/vnd." + AUTHORITY + "." + APPOINTMENTS_BASE_PATH;
    public final static String APPOINTMENTS_CONTENT_TYPE =
            ContentResolver.CURSOR_DIR_BASE_TYPE + "/vnd." + AUTHORITY + "." + APPOINTMENTS_BASE_PATH;

    public final static String BUYERS_BASE_PATH = "buyers";
    public final static Uri BUYERS_CONTENT_URI =
            Uri.parse("content://" + AUTHORITY + "/" + BUYERS_BASE_PATH);
    public final static String BUYERS_CONTENT_ITEM_TYPE =
            ContentResolver.CURSOR_ITEM_BASE_TYPE + "/vnd." + AUTHORITY + "." + BUYERS_BASE_PATH;
    public final static String BUYERS_CONTENT_TYPE =
            ContentResolver.CURSOR_DIR_BASE_TYPE + "/vnd." + AUTHORITY + "." + BUYERS_BASE_PATH;


    public final static String BUYERS_BACKUP_BASE_PATH = "buyers_backup";
    public final static Uri BUYERS_BACKUP_CONTENT_URI =
            Uri.parse("content://" + AUTHORITY + "/" + BUYERS_BACKUP_BASE_PATH);
    public final static String BUYERS_BACKUP_CONTENT_ITEM_TYPE =
            ContentResolver.CURSOR_ITEM_BASE_TYPE + "/vnd." + AUTHORITY + "." + BUYERS_BACKUP_BASE_PATH;
    public final static String BUYERS_BACKUP_CONTENT_TYPE =
            ContentResolver.CURSOR_DIR_BASE_TYPE + "/vnd." + AUTHORITY + "." + BUYERS_BACKUP_BASE_PATH;


    public final static String SELLERS_BASE_PATH = "sellers";
    public final static Uri SELLERS_CONTENT_URI =
            Uri.parse("content://" + AUTHORITY + "/" + SELLERS_BASE_PATH);
    public final static String SELLERS_CONTENT_ITEM_TYPE =
            ContentResolver.CURSOR_ITEM_BASE_TYPE + "/vnd." + AUTHORITY + "." + SELLERS_BASE_PATH;
    public final static String SELLERS_CONTENT_TYPE =
            ContentResolver.CURSOR_DIR_BASE_TYPE + "/vnd." + AUTHORITY + "." + SELLERS_BASE_PATH;

    public final static String NEWSFEED_BASE_PATH = "newsfeed";
    public final static Uri NEWSFEED_CONTENT_URI =
            Uri.parse("content://" + AUTHORITY + "/" + NEWSFEED_BASE_PATH);
    public final static String NEWSFEED_CONTENT_ITEM_TYPE =
            ContentResolver.CURSOR_ITEM_BASE_TYPE + "/vnd." + AUTHORITY + "." + NEWSFEED_BASE_PATH;
    public final static String NEWSFEED_CONTENT_TYPE =
            ContentResolver.CURSOR_DIR_BASE_TYPE + "/vnd." + AUTHORITY + "." + NEWSFEED_BASE_PATH;

    public final static String NEWSFEED_WITH_ITEM_BASE_PATH = "newsfeed_with_item";
    public final static Uri NEWSFEED_WITH_ITEM_CONTENT_URI =
            Uri.parse("content://" + AUTHORITY + "/" + NEWSFEED_WITH_ITEM_BASE_PATH);
    public final static String NEWSFEED_WITH_ITEM_CONTENT_ITEM_TYPE =
            ContentResolver.CURSOR_ITEM_BASE_TYPE + "/vnd." + AUTHORITY + "." + NEWSFEED_WITH_ITEM_BASE_PATH;
    public final static String NEWSFEED_WITH_ITEM_CONTENT_TYPE =
            ContentResolver.CURSOR_DIR_BASE_TYPE + "/vnd." + AUTHORITY + "." + NEWSFEED_WITH_ITEM_BASE_PATH;

    public final static String APPOINTMENT_TYPES_BASE_PATH = "appointment_types";
    public final static Uri APPOINTMENT_TYPES_CONTENT_URI =
            Uri.parse("content://" + AUTHORITY + "/" + APPOINTMENT_TYPES_BASE_PATH);
    public final static String APPOINTMENT_TYPES_CONTENT_ITEM_TYPE =
            ContentResolver.CURSOR_ITEM_BASE_TYPE + "/vnd." + AUTHORITY + "." + APPOINTMENT_TYPES_BASE_PATH;
    public final static String APPOINTMENT_TYPES_CONTENT_TYPE =
            ContentResolver.CURSOR_DIR_BASE_TYPE + "/vnd." + AUTHORITY + "." + APPOINTMENT_TYPES_BASE_PATH;

    public final static String APPOINTMENT_WITH_TYPE_BASE_PATH = "appointment_with_type";
    public final static Uri APPOINTMENT_WITH_TYPE_CONTENT_URI =
            Uri.parse("content://" + AUTHORITY + "/" + APPOINTMENT_WITH_TYPE_BASE_PATH);
    public final static String APPOINTMENT_WITH_TYPE_CONTENT_ITEM_TYPE =
            ContentResolver.CURSOR_ITEM_BASE_TYPE + "/vnd." + AUTHORITY + "." + APPOINTMENT_WITH_TYPE_BASE_PATH;
    public final static String APPOINTMENT_WITH_TYPE_CONTENT_TYPE =
            ContentResolver.CURSOR_DIR_BASE_TYPE + "/vnd." + AUTHORITY + "." + APPOINTMENT_WITH_TYPE_BASE_PATH;

    public final static String BUYER_WITH_DATA_BASE_PATH = "buyer_with_data";
    public final static Uri BUYERS_WITH_DATA_CONTENT_URI =
            Uri.parse("content://" + AUTHORITY + "/" + BUYER_WITH_DATA_BASE_PATH);
    public final static String BUYER_WITH_DATA_CONTENT_ITEM_TYPE =
            ContentResolver.CURSOR_ITEM_BASE_TYPE + "/vnd." + AUTHORITY + "." + BUYER_WITH_DATA_BASE_PATH;
    public final static String BUYER_WITH_DATA_CONTENT_TYPE =
            ContentResolver.CURSOR_DIR_BASE_TYPE + "/vnd." + AUTHORITY + "." + BUYER_WITH_DATA_BASE_PATH;

    public final static String CITY_BASE_PATH = "city";
    public final static Uri CITY_CONTENT_URI =
            Uri.parse("content://" + AUTHORITY + "/" + CITY_BASE_PATH);
    public final static String CITY_CONTENT_ITEM_TYPE =
            ContentResolver.CURSOR_ITEM_BASE_TYPE + "/vnd." + AUTHORITY + "." + CITY_BASE_PATH;
    public final static String CITY_CONTENT_TYPE =
            ContentResolver.CURSOR_DIR_BASE_TYPE + "/vnd." + AUTHORITY + "." + CITY_BASE_PATH;

    public final static String PROPERTY_DETAILS_BASE_PATH = "property_details";
    public final static Uri PROPERTY_DETAILS_CONTENT_URI =
            Uri.parse("content://" + AUTHORITY + "/" + PROPERTY_DETAILS_BASE_PATH);
    public final static String PROPERTY_DETAILS_CONTENT_ITEM_TYPE =
            ContentResolver.CURSOR_ITEM_BASE_TYPE + "/vnd." + AUTHORITY + "." + PROPERTY_DETAILS_BASE_PATH;
    public final static String PROPERTY_DETAILS_CONTENT_TYPE =
            ContentResolver.CURSOR_DIR_BASE_TYPE + "/vnd." + AUTHORITY + "." + PROPERTY_DETAILS_BASE_PATH;


    /**
     * Its item type is
     * vnd.android.cursor.item/vnd.fr.daldafen.hektor.contentprovider.property_details_with_negotiator_data;
     * like the other joined paths, it is a separate top-level segment.
     */
    public final static String PROPERTY_DETAILS_WITH_NEGOTIATOR_DATA_BASE_PATH = "property_details_with_negotiator_data";
    public final static Uri PROPERTY_DETAILS_WITH_NEGOTIATOR_DATA_CONTENT_URI =
            Uri.parse("content://" + AUTHORITY + "/" + PROPERTY_DETAILS_WITH_NEGOTIATOR_DATA_BASE_PATH);
    public final static String PROPERTY_DETAILS_WITH_NEGOTIATOR_DATA_CONTENT_ITEM_TYPE =
            ContentResolver.CURSOR_ITEM_BASE_TYPE + "/vnd." + AUTHORITY + "." + PROPERTY_DETAILS_WITH_NEGOTIATOR_DATA_BASE_PATH;
    public final static String PROPERTY_DETAILS_WITH_NEGOTIATOR_DATA_CONTENT_TYPE =
            ContentResolver.CURSOR_DIR_BASE_TYPE + "/vnd." + AUTHORITY + "." + PROPERTY_DETAILS_WITH_NEGOTIATOR_DATA_BASE_PATH;

    public final static String PROPERTY_TYPES_BASE_PATH = "property_types";
    public final static Uri PROPERTY_TYPES_CONTENT_URI =
            Uri.parse("content://" + AUTHORITY + "/" + PROPERTY_TYPES_BASE_PATH);
    public final static String PROPERTY_TYPES_CONTENT_ITEM_TYPE =
            ContentResolver.CURSOR_ITEM_BASE_TYPE + "/vnd." + AUTHORITY + "." + PROPERTY_TYPES_BASE_PATH;
    public final static String PROPERTY_TYPES_CONTENT_TYPE =
            ContentResolver.CURSOR_DIR_BASE_TYPE + "/vnd." + AUTHORITY + "." + PROPERTY_TYPES_BASE_PATH;

    public final static String APPOINTMENT_WITH_TYPE_AND_CONTACTS_BASE_PATH = "appointments_with_type_and_contacts";
    public final static Uri APPOINTMENT_WITH_TYPE_AND_CONTACTS_CONTENT_URI =
            Uri.parse("content://" + AUTHORITY + "/" + APPOINTMENT_WITH_TYPE_AND_CONTACTS_BASE_PATH);
    public final static String APPOINTMENT_WITH_TYPE_AND_CONTACTS_CONTENT_ITEM_TYPE =
            ContentResolver.CURSOR_ITEM_BASE_TYPE + "/vnd." + AUTHORITY + "." + APPOINTMENT_WITH_TYPE_AND_CONTACTS_BASE_PATH;
    public final static String APPOINTMENT_WITH_TYPE_AND_CONTACTS_CONTENT_TYPE =
            ContentResolver.CURSOR_DIR_BASE_TYPE + "/vnd." + AUTHORITY + "." + APPOINTMENT_WITH_TYPE_AND_CONTACTS_BASE_PATH;

    public final static String COMMENTS_BASE_PATH = "comments";
    public final static Uri COMMENTS_CONTENT_URI =
            Uri.parse("content://" + AUTHORITY + "/" + COMMENTS_BASE_PATH);
    public final static String COMMENTS_CONTENT_ITEM_TYPE =
            ContentResolver.CURSOR_ITEM_BASE_TYPE + "/vnd." + AUTHORITY + "." + COMMENTS_BASE_PATH;
    public final static String COMMENTS_CONTENT_TYPE =
            ContentResolver.CURSOR_DIR_BASE_TYPE + "/vnd." + AUTHORITY + "." + COMMENTS_BASE_PATH;

    public final static String COMMENT_WITH_USER_BASE_PATH = "comment_with_user";
    public final static Uri COMMENT_WITH_USER_CONTENT_URI =
            Uri.parse("content://" + AUTHORITY + "/" + COMMENT_WITH_USER_BASE_PATH);
    public final static String COMMENT_WITH_USER_CONTENT_ITEM_TYPE =
            ContentResolver.CURSOR_ITEM_BASE_TYPE + "/vnd." + AUTHORITY + "." + COMMENT_WITH_USER_BASE_PATH;
    public final static String COMMENT_WITH_USER_CONTENT_TYPE =
            ContentResolver.CURSOR_DIR_BASE_TYPE + "/vnd." + AUTHORITY + "." + COMMENT_WITH_USER_BASE_PATH;

    public final static String SURFACES_BASE_PATH = "surfaces";
    public final static Uri SURFACES_CONTENT_URI =
            Uri.parse("content://" + AUTHORITY + "/" + SURFACES_BASE_PATH);
    public final static String SURFACES_CONTENT_ITEM_TYPE =
            ContentResolver.CURSOR_ITEM_BASE_TYPE + "/vnd." + AUTHORITY + "." + SURFACES_BASE_PATH;
    public final static String SURFACES_CONTENT_TYPE =
            ContentResolver.CURSOR_DIR_BASE_TYPE + "/vnd." + AUTHORITY + "." + SURFACES_BASE_PATH;

    public final static String WIZARD_FIELD_COLLECTION_BASE_PATH = "wizard_field_colelctions";
    public final static Uri WIZARD_FIELD_COLLECTION_CONTENT_URI =
            Uri.parse("content://" + AUTHORITY + "/" + WIZARD_FIELD_COLLECTION_BASE_PATH);
    public final static String WIZARD_FIELD_COLLECTION_CONTENT_ITEM_TYPE =
            ContentResolver.CURSOR_ITEM_BASE_TYPE + "/vnd." + AUTHORITY + "." + WIZARD_FIELD_COLLECTION_BASE_PATH;
    public final static String WIZARD_FIELD_COLLECTION_CONTENT_TYPE =
            ContentResolver.CURSOR_DIR_BASE_TYPE + "/vnd." + AUTHORITY + "." + WIZARD_FIELD_COLLECTION_BASE_PATH;

    public final static String CRITERIA_BASE_PATH = "criteria";
    public final static Uri CRITERIA_CONTENT_URI =
            Uri.parse("content://" + AUTHORITY + "/" + CRITERIA_BASE_PATH);
    public final static String CRITERIA_CONTENT_ITEM_TYPE =
            ContentResolver.CURSOR_ITEM_BASE_TYPE + "/vnd." + AUTHORITY + "." + CRITERIA_BASE_PATH;
    public final static String CRITERIA_CONTENT_TYPE =
            ContentResolver.CURSOR_DIR_BASE_TYPE + "/vnd." + AUTHORITY + "." + CRITERIA_BASE_PATH;

    public final static String SELLER_WITH_DATA_BASE_PATH = "seller_with_data";
    public final static Uri SELLERS_WITH_DATA_CONTENT_URI =
            Uri.parse("content://" + AUTHORITY + "/" + SELLER_WITH_DATA_BASE_PATH);
    public final static String SELLER_WITH_DATA_CONTENT_ITEM_TYPE =
            ContentResolver.CURSOR_ITEM_BASE_TYPE + "/vnd." + AUTHORITY + "." + SELLER_WITH_DATA_BASE_PATH;
    public final static String SELLER_WITH_DATA_CONTENT_TYPE =
            ContentResolver.CURSOR_DIR_BASE_TYPE + "/vnd." + AUTHORITY + "." + SELLER_WITH_DATA_BASE_PATH;

    public final static String CRITERIA_WITH_OFFER_BASE_PATH = "criteria_with_offer";
    public final static Uri CRITERIA_WITH_OFFER_CONTENT_URI =
            Uri.parse("content://" + AUTHORITY + "/" + CRITERIA_WITH_OFFER_BASE_PATH);
    public final static String CRITERIA_WITH_OFFER_CONTENT_ITEM_TYPE =
            ContentResolver.CURSOR_ITEM_BASE_TYPE + "/vnd." + AUTHORITY + "." + CRITERIA_WITH_OFFER_BASE_PATH;
    public final static String CRITERIA_WITH_OFFER_CONTENT_TYPE =
            ContentResolver.CURSOR_DIR_BASE_TYPE + "/vnd." + AUTHORITY + "." + CRITERIA_WITH_OFFER_BASE_PATH;

    /**
     * Its subtype,
     * vnd.fr.daldafen.hektor.contentprovider.property_details_with_negotiator_and_offer, is the
     * longest here. It shares only a prefix with property_details_with_negotiator_data, and
     * neither path contains the other as a segment.
     */
    public final static String PROPERTY_DETAILS_WITH_NEGOTIATOR_AND_OFFER_BASE_PATH = "property_details_with_negotiator_and_offer";
    public final static Uri PROPERTY_DETAILS_WITH_NEGOTIATOR_AND_OFFER_CONTENT_URI =
            Uri.parse("content://" + AUTHORITY + "/" + PROPERTY_DETAILS_WITH_NEGOTIATOR_AND_OFFER_BASE_PATH);
    public final static String PROPERTY_DETAILS_WITH_NEGOTIATOR_AND_OFFER_CONTENT_ITEM_TYPE =
            ContentResolver.CURSOR_ITEM_BASE_TYPE + "/vnd." + AUTHORITY + "." + PROPERTY_DETAILS_WITH_NEGOTIATOR_AND_OFFER_BASE_PATH;
    public final static String PROPERTY_DETAILS_WITH_NEGOTIATOR_AND_OFFER_CONTENT_TYPE =
            ContentResolver.CURSOR_DIR_BASE_TYPE + "/vnd." + AUTHORITY + "." + PROPERTY_DETAILS_WITH_NEGOTIATOR_AND_OFFER_BASE_PATH;

    public final static String BUYER_DETAILS_BASE_PATH = "buyer_details";
    public final static Uri BUYER_DETAILS_CONTENT_URI =
            Uri.parse("content://" + AUTHORITY + "/" + BUYER_DETAILS_BASE_PATH);
    public final static String BUYER_DETAILS_CONTENT_ITEM_TYPE =
            ContentResolver.CURSOR_ITEM_BASE_TYPE + "/vnd." + AUTHORITY + "." + BUYER_DETAILS_BASE_PATH;
    public final static String BUYER_DETAILS_CONTENT_TYPE =
            ContentResolver.CURSOR_DIR_BASE_TYPE + "/vnd." + AUTHORITY + "." + BUYER_DETAILS_BASE_PATH;

    public final static String SELLER_DETAILS_BASE_PATH = "seller_details";
    public final static Uri SELLER_DETAILS_CONTENT_URI =
            Uri.parse("content://" + AUTHORITY + "/" + SELLER_DETAILS_BASE_PATH);
    public final static String SELLER_DETAILS_CONTENT_ITEM_TYPE =
            ContentResolver.CURSOR_ITEM_BASE_TYPE + "/vnd." + AUTHORITY + "." + SELLER_DETAILS_BASE_PATH;
    public final static String SELLER_DETAILS_CONTENT_TYPE =
            ContentResolver.CURSOR_DIR_BASE_TYPE + "/vnd." + AUTHORITY + "." + SELLER_DETAILS_BASE_PATH;

    public final static String RESERVATION_BASE_PATH = "reservation";
    public final static Uri RESERVATION_CONTENT_URI =
            Uri.parse("content://" + AUTHORITY + "/" + RESERVATION_BASE_PATH);
    public final static String RESERVATION_CONTENT_ITEM_TYPE =
            ContentResolver.CURSOR_ITEM_BASE_TYPE + "/vnd." + AUTHORITY + "." + RESERVATION_BASE_PATH;
    public final static String RESERVATION_CONTENT_TYPE =
            ContentResolver.CURSOR_DIR_BASE_TYPE + "/vnd." + AUTHORITY + "." + RESERVATION_BASE_PATH;

    public final static String PROPERTY_APPOINTMENT_BASE_PATH = "property_appointment";
    public final static Uri PROPERTY_APPOINTMENT_CONTENT_URI =
            Uri.parse("content://" + AUTHORITY + "/" + PROPERTY_APPOINTMENT_BASE_PATH);
    public final static String PROPERTY_APPOINTMENT_CONTENT_ITEM_TYPE =
            ContentResolver.CURSOR_ITEM_BASE_TYPE + "/vnd." + AUTHORITY + "." + PROPERTY_APPOINTMENT_BASE_PATH;
    public final static String PROPERTY_APPOINTMENT_CONTENT_TYPE =
            ContentResolver.CURSOR_DIR_BASE_TYPE + "/vnd." + AUTHORITY + "." + PROPERTY_APPOINTMENT_BASE_PATH;

    public final static String PROPERTY_APPOINTMENT_STATUS_BASE_PATH = "property_appointment_status";
    public final static Uri PROPERTY_APPOINTMENT_STATUS_CONTENT_URI =
            Uri.parse("content://" + AUTHORITY + "/" + PROPERTY_APPOINTMENT_STATUS_BASE_PATH);
    public final static String PROPERTY_APPOINTMENT_STATUS_CONTENT_ITEM_TYPE =
            ContentResolver.CURSOR_ITEM_BASE_TYPE + "/vnd." + AUTHORITY + "." + PROPERTY_APPOINTMENT_STATUS_BASE_PATH;
    public final static String PROPERTY_APPOINTMENT_STATUS_CONTENT_TYPE =
            ContentResolver.CURSOR_DIR_BASE_TYPE + "/vnd." + AUTHORITY + "." + PROPERTY_APPOINTMENT_STATUS_BASE_PATH;

    public final static String EXPORT_BASE_PATH = "export";
    public final static Uri EXPORT_CONTENT_URI =
            Uri.parse("content://" + AUTHORITY + "/" + EXPORT_BASE_PATH);
    public final static String EXPORT_CONTENT_ITEM_TYPE =
            ContentResolver.CURSOR_ITEM_BASE_TYPE + "/vnd." + AUTHORITY + "." + EXPORT_BASE_PATH;
    public final static String EXPORT_CONTENT_TYPE =
            ContentResolver.CURSOR_DIR_BASE_TYPE + "/vnd." + AUTHORITY + "." + EXPORT_BASE_PATH;

    public final static String SOURCE_BASE_PATH = "source";
    public final static Uri SOURCE_CONTENT_URI =
            Uri.parse("content://" + AUTHORITY + "/" + SOURCE_BASE_PATH);
    public final static String SOURCE_CONTENT_ITEM_TYPE =
            ContentResolver.CURSOR_ITEM_BASE_TYPE + "/vnd." + AUTHORITY + "." + SOURCE_BASE_PATH;
    public final static String SOURCE_CONTENT_TYPE =
            ContentResolver.CURSOR_DIR_BASE_TYPE + "/vnd." + AUTHORITY + "." + SOURCE_BASE_PATH;

}
