/*
 * Defines the SQLite schema for a table of property details keyed by an external identifier.
 * Public string constants name every column, and a create statement built from them declares an
 * autoincrement _id, a non-null EXTERNAL_ID and a text column for each of the others. onCreate
 * runs that statement on a database it is given. onUpgrade logs a warning, drops the table and
 * calls onCreate, so any version change erases all stored rows. getDescriptor builds a new
 * TableDescriptor on each call, carrying the table name, the id column and the column list, for
 * code that handles tables generically; the class keeps no state, as every member is static.
 */
package fr.daldafen.hektor.database;

import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import fr.daldafen.hektor.database.utils.TableDescriptor;

/**
 * Table which stores all details for one property.
 */

public class PropertyDetailsTable {

    // SHARED
    public static final String COLUMN_CONTENT = "content";
    /**
     * The lowercase names in this group are appended after CITY at the end of both the create
     * statement and the descriptor's column array. SQLite matches column names without regard to
     * case, so a new name here must not equal an existing upper-case one apart from case, or the
     * create statement fails with a duplicate column.
     */
    public static final String COLUMN_MODE = "mode";
    public static final String COLUMN_STATE = "state";
    public static final String COLUMN_PERFORMANCE_IMAGE = "performance_image";
    /**
     * "shared" here and "SHARING" further down are two separate columns in the table. Writing one
     * leaves the other untouched, and nothing in this class links their values.
     */
    public static final String COLUMN_SHARED = "shared";
    public static final String COLUMN_STATUS = "status";
    /**
     * Kept apart from the PHOTOS column declared further down. Each is its own text column, filled
     * and read independently.
     */
    public static final String COLUMN_PRIVATE_PHOTOS = "private_photos";

    // database table
    public static final String TABLE_NAME = "property_details";
    /**
     * Sole integer column, declared primary key autoincrement, and handed to the descriptor as its
     * id column. Because of AUTOINCREMENT, SQLite never reuses an id, even after a row is deleted
     * or replaced.
     */
    public static final String COLUMN_ID = "_id";
    /**
     * The only column declared not null, and the target of the table-level UNIQUE ... ON CONFLICT
     * REPLACE constraint. Writing a row without it fails, and writing a second row with the same
     * value removes the first row.
     */
    public static final String COLUMN_EXTERNAL_ID = "EXTERNAL_ID";
    /**
     * Every column from here to the end is declared text. Values bound as numbers are therefore
     * kept as strings: with text affinity, a double 12.5 put in GARDEN_SURFACE reads back as the
     * string "12.5". Any arithmetic or numeric comparison must convert the value on the way out.
     */
    public static final String COLUMN_WATER_ENERGY = "WATER_ENERGY";
    public static final String COLUMN_LEVEL_NUMBERS = "LEVEL_NUMBERS";
    public static final String COLUMN_FLOOR = "FLOOR";
    public static final String COLUMN_LAST_FLOOR = "LAST_FLOOR";
    public static final String COLUMN_GARDEN = "GARDEN";
    /**
     * Several features below pair a base column with a NUMBER or SURFACE column, such as GARDEN
     * and GARDEN_SURFACE or TERRACE with TERRACES_NUMBER and TERRACES_SURFACE. The schema does not
     * tie the members of a pair together, so either can be null while the other holds a value.
     */
    public static final String COLUMN_GARDEN_SURFACE = "GARDEN_SURFACE";
    public static final String COLUMN_PRIVATE_GARDEN = "PRIVATE_GARDEN";
    public static final String COLUMN_CELLAR = "CELLAR";
    public static final String COLUMN_CELLAR_SURFACE = "CELLAR_SURFACE";
    public static final String COLUMN_BASEMENT = "BASEMENT";
    public static final String COLUMN_BALCONY = "BALCONY";
    public static final String COLUMN_BALCONIES_NUMBER = "BALCONIES_NUMBER";
    public static final String COLUMN_BALCONIES_SURFACE = "BALCONIES_SURFACE";
    public static final String COLUMN_TERRACE = "TERRACE";
    public static final String COLUMN_TERRACES_NUMBER = "TERRACES_NUMBER";
    public static final String COLUMN_TERRACES_SURFACE = "TERRACES_SURFACE";
    public static final String COLUMN_INTERNAL_PARKS_NUMBER = "INTERNAL_PARKS_NUMBER";
    public static final String COLUMN_EXTERNAL_PARKS_NUMBER = "EXTERNAL_PARKS_NUMBER";
    public static final String COLUMN_GARAGE_BOX = "GARAGE_BOX";
    public static final String COLUMN_SURFACE_GARAGE = "SURFACE_GARAGE";
    public static final String COLUMN_LODGE = "LODGE";
    public static final String COLUMN_LODGE_SURFACE = "LODGE_SURFACE";
    public static final String COLUMN_VERANDA = "VERANDA";
    public static final String COLUMN_VERANDA_SURFACE = "VERANDA_SURFACE";

