/*
 * Turns a parameter name back into a QueryParamKey, as QueryParam does when read from a Parcel.
 */
package fr.daldafen.services.utils.http;

public interface QueryParamKeyFactory {

	public QueryParamKey fromName(String name);
	
}
