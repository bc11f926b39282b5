/*
 * Shared keys and ids: the two strings name Bundle entries read by CursorCallbackUtils, and each
 * integer selects one loader branch in createCursor and identifies that loader to LoaderManager.
 */
package fr.daldafen.hektor.service.helper.utils;

public class CursorLoaderCallbackContract {

    /**
     * Holds an ArrayList<String> of values matched with IN against the loader's id column, and
     * each value gets its own placeholder.
     */
    public static final String SELECTION_IDS = "selection_ids";
    
    /**
     * Holds the string bound to a loader's filter expression; only the news feed loader defines
     * such an expression.
     */
    public static final String FILTER = "filter";

    /**
     * Ids run consecutively from 1000 to 1025 and must stay distinct, because they serve as switch
     * case labels.
     */
    public static final int CREDENTIALS_LOADER = 1000;

    public static final int USERS_LOADER = 1001;

    public static final int PROPERTIES_LOADER = 1002;

    public static final int OFFERS_LOADER = 1003;

    public static final int APPOINTMENTS_LOADER = 1004;

    public static final int BUYERS_DETAILS_LOADER = 1005;

    public static final int SELLERS_LOADER = 1006;

    public static final int NEWSFEED_LOADER = 1007;

    public static final int PROPERTY_DETAILS_LOADER = 1008;

    public static final int CITIES_LOADER = 1009;

    public static final int PROPERTY_TYPES_LOADER = 1010;

    public static final int APPOINTMENT_TYPES_LOADER = 1011;

    public static final int APPOINTMENT_DETAILS_LOADER = 1012;

    public static final int COMMENTS_LOADER = 1013;

    public static final int SURFACES_LOADER = 1014;

    public static final int WIZARD_FIELD_COLLECTIONS_LOADER = 1015;

    public static final int CRITERIA_LOADER = 1016;

    public static final int SELLER_DETAILS_LOADER = 1017;

    public static final int BUYERS_LOADER = 1018;

    public final static int NOTIFICATIONS_LOADER = 1019;

    public final static int RESERVATIONS_LOADER = 1020;

    public final static int BUYERS_BACKUP_LOADER = 1021;

    public static final int PROPERTY_APPOINTMENTS_LOADER = 1022;

    public final static int PROPERTY_APPOINTMENT_STATUS_LOADER = 1023;

    public static final int EXPORTS_LOADER = 1024;

    public static final int SOURCES_LOADER = 1025;
}
