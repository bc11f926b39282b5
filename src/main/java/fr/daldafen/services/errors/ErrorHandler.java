/*
 * Contract for turning an error response, either an Apache HttpResponse or a ChunkedHttpResponse,
 * into a typed Response.
 */
package fr.daldafen.services.errors;

import fr.daldafen.services.utils.http.ChunkedHttpResponse;
import fr.daldafen.services.utils.http.Response;

import org.apache.http.HttpResponse;

public interface ErrorHandler {
	<E> Response<E> processErrorReponse(HttpResponse httpResponse);

	<E> Response<E> processErrorReponse(ChunkedHttpResponse httpResponse);
}
