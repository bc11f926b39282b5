package fr.daldafen.services.utils.http;

/**
 * This class {@This} creates some QueryParamKey using their keys names.
 *
 */
public class BasicQueryParamKeyFactory implements QueryParamKeyFactory {

	/**
	 * Returns a new key on each call, and keys compare by identity.
	 */
	@Override
	public QueryParamKey fromName(String name) {
		return new BasicQueryParamKey(name);
	}

}
