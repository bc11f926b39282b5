/*
 * Builds an empty Response carrying only the HTTP status, mapped from the numeric status code
 * through StatusCodes.valueOf; no body is read.
 */
package fr.daldafen.services.errors.impl;

import fr.daldafen.services.errors.ErrorHandler;
import fr.daldafen.services.utils.http.ChunkedHttpResponse;
import fr.daldafen.services.utils.http.Response;
import fr.daldafen.services.utils.http.StatusCodes;

import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;

public class DefaultErrorHandler implements ErrorHandler {

	public <E> Response<E> processErrorReponse(HttpResponse response) {

		Response<E> parsedResposne = new Response<E>();
		StatusLine statusLine = response.getStatusLine();

		StatusCodes status = StatusCodes.valueOf(statusLine.getStatusCode());
		parsedResposne.setResponseStatus(status);

		return parsedResposne;
	}

	public <E> Response<E> processErrorReponse(ChunkedHttpResponse response) {

		Response<E> parsedResposne = new Response<E>();
		// Same as the HttpResponse overload, except the status line comes from the chunked
		// response's getStatus.
		StatusLine statusLine = response.getStatus();

		StatusCodes status = StatusCodes.valueOf(statusLine.getStatusCode());
		parsedResposne.setResponseStatus(status);

		return parsedResposne;
	}

}
