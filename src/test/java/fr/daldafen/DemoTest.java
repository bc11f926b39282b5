/*
 * Robolectric tests. One builds the consumer activity and checks the JSON it logs. The others
 * start a local HTTP server on port 80 for the cities path and call PropertiesManager.getCities
 * against it. serve stores the server in a shared field, and stopServer stops it after each test
 * so the next test can bind the port again.
 */
package fr.daldafen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.sun.net.httpserver.HttpServer;

import fr.daldafen.services.utils.http.Response;
import fr.daldafen.services.utils.http.StatusCodes;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

/**
 * The demo's two jobs: the consumer activity's JSON round trip, and PropertiesManager.getCities
 * against a local server. The test JVM's hosts file (jdk.net.hosts.file) points
 * fr.listings.example at 127.0.0.1; the demo's URL has no port, so the server takes port 80.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DemoTest {

	private HttpServer server;

	private void serve(final int status, final String body) throws Exception {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
		server.createContext("/ws/villes/", exchange -> {
			byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
			exchange.getResponseHeaders().add("Content-Type", "application/json; charset=UTF-8");
			// The length sent is the byte count, not the character count: "Évian" has five
			// characters but takes six UTF-8 bytes.
			exchange.sendResponseHeaders(status, bytes.length);
			exchange.getResponseBody().write(bytes);
			exchange.close();
		});
		server.start();
	}

	@After
	public void stopServer() {
		if (server != null) {
			server.stop(0);
		}
	}

	@Test
	public void consumerActivityLogsTheParsedCopies() throws Exception {
		Robolectric.buildActivity(ServicesConsumerActivity.class).setup();

		List<ShadowLog.LogItem> formatted = ShadowLog.getLogsForTag("DATA");
		// get(0) throws if nothing was logged under DATAAA. The second DATA entry is the one the
		// parsed container must match.
		String parsedContainer = ShadowLog.getLogsForTag("DATAAA").get(0).msg;
		// the parsed container formats back to the very JSON the original gave
		assertEquals(formatted.get(1).msg, parsedContainer);
		JSONObject container = new JSONObject(parsedContainer);
		assertEquals(2, container.getInt("id"));
		assertEquals("Last Name", container.getJSONObject("entite").getString("nom"));
		assertEquals(2, container.getJSONArray("entites").length());
		assertEquals(formatted.get(0).msg, container.getJSONArray("entites").getJSONObject(1).toString());
	}

	@Test
	public void getCitiesParsesTheServersList() throws Exception {
		serve(200, "[{\"id\":1,\"nom\":\"Lyon\",\"cp\":69000},{\"id\":2,\"nom\":\"Évian\",\"cp\":74500}]");

		Response<List<City>> response = PropertiesManager.getCities("fr");

		assertTrue(response.isOK());
		assertEquals(2, response.getEntity().size());
		// The accented name must come back intact, which depends on the charset declared in
		// Content-Type.
		assertEquals("Évian", response.getEntity().get(1).getName());
		assertEquals(74500, response.getEntity().get(1).getPostCode());
	}

	@Test
	public void getCitiesReportsTheErrorStatus() throws Exception {
		serve(404, "{\"error\":\"no such rule\"}");
		Response<List<City>> notFound = PropertiesManager.getCities("fr");
		assertFalse(notFound.isOK());
		assertEquals(StatusCodes.NotFound, notFound.getResponseStatus());
		// The server is stopped here so the second serve can bind port 80. The @After hook stops
		// only the server held in the field, which by then is the second one.
		server.stop(0);

		serve(500, "{\"error\":\"down\"}");
		Response<List<City>> failed = PropertiesManager.getCities("fr");
		assertFalse(failed.isOK());
		assertEquals(StatusCodes.ServerError, failed.getResponseStatus());
	}
}
