/*
 * Static helpers that send PUT, POST, GET and DELETE requests through RestClient and turn each
 * reply into a Response holding a parsed entity, a list of entities or the raw body text. Every
 * full request method follows the same path. A transport exception is logged by handleError and
 * yields a Response marked Error. An HTTP 200 is parsed by parseTypedEntityResponse or
 * parseTypedEntitiesResponse, or read as text. Any other status goes to the ErrorHandler that the
 * shared static errorHandlerManager returns for the given Operations value; when that handler
 * reports ReAuthenticated, the method calls itself once more with canRetry false, so one call
 * makes at most two requests.
 */
package fr.daldafen.services;

import android.util.Log;

import fr.daldafen.services.errors.ErrorHandler;
import fr.daldafen.services.errors.ServicesErrorHandlerManager;
import fr.daldafen.services.errors.impl.DefaultErrorHandlerManager;
import fr.daldafen.services.utils.Formats;
import fr.daldafen.services.utils.OperationContract;
import fr.daldafen.services.utils.http.ChunkedHttpResponse;
import fr.daldafen.services.utils.http.Response;
import fr.daldafen.services.utils.http.RestClient;
import fr.daldafen.services.utils.http.StatusCodes;
import fr.daldafen.services.utils.json.Serializable;
import fr.daldafen.services.utils.json.SerializableFactory;
import fr.daldafen.services.utils.json.SerializableFactoryManager;

import java.io.IOException;
import java.io.InputStream;
import java.lang.annotation.Annotation;
import java.lang.reflect.Method;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.StatusLine;
import org.apache.http.client.ClientProtocolException;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * Holds only static members, so subclasses use these helpers through protected access rather than
 * through instances, and may reassign errorHandlerManager.
 */
public abstract class EntityManager {
	
	
	/**
	 * Log tag used by handleError; because the field is static it is always the canonical name of
	 * EntityManager, never of the subclass whose call failed.
	 */
	protected static final String TAG = EntityManager.class.getCanonicalName();

	/**
	 * Envelope key whose value is stored with setStatus; parseTypedEntitiesResponse reads it with
	 * getString, so an envelope without it fails there with JSONException.
	 */
	protected static final String STATUS_KEY = "success";
	
	/**
	 * Optional key; when it is absent optString with a null fallback leaves the stored message
	 * null.
	 */
	protected static final String MESSAGE_KEY = "message";
	
	/**
	 * Optional key; both parsers store Integer.MIN_VALUE as the code when it is missing or cannot
	 * be read as a number.
	 */
	protected static final String CODE_KEY = "code";
	
	/**
	 * Key of the payload inside the envelope; when it is missing the single-entity parser uses the
	 * whole envelope and the list parser falls back to PAYLOAD_VERSIONS_KEY.
	 */
	protected static final String PAYLOAD_CONTENT_KEY = "content";
	
	/**
	 * Fallback payload key read only by parseTypedEntitiesResponse, with optString, so when
	 * neither key exists the list payload becomes the empty string.
	 */
	protected static final String PAYLOAD_VERSIONS_KEY = "versions";
	
	/**
	 * Static, hence shared by every subclass and every request; reassigning it changes which
	 * ErrorHandler builds the result of non-200 replies for all callers.
	 */
	protected static ServicesErrorHandlerManager errorHandlerManager = new DefaultErrorHandlerManager();
	
	/**
	 * Used by every parse*Error method; a null manager raises UnsupportedOperationException here
	 * rather than a NullPointerException at the lookup.
	 */
	protected static ServicesErrorHandlerManager getErrorHandlerManager() {
		if (errorHandlerManager == null) {
			throw new UnsupportedOperationException("Subclasses should provide value to the \"errorHandlerManager\" variable.");
		}
		return errorHandlerManager;
	}
	
	
	/**
	 * Convenience overload that allows the single re-authentication retry.
	 */
	protected static Response<String>doPutRawEntity(final String url,final HttpEntity entity, final Operations currentOperation) {
		return doPutRawEntity(url,entity,currentOperation,true);
	}
	
