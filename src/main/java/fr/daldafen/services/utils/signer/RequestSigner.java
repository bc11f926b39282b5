package fr.daldafen.services.utils.signer;

import android.net.Uri;

import fr.daldafen.services.utils.collections.Joiner;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.InvocationTargetException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URLDecoder;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.client.methods.HttpRequestBase;

/**
 * Signe les requetes HTTP.
 * 
 */
public class RequestSigner {

	/**
	 * Nom du header contenant la signature de la requete.
	 */
	public static final String SIGNATURE_HEADER = "Signature";

	/**
	 * Nom du header contenant IV.
	 */
	public static final String IV_HEADER = "IV";

	/**
	 * Nom du header contenant la date.
	 */
	public static final String DATE_HEADER = "Date";

	/**
	 * Nom du header contenant la clef api.
	 */
	public static final String API_KEY_HEADER = "Api-Key";

	/**
	 * 
	 * @param message
	 * @return
	 */
	public static HttpRequestBase sign(final HttpRequestBase message) {
		String signData = extractSignatureData(message);

		// secret de l'api
		String apiSecret = Configuration.getApiSecret();

		// génération de l'IV pour la crypto
		SecureRandom randomGenerator = new SecureRandom();
		byte[] iv = new byte[16]; // IV size for AES-128
		randomGenerator.nextBytes(iv);

		try {
			String calculatedSignature = calculateSignatureHash(signData, apiSecret);
			
			String ivString = Crypto.toHex(iv);
			sign(message, calculatedSignature, ivString);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return message;
	}

	/**
	 * 
	 * @param message
	 * @param calculatedSignature
	 * @param ivString
	 * @throws URISyntaxException
	 */
	private static void sign(final HttpRequestBase message, final String calculatedSignature, final String ivString) throws URISyntaxException {
		message.addHeader(IV_HEADER, ivString);
		message.addHeader(SIGNATURE_HEADER, calculatedSignature);
	}

	private static String calculateSignatureHash(final String signData, final String apiSecret) {

		String hash = Hasher.encryptPassword(signData + apiSecret);

		return hash;
	}

	protected static String extractSignatureData(final HttpRequestBase message) {

		// On fait la liste de toutes les infos qui composent la requete.
		// On les trie par ordre alphabétique.
		// join de l'entry final string
		URI uri = message.getURI();
		Uri parsedUri = Uri.parse(uri.toString());
		Map<String, String> data = new TreeMap<String, String>(String.CASE_INSENSITIVE_ORDER);
		Map<String, List<String>> params = getQueryParams(parsedUri.toString());
		for (Map.Entry<String, List<String>> param : params.entrySet()) {
			List<String> value = param.getValue();
			String firstValue = value.size() > 0 ? value.get(0) : "";
			data.put(param.getKey(), firstValue);
		}

		data.remove(SIGNATURE_HEADER);
		data.remove(IV_HEADER);
		data.put("Method", message.getMethod());
		data.put("Content-Type", getHeaderValue(message, "Content-Type"));
		data.put(DATE_HEADER, getHeaderValue(message, DATE_HEADER));
		data.put(API_KEY_HEADER, getHeaderValue(message, API_KEY_HEADER));
		data.put("Path", uri.getPath() == null ? "" : uri.getPath());

		// manage body
		String body = "";
		InputStream entityInput = null;
		InputStreamReader reader = null;
		try {
			// getEntity n'existe que sur les requêtes avec corps, d'où l'appel par réflexion
			HttpEntity entity = (HttpEntity) message.getClass().getMethod("getEntity").invoke(message);
			
			if (entity != null) {
				entityInput = entity.getContent();
				reader = new InputStreamReader(entityInput);
				BufferedReader bufferReader = new BufferedReader(reader);
				StringBuilder bld = new StringBuilder();
				String line;
				while ((line = bufferReader.readLine()) != null) {
					bld.append(line);
				}
				body = bld.toString();
			}
		}
		catch (NoSuchMethodException e) {
			// pass
		}
		catch (IllegalArgumentException e) {
			// pass
		}
		catch (IllegalAccessException e) {
			// pass
		}
		catch (InvocationTargetException e) {
			// pass
		}
		catch (IllegalStateException e) {
			// pass
		}
		catch (IOException e) {
			// pass
		}
		finally {
			try {
				if (reader != null) {
					reader.close();
				}
				if (entityInput != null) {
					entityInput.close();
				}
			}
			catch (IOException e) {
				e.printStackTrace();
			}
		}
		data.put("Body", body);

		// On associe les données d'une manière à ce qu'elles soient repris dans l'encryption
		String signData = Joiner.on("&").useForNull("").withKeyValueSeparator("=").join(data);

		System.out.println(signData);

		return signData;
	}

	protected static String getHeaderValue(final HttpRequestBase message, final String name) {
		Header header = message.getFirstHeader(name);
		String value = "";
		if (header != null) {
			value = header.getValue();
		}
		return value;
	}

	protected static Map<String, List<String>> getQueryParams(final String url) {
		try {
			Map<String, List<String>> params = new HashMap<String, List<String>>();
			String[] urlParts = url.split("\\?");
			if (urlParts.length > 1) {
				String query = urlParts[1];
				for (String param : query.split("&")) {
					String[] pair = param.split("=");
					String key = URLDecoder.decode(pair[0], "ISO-8859-1");
					String value = "";
					if (pair.length > 1) {
						value = URLDecoder.decode(pair[1], "ISO-8859-1");
					}

					List<String> values = params.get(key);
					if (values == null) {
						values = new ArrayList<String>();
						params.put(key, values);
					}
					values.add(value);
				}
			}

			return params;
		}
		catch (UnsupportedEncodingException ex) {
			throw new AssertionError(ex);
		}
	}

}