    // equipment
    public static final String COLUMN_POOL = "POOL";
    /**
     * POOL, SWIMMING_POOL and, in the land group, GROUND_SWIMMING_POOL are three distinct columns.
     * A value written to one is not reflected in the others.
     */
    public static final String COLUMN_POOL_DIMENSION = "POOL_DIMENSION";
    public static final String COLUMN_POOL_TYPE = "POOL_TYPE";
    public static final String COLUMN_SWIMMING_POOL = "SWIMMING_POOL";
    public static final String COLUMN_HEATED_POOL = "HEATED_POOL";
    public static final String COLUMN_NATURE_POOL = "NATURE_POOL";
    public static final String COLUMN_POOL_HOUSE = "POOL_HOUSE";
    public static final String COLUMN_ENVIRONMENT = "ENVIRONMENT";
    public static final String COLUMN_RESIDENCE = "RESIDENCE";
    public static final String COLUMN_RESIDENCE_TYPE = "RESIDENCE_TYPE";
    /**
     * Counts such as ROOMS_NUMBER are stored as text, so ORDER BY on them compares characters:
     * "10" sorts before "9" because "1" is less than "9". Use CAST(ROOMS_NUMBER AS INTEGER) in the
     * query when numeric order is needed.
     */
    public static final String COLUMN_ROOMS_NUMBER = "ROOMS_NUMBER";
    public static final String COLUMN_BEDROOMS_NUMBER = "BEDROOMS_NUMBER";
    public static final String COLUMN_WC_NUMBER = "WC_NUMBER";
    public static final String COLUMN_BATHROOMS_NUMBER = "BATHROOMS_NUMBER";
    public static final String COLUMN_WATER_ROOMS_NUMBER = "WATER_ROOMS_NUMBER";
    public static final String COLUMN_APARTMENT_SURFACE = "APARTMENT_SURFACE";
    public static final String COLUMN_CARREZ_SURFACE = "CARREZ_SURFACE";
    public static final String COLUMN_LIVING_ROOM_SURFACE = "LIVING_ROOM_SURFACE";
    public static final String COLUMN_ATTIC = "ATTIC";
    public static final String COLUMN_KITCHEN = "KITCHEN";
    public static final String COLUMN_KITCHEN_EQUIPMENT = "KITCHEN_EQUIPMENT";
    public static final String COLUMN_FURNITURE = "FURNITURE";
    public static final String COLUMN_SLEEPS_NUMBER = "SLEEPS_NUMBER";
    public static final String COLUMN_EXPOSURE = "EXPOSURE";
    public static final String COLUMN_GRID_HEATER = "GRID_HEATER";
    public static final String COLUMN_HEAT_ENERGY = "HEAT_ENERGY";
    public static final String COLUMN_HEAT_TYPE = "HEAT_TYPE";
    public static final String COLUMN_WATER_DISTRIBUTION = "WATER_DISTRIBUTION";
    public static final String COLUMN_HOT_WATER_ENERGY = "HOT_WATER_ENERGY";
    /**
     * The year is also stored as text. A comparison like CONSTRUCTION_YEAR > 1990 in SQL mixes a
     * text column with an integer literal, and under SQLite's affinity rules the literal is
     * converted to text before the comparison.
     */
    public static final String COLUMN_CONSTRUCTION_YEAR = "CONSTRUCTION_YEAR";
    public static final String COLUMN_LUXURY = "LUXURY";
    public static final String COLUMN_EXTERIOR_STATE = "EXTERIOR_STATE";
    public static final String COLUMN_INTERIOR_STATE = "INTERIOR_STATE";
    public static final String COLUMN_SURFACE_NOTES = "SURFACE_NOTES";
    /**
     * These three ECD columns form a group, and they stay adjacent and in this order in both the
     * create statement and the descriptor array.
     */
    public static final String COLUMN_ECD_CONS = "ECD_CONS";
    public static final String COLUMN_ECD_MANAGEMENT = "ECD_MANAGEMENT";
    public static final String COLUMN_ECD_DATE = "ECD_DATE";
    /**
     * Each diagnostic from here down uses three columns: a base column, a _COMMENT column and a
     * _DATE column. The triples appear in the same order in the create statement and the
     * descriptor, so a new diagnostic needs all three added in both places.
     */
    public static final String COLUMN_DIAG_TERMITES = "DIAG_TERMITES";
    public static final String COLUMN_DIAG_TERMITES_COMMENT = "DIAG_TERMITES_COMMENT";
    public static final String COLUMN_DIAG_TERMITES_DATE = "DIAG_TERMITES_DATE";
    public static final String COLUMN_DIAG_AMIANTE = "DIAG_AMIANTE";
    public static final String COLUMN_DIAG_AMIANTE_COMMENT = "DIAG_AMIANTE_COMMENT";
    public static final String COLUMN_DIAG_AMIANTE_DATE = "DIAG_AMIANTE_DATE";
    public static final String COLUMN_DIAG_ELECTRIC = "DIAG_ELECTRIC";
    /**
     * The stored column name is exactly this string, and the create statement and descriptor both
     * use it through the constant. Queries should refer to the constant instead of retyping the
     * name, so they keep matching the table that was actually created.
     */
    public static final String COLUMN_DIAG_ELECTRIC_OMMENT = "DIAG_ELECTRIC_OMMENT";
    public static final String COLUMN_DIAG_ELECTRIC_DATE = "DIAG_ELECTRIC_DATE";
    public static final String COLUMN_DIAG_CARREZ = "DIAG_CARREZ";
    public static final String COLUMN_DIAG_CARREZ_COMMENT = "DIAG_CARREZ_COMMENT";
    public static final String COLUMN_DIAG_CARREZ_DATE = "DIAG_CARREZ_DATE";
    public static final String COLUMN_DIAG_RISK_NAT_TECH = "DIAG_RISK_NAT_TECH";
    public static final String COLUMN_DIAG_RISK_NAT_TECH_COMMENT = "DIAG_RISK_NAT_TECH_COMMENT";
    public static final String COLUMN_DIAG_RISK_NAT_TECH_DATE = "DIAG_RISK_NAT_TECH_DATE";
    public static final String COLUMN_DIAG_LEAD = "DIAG_LEAD";
    public static final String COLUMN_DIAG_LEAD_COMMENT = "DIAG_LEAD_COMMENT";
    public static final String COLUMN_DIAG_LEAD_DATE = "DIAG_LEAD_DATE";
    public static final String COLUMN_DIAG_GAS = "DIAG_GAS";
    public static final String COLUMN_DIAG_GAS_COMMENT = "DIAG_GAS_COMMENT";
    public static final String COLUMN_DIAG_GAS_DATE = "DIAG_GAS_DATE";
    /**
     * Equipment columns from here to INTERCOM hold one text value per feature. The schema sets no
     * allowed values or defaults, so a feature never written reads back as null.
     */
    public static final String COLUMN_ELEVATOR = "ELEVATOR";
    public static final String COLUMN_ARMORED_DOOR = "ARMORED_DOOR";
    public static final String COLUMN_HANDICAPED_ACCESS = "HANDICAPED_ACCESS";
    public static final String COLUMN_AIR_CONDITIONING = "AIR_CONDITIONING";
    public static final String COLUMN_AIR_CONDITIONING_SPEC = "AIR_CONDITIONING_SPEC";
    public static final String COLUMN_WATER = "WATER";
    public static final String COLUMN_SANITATION = "SANITATION";

