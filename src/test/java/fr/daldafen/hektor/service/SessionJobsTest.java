package fr.daldafen.hektor.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import fr.daldafen.hektor.StandIn;
import fr.daldafen.hektor.app.HektorApplication;

import org.junit.Test;

public class SessionJobsTest extends StandIn {

	@Test
	public void logInStoresUserCredentialsAndNotifications() {
		Result login = login("marie", "marie123");

		assertEquals("marie", login.rows().get(0).get("login"));
		assertTrue(HektorApplication.isAuthenticated());
		assertEquals(server.getUrl(), HektorApplication.getCurrentUrl());
		assertEquals("marie", run(l -> helper.loadCredentials(l)).rows().get(0).get("username"));
	}
}
