package fr.daldafen.services.utils.http;

/**
 * {@This} defines a generic way to store {@link QueryParam} keys in a few ways :
 * <ul>
 * <li>as enumeration ( {@link EditParams} for example)
 * <li> using an static String
 * <li>...
 * </ul>
 *
 */
public interface QueryParamKey {

	/**
	 * This name is what QueryParam encodes and writes to a Parcel.
	 */
	public String getParamName();
}