	/**
	 * Sends entity as a PUT and returns the body text on HTTP 200; it works on a plain
	 * HttpResponse, so the body is read from its stream here instead of through
	 * ChunkedHttpResponse.getContent.
	 */
	protected static Response<String>doPutRawEntity(final String url,final HttpEntity entity, final Operations currentOperation,final boolean canRetry) {
		final RestClient client = new RestClient(url);
		HttpResponse response = null;
		// Each of the three exceptions gets its own fresh Response marked Error by handleError,
		// with no entity set and no retry attempted.
		try {
			response = client.doPut(entity);
		} catch (final ClientProtocolException e) {
			final Response<String>result = new Response<String>();
			handleError(e, result);
			return result;
		} catch (final IOException e) {
			final Response<String>result = new Response<String>();
			handleError(e, result);
			return result;
		} catch (final IllegalStateException e) {
			final Response<String>result = new Response<String>();
			handleError(e, result);
			return result;
		}

		StatusLine status = response.getStatusLine();
		// The status line of every PUT reply is logged at warning level before the code is
		// checked.
		Log.w("#######",status.toString());
		// Only 200 counts as success; any other code, including other 2xx codes, is handed to the
		// error handler.
		if (HttpStatus.SC_OK == status.getStatusCode()) {
			final Response<String>rawResponse = new Response<String>();
			final HttpEntity responseEntity = response.getEntity();

			try {
				final InputStream in= responseEntity.getContent();     
				final StringBuffer out = new StringBuffer();
				final byte[] b = new byte[4096];
				// The loop stops once read returns a non-positive count; each pass copies at most
				// 4096 bytes.
				for (int n; (n = in.read(b)) > 0;) {
					// ISO-8859-1 maps each byte to exactly one char, so a 4096-byte chunk can
					// never split a character. The collected bytes are then decoded as UTF-8
					// once the whole body has been read.
					final String chunk = new String(b, 0, n,"ISO-8859-1");
					out.append(chunk);
				}
				// Getting the bytes back with ISO-8859-1 restores exactly what was received before
				// the UTF-8 decoding; for example the bytes 0xC3 0xA9 are two chars while
				// collected and become the single char é here.
				rawResponse.setEntity(new String(out.toString().getBytes("ISO-8859-1"), "UTF-8"));
				rawResponse.setResponseStatus(StatusCodes.OK);
			} catch (final IllegalStateException e) {
				handleError(e, rawResponse);
			} catch (final IOException e) {
				
				handleError(e, rawResponse);
			}
			return rawResponse;
		} else {
			// The HttpResponse overload of parseRawEntityError is picked because this method holds
			// a plain HttpResponse, not a chunked one.
			final Response<String>errorReponse = parseRawEntityError(response,currentOperation);
			final StatusCodes errorStatus = errorReponse.getResponseStatus();
			// The recursive call passes canRetry false, so a second ReAuthenticated result is
			// returned as is instead of looping.
			if (StatusCodes.ReAuthenticated.equals(errorStatus) && canRetry) {
				//On retente l'opération
				final Response<String> result = doPutRawEntity(url,entity,currentOperation,false);
				return result;
			} else {
				return errorReponse;
			}
		}
	}
	
	
	/**
	 * Shortest overload: retry allowed and a null name, so the whole payload is handed to the
	 * entity factory.
	 */
	protected static <T extends Serializable<T>>Response<T>doPutEntity(final String url,final HttpEntity entity, final Operations currentOperation,Class<T> clazz) {
		return doPutEntity(url,entity,currentOperation,clazz,true,null);
	}
	
	protected static <T extends Serializable<T>>Response<T>doPutEntity(final String url,final HttpEntity entity, final Operations currentOperation,Class<T> clazz,String name) {
		return doPutEntity(url,entity,currentOperation,clazz,true,name);
	}
	
	/**
	 * PUT variant returning one typed entity; a non-null name picks one key inside the payload
	 * whose value is parsed in place of the whole payload.
	 */
	protected static <T extends Serializable<T>>Response<T>doPutEntity(final String url,final HttpEntity entity, final Operations currentOperation,Class<T> clazz,final boolean canRetry,String name) {
		final RestClient client = new RestClient(url);
		ChunkedHttpResponse response = null;
		try {
			// The chunked client call returns a ChunkedHttpResponse, whose status and content the
			// parsers read instead of an HttpResponse.
			response = client.doPutChuncked(entity);
		} catch (final ClientProtocolException e) {
			final Response<T>result = new Response<T>();
			handleError(e, result);
			return result;
		} catch (final IOException e) {
			final Response<T>result = new Response<T>();
			handleError(e, result);
			return result;
		} catch (final IllegalStateException e) {
			final Response<T>result = new Response<T>();
			handleError(e, result);
			return result;
		}
		
		if (HttpStatus.SC_OK ==  response.getStatus().getStatusCode()) {
			// On 200 the body goes to the single-entity parser, which reports parse failures
			// through the Response status rather than by throwing.
			return parseTypedEntityResponse(response, clazz,name);
		} else {
			final Response<T>errorReponse = parseTypedEntityError(response,currentOperation);
			final StatusCodes errorStatus = errorReponse.getResponseStatus();
			
			if (StatusCodes.ReAuthenticated.equals(errorStatus) && canRetry) {
				//On retente l'opération
				return doPutEntity(url,entity,currentOperation,clazz,false,name);
			} else {
				return errorReponse;
			}
		}
	}
	
