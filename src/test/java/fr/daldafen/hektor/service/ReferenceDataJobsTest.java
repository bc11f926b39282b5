/*
 * Logs in, then checks that each reference-data call on helper returns, through run, a Result
 * holding the test server's data. The calls covered are offers, property types, cities,
 * appointment types and sources, read by id, by count or by name.
 */
package fr.daldafen.hektor.service;

import static org.junit.Assert.assertEquals;

import fr.daldafen.hektor.StandIn;
import fr.daldafen.hektor.rest.DataManagerContract;

import java.util.Arrays;
import java.util.Set;

import org.junit.Test;

public class ReferenceDataJobsTest extends StandIn {

	@Test
	public void referenceDataIsStoredAndHandedOn() {
		login("marie", "marie123");

		assertEquals(Set.of("1", "2"), run(l -> helper.getOffers(DataManagerContract.MY_OFFERS, l)).set("external_id"));
		assertEquals("Location", run(l -> helper.getOfferById("2", l)).value("name"));
		assertEquals(5, run(l -> helper.getPropertyTypes(l)).rows().size());
		assertEquals("Terrain", run(l -> helper.getPropertyTypeById("3", l)).value("name"));
		assertEquals(8, run(l -> helper.getCities(l)).rows().size());
		// The lowercase partial query still finds the capitalized name, so the city search ignores
		// case.
		assertEquals(Arrays.asList("Villeurbanne"), run(l -> helper.searchCities(false, "villeur", l)).column("name"));
		assertEquals(Set.of("Visite", "Estimation", "Signature", "Rendez-vous client", "R\u00e9union"),
				run(l -> helper.getAppointmentTypes(l)).set("name"));
		assertEquals(6, run(l -> helper.getSources(l)).set("name").size());
	}
}