    /**
     * The amenity columns are listed here and in the create statement in the same order, directly
     * after SANITATION. Keeping that order makes the three lists (constants, create statement,
     * descriptor) easy to compare when one is edited.
     */
    public static final String COLUMN_BARBEQUE = "BARBEQUE";
    public static final String COLUMN_TENNIS = "TENNIS";
    public static final String COLUMN_PORTAL = "PORTAL";
    public static final String COLUMN_WATERING = "WATERING";
    public static final String COLUMN_VIDEO_PHONE = "VIDEO_PHONE";
    public static final String COLUMN_ALARM = "ALARM";
    public static final String COLUMN_GUARDIAN = "GUARDIAN";
    public static final String COLUMN_DOUBLE_GLAZED = "DOUBLE_GLAZED";
    public static final String COLUMN_SUMMER_KITCHEN = "SUMMER_KITCHEN";
    public static final String COLUMN_LOCAL_BIKE = "LOCAL_BIKE";
    public static final String COLUMN_FIREPLACE = "FIREPLACE";
    public static final String COLUMN_ELECTRIC_SHUTTERS = "ELECTRIC_SHUTTERS";
    public static final String COLUMN_INTERCOM = "INTERCOM";

    // price
    public static final String COLUMN_PRICE = "PRICE";
    /**
     * PRICE, NET_PRICE and FEES are independent text columns. Nothing in this class derives one
     * from another, so any relation between them has to be kept by the code that writes them.
     */
    public static final String COLUMN_NET_PRICE = "NET_PRICE";
    public static final String COLUMN_MASK = "MASK";
    public static final String COLUMN_FEES = "FEES";
    public static final String COLUMN_ESTIMATED_AMOUNT = "ESTIMATED_AMOUNT";
    /**
     * Paired with ESTIMATED_AMOUNT above. Both are free text, so the schema accepts an amount with
     * no date and a date with no amount.
     */
    public static final String COLUMN_ESTIMATED_DATE = "ESTIMATED_DATE";
    public static final String COLUMN_DEPOT_WARRANTY = "DEPOT_WARRANTY";
    public static final String COLUMN_HOUSING_TAX = "HOUSING_TAX";
    public static final String COLUMN_ESTATE_TAX = "ESTATE_TAX";
    public static final String COLUMN_WORK = "WORK";
    public static final String COLUMN_EXPENSES = "EXPENSES";
    public static final String COLUMN_EXPENSES_DETAILS = "EXPENSES_DETAILS";

    // dates
    public static final String COLUMN_SELLERS_LIST = "SELLERS_LIST";
    public static final String COLUMN_SELLER_NUMBER = "SELLER_NUMBER";
    public static final String COLUMN_SELLER_TYPE = "SELLER_TYPE";
    /**
     * SQLite has no date type and these columns are text, so date comparisons and ORDER BY are
     * plain string comparisons. They come out chronological only if every writer uses a
     * zero-padded year-month-day format; mixed formats sort wrongly.
     */
    public static final String COLUMN_SALE_START_DATE = "SALE_START_DATE";
    public static final String COLUMN_SALE_END_DATE = "SALE_END_DATE";
    public static final String COLUMN_FILE_NUMBER = "FILE_NUMBER";
    public static final String COLUMN_REGISTRATION_DATE = "REGISTRATION_DATE";
    public static final String COLUMN_UPDATE_DATE = "UPDATE_DATE";
    public static final String COLUMN_AVAILABLE_DATE = "AVAILABLE_DATE";
    public static final String COLUMN_AVAILABLE = "AVAILABLE";
    public static final String COLUMN_LIBER_DATE = "LIBER_DATE";
    public static final String COLUMN_COMPROMISE_OFFER = "COMPROMISE_OFFER";
    public static final String COLUMN_COMPROMISE_DATE = "COMPROMISE_DATE";
    /**
     * Stored as text with no foreign key, so the table does not check that the value refers to an
     * existing record.
     */
    public static final String COLUMN_NOTARY_ID = "NOTARY_ID";

    // notes
    public static final String COLUMN_NOTE = "NOTE";
    /**
     * Three separate note columns. Each is plain text with no length limit declared in the schema.
     */
    public static final String COLUMN_NOTE_NETWORK = "NOTE_NETWORK";
    public static final String COLUMN_NOTE_ADMIN = "NOTE_ADMIN";

