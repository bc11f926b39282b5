/*
 * Checks that a reservation created through helper appears in the next uncached read of reserves,
 * next to the two the test server starts with.
 */
package fr.daldafen.hektor.service;

import static org.junit.Assert.assertEquals;

import fr.daldafen.hektor.StandIn;

import java.util.Set;

import org.junit.Test;

public class ReservationJobsTest extends StandIn {

	@Test
	public void aNewReservationIsSeenByTheNextRead() {
		login("marie", "marie123");
		assertEquals(Set.of("Dupuis", "Garcia"), run(l -> helper.getReserves(false, l)).set("name"));

		run(l -> helper.createReserves("Martin", l));

		assertEquals(Set.of("Dupuis", "Garcia", "Martin"), run(l -> helper.getReserves(false, l)).set("name"));
	}
}
