/*
 * Builds request URLs for operations: a subclass supplies a format string per Operations value,
 * getUrl fills its placeholders with the given strings, appends extra query parameters, then
 * percent-encodes the result. Encoding splits the parsed Android Uri into parts, lets java.net.URI
 * encode scheme, authority, path and fragment, and encodes the query separately with Uri.encode,
 * reinserting it before any '#'.
 */
package fr.daldafen.services;

import android.net.Uri;

import fr.daldafen.services.utils.Constants;
import fr.daldafen.services.utils.http.QueryParam;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.util.EncodingUtils;

public abstract class ServicesHelper {

	protected static final String PARAM_SEPARATOR = "&";
	protected static final String QUERY_PARAMS_SECTION_PREFIX = "?";

	protected static String getParametrizedUrl(String url,
			List<QueryParam> params) {

		StringBuffer urlBuffer = new StringBuffer(url);

		if (url.contains(QUERY_PARAMS_SECTION_PREFIX)) {
			urlBuffer.append(PARAM_SEPARATOR);
		} else {
			urlBuffer.append(QUERY_PARAMS_SECTION_PREFIX);
		}

		for (QueryParam param : params) {
			urlBuffer.append(param.getUrlPresentation());
			urlBuffer.append(PARAM_SEPARATOR);
		}

		int bufferLength = urlBuffer.length();
		urlBuffer.deleteCharAt(bufferLength - 1);

		return urlBuffer.toString();
	}

	public String getUrl(Operations requestedOperation, String... queryParams) {

		return getUrl(requestedOperation, new ArrayList<QueryParam>(),
				queryParams);
	}

	public String getUrl(Operations requestedOperation,
			List<QueryParam> params, String... formatParams) {

		int length = formatParams.length;
		String[] encodedParams = new String[length];

		// Each format parameter is round-tripped through ISO-8859-1 bytes before it is
		// substituted.
		for (int index = 0; index < length; index++) {
			byte[] bytes = EncodingUtils.getBytes(formatParams[index],
					Constants.DEFAULT_ENCODING);
			String param = EncodingUtils.getString(bytes,
					Constants.DEFAULT_ENCODING);
			encodedParams[index] = param;
		}

		String urlFormat = getUrlFormat(requestedOperation);

		String encodedUrl = String.format(urlFormat, encodedParams);
		encodedUrl = getParametrizedUrl(encodedUrl, params);

		Uri parse = Uri.parse(encodedUrl);

		String scheme = parse.getScheme();
		String authority = parse.getAuthority();
		String path = parse.getPath();
		String query = parse.getEncodedQuery();
		String fragment = parse.getFragment();

		// If URI construction throws, the stack trace is printed and the formatted but unencoded
		// URL is returned; the query keeps '%' and the listed reserved characters as is, so
		// existing escapes and separators survive.
		try {
			URI uri = new URI(scheme, authority, path, null, fragment);
			encodedUrl = uri.toASCIIString();
			if (query != null) {
				int hash = encodedUrl.indexOf('#');
				String encodedQuery = QUERY_PARAMS_SECTION_PREFIX
						+ Uri.encode(query, "%&=+;,/?:@!$'()*~");
				encodedUrl = hash < 0 ? encodedUrl + encodedQuery
						: encodedUrl.substring(0, hash) + encodedQuery
								+ encodedUrl.substring(hash);
			}
		} catch (URISyntaxException e) {
			e.printStackTrace();
		}

		return encodedUrl;
	}

	protected abstract String getUrlFormat(Operations requestedOperation);

}