	protected static <T extends Serializable<T>>Response<List<T>>doPutEntities(final String url,final HttpEntity entity, final Operations currentOperation,Class<T> clazz) {
		return doPutEntities(url,entity,currentOperation,clazz,true,null);
	}
	
	protected static <T extends Serializable<T>>Response<List<T>>doPutEntities(final String url,final HttpEntity entity, final Operations currentOperation,Class<T> clazz,String name) {
		return doPutEntities(url,entity,currentOperation,clazz,true,name);
	}
	
	/**
	 * Same flow as doPutEntity, but a 200 body is parsed as a list by parseTypedEntitiesResponse,
	 * which also accepts a bare JSON array.
	 */
	protected static <T extends Serializable<T>>Response<List<T>>doPutEntities(final String url,final HttpEntity entity, final Operations currentOperation,Class<T> clazz,final boolean canRetry,String name) {
		final RestClient client = new RestClient(url);
		ChunkedHttpResponse response = null;
		try {
			response = client.doPutChuncked(entity);
		} catch (final ClientProtocolException e) {
			final Response<List<T>>result = new Response<List<T>>();
			handleError(e, result);
			return result;
		} catch (final IOException e) {
			final Response<List<T>>result = new Response<List<T>>();
			handleError(e, result);
			return result;
		} catch (final IllegalStateException e) {
			final Response<List<T>>result = new Response<List<T>>();
			handleError(e, result);
			return result;
		}
		
		if (HttpStatus.SC_OK ==  response.getStatus().getStatusCode()) {
			return parseTypedEntitiesResponse(response, clazz,name);
		} else {
			final Response<List<T>>errorReponse = parseTypedEntitiesError(response,currentOperation);
			final StatusCodes errorStatus = errorReponse.getResponseStatus();
			
			if (StatusCodes.ReAuthenticated.equals(errorStatus) && canRetry) {
				//On retente l'opération
				return doPutEntities(url,entity,currentOperation,clazz,false,name);
			} else {
				return errorReponse;
			}
		}
	}
	
	/**
	 * Convenience overload that allows the single re-authentication retry.
	 */
	protected static Response<String>doPostRawEntity(final String url,final HttpEntity entity, final Operations currentOperation) {
		return doPostRawEntity(url,entity,currentOperation,true);
	}
	
	/**
	 * POST twin of doPutRawEntity: the same 200-only success, body reading and
	 * single retry, without the status line log.
	 */
	protected static Response<String>doPostRawEntity(final String url,final HttpEntity entity, final Operations currentOperation,final boolean canRetry) {
		final RestClient client = new RestClient(url);
		HttpResponse response = null;
		try {
			response = client.doPost(entity);
		} catch (final ClientProtocolException e) {
			final Response<String>result = new Response<String>();
			handleError(e, result);
			return result;
		} catch (final IOException e) {
			final Response<String>result = new Response<String>();
			handleError(e, result);
			return result;
		} catch (final IllegalStateException e) {
			final Response<String>result = new Response<String>();
			handleError(e, result);
			return result;
		}

		if (HttpStatus.SC_OK == response.getStatusLine().getStatusCode()) {
			final Response<String>rawResponse = new Response<String>();
			final HttpEntity responseEntity = response.getEntity();

			try {
				final InputStream in= responseEntity.getContent();     
				final StringBuffer out = new StringBuffer();
				final byte[] b = new byte[4096];
				for (int n; (n = in.read(b)) > 0;) {
					final String chunk = new String(b, 0, n,"ISO-8859-1");
					out.append(chunk);
				}
				rawResponse.setEntity(new String(out.toString().getBytes("ISO-8859-1"), "UTF-8"));
				rawResponse.setResponseStatus(StatusCodes.OK);
			} catch (final IllegalStateException e) {
				handleError(e, rawResponse);
			} catch (final IOException e) {
				
				handleError(e, rawResponse);
			}
			return rawResponse;
		} else {
			// Non-200 replies go to the HttpResponse overload of parseRawEntityError, matching the
			// plain response returned by doPost.
			final Response<String>errorReponse = parseRawEntityError(response,currentOperation);
			final StatusCodes errorStatus = errorReponse.getResponseStatus();
			if (StatusCodes.ReAuthenticated.equals(errorStatus) && canRetry) {
				//On retente l'opération
				final Response<String> result = doPostRawEntity(url,entity,currentOperation,false);
				return result;
			} else {
				return errorReponse;
			}
		}
	}
	
	
	protected static <T extends Serializable<T>>Response<T>doPostEntity(final String url,final HttpEntity entity, final Operations currentOperation,Class<T> clazz) {
		return doPostEntity(url,entity,currentOperation,clazz,true,null);
	}
	
