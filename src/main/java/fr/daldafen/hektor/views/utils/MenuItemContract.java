package fr.daldafen.hektor.views.utils;

/**
 * Contract to define metadata interface of menu item via extra bundle
 *
 */
public class MenuItemContract {
	
	/**
	 * Key to retrieve or set status_id parameter
	 */
	public static final String STATUS_ID = "status_id";
	
	/**
	 * Key to determine if menu item is active
	 */
	public static final String ACTIVE = "active";
	
	/**
	 * Status name parameter key
	 */
	public static final String STATUS_NAME = "status_name";
	
	/**
	 * Offer id key
	 */
	public static final String OFFER_ID = "offer_id";
	
	/**
	 * Offer name key
	 */
	public static final String OFFER_NAME = "offer_name";
	
	/**
	 * Offer statuses array
	 */
	public static final String OFFER_STATUSES = "offer_statuses";
	
	/**
	 * Key representing order way of sorting. Possible values are defined in {@link fr.daldafen.hektor.utils.SortingWays} enumeration
	 */
	public static final String ORDER_WAY = "order_way";
	
	/**
	 * Param name key used for sorting
	 */
	public static final String PARAM_NAME = "param_name";

}
