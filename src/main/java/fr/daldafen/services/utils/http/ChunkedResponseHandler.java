package fr.daldafen.services.utils.http;

import java.io.IOException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ResponseHandler;
import org.apache.http.util.EntityUtils;

/**
 * Keeps the status line and reads the whole entity into a String, in the charset the reply
 * declares (ISO-8859-1 when it declares none). It never throws on a non-200 status: EntityManager
 * checks the status itself and hands errors to its ErrorHandler.
 */
public class ChunkedResponseHandler implements ResponseHandler<ChunkedHttpResponse> {

	@Override
	public ChunkedHttpResponse handleResponse(HttpResponse response) throws IOException {
		final HttpEntity entity = response.getEntity();
		final String content = entity == null ? "" : EntityUtils.toString(entity);
		return new ChunkedHttpResponse(response.getStatusLine(), content);
	}
}
