package fr.daldafen.services.utils.signer;

public class Configuration {

	private static String apiKey = null;
	private static String apiSecret = null;

	private static String baseUrl = "http://192.168.3.103:9000";

	/**
	 * Returns the API key used by consumer.
	 * 
	 * @return API key
	 */
	public static String getApiKey() {
		if (apiKey == null) {
			throw new IllegalStateException("No api key is provided. Please use fr.daldafen.upalu.android.consumer.Configuration.setApiKey(String apiKey) to provide one.");
		}
		return apiKey;
	}

	/**
	 * Sets the api key used by consumer.
	 * 
	 * @param apiKey
	 *            Api key
	 */
	public static void setApiKey(final String apiKey) {
		Configuration.apiKey = apiKey;
	}

	/**
	 * Returns the API secret used by consumer.
	 * 
	 * @return API secret
	 */
	public static String getApiSecret() {
		if (apiSecret == null) {
			throw new IllegalStateException("No api secret is provided. Please use fr.daldafen.upalu.android.consumer.Configuration.setApiSecret(String apiSecret) to provide one.");
		}
		return apiSecret;
	}

	/**
	 * Sets the api secret used by consumer.
	 * 
	 * @param apiSecret
	 *            Api secret
	 */
	public static void setApiSecret(final String apiSecret) {
		Configuration.apiSecret = apiSecret;
	}

	/**
	 * Retourne l'url de base de l'api.
	 * 
	 * @return
	 */
	public static String getBaseUrl() {
		return baseUrl;
	}

	/**
	 * Modifie l'url de base de l'api.
	 * 
	 * @param baseUrl
	 */
	public static void setBaseUrl(final String baseUrl) {
		Configuration.baseUrl = baseUrl;
	}
}
