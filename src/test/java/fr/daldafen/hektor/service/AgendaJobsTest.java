/*
 * Signs in, then reads, creates and updates appointments through helper, checking that each change
 * shows up in the next read and that reads still answer from the local store with no network. Each
 * call goes through run(), and its Result is checked by column as a set or as a map keyed by
 * external_id.
 */
package fr.daldafen.hektor.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;

import fr.daldafen.hektor.StandIn;

import java.time.LocalDate;
import java.util.Set;

import org.junit.Test;

public class AgendaJobsTest extends StandIn {

	@Test
	public void appointmentChangesAreSeenByTheNextRead() {
		login("marie", "marie123");
		Result future = run(l -> helper.getFutureAppointments(0, false, l));
		// Appointments 2, 3, 4 and 8 must be in the future list, and 9 must not.
		assertTrue(future.set("external_id").containsAll(Set.of("2", "3", "4", "8")));
		assertFalse(future.set("external_id").contains("9"));
		// the seeded days are relative to the server's start: the day of appointments 2 and 3, and of 4
		LocalDate from = LocalDate.parse(future.map("external_id", "start_date").get("2").substring(0, 10));
		// The first ten characters of start_date are the yyyy-MM-dd date that LocalDate.parse
		// reads.
		LocalDate day = LocalDate.parse(future.map("external_id", "start_date").get("4").substring(0, 10));

		// The period runs from the day of 2 to the day of 4, so it must hold exactly 2, 3 and 4.
		Result period = run(l -> helper.getAppointmentsByPeriod(from.getYear(), from.getMonthValue(), from.getDayOfMonth(),
				day.getYear(), day.getMonthValue(), day.getDayOfMonth(), false, l));
		assertEquals(Set.of("2", "3", "4"), period.set("external_id"));
		Result details = run(l -> helper.getAppointmentDetails("3", l)); // stores its property 2
		assertEquals("102", details.value("buyer"));
		assertTrue(details.value("properties_collection").contains("Appartement T3 lumineux"));

		// The new appointment falls on the same day as 4, from 15:00 to 16:00, with buyer 102 and
		// property 2, and its external_id is taken from the insert result.
		String id = run(l -> helper.insertAppointment("Seconde visite", day + " 15:00:00", day + " 16:00:00", "1", "Lyon", "",
				"102", "2", "", "", "", l)).value("external_id");
		run(l -> helper.updateAppointment(id, "lieu", "Sur place", l));

		// After the insert, that day must hold just 4 and the new appointment.
		assertEquals(Set.of("4", id), run(l -> helper.getAppointmentsByDay(day.getYear(), day.getMonthValue(), day.getDayOfMonth(),
				false, l)).set("external_id"));
		Result added = run(l -> helper.getAppointmentDetails(id, l)); // its property 2 comes from the store
		assertEquals("Sur place", added.value("place"));
		assertTrue(added.value("properties_collection").contains("Appartement T3 lumineux"));

		// with no network the store answers, with the same default limit
		shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		assertTrue(run(l -> helper.getFutureAppointments(0, false, l)).set("external_id").containsAll(Set.of("2", "3", "4", id)));
	}
}
