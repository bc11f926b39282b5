/*
 * Names the string keys shared by callers, DataService and its jobs for intent extras and result
 * bundles, plus the integer result codes sent to a ResultReceiver. The class holds only static
 * final constants. DataService itself reads OPERATION_ID, REQUEST_ID and RECEIVER, and writes the
 * first two back into the results bundle, so the same key names serve the request and the
 * response. No two keys here share a value, and a new key should keep it that way, or two
 * parameters would overwrite each other in one Bundle.
 */
package fr.daldafen.hektor.service;

public final class DataServiceContract {

    /** Data uri parameter */
    public static final String DATA_URI = "data_uri";

    /** Service response codes given to the receiver */
    public static final int RESULT_CODE_STARTED = 100;
    /**
     * The codes 100, 101 and 102 are distinct ints, so a receiver can tell them apart by
     * resultCode alone. DataService sends only STARTED, just before it picks a job.
     */
    public static final int RESULT_CODE_FINISHED = 101;
    public static final int RESULT_CODE_ERROR = 102;
    /**
     * This is a Bundle key string, not a result code, despite sitting among the codes.
     */
    public static final String ERROR_MESSAGE = "error_message";

    /** Base service parameters (to call/get results) */
    public static final String REQUEST_ID = "request_id";
    /**
     * DataService reads a ResultReceiver parcelable under this key and sends to it without a null
     * check, so each intent sent to that service must carry one.
     */
    public static final String RECEIVER = "receiver";
    /**
     * Read as an int, with -1 as the default when absent. The same key is then written into the
     * results bundle.
     */
    public static final String OPERATION_ID = "operation_id";
    public static final String PARAMS = "params";
    public static final String DATA = "data";

    /** Authentication parameters */
    public static final String USERNAME = "username";
    public static final String PASSWORD = "password";

    public static final String CONNECTED = "connected";
    public static final String CITIES = "cities";
    public static final String MIN_PRICE = "min_price";
    public static final String MAX_PRICE = "max_price";
    public static final String MIN_ROOMS = "min_rooms";
    public static final String MAX_ROOMS = "max_rooms";
    public static final String PROPERTY_TYPE = "property_type";

    /** Getter parameters */
    public static final String PAGE = "page";
    /**
     * CACHED and CACHED_ONLY are separate keys, so a caller can set both in one request.
     */
    public static final String CACHED = "cached";
    public static final String CACHED_ONLY = "cached_only";
    public static final String FILTER = "filter";

    /** Newsfeed parameters */
    public static final String LINKED_OBJECT_TYPE = "linked_object_type";
    public static final String LINKED_OBJECT_ID = "linked_object_id";
    public static final String ALL = "all";

    /** Property parameters */
    public static final String PROPERTY_EXTERNAL_ID = "property_external_id";
    /**
     * EXTERNAL_ID and PROPERTY_EXTERNAL_ID have different values, so both can sit in the same
     * bundle without clashing.
     */
    public static final String EXTERNAL_ID = "external_id";
    public static final String PROPERTIES = "properties";
    public static final String PRICE = "price";
    public static final String CONTENT = "content";
    public static final String TITLE = "title";
    public static final String TEXT = "text";

    /** Criteria parameters */
    public static final String NAME = "name";
    public static final String VALUE = "value";

    /** Appointment parameters */
    public static final String START_DATE = "start_date";
    public static final String END_DATE = "end_date";
    public static final String DESCRIPTION = "description";
    public static final String STATUS = "status";
    public static final String BUYER = "buyer";

    /** Comments parameters */
    public static final String QUERY = "query";
    public static final String LIMIT = "limit";
    public static final String SHARED = "shared";
    /**
     * The group headers only sort the constants; any key can be used by any operation, so this key
     * is not limited to comments.
     */
    public static final String APPOINTMENT_TYPE = "appointment_type";
    public static final String ARCHIVED = "archived";

    /** Search parameters */
    public static final String FIRST_NAME = "first_name";
    public static final String LAST_NAME = "last_name";
    public static final String ORDER = "order";
    public static final String ORDER_BY = "order_by";
    public static final String ORDER_WAY = "order_way";

    /** Person parameters */
    public static final String BUYERS_IDS = "buyers_ids";
    public static final String SELECTED_IDS = "selected_ids";
    public static final String PLACE = "place";
    public static final String PHONE = "phone";
    public static final String EMAIL = "email";

    /** Internal request parameters */
    public static final String SELLER = "seller";

    /** Surface parameters */
    public static final String APARTMENT_SURFACE = "apartment_surface";
    public static final String GROUND_SURFACE = "ground_surface";

    /** Cities search parameters */
    public static final String CITY_ID = "city_id";
    public static final String CITY_NAME = "city_name";
    public static final String POSITION = "position";

    /** Offers parameters */
    public static final String TYPE_IDS = "type_ids";
    public static final String OFFERS_FILTER = "offers_filter";
    public static final String MIN_SURFACE = "min_surface";
    public static final String MAX_SURFACE = "max_surface";
    public static final String MIN_TERRAIN_SURFACE = "min_terrain_surface";
    public static final String MAX_TERRAIN_SURFACE = "max_terrain_surface";
    public static final String CURRENT_IDS = "current_ids";

    /** Locations data */
    public static final String LATITUDE = "latitude";
    public static final String LONGITUDE = "longitude";

    /** Reservations data */
    public static final String OFFER_ID = "offer_id";
    /**
     * A date range is passed as six separate parts, FROM_ and TO_ with day, month and year, rather
     * than as one value; a caller sets each part on its own.
     */
    public static final String FROM_DAY = "from_day";
    public static final String FROM_MONTH = "from_month";
    public static final String FROM_YEAR = "from_year";
    public static final String TO_DAY = "to_day";
    public static final String TO_MONTH = "to_month";
    public static final String TO_YEAR = "to_year";

    public static final String ATTRIBUTE_NAME  = "attribute_name";

    /* Notifications parameters */
    public static final String OFFER_TYPE = "offer_type";
    public static final String STATE = "state";
    public static final String USER_ID = "user_id";

    /* Search places parameters */
    public static final String DISTANCE = "distance";
    public static final String SCOPE = "scope";
    public static final String SCOPE_FILTER = "scope_filter";
    public static final String ZIP_CODE = "zip_code";

    /* Property seller parameters */
    public static final String TYPE_ID = "type_id";
    public static final String SOURCE = "source";

    /** Reservations parameters */
    public static final String DAY = "day";
    /**
     * DAY, MONTH and YEAR differ from the FROM_ and TO_ keys above, so a single date and a range
     * can share a bundle.
     */
    public static final String MONTH = "month";
    public static final String YEAR = "year";
    public static final String SIZE = "size";

    /** Offers parameters */
    public static final String OFFER_IDS = "offer_ids";

    /**
     * OFFER_IDS, just above, is a second key under the Offers heading. Its value differs from
     * TYPE_IDS and OFFER_ID, as do these photo and data keys.
     */
    public static final String PHOTO_INDEX = "photo_index";
    public static final String DATA_IDS = "data_ids";
    public static final String CAPTION = "caption";
    public static final String DISPLAY = "display";
    public static final String NOTE = "note";
    public static final String GROUP_EXTERNAL_ID = "group_external_id";

    /** Sellers parameters */
    public static final String PUBLIC_NOTE = "public_note";

    // exports params
    public static final String NETWORK = "network";
    public static final String NEW_USER = "new_user";

    // properties count
    public static final String FLOORS_COUNT = "floors_count";
    public static final String ROOMS = "rooms";

    public static final String URL = "url";


}