    /**
     * TYPE_ID here and TYPE_NAME further down are both stored. Nothing in this class keeps them
     * consistent, so a writer that updates one must also update the other.
     */
    public static final String COLUMN_OFFER_TYPE = "OFFER_TYPE";
    public static final String COLUMN_TYPE_ID = "TYPE_ID";
    /**
     * The create statement does not follow the declaration order here: it places CITY_ID,
     * LATITUDE, LONGITUDE, TRANSPORT and PROXIMITY between ADDRESS and DISTRICT/SECTOR, and the
     * descriptor array follows the create statement's order.
     */
    public static final String COLUMN_ADDRESS = "ADDRESS";
    public static final String COLUMN_DISTRICT = "DISTRICT";
    public static final String COLUMN_SECTOR = "SECTOR";
    public static final String COLUMN_TERRAIN_SURFACE = "TERRAIN_SURFACE";


    /**
     * The land columns from here to GROUND_CONDOMONIUM sit in the create statement after
     * TERRAIN_SURFACE, in this same order, and the descriptor array matches that order.
     */
    public static final String COLUMN_COS = "COS";
    public static final String COLUMN_COS_RESIDUAL = "COS_RESIDUAL";
    public static final String COLUMN_SHON = "SHON";
    public static final String COLUMN_POS = "POS";
    public static final String COLUMN_PLU_CODING = "PLU_CODING";
    public static final String COLUMN_ACCESS = "ACCESS";
    public static final String COLUMN_BUILDING_PLOT = "BUILDING_PLOT";
    public static final String COLUMN_GROUND_SWIMMING_POOL = "GROUND_SWIMMING_POOL";
    public static final String COLUMN_TERRAIN_TOPOGRAPHY = "TERRAIN_TOPOGRAPHY";
    public static final String COLUMN_CADASTRAL_REFERENCE = "CADASTRAL_REFERENCE";
    public static final String COLUMN_SPORTS_FIELD = "SPORTS_FIELD";
    public static final String COLUMN_SERVICED_LAND = "SERVICED_LAND";
    public static final String COLUMN_FIELD_FENCE = "FIELD_FENCE";
    public static final String COLUMN_DIVISBLE_FIELD = "DIVISBLE_FIELD";
    public static final String COLUMN_GROUND_WATER_CONNECTION = "GROUND_WATER_CONNECTION";
    public static final String COLUMN_GROUND_GAS_CONNECTION = "GROUND_GAS_CONNECTION";
    public static final String COLUMN_GROUND_ELECTRICITY_CONNECTION = "GROUND_ELECTRICITY_CONNECTION";
    public static final String COLUMN_GROUND_PHONE_CONNECTION = "GROUND_PHONE_CONNECTION";
    public static final String COLUMN_GROUND_ACCESS = "GROUND_ACCESS";
    public static final String COLUMN_GROUND_SEWER = "GROUND_SEWER";
    public static final String COLUMN_GROUND_CONDOMONIUM = "GROUND_CONDOMONIUM";

    /**
     * Listing metadata such as title, description, photos and URL follows, and it closes the
     * upper-case part of both the create statement and the descriptor array before the lowercase
     * group.
     */
    public static final String COLUMN_TITLE = "TITLE";
    public static final String COLUMN_DESCRIPTION = "DESCRIPTION";
    public static final String COLUMN_PHOTOS = "PHOTOS";
    public static final String COLUMN_URL = "URL";
    public static final String COLUMN_AGENCY_ID = "AGENCY_ID";
    /**
     * INACTIVE, ARCHIVED and SOLD are separate text columns. The schema does not make them
     * exclusive, so a row can hold values in any combination of them.
     */
    public static final String COLUMN_INACTIVE = "INACTIVE";
    public static final String COLUMN_ARCHIVED = "ARCHIVED";
    public static final String COLUMN_SOLD = "SOLD";
    public static final String COLUMN_SHARING = "SHARING";
    public static final String COLUMN_STRUCTURE = "STRUCTURE";
    public static final String COLUMN_NEGOTIATOR_ID = "NEGOTIATOR_ID";
    public static final String COLUMN_TYPE_NAME = "TYPE_NAME";
    public static final String COLUMN_CITY = "CITY";
    /**
     * CITY and CITY_ID are both stored, and CITY is the last upper-case column in the create
     * statement. Changing one does not update the other.
     */
    public static final String COLUMN_CITY_ID = "CITY_ID";
    /**
     * Coordinates are text too, so a bounding-box filter written as LATITUDE BETWEEN a AND b
     * compares strings. Wrap the column in CAST(LATITUDE AS REAL) for a numeric range.
     */
    public static final String COLUMN_LATITUDE = "LATITUDE";
    public static final String COLUMN_LONGITUDE = "LONGITUDE";
    public static final String COLUMN_TRANSPORT = "TRANSPORT";
    public static final String COLUMN_PROXIMITY = "PROXIMITY";




