/*
 * Collects the string constants used for property details. "1" and "0" encode true and false, and
 * three entries are request parameter names for type, type id, city and offer. The rest are the
 * status and state values. Booleans travel as these strings, so checks must compare against TRUE
 * or FALSE with equals.
 */
package fr.daldafen.hektor.models.utils;

/**
 * Define the API to use for managing Property details.
 * 
 */
public class PropertyDetailsContract {
    
    // @formatter:off
    public static final String  TRUE                        = "1";
    public static final String  FALSE                       = "0";
    
    public static final String  TYPE_PARAM_NAME             = "type";
    public static final String  TYPE_ID_PARAM_NAME          = "idtype";
    public static final String  CITY_PARAM_NAME             = "idville";
    public static final String  OFFER_PARAM_NAME            = "offredem";
        
    /**
     * Status values are matched as exact strings, so the camel-case forms such as "sousCompromis"
     * must be kept as written.
     */
    public static final String  STATUS_ACTIVE               = "actif";
    public static final String  STATUS_ESTIMATION           = "estimation";
    public static final String  STATUS_SOLD                 = "vendu";
    public static final String  STATUS_RENTED               = "loue";
    public static final String  STATUS_UNDER_COMPROMISE     = "sousCompromis";
    public static final String  STATUS_UNDER_OFFER          = "sousOffre";
    public static final String  STATUS_CLOSED               = "clos";
    public static final String  STATE_ACTUAL                = "actuel";
    public static final String  STATE_ARCHIVED              = "archive";
    // @formatter:on
}
