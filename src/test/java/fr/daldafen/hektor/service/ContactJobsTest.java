/*
 * Covers the helper calls for buyers, sellers, buyer criteria and matches after signing in, and
 * checks each write through a later read. Every call goes through run(), and its Result is checked
 * by column, value, set or map. values() builds the AttributeValue lists that the type and city
 * criteria updates take.
 */
package fr.daldafen.hektor.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import fr.daldafen.hektor.StandIn;
import fr.daldafen.hektor.models.utils.AttributeValue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.junit.Test;

public class ContactJobsTest extends StandIn {

	@Test
	public void buyersAreListedCreatedChangedAndFound() {
		login("marie", "marie123");
		// Sorted by Name ascending, this list must hold only Dubois and Moreau, while getAllBuyers
		// counts six after the insert.
		assertEquals(Arrays.asList("Dubois", "Moreau"), run(l -> helper.getMyBuyers("Name", "ASC", "0", false, false, false, null,
				null, null, null, null, l)).column("b_last_name"));

		String id = run(l -> helper.insertBuyer("Mme", "Blanc", "anne.blanc@mail.example", "Anne", "0478000000", "Internet",
				"Premier achat", l)).value("external_id");
		// The phone is written under the key telportable and read back as mobile_phone.
		run(l -> helper.updateBuyer(id, "telportable", "0611223344", l));

		assertEquals("0611223344", run(l -> helper.getBuyerDetails(id, false, l)).value("mobile_phone"));
		assertEquals(6, run(l -> helper.getAllBuyers("Name", "ASC", null, false, false, false, null, null, null, null, null, l))
				.rows().size());
		assertEquals(Arrays.asList(id), run(l -> helper.searchBuyers("Blanc", false, l)).column("external_id"));
		// Buyer 101 must be linked to exactly appointments 1 and 8.
		assertEquals(Set.of("1", "8"), run(l -> helper.getAppointmentsForBuyer("101", l)).set("external_id"));
	}

	@Test
	public void criteriaChangesAreSeenByTheNextRead() {
		login("marie", "marie123");
		assertEquals("500000", run(l -> helper.getCriteria("101", l)).value("max_price"));

		// Sets min and max price to 200000 and 600000 and the rooms value to 3. The single-field
		// update on the next line then lowers max price to 450000, so the order of these two calls
		// decides the max_price asserted below.
		run(l -> helper.updateMultiCriterias("101", "1", "200000", "600000", "", "", "", "", "3", "", "1|2", "1|3", l));
		run(l -> helper.updateCriteria("101", "prixMax", "450000", l));
		// After this call type_ids must read back as only "1".
		run(l -> helper.updateCriteriaType("101", values("1"), values("1", "2"), l));
		run(l -> helper.updateCriteriaCity("101", values("2"), values("1", "3"), l));

		Result criteria = run(l -> helper.getCriteria("101", l));
		assertEquals("200000", criteria.value("min_price"));
		assertEquals("450000", criteria.value("max_price"));
		assertEquals("3", criteria.value("min_roooms"));
		assertEquals("[\"1\"]", criteria.value("type_ids"));
		assertTrue(criteria.value("cities").contains("Villeurbanne"));
	}

	@Test
	public void matchesMarkedTreatedAreSeenByTheNextRead() {
		login("marie", "marie123");
		// is_new for each buyer of property 2: 101 is already 0 and 102 is still 1 before it is
		// marked.
		assertEquals(Map.of("101", "0", "102", "1"), run(l -> helper.getPropertyAppointments(false, "2", l)).map("external_id", "is_new"));

		// Both status calls must answer code 200. Afterwards property 2 shows is_new 0 for both
		// buyers, and property 1 shows 0 for buyer 101.
		assertEquals("200", run(l -> helper.setPropertyAppointmentStatus(false, "2", "102", "mail", l)).value("code"));
		assertEquals("200", run(l -> helper.setBuyerAppointmentStatus(false, "1", "101", "agence", l)).value("code"));

		assertEquals(Map.of("101", "0", "102", "0"), run(l -> helper.getPropertyAppointments(false, "2", l)).map("external_id", "is_new"));
		assertEquals(Map.of("101", "0"), run(l -> helper.getPropertyAppointments(false, "1", l)).map("external_id", "is_new"));
	}

	@Test
	public void sellersAndTheirPropertiesChangesAreSeenByTheNextRead() {
		login("marie", "marie123");
		assertEquals(Arrays.asList("Garnier", "Lambert", "SCI Les Tilleuls", "Vidal"),
				run(l -> helper.getSellers("Name", "ASC", null, false, false, l)).column("s_last_name"));

		String id = run(l -> helper.insertSeller("M.", "Morel", "luc.morel@mail.example", "Luc", "0478000001", "Vitrine", "", l))
				.value("external_id");
		run(l -> helper.updateSeller(id, "telportable", "0622334455", l));
		assertEquals("0622334455", run(l -> helper.getSellerDetails(id, false, l)).value("mobile_phone"));
		assertEquals(Arrays.asList(id), run(l -> helper.searchSellers("Morel", false, l)).column("external_id"));
		assertEquals(Set.of("4"), run(l -> helper.getAppointmentsForSeller("201", l)).set("external_id"));

		// Seller 201 starts with property 1. Adding "3|4" (two ids joined by a pipe) and then
		// removing 1 must leave exactly 3 and 4.
		assertEquals(Set.of("1"), run(l -> helper.getSellerProperties(false, "201", l)).set("external_id"));
		run(l -> helper.insertPropertySeller(false, "3|4", "201", l));
		run(l -> helper.removePropertySeller(false, "1", "201", l));
		assertEquals(Set.of("3", "4"), run(l -> helper.getSellerProperties(false, "201", l)).set("external_id"));
	}

	/**
	 * Wraps each key, in the order given, in an AttributeValue that has only its key set; with no
	 * keys the list is empty.
	 */
	private static List<AttributeValue> values(String... keys) {
		List<AttributeValue> values = new ArrayList<AttributeValue>();
		for (String key : keys) {
			AttributeValue value = new AttributeValue();
			value.setKey(key);
			values.add(value);
		}
		return values;
	}
}
