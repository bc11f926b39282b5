/*
 * Checks what requests answer from the app's local store. With the active network removed through
 * Robolectric's ConnectivityManager shadow, reads and logins report only Offline and return what
 * earlier online calls stored. With cached set to true, a read yields the store's rows first and
 * the server's second.
 */
package fr.daldafen.hektor.service;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;

import fr.daldafen.hektor.StandIn;
import fr.daldafen.services.utils.http.StatusCodes;

import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import org.junit.Test;

/** The answers from the app's store: with no network, and before the server's in cached calls. */
public class StoreFirstJobsTest extends StandIn {

	@Test
	public void withNoNetworkRequestsAnswerFromTheStoreAsOffline() {
		login("marie", "marie123");
		// These two online reads fill the store that the offline reads below must answer from.
		run(l -> helper.getReserves(false, l));
		run(l -> helper.getPropertyDetails("1", l));
		shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);

		List<StatusCodes> offline = Arrays.asList(StatusCodes.Offline);
		Result reserves = run(l -> helper.getReserves(false, l));
		assertEquals(offline, reserves.statuses);
		assertEquals(Set.of("Dupuis", "Garcia"), reserves.set("name"));
		Result details = run(l -> helper.getPropertyDetails("1", l));
		assertEquals(offline, details.statuses);
		assertEquals("Maison familiale avec jardin", details.value("TITLE"));
		Result login = login("marie", "marie123");
		assertEquals(offline, login.statuses);
		assertEquals("marie", login.value("login"));
		// Offline, a wrong password is still refused with AccessDenied, while the right one above
		// succeeded from stored data.
		assertEquals(Arrays.asList(StatusCodes.Offline, StatusCodes.AccessDenied), login("marie", "wrong").statuses);
	}

	@Test
	public void cachedRequestsAnswerFromTheStoreThenFromTheServer() throws Exception {
		login("marie", "marie123");
		run(l -> helper.createReserves("Martin", l));
		server.reset(); // the server forgets Martin; the store still holds it

		Result cached = run(l -> helper.getReserves(true, l));

		assertEquals(Arrays.asList(StatusCodes.Online), cached.statuses);
		// Two cursors come back: first the store's answer, which still holds the reservation the
		// server forgot, then the server's answer; set() reads the server's two names.
		assertEquals(2, cached.cursors.size());
		assertEquals(Set.of("Dupuis", "Garcia", "Martin"),
				cached.cursors.get(0).stream().map(row -> row.get("name")).collect(Collectors.toSet()));
		assertEquals(Set.of("Dupuis", "Garcia"), cached.set("name"));
	}
}