	protected static <T extends Serializable<T>>Response<T>doPostEntity(final String url,final HttpEntity entity, final Operations currentOperation,Class<T> clazz,final String name) {
		return doPostEntity(url,entity,currentOperation,clazz,true,name);
	}
	
	/**
	 * POST counterpart of doPutEntity using doPostChuncked; the exception handling, 200 check,
	 * parsing and single retry are the same.
	 */
	protected static <T extends Serializable<T>>Response<T>doPostEntity(final String url,final HttpEntity entity, final Operations currentOperation,Class<T> clazz,final boolean canRetry,String name) {
		final RestClient client = new RestClient(url);
		ChunkedHttpResponse response = null;
		try {
			response = client.doPostChuncked(entity);
		} catch (final ClientProtocolException e) {
			final Response<T>result = new Response<T>();
			handleError(e, result);
			return result;
		} catch (final IOException e) {
			final Response<T>result = new Response<T>();
			handleError(e, result);
			return result;
		} catch (final IllegalStateException e) {
			final Response<T>result = new Response<T>();
			handleError(e, result);
			return result;
		}

		if (HttpStatus.SC_OK ==  response.getStatus().getStatusCode()) {
			return parseTypedEntityResponse(response, clazz,name);
		} else {
			final Response<T>errorReponse = parseTypedEntityError(response,currentOperation);
			final StatusCodes errorStatus = errorReponse.getResponseStatus();
			
			if (StatusCodes.ReAuthenticated.equals(errorStatus) && canRetry) {
				//On retente l'opération
				return doPostEntity(url,entity,currentOperation,clazz,false,name);
			} else {
				return errorReponse;
			}
		}
	}
	
	protected static <T extends Serializable<T>>Response<List<T>>doPostEntities(final String url,final HttpEntity entity, final Operations currentOperation,Class<T> clazz) {
		return doPostEntities(url,entity,currentOperation,clazz,true,null);
	}
	
	protected static <T extends Serializable<T>>Response<List<T>>doPostEntities(final String url,final HttpEntity entity, final Operations currentOperation,Class<T> clazz,final String name) {
		return doPostEntities(url,entity,currentOperation,clazz,true,name);
	}
	
	/**
	 * POST counterpart of doPutEntities; a retry resends the same entity object to the same url.
	 */
	protected static <T extends Serializable<T>>Response<List<T>>doPostEntities(final String url,final HttpEntity entity, final Operations currentOperation,Class<T> clazz,final boolean canRetry,String name) {
		final RestClient client = new RestClient(url);
		ChunkedHttpResponse response = null;
		try {
			response = client.doPostChuncked(entity);
		} catch (final ClientProtocolException e) {
			final Response<List<T>>result = new Response<List<T>>();
			handleError(e, result);
			return result;
		} catch (final IOException e) {
			final Response<List<T>>result = new Response<List<T>>();
			handleError(e, result);
			return result;
		} catch (final IllegalStateException e) {
			final Response<List<T>>result = new Response<List<T>>();
			handleError(e, result);
			return result;
		}

		if (HttpStatus.SC_OK ==  response.getStatus().getStatusCode()) {
			return parseTypedEntitiesResponse(response, clazz,name);
		} else {
			final Response<List<T>>errorReponse = parseTypedEntitiesError(response,currentOperation);
			final StatusCodes errorStatus = errorReponse.getResponseStatus();
			
			if (StatusCodes.ReAuthenticated.equals(errorStatus) && canRetry) {
				//On retente l'opération
				return doPostEntities(url,entity,currentOperation,clazz,false,name);
			} else {
				return errorReponse;
			}
		}
	}
	
	
	
	protected static <T extends Serializable<T>>Response<T>doGetEntity(final String url, final Operations currentOperation,Class<T> clazz) {
		return doGetEntity(url,currentOperation,clazz,true,null);
	}
	
	protected static <T extends Serializable<T>>Response<T>doGetEntity(final String url, final Operations currentOperation,Class<T> clazz,String name) {
		return doGetEntity(url,currentOperation,clazz,true,name);
	}
	
	/**
	 * GET sends no body, so the retry after ReAuthenticated repeats the request from the url
	 * alone.
	 */
	protected static <T extends Serializable<T>>Response<T>doGetEntity(final String url, final Operations currentOperation,Class<T> clazz,final boolean canRetry,String name) {
		final RestClient client = new RestClient(url);
		ChunkedHttpResponse response = null;
		try {
			response = client.doGetChuncked();
		} catch (final ClientProtocolException e) {
			final Response<T>result = new Response<T>();
			handleError(e, result);
			return result;
		} catch (final IOException e) {
			final Response<T>result = new Response<T>();
			handleError(e, result);
			return result;
		} catch (final IllegalStateException e) {
			final Response<T>result = new Response<T>();
			handleError(e, result);
			return result;
		}

		if (HttpStatus.SC_OK ==  response.getStatus().getStatusCode()) {
			return parseTypedEntityResponse(response, clazz,name);
		} else {
			final Response<T>errorReponse = parseTypedEntityError(response,currentOperation);
			final StatusCodes errorStatus = errorReponse.getResponseStatus();
			if (StatusCodes.ReAuthenticated.equals(errorStatus) && canRetry) {
				//On retente l'opération
				return doGetEntity(url,currentOperation,clazz,false,name);
			} else {
				return errorReponse;
			}
		}
	}
	