    /**
     * Each column is declared text except _id, and every definition ends with a comma because the
     * UNIQUE table constraint follows the last column. ON CONFLICT REPLACE means that inserting
     * EXTERNAL_ID "A" into a table that already holds "A" as _id 1 deletes that row and inserts a
     * new one as _id 2. Columns the new insert leaves out become null rather than keeping their
     * old values.
     */
    private static final String DATABASE_CREATE = "create table "
            + TABLE_NAME + "(" + COLUMN_ID + " integer primary key autoincrement, " + COLUMN_EXTERNAL_ID + " text not null," +
            ""+ COLUMN_WATER_ENERGY + " text," +
            ""+ COLUMN_LEVEL_NUMBERS + " text," +
            ""+ COLUMN_FLOOR + " text," +
            ""+ COLUMN_LAST_FLOOR + " text," +
            ""+ COLUMN_GARDEN + " text," +
            ""+ COLUMN_GARDEN_SURFACE + " text," +
            ""+ COLUMN_PRIVATE_GARDEN + " text," +
            ""+ COLUMN_CELLAR + " text," +
            ""+ COLUMN_CELLAR_SURFACE + " text," +
            ""+ COLUMN_BASEMENT + " text," +
            ""+ COLUMN_BALCONY + " text," +
            ""+ COLUMN_BALCONIES_NUMBER + " text," +
            ""+ COLUMN_BALCONIES_SURFACE + " text," +
            ""+ COLUMN_TERRACE + " text," +
            ""+ COLUMN_TERRACES_NUMBER + " text," +
            ""+ COLUMN_TERRACES_SURFACE+ " text," +
            ""+ COLUMN_INTERNAL_PARKS_NUMBER+ " text," +
            ""+ COLUMN_EXTERNAL_PARKS_NUMBER+ " text," +
            ""+ COLUMN_GARAGE_BOX+ " text," +
            ""+ COLUMN_SURFACE_GARAGE + " text," +
            ""+ COLUMN_LODGE + " text," +
            ""+ COLUMN_LODGE_SURFACE + " text," +
            ""+ COLUMN_VERANDA + " text," +
            ""+ COLUMN_VERANDA_SURFACE + " text," +
            ""+ COLUMN_POOL + " text," +
            ""+ COLUMN_POOL_DIMENSION + " text," +
            ""+ COLUMN_POOL_TYPE + " text," +
            ""+ COLUMN_SWIMMING_POOL + " text," +
            ""+ COLUMN_HEATED_POOL + " text," +
            ""+ COLUMN_NATURE_POOL + " text," +
            ""+ COLUMN_POOL_HOUSE + " text," +
            ""+ COLUMN_ENVIRONMENT + " text," +
            ""+ COLUMN_RESIDENCE + " text," +
            ""+ COLUMN_RESIDENCE_TYPE + " text," +
            ""+ COLUMN_ROOMS_NUMBER + " text," +
            ""+ COLUMN_BEDROOMS_NUMBER + " text," +
            ""+ COLUMN_WC_NUMBER + " text," +
            ""+ COLUMN_BATHROOMS_NUMBER + " text," +
            ""+ COLUMN_WATER_ROOMS_NUMBER + " text," +
            ""+ COLUMN_APARTMENT_SURFACE + " text," +
            ""+ COLUMN_CARREZ_SURFACE + " text," +
            ""+ COLUMN_LIVING_ROOM_SURFACE + " text," +
            ""+ COLUMN_ATTIC + " text," +
            ""+ COLUMN_KITCHEN + " text," +
            ""+ COLUMN_KITCHEN_EQUIPMENT + " text," +
            ""+ COLUMN_FURNITURE + " text," +
            ""+ COLUMN_SLEEPS_NUMBER + " text," +
            ""+ COLUMN_EXPOSURE + " text," +
            ""+ COLUMN_GRID_HEATER + " text," +
            ""+ COLUMN_HEAT_ENERGY + " text," +
            ""+ COLUMN_HEAT_TYPE + " text," +
            ""+ COLUMN_WATER_DISTRIBUTION + " text," +
            ""+ COLUMN_HOT_WATER_ENERGY + " text," +
            ""+ COLUMN_CONSTRUCTION_YEAR + " text," +
            ""+ COLUMN_LUXURY + " text," +
            ""+ COLUMN_EXTERIOR_STATE + " text," +
            ""+ COLUMN_INTERIOR_STATE + " text," +
            ""+ COLUMN_SURFACE_NOTES + " text," +
            ""+ COLUMN_ECD_CONS + " text," +
            ""+ COLUMN_ECD_MANAGEMENT + " text," +
            ""+ COLUMN_ECD_DATE + " text," +
            ""+ COLUMN_DIAG_TERMITES + " text," +
            ""+ COLUMN_DIAG_TERMITES_COMMENT + " text," +
            ""+ COLUMN_DIAG_TERMITES_DATE + " text," +
            ""+ COLUMN_DIAG_AMIANTE + " text," +
            ""+ COLUMN_DIAG_AMIANTE_COMMENT + " text," +
            ""+ COLUMN_DIAG_AMIANTE_DATE + " text," +
            ""+ COLUMN_DIAG_ELECTRIC + " text," +
            ""+ COLUMN_DIAG_ELECTRIC_OMMENT + " text," +
            ""+ COLUMN_DIAG_ELECTRIC_DATE + " text," +
            ""+ COLUMN_DIAG_CARREZ + " text," +
            ""+ COLUMN_DIAG_CARREZ_COMMENT + " text," +
            ""+ COLUMN_DIAG_CARREZ_DATE + " text," +
            ""+ COLUMN_DIAG_RISK_NAT_TECH + " text," +
            ""+ COLUMN_DIAG_RISK_NAT_TECH_COMMENT + " text," +
            ""+ COLUMN_DIAG_RISK_NAT_TECH_DATE + " text," +
            ""+ COLUMN_DIAG_LEAD + " text," +
            ""+ COLUMN_DIAG_LEAD_COMMENT + " text," +
            ""+ COLUMN_DIAG_LEAD_DATE + " text," +
            ""+ COLUMN_DIAG_GAS + " text," +
            ""+ COLUMN_DIAG_GAS_COMMENT + " text," +
            ""+ COLUMN_DIAG_GAS_DATE + " text," +
            ""+ COLUMN_ELEVATOR + " text," +
            ""+ COLUMN_ARMORED_DOOR + " text," +
            ""+ COLUMN_HANDICAPED_ACCESS + " text," +
            ""+ COLUMN_AIR_CONDITIONING + " text," +
            ""+ COLUMN_AIR_CONDITIONING_SPEC + " text," +
            ""+ COLUMN_WATER + " text," +
            ""+ COLUMN_SANITATION + " text," +
            ""+ COLUMN_BARBEQUE + " text," +
            ""+ COLUMN_TENNIS + " text," +
            ""+ COLUMN_PORTAL + " text," +
            ""+ COLUMN_WATERING + " text," +
            ""+ COLUMN_VIDEO_PHONE + " text," +
            ""+ COLUMN_ALARM + " text," +
            ""+ COLUMN_GUARDIAN + " text," +
            ""+ COLUMN_DOUBLE_GLAZED + " text," +
            ""+ COLUMN_SUMMER_KITCHEN + " text," +
            ""+ COLUMN_LOCAL_BIKE + " text," +
            ""+ COLUMN_FIREPLACE + " text," +
            ""+ COLUMN_ELECTRIC_SHUTTERS + " text," +
            ""+ COLUMN_INTERCOM + " text," +
            ""+ COLUMN_PRICE + " text," +
            ""+ COLUMN_NET_PRICE + " text," +
            ""+ COLUMN_MASK + " text," +
            ""+ COLUMN_FEES + " text," +
            ""+ COLUMN_ESTIMATED_AMOUNT + " text," +
            ""+ COLUMN_ESTIMATED_DATE + " text," +
            ""+ COLUMN_DEPOT_WARRANTY + " text," +
            ""+ COLUMN_HOUSING_TAX + " text," +
            ""+ COLUMN_ESTATE_TAX + " text," +
            ""+ COLUMN_WORK + " text," +
            ""+ COLUMN_EXPENSES + " text," +
            ""+ COLUMN_EXPENSES_DETAILS + " text," +
            ""+ COLUMN_SELLERS_LIST + " text," +
            ""+ COLUMN_SELLER_NUMBER + " text," +
            ""+ COLUMN_SELLER_TYPE + " text," +
            ""+ COLUMN_SALE_START_DATE + " text," +
            ""+ COLUMN_SALE_END_DATE + " text," +
            ""+ COLUMN_FILE_NUMBER + " text," +
            ""+ COLUMN_REGISTRATION_DATE + " text," +
            ""+ COLUMN_UPDATE_DATE + " text," +
            ""+ COLUMN_AVAILABLE_DATE + " text," +
            ""+ COLUMN_AVAILABLE + " text," +
            ""+ COLUMN_LIBER_DATE + " text," +
            ""+ COLUMN_COMPROMISE_OFFER + " text," +
            ""+ COLUMN_COMPROMISE_DATE + " text," +
            ""+ COLUMN_NOTARY_ID + " text," +
            ""+ COLUMN_NOTE + " text," +
            ""+ COLUMN_NOTE_NETWORK + " text," +
            ""+ COLUMN_NOTE_ADMIN + " text," +
            ""+ COLUMN_OFFER_TYPE + " text," +
            ""+ COLUMN_TYPE_ID + " text," +
            ""+ COLUMN_ADDRESS + " text," +
            ""+ COLUMN_CITY_ID + " text," +
            ""+ COLUMN_LATITUDE + " text," +
            ""+ COLUMN_LONGITUDE + " text," +
            ""+ COLUMN_DISTRICT + " text," +
            ""+ COLUMN_TRANSPORT + " text," +
            ""+ COLUMN_PROXIMITY + " text," +
            ""+ COLUMN_SECTOR + " text," +
            ""+ COLUMN_TERRAIN_SURFACE + " text," +
            ""+ COLUMN_COS + " text," +
            ""+ COLUMN_COS_RESIDUAL + " text," +
            ""+ COLUMN_SHON + " text," +
            ""+ COLUMN_POS + " text," +
            ""+ COLUMN_PLU_CODING + " text," +
            ""+ COLUMN_ACCESS + " text," +
            ""+ COLUMN_BUILDING_PLOT + " text," +
            ""+ COLUMN_GROUND_SWIMMING_POOL + " text," +
            ""+ COLUMN_TERRAIN_TOPOGRAPHY + " text," +
            ""+ COLUMN_CADASTRAL_REFERENCE + " text," +
            ""+ COLUMN_SPORTS_FIELD + " text," +
            ""+ COLUMN_SERVICED_LAND  + " text," +
            ""+ COLUMN_FIELD_FENCE  + " text," +
            ""+ COLUMN_DIVISBLE_FIELD  + " text," +
            ""+ COLUMN_GROUND_WATER_CONNECTION  + " text," +
            ""+ COLUMN_GROUND_GAS_CONNECTION  + " text," +
            ""+ COLUMN_GROUND_ELECTRICITY_CONNECTION  + " text," +
            ""+ COLUMN_GROUND_PHONE_CONNECTION  + " text," +
            ""+ COLUMN_GROUND_ACCESS  + " text," +
            ""+ COLUMN_GROUND_SEWER  + " text," +
            ""+ COLUMN_GROUND_CONDOMONIUM  + " text," +
            ""+ COLUMN_TITLE  + " text," +
            ""+ COLUMN_DESCRIPTION  + " text," +
            ""+ COLUMN_PHOTOS  + " text," +
            ""+ COLUMN_URL  + " text," +
            ""+ COLUMN_AGENCY_ID  + " text," +
            ""+ COLUMN_INACTIVE  + " text," +
            ""+ COLUMN_ARCHIVED  + " text," +
            ""+ COLUMN_SOLD  + " text," +
            ""+ COLUMN_SHARING  + " text," +
            ""+ COLUMN_STRUCTURE  + " text," +
            ""+ COLUMN_NEGOTIATOR_ID  + " text," +
            ""+ COLUMN_TYPE_NAME  + " text," +
            ""+ COLUMN_CITY  + " text," +
                COLUMN_CONTENT + " text," +
                COLUMN_MODE + " text," +
                COLUMN_STATE + " text," +
                COLUMN_SHARED + " text," +
                COLUMN_STATUS + " text," +
                COLUMN_PERFORMANCE_IMAGE + " text," +
                COLUMN_PRIVATE_PHOTOS + " text," +
            "UNIQUE("+ COLUMN_EXTERNAL_ID +
            ") ON CONFLICT REPLACE);";

