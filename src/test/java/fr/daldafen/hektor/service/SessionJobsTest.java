/*
 * Covers the login lifecycle against the test server. A good login authenticates the application
 * and stores credentials that deleteCredentials removes. A refused login reports AccessDenied with
 * the server's message. A dropped session makes one request fail and lets the next one succeed.
 */
package fr.daldafen.hektor.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import fr.daldafen.hektor.StandIn;
import fr.daldafen.hektor.app.HektorApplication;
import fr.daldafen.services.utils.http.StatusCodes;

import java.util.Arrays;

import org.junit.Test;

public class SessionJobsTest extends StandIn {

	@Test
	public void logInStoresUserCredentialsAndNotifications() {
		Result login = login("marie", "marie123");

		assertEquals("marie", login.rows().get(0).get("login"));
		assertTrue(HektorApplication.isAuthenticated());
		assertEquals(server.getUrl(), HektorApplication.getCurrentUrl());
		assertEquals("marie", run(l -> helper.loadCredentials(l)).rows().get(0).get("username"));

		run(l -> helper.deleteCredentials(l));
		assertTrue(run(l -> helper.loadCredentials(l)).rows().isEmpty());
	}

	@Test
	public void refusedLoginAnswersAccessDeniedWithTheServersMessage() {
		Result refused = login("marie", "wrong");

		// statuses and messages line up by index: the first entry reports the network as Online,
		// the second the server's answer, whose text is messages.get(1).
		assertEquals(Arrays.asList(StatusCodes.Online, StatusCodes.AccessDenied), refused.statuses);
		assertEquals("Identifiant ou mot de passe incorrect", refused.messages.get(1));
		assertTrue(refused.cursors.isEmpty());
	}

	@Test
	public void expiredSessionLogsInAgainSoTheNextRequestSucceeds() {
		login("marie", "marie123");
		server.dropSessions();

		Result expired = run(l -> helper.getReserves(false, l));
		assertEquals(Arrays.asList(StatusCodes.Online, StatusCodes.InvalidUser), expired.statuses);
		assertEquals("Session absente ou expir\u00e9e", expired.messages.get(1));

		// The second read gets both reservations, so the session was set up again after the failed
		// request.
		assertEquals(2, run(l -> helper.getReserves(false, l)).rows().size());
	}
}