	protected static Response<String>doGetRawEntity(final String url, final Operations currentOperation) {
		return doGetRawEntity(url,currentOperation,true);
	}
	
	/**
	 * Unlike the PUT and POST raw helpers, the body text is taken from
	 * ChunkedHttpResponse.getContent, so no byte decoding happens in this method.
	 */
	protected static Response<String>doGetRawEntity(final String url, final Operations currentOperation,final boolean canRetry) {
		final RestClient client = new RestClient(url);
		ChunkedHttpResponse response = null;
		try {
			response = client.doGetChuncked();
		} catch (final ClientProtocolException e) {
			final Response<String>result = new Response<String>();
			handleError(e, result);
			return result;
		} catch (final IOException e) {
			final Response<String>result = new Response<String>();
			handleError(e, result);
			return result;
		} catch (final IllegalStateException e) {
			final Response<String>result = new Response<String>();
			handleError(e, result);
			return result;
		}

		if (HttpStatus.SC_OK ==  response.getStatus().getStatusCode()) {
			final Response<String>rawResponse = new Response<String>();
			// The unparsed body is stored as is; no envelope keys are read, so status, code and
			// message are not set here.
			rawResponse.setEntity(response.getContent());
			rawResponse.setResponseStatus(StatusCodes.OK);
			return rawResponse;
		} else {
			final Response<String>errorReponse = parseRawEntityError(response,currentOperation);
			final StatusCodes errorStatus = errorReponse.getResponseStatus();
			if (StatusCodes.ReAuthenticated.equals(errorStatus) && canRetry) {
				//On retente l'opération
				return doGetRawEntity(url,currentOperation,false);
			} else {
				return errorReponse;
			}
		}
	}
	
	
	protected static <T extends Serializable<T>>Response<List<T>>doGetEntities(final String url, final Operations currentOperation,Class<T> clazz) {
		return doGetEntities(url,currentOperation,clazz,true,null);
	}
	
	protected static <T extends Serializable<T>>Response<List<T>>doGetEntities(final String url, final Operations currentOperation,Class<T> clazz,String name) {
		return doGetEntities(url,currentOperation,clazz,true,name);
	}
	
	/**
	 * GET variant returning a list; the single retry and error handling match doGetEntity.
	 */
	protected static <T extends Serializable<T>>Response<List<T>>doGetEntities(final String url, final Operations currentOperation,Class<T> clazz,final boolean canRetry,String name) {
		final RestClient client = new RestClient(url);
		ChunkedHttpResponse response = null;
		try {
			response = client.doGetChuncked();
		} catch (final ClientProtocolException e) {
			final Response<List<T>>result = new Response<List<T>>();
			handleError(e, result);
			return result;
		} catch (final IOException e) {
			final Response<List<T>>result = new Response<List<T>>();
			handleError(e, result);
			return result;
		} catch (final IllegalStateException e) {
			final Response<List<T>>result = new Response<List<T>>();
			handleError(e, result);
			return result;
		}

		if (HttpStatus.SC_OK ==  response.getStatus().getStatusCode()) {
			return parseTypedEntitiesResponse(response, clazz,name);
		} else {
			final Response<List<T>>errorReponse = parseTypedEntitiesError(response,currentOperation);
			final StatusCodes errorStatus = errorReponse.getResponseStatus();
			if (StatusCodes.ReAuthenticated.equals(errorStatus) && canRetry) {
				//On retente l'opération
				return doGetEntities(url,currentOperation,clazz,false,name);
			} else {
				return errorReponse;
			}
		}
	}
	
	
	protected static <T extends Serializable<T>>Response<T>doDeleteEntity(final String url, final Operations currentOperation,Class<T> clazz) {
		return doDeleteEntity(url,currentOperation,clazz,true,null);
	}
	
	protected static <T extends Serializable<T>>Response<T>doDeleteEntity(final String url, final Operations currentOperation,Class<T> clazz,String name) {
		return doDeleteEntity(url,currentOperation,clazz,true,name);
	}
	