    /**
     * Runs the create statement once. The caller must supply a writable database that does not yet
     * contain this table.
     */
    public static void onCreate(SQLiteDatabase database) {
        // The statement has no IF NOT EXISTS, so running it where the table already exists makes
        // execSQL throw SQLException instead of silently doing nothing.
        database.execSQL(DATABASE_CREATE);
    }

    /**
     * Does not compare oldVersion with newVersion except to log them. Any call, whether the
     * version goes up or down, drops the table with every row and recreates it empty.
     */
    public static void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
        // Logs at warning level, using the class's fully qualified name as the tag, so the data
        // loss shows up in the device log.
        Log.w(PropertyDetailsTable.class.getName(), "Upgrading database from version "
                + oldVersion + " to " + newVersion + ", which will destroy all old data");
        // IF EXISTS turns the drop into a no-op when the table is absent, so this method also
        // works on a database where onCreate never ran.
        database.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
        // Must come after the drop: the create statement has no IF NOT EXISTS and would throw if
        // the old table were still there.
        onCreate(database);
    }



    /**
     * Describes this table for generic code as a table name, an id column and an array of column
     * names. Each call builds a new descriptor and a new array, so a caller changing one cannot
     * affect what other callers receive.
     */
    public static TableDescriptor getDescriptor(){

        // New instance per call, with no caching in this class, so repeated calls cost one
        // allocation plus one array each.
        TableDescriptor tableDescriptor = new TableDescriptor();
        tableDescriptor.setTableName(TABLE_NAME);
        // Registers "_id" as the id column, the same autoincrement primary key declared in the
        // create statement.
        tableDescriptor.setColumnId(COLUMN_ID);

        // Lists the create statement's columns in the same order, with _id appended last. When a
        // column is added or removed, the constant, the create statement and this array must all
        // change together, or code driven by the descriptor will name columns the table lacks or
        // miss ones it has.
        String[] availableColumns0 = new String[]{
                COLUMN_EXTERNAL_ID,
                COLUMN_WATER_ENERGY,
                COLUMN_LEVEL_NUMBERS,
                COLUMN_FLOOR,
                COLUMN_LAST_FLOOR,
                COLUMN_GARDEN,
                COLUMN_GARDEN_SURFACE,
                COLUMN_PRIVATE_GARDEN,
                COLUMN_CELLAR,
                COLUMN_CELLAR_SURFACE,
                COLUMN_BASEMENT,
                COLUMN_BALCONY,
                COLUMN_BALCONIES_NUMBER,
                COLUMN_BALCONIES_SURFACE,
                COLUMN_TERRACE,
                COLUMN_TERRACES_NUMBER,
                COLUMN_TERRACES_SURFACE,

                COLUMN_INTERNAL_PARKS_NUMBER,
                COLUMN_EXTERNAL_PARKS_NUMBER,
                COLUMN_GARAGE_BOX,
                COLUMN_SURFACE_GARAGE,
                COLUMN_LODGE,
                COLUMN_LODGE_SURFACE,
                COLUMN_VERANDA,
                COLUMN_VERANDA_SURFACE,

                COLUMN_POOL,
                COLUMN_POOL_DIMENSION,
                COLUMN_POOL_TYPE,
                COLUMN_SWIMMING_POOL,
                COLUMN_HEATED_POOL,
                COLUMN_NATURE_POOL,
                COLUMN_POOL_HOUSE,
                COLUMN_ENVIRONMENT,
                COLUMN_RESIDENCE,
                COLUMN_RESIDENCE_TYPE,
                COLUMN_ROOMS_NUMBER,
                COLUMN_BEDROOMS_NUMBER,
                COLUMN_WC_NUMBER,
                COLUMN_BATHROOMS_NUMBER,
                COLUMN_WATER_ROOMS_NUMBER,
                COLUMN_APARTMENT_SURFACE,
                COLUMN_CARREZ_SURFACE,
                COLUMN_LIVING_ROOM_SURFACE,
                COLUMN_ATTIC,
                COLUMN_KITCHEN,
                COLUMN_KITCHEN_EQUIPMENT,
                COLUMN_FURNITURE,
                COLUMN_SLEEPS_NUMBER,
                COLUMN_EXPOSURE,
                COLUMN_GRID_HEATER,
                COLUMN_HEAT_ENERGY,
                COLUMN_HEAT_TYPE,
                COLUMN_WATER_DISTRIBUTION,
                COLUMN_HOT_WATER_ENERGY,
                COLUMN_CONSTRUCTION_YEAR,
                COLUMN_LUXURY,
                COLUMN_EXTERIOR_STATE,
                COLUMN_INTERIOR_STATE,
                COLUMN_SURFACE_NOTES,
                COLUMN_ECD_CONS,
                COLUMN_ECD_MANAGEMENT,
                COLUMN_ECD_DATE,
                COLUMN_DIAG_TERMITES,
                COLUMN_DIAG_TERMITES_COMMENT,
                COLUMN_DIAG_TERMITES_DATE,
                COLUMN_DIAG_AMIANTE,
                COLUMN_DIAG_AMIANTE_COMMENT,
                COLUMN_DIAG_AMIANTE_DATE,
                COLUMN_DIAG_ELECTRIC,
                COLUMN_DIAG_ELECTRIC_OMMENT,
                COLUMN_DIAG_ELECTRIC_DATE,
                COLUMN_DIAG_CARREZ,
                COLUMN_DIAG_CARREZ_COMMENT,
                COLUMN_DIAG_CARREZ_DATE,
                COLUMN_DIAG_RISK_NAT_TECH,
                COLUMN_DIAG_RISK_NAT_TECH_COMMENT,
                COLUMN_DIAG_RISK_NAT_TECH_DATE,
                COLUMN_DIAG_LEAD,
                COLUMN_DIAG_LEAD_COMMENT,
                COLUMN_DIAG_LEAD_DATE,
                COLUMN_DIAG_GAS,
                COLUMN_DIAG_GAS_COMMENT,
                COLUMN_DIAG_GAS_DATE,
                COLUMN_ELEVATOR,
                COLUMN_ARMORED_DOOR,
                COLUMN_HANDICAPED_ACCESS,
                COLUMN_AIR_CONDITIONING,
                COLUMN_AIR_CONDITIONING_SPEC,
                COLUMN_WATER,
                COLUMN_SANITATION,
                COLUMN_BARBEQUE,
                COLUMN_TENNIS,
                COLUMN_PORTAL,
                COLUMN_WATERING,
                COLUMN_VIDEO_PHONE,
                COLUMN_ALARM,
                COLUMN_GUARDIAN,
                COLUMN_DOUBLE_GLAZED,
                COLUMN_SUMMER_KITCHEN,
                COLUMN_LOCAL_BIKE,
                COLUMN_FIREPLACE,
                COLUMN_ELECTRIC_SHUTTERS,
                COLUMN_INTERCOM,
                COLUMN_PRICE,
                COLUMN_NET_PRICE,
                COLUMN_MASK,
                COLUMN_FEES,
                COLUMN_ESTIMATED_AMOUNT,
                COLUMN_ESTIMATED_DATE,
                COLUMN_DEPOT_WARRANTY,
                COLUMN_HOUSING_TAX,
                COLUMN_ESTATE_TAX,
                COLUMN_WORK,
                COLUMN_EXPENSES,
                COLUMN_EXPENSES_DETAILS,
                COLUMN_SELLERS_LIST,
                COLUMN_SELLER_NUMBER,
                COLUMN_SELLER_TYPE,
                COLUMN_SALE_START_DATE,
                COLUMN_SALE_END_DATE,
                COLUMN_FILE_NUMBER,
                COLUMN_REGISTRATION_DATE,
                COLUMN_UPDATE_DATE,
                COLUMN_AVAILABLE_DATE,
                COLUMN_AVAILABLE,
                COLUMN_LIBER_DATE,
                COLUMN_COMPROMISE_OFFER,
                COLUMN_COMPROMISE_DATE,
                COLUMN_NOTARY_ID,
                COLUMN_NOTE,
                COLUMN_NOTE_NETWORK,
                COLUMN_NOTE_ADMIN,
                COLUMN_OFFER_TYPE,
                COLUMN_TYPE_ID,
                COLUMN_ADDRESS,
                COLUMN_CITY_ID,
                COLUMN_LATITUDE,
                COLUMN_LONGITUDE,
                COLUMN_DISTRICT,
                COLUMN_TRANSPORT,
                COLUMN_PROXIMITY,
                COLUMN_SECTOR,
                COLUMN_TERRAIN_SURFACE,
                COLUMN_COS,
                COLUMN_COS_RESIDUAL,
                COLUMN_SHON,
                COLUMN_POS,
                COLUMN_PLU_CODING,
                COLUMN_ACCESS,
                COLUMN_BUILDING_PLOT,
                COLUMN_GROUND_SWIMMING_POOL,
                COLUMN_TERRAIN_TOPOGRAPHY,
                COLUMN_CADASTRAL_REFERENCE,
                COLUMN_SPORTS_FIELD,
                COLUMN_SERVICED_LAND,
                COLUMN_FIELD_FENCE,
                COLUMN_DIVISBLE_FIELD,
                COLUMN_GROUND_WATER_CONNECTION,
                COLUMN_GROUND_GAS_CONNECTION,
                COLUMN_GROUND_ELECTRICITY_CONNECTION,
                COLUMN_GROUND_PHONE_CONNECTION,
                COLUMN_GROUND_ACCESS,
                COLUMN_GROUND_SEWER,
                COLUMN_GROUND_CONDOMONIUM,
                COLUMN_TITLE,
                COLUMN_DESCRIPTION,
                COLUMN_PHOTOS,
                COLUMN_URL,
                COLUMN_AGENCY_ID,
                COLUMN_INACTIVE,
                COLUMN_ARCHIVED,
                COLUMN_SOLD,
                COLUMN_SHARING,
                COLUMN_STRUCTURE,
                COLUMN_NEGOTIATOR_ID,
                COLUMN_TYPE_NAME,
                COLUMN_CITY,
                COLUMN_CONTENT,
                COLUMN_MODE,
                COLUMN_STATE,
                COLUMN_SHARED,
                COLUMN_STATUS,
                COLUMN_PERFORMANCE_IMAGE,
                COLUMN_PRIVATE_PHOTOS,
                COLUMN_ID};
        // Passes the array built above, which this call created and no other code holds yet.
        tableDescriptor.setAvailableColumns(availableColumns0);

        // Returned fully populated, with name, id column and column list, and it belongs to the
        // caller.
        return tableDescriptor;
    }
}
