/*
 * Exercises parsing and URL rules under Robolectric. parseTypedEntitiesResponse and
 * parseTypedEntityResponse unwrap the JSON envelopes a server may send into typed City objects.
 * DefaultErrorHandler turns HTTP error codes into StatusCodes, and ServicesHelper.getUrl fills and
 * encodes a URL format. Each check feeds a hand-made response straight to the static parser or
 * handler, so no network is involved.
 */
package fr.daldafen.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import fr.daldafen.City;
import fr.daldafen.MyServicesHelper;
import fr.daldafen.TestOperations;
import fr.daldafen.services.errors.impl.DefaultErrorHandler;
import fr.daldafen.services.utils.http.ChunkedHttpResponse;
import fr.daldafen.services.utils.http.QueryParam;
import fr.daldafen.services.utils.http.BasicQueryParamKey;
import fr.daldafen.services.utils.http.Response;
import fr.daldafen.services.utils.http.StatusCodes;

import java.util.Arrays;
import java.util.List;

import org.apache.http.HttpVersion;
import org.apache.http.message.BasicStatusLine;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The rules the library's calls rest on: envelope parsing, error status mapping, URL encoding.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class EntityManagerTest {

	/**
	 * Builds an HTTP/1.1 response with the given status and body; no test checks the reason
	 * phrase.
	 */
	private static ChunkedHttpResponse reply(int status, String body) {
		return new ChunkedHttpResponse(new BasicStatusLine(HttpVersion.HTTP_1_1, status, "reason"), body);
	}

	/**
	 * One city in the server's field names: as the assertions below show, id, nom and cp are read
	 * into getId, getName and getPostCode.
	 */
	private static final String CITY = "{\"id\":7,\"nom\":\"Lyon\",\"cp\":69000}";

	@Test
	public void listEnvelopes() {
		Response<List<City>> content = EntityManager.parseTypedEntitiesResponse(
				reply(200, "{\"success\":\"true\",\"message\":\"ok\",\"content\":[" + CITY + "]}"), City.class);
		assertTrue(content.isOK());
		assertEquals("ok", content.getMessage());
		assertEquals("Lyon", content.getEntity().get(0).getName());

		// The list may also sit under versions instead of content.
		Response<List<City>> versions = EntityManager.parseTypedEntitiesResponse(
				reply(200, "{\"success\":\"true\",\"versions\":[" + CITY + "," + CITY + "]}"), City.class);
		assertEquals(2, versions.getEntity().size());

		// With a key given, the list is taken from that field inside the content object.
		Response<List<City>> named = EntityManager.parseTypedEntitiesResponse(
				reply(200, "{\"success\":\"true\",\"content\":{\"villes\":[" + CITY + "]}}"), City.class, "villes");
		assertEquals(7, named.getEntity().get(0).getId());

		// a list envelope must carry "success"
		Response<List<City>> noStatus = EntityManager.parseTypedEntitiesResponse(
				reply(200, "{\"content\":[" + CITY + "]}"), City.class);
		assertFalse(noStatus.isOK());
		assertEquals(StatusCodes.Error, noStatus.getResponseStatus());
	}

	@Test
	public void singleEntityEnvelopes() {
		Response<City> wrapped = EntityManager.parseTypedEntityResponse(
				reply(200, "{\"success\":\"true\",\"content\":" + CITY + "}"), City.class);
		assertTrue(wrapped.isOK());
		assertEquals(69000, wrapped.getEntity().getPostCode());

		Response<City> bare = EntityManager.parseTypedEntityResponse(reply(200, CITY), City.class);
		assertEquals("Lyon", bare.getEntity().getName());

		// Unlike the list parser, this named single-entity case has no success field and still
		// yields the city.
		Response<City> named = EntityManager.parseTypedEntityResponse(
				reply(200, "{\"content\":{\"ville\":" + CITY + "}}"), City.class, "ville");
		assertEquals(7, named.getEntity().getId());

		// A top-level array is not a single entity, so the parser returns an Error response
		// instead of throwing.
		Response<City> array = EntityManager.parseTypedEntityResponse(reply(200, "[" + CITY + "]"), City.class);
		assertFalse(array.isOK());
		assertEquals(StatusCodes.Error, array.getResponseStatus());
	}

	@Test
	public void defaultErrorHandlerMapsTheStatusCode() {
		DefaultErrorHandler handler = new DefaultErrorHandler();
		assertEquals(StatusCodes.InvalidUser, handler.<City>processErrorReponse(reply(401, "")).getResponseStatus());
		assertEquals(StatusCodes.AccessDenied, handler.<City>processErrorReponse(reply(403, "")).getResponseStatus());
		// a status with no constant becomes Error
		Response<City> teapot = handler.processErrorReponse(reply(418, ""));
		assertEquals(StatusCodes.Error, teapot.getResponseStatus());
		assertFalse(teapot.isOK());
	}

	@Test
	public void getUrlEncodesFormatAndQueryParams() {
		ServicesHelper helper = new ServicesHelper() {
			@Override
			protected String getUrlFormat(Operations requestedOperation) {
				return "http://host/ws/%s?page=1";
			}
		};
		List<QueryParam> params = Arrays.asList(new QueryParam(new BasicQueryParamKey("ville"), "Saint Étienne"));

		// The extra argument fills %s as a path segment, with the space as %20 and É as its UTF-8
		// bytes %C3%89. The query param is form-encoded, so the space becomes +, and it is joined
		// with & because the format already holds a ?.
		assertEquals("http://host/ws/Saint%20%C3%89tienne?page=1&ville=Saint+%C3%89tienne",
				helper.getUrl(TestOperations.GetCities, params, "Saint Étienne"));
		// A helper's own format with no query params gets no query part appended.
		assertEquals("http://fr.listings.example/ws/villes/", new MyServicesHelper().getUrl(TestOperations.GetCities, "fr"));
	}
}