	/**
	 * DELETE variant expecting the reply body to describe one entity of clazz, parsed by the same
	 * envelope rules as GET and PUT.
	 */
	protected static <T extends Serializable<T>>Response<T>doDeleteEntity(final String url, final Operations currentOperation,Class<T> clazz,final boolean canRetry,String name) {
		final RestClient client = new RestClient(url);
		ChunkedHttpResponse response = null;
		try {
			response = client.doDeleteChuncked();
		} catch (final ClientProtocolException e) {
			final Response<T>result = new Response<T>();
			handleError(e, result);
			return result;
		} catch (final IOException e) {
			final Response<T>result = new Response<T>();
			handleError(e, result);
			return result;
		} catch (final IllegalStateException e) {
			final Response<T>result = new Response<T>();
			handleError(e, result);
			return result;
		}

		if (HttpStatus.SC_OK ==  response.getStatus().getStatusCode()) {
			return parseTypedEntityResponse(response, clazz,name);
		} else {
			final Response<T>errorReponse = parseTypedEntityError(response,currentOperation);
			final StatusCodes errorStatus = errorReponse.getResponseStatus();
			if (StatusCodes.ReAuthenticated.equals(errorStatus) && canRetry) {
				//On retente l'opération
				return doDeleteEntity(url,currentOperation,clazz,false,name);
			} else {
				return errorReponse;
			}
		}
	}
	
	protected static Response<String>doDeleteRawEntity(final String url, final Operations currentOperation) {
		return doDeleteRawEntity(url,currentOperation,true);
	}
	
	/**
	 * DELETE counterpart of doGetRawEntity: body text from getContent on 200, error handler and
	 * one retry otherwise.
	 */
	protected static Response<String>doDeleteRawEntity(final String url, final Operations currentOperation,final boolean canRetry) {
		final RestClient client = new RestClient(url);
		ChunkedHttpResponse response = null;
		try {
			response = client.doDeleteChuncked();
		} catch (final ClientProtocolException e) {
			final Response<String>result = new Response<String>();
			handleError(e, result);
			return result;
		} catch (final IOException e) {
			final Response<String>result = new Response<String>();
			handleError(e, result);
			return result;
		} catch (final IllegalStateException e) {
			final Response<String>result = new Response<String>();
			handleError(e, result);
			return result;
		}

		if (HttpStatus.SC_OK ==  response.getStatus().getStatusCode()) {
			final Response<String>rawResponse = new Response<String>();
			rawResponse.setEntity(response.getContent());
			rawResponse.setResponseStatus(StatusCodes.OK);
			return rawResponse;
		} else {
			final Response<String>errorReponse = parseRawEntityError(response,currentOperation);
			final StatusCodes errorStatus = errorReponse.getResponseStatus();
			if (StatusCodes.ReAuthenticated.equals(errorStatus) && canRetry) {
				//On retente l'opération
				return doDeleteRawEntity(url,currentOperation,false);
			} else {
				return errorReponse;
			}
		}
	}
	
	
	protected static <T extends Serializable<T>>Response<List<T>>doDeleteEntities(final String url, final Operations currentOperation,Class<T> clazz) {
		return doDeleteEntities(url,currentOperation,clazz,true,null);
	}
	
	protected static <T extends Serializable<T>>Response<List<T>>doDeleteEntities(final String url, final Operations currentOperation,Class<T> clazz,String name) {
		return doDeleteEntities(url,currentOperation,clazz,true,name);
	}
	
	/**
	 * DELETE variant returning a list parsed by parseTypedEntitiesResponse, with the same single
	 * retry.
	 */
	protected static <T extends Serializable<T>>Response<List<T>>doDeleteEntities(final String url, final Operations currentOperation,Class<T> clazz,final boolean canRetry,String name) {
		final RestClient client = new RestClient(url);
		ChunkedHttpResponse response = null;
		try {
			response = client.doDeleteChuncked();
		} catch (final ClientProtocolException e) {
			final Response<List<T>>result = new Response<List<T>>();
			handleError(e, result);
			return result;
		} catch (final IOException e) {
			final Response<List<T>>result = new Response<List<T>>();
			handleError(e, result);
			return result;
		} catch (final IllegalStateException e) {
			final Response<List<T>>result = new Response<List<T>>();
			handleError(e, result);
			return result;
		}

		if (HttpStatus.SC_OK ==  response.getStatus().getStatusCode()) {
			return parseTypedEntitiesResponse(response, clazz,name);
		} else {
			final Response<List<T>>errorReponse = parseTypedEntitiesError(response,currentOperation);
			final StatusCodes errorStatus = errorReponse.getResponseStatus();
			if (StatusCodes.ReAuthenticated.equals(errorStatus) && canRetry) {
				//On retente l'opération
				return doDeleteEntities(url,currentOperation,clazz,false,name);
			} else {
				return errorReponse;
			}
		}
	}
	
	
	/**
	 * Looks up the handler registered for operation and lets it build the whole error Response; E
	 * only fixes the generic result type, no class is passed to the handler.
	 */
	protected static <E extends Serializable<E>> Response<List<E>>parseTypedEntitiesError(final ChunkedHttpResponse response, final Operations operation) {
		final ErrorHandler handler = getErrorHandlerManager().getErrorHandler(operation);
		final Response<List<E>>errorResponse = handler.processErrorReponse(response);
		return errorResponse;
	}
	
