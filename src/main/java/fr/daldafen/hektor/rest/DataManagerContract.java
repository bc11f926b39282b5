package fr.daldafen.hektor.rest;

/**
 * Fixed codes sent to the server as argument values. Only the offer filter is an int, which
 * getOffers turns into its decimal text.
 */
public class DataManagerContract {
    // get Offers constants
    public static final int ALL_OFFERS                  = 0;
    public static final int MY_OFFERS                   = 1;
    // insert Buyer / Seller constants
    public static final String BUYER_TYPE               = "2";
    public static final String SELLER_TYPE              = "3";
    // get Comments constants
    public static final String LATEST_COMMENTS          = "0";
    public static final String ALL_COMMENTS             = "1";
    // update Criteria constants
    public static final String DELETE_TRUE              = "1";
    public static final String DELETE_FALSE             = "0";
    // search Properties constants
    public static final String AGENCY_PROPERTIES        = "0";
    public static final String NETWORK_PROPERTIES       = "1";
}