	/**
	 * Overload without a key name, so the payload itself becomes the list source.
	 */
	protected static <E extends Serializable<E>> Response<List<E>>parseTypedEntitiesResponse(final ChunkedHttpResponse response, Class<E> clazz) {
		return parseTypedEntitiesResponse(response,clazz,null);
	}
	
	/**
	 * Parses a 200 body into a list. The body may be an envelope object, whose success, code and
	 * message fill the Response and whose content, or else versions, becomes the payload, or a
	 * bare JSON array, used as the payload with no status fields set. For example a body of
	 * [{"id":1}] is passed on as that array text.
	 */
	@SuppressWarnings("unchecked")
	protected static <E extends Serializable<E>> Response<List<E>>parseTypedEntitiesResponse(final ChunkedHttpResponse response, Class<E> clazz,String name) {

		final Response<List<E>>parsedReponse = new Response<List<E>>();
		String jsonContent = response.getContent();
		try {
			// The first token only decides the shape; the object branch tokenizes the text again,
			// and any other value, such as a bare JSON string, leaves jsonContent as the original
			// body.
			final Object value = new JSONTokener(jsonContent).nextValue();
			if (value instanceof JSONObject) {
				final JSONObject apiResponse = (JSONObject) new JSONTokener(jsonContent).nextValue();
				final String status = apiResponse.getString(STATUS_KEY);
				parsedReponse.setStatus(status);
				final int code = apiResponse.optInt(CODE_KEY,Integer.MIN_VALUE);
				parsedReponse.setCode(code);
				final String message = apiResponse.optString(MESSAGE_KEY,null);
				parsedReponse.setMessage(message);
				jsonContent =apiResponse.optString(PAYLOAD_CONTENT_KEY,null);
				if (jsonContent == null) {
					jsonContent = apiResponse.optString(PAYLOAD_VERSIONS_KEY);
				}

			} else if (value instanceof JSONArray) {
				jsonContent = value.toString();
			} 
		} catch (final JSONException e) {
			handleError(e, parsedReponse);
			return parsedReponse;
		} catch (final ClassCastException e) {
			handleError(e, parsedReponse);
			return parsedReponse;
		}
		final List<E>entities;
		SerializableFactory<E>entitiesFactory = null;
		String responseString = null;
		try {
			// The anonymous class's enclosing method is this parse method, so getCurrentFormat
			// reads the run-time annotations present on it and keeps JSON when no
			// OperationContract is found.
			Method currentMethod = new Object(){}.getClass().getEnclosingMethod();
			final Formats currentFormat = getCurrentFormat(currentMethod);
			entitiesFactory = SerializableFactoryManager.getFactory(clazz, currentFormat);
			// With a name set, the payload must be an object holding that key; a missing key
			// throws JSONException and the Response ends as Error.
			responseString  = getResponseObject(jsonContent, name);
		} catch (final IllegalAccessException e) {
			handleError(e, parsedReponse);
			return parsedReponse;
		} catch (final InstantiationException e) {
			handleError(e, parsedReponse);
			return parsedReponse;
		} catch (final JSONException e) {
			handleError(e, parsedReponse);
			return parsedReponse;
		}
		// The factory call sits outside any try, so whatever list it returns is stored and the
		// status is set to OK.
		entities = entitiesFactory.parseEntities(responseString);
		parsedReponse.setEntity(entities);
		parsedReponse.setResponseStatus(StatusCodes.OK);
		return parsedReponse;
	}
	
	/**
	 * Returns content unchanged when name is null; otherwise parses content as a single JSON
	 * object and returns getString(name), which throws JSONException when the key is absent, while
	 * content that is not an object fails the cast with ClassCastException.
	 */
	protected static String getResponseObject(String content, String name) throws JSONException {
		if (name == null) {
			return content;
		} else {
			JSONObject object = new JSONObject();
			object = (JSONObject) new JSONTokener(content).nextValue();
			return object.getString(name);
		}
	}
	
	/**
	 * Starts from JSON and takes the format of an OperationContract annotation on currentMethod
	 * when one is present; getAnnotations only sees annotations retained at run time.
	 */
	protected static Formats getCurrentFormat(Method currentMethod) {
		Formats currentFormat = Formats.JSON;
		final Annotation[] annotations = currentMethod.getAnnotations();
		for (Annotation annotation : annotations) {
			if (OperationContract.class.equals(annotation.annotationType())) {
				OperationContract currentContract = (OperationContract) annotation;
				currentFormat = currentContract.format();
			}
		}
		return currentFormat;
	}
	
	
	/**
	 * Overload for the plain HttpResponse returned to the PUT and POST raw helpers.
	 */
	protected static Response<String> parseRawEntityError(HttpResponse response, Operations operation) {
		final ErrorHandler handler = getErrorHandlerManager().getErrorHandler(operation);
		final Response<String>errorResponse = handler.processErrorReponse(response);
		return errorResponse;
	}
	
	/**
	 * Overload for chunked replies, used by the raw GET and DELETE helpers.
	 */
	protected static Response<String> parseRawEntityError(ChunkedHttpResponse response, Operations operation) {
		final ErrorHandler handler = getErrorHandlerManager().getErrorHandler(operation);
		final Response<String>errorResponse = handler.processErrorReponse(response);
		return errorResponse;
	}
	
	/**
	 * Same lookup as the list variant; only the generic type of the returned Response differs.
	 */
	protected static <E extends Serializable<E>> Response<E> parseTypedEntityError(final ChunkedHttpResponse response, final Operations operation) {
		final ErrorHandler handler = getErrorHandlerManager().getErrorHandler(operation);
		final Response<E> errorResponse = handler.processErrorReponse(response);
		return errorResponse;
	}
	
	/**
	 * Overload without a key name, so the whole payload goes to parseEntity.
	 */
	protected static <E extends Serializable<E>> Response<E> parseTypedEntityResponse(final ChunkedHttpResponse response, Class<E> clazz) {
		return parseTypedEntityResponse(response, clazz,null);
	}
	
	/**
	 * Parses a 200 body that must be a JSON object. Its success, code and message fill the
	 * Response; the content value is the payload, or the whole object when content is missing, and
	 * a non-null name then picks one key out of that payload. For example {"id":3} with a null
	 * name has no content key, so {"id":3} itself reaches parseEntity.
	 */
	@SuppressWarnings("unchecked")
	protected static <E extends Serializable<E>> Response<E> parseTypedEntityResponse(final ChunkedHttpResponse response, Class<E> clazz,String name) {

		final Response<E>parsedReponse = new Response<E>();
		String jsonContent = response.getContent();
		final JSONObject apiResponse;
		try {
			apiResponse = (JSONObject) new JSONTokener(jsonContent).nextValue();
			// Read with optString, so a missing success key leaves an empty status here instead of
			// failing as in the list parser.
			final String status = apiResponse.optString(STATUS_KEY);
			parsedReponse.setStatus(status);
			final int code = apiResponse.optInt(CODE_KEY,Integer.MIN_VALUE);
			parsedReponse.setCode(code);
			final String message = apiResponse.optString(MESSAGE_KEY,null);
			parsedReponse.setMessage(message);
			jsonContent =apiResponse.optString(PAYLOAD_CONTENT_KEY,null);
			if (jsonContent == null) {//La réponse peut ne pas enveloppé le content dans un objet nommé
				//On considère dans ce cas que le JsonObject représente le Json à passer à la contruction de l'entité
				jsonContent = apiResponse.toString();
			}
			
			jsonContent = getResponseObject(jsonContent, name);
		
		} catch (final JSONException e) {
			handleError(e, parsedReponse);
			return parsedReponse;
		} catch (final ClassCastException e) {
			handleError(e, parsedReponse);
			return parsedReponse;
		}
		final SerializableFactory<E> entitiesFactory;
		try {
			// No format is passed here, unlike the list parser, so the factory comes from the
			// single-argument lookup for clazz.
			entitiesFactory = SerializableFactoryManager.getFactory(clazz);
		} catch (final IllegalAccessException e) {
			handleError(e, parsedReponse);
			return parsedReponse;
		} catch (final InstantiationException e) {
			handleError(e, parsedReponse);
			return parsedReponse;
		}
		try {
			final E entity = entitiesFactory.parseEntity(jsonContent);
			parsedReponse.setEntity(entity);
			parsedReponse.setResponseStatus(StatusCodes.OK);
		} catch (final JSONException e) {
			parsedReponse.setResponseStatus(StatusCodes.Error);
		}
		return parsedReponse;
	}
	
	/**
	 * Shared failure path for every helper: logs the exception's class name and message under TAG
	 * and marks the Response Error, leaving its entity and other fields untouched.
	 */
	protected static void handleError(final Exception e, final Response<?>response) {
		Log.e(TAG,e.getClass().getCanonicalName()+": "+e.getMessage());
		response.setResponseStatus(StatusCodes.Error);
	}
}
