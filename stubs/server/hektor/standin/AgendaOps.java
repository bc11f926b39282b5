/*
 * Back-end stand-in: not part of the app. The stand-in server's agenda operations: the user's
 * appointments by day, by period and to come, one appointment, its creation and its updates.
 */
package hektor.standin;

import hektor.standin.StandInServer.Fail;
import hektor.standin.StandInServer.Op;
import hektor.standin.StandInServer.Req;

import org.json.JSONArray;
import org.json.JSONObject;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

/** Appointments are Appointment objects ("annonces" an array of property ids, "idUser" their negotiator). */
final class AgendaOps {

	/** What Mobile_UpdateRendezVous may change. */
	private static final List<String> FIELDS = Arrays.asList("annonces", "contenu", "start_date", "end_date", "type", "lieu",
			"acquereur", "mandant", "nom", "prenom", "tel");

	/** Edit fields of the app with no value here (property_names follows from annonces): accepted, nothing changes. */
	private static final List<String> APP_ONLY = Arrays.asList("property_names", "contact", "new_contact");

	private final Store s;

	private AgendaOps(Store s) {
		this.s = s;
	}

	static void register(Map<String, Op> ops, Store s) {
		AgendaOps a = new AgendaOps(s);
		ops.put("Mobile_GetRendezVousByDay", r -> {
			LocalDate day = a.day(r.p("annee"), r.p("mois"), r.p("jour"));
			return a.mine(r, x -> start(x).toLocalDate().equals(day), 0);
		});
		ops.put("Mobile_GetRendezVousByPeriode", r -> {
			LocalDate from = a.day(r.p("anneeDebut"), r.p("moisDebut"), r.p("jourDebut"));
			LocalDate to = a.day(r.p("anneeFin"), r.p("moisFin"), r.p("jourFin"));
			return a.mine(r, x -> !start(x).toLocalDate().isBefore(from) && !start(x).toLocalDate().isAfter(to), 0);
		});
		ops.put("Mobile_GetRendezVousSuivant", r -> {
			LocalDateTime now = LocalDateTime.now();
			int limit = (int) Store.num(r.p("limite"), 200);
			return a.mine(r, x -> !start(x).isBefore(now), limit <= 0 ? 200 : limit);
		});
		ops.put("Mobile_GetRendezVous", r -> s.need("appointments", "id", r.p("idAgenda"), "Rendez-vous"));
		ops.put("Mobile_UpdateRendezVous", a::update);
		ops.put("Mobile_SetRendezVous", a::insert);
	}

	/** The appointments of a buyer ("acquereur") or seller ("mandant"), by start date. */
	static JSONArray forContact(Store s, String key, String id) {
		List<JSONObject> found = new ArrayList<>();
		for (JSONObject a : s.list("appointments")) {
			if (a.optString(key).equals(id)) {
				found.add(a);
			}
		}
		found.sort(Comparator.comparing(a -> a.optString("start_date")));
		return Store.array(found);
	}

	private static LocalDateTime start(JSONObject a) {
		return LocalDateTime.parse(a.optString("start_date"), Store.DATE_TIME);
	}

	/** The user's appointments that pass the test, by start date, at most limit of them (0: all). */
	private JSONArray mine(Req r, Predicate<JSONObject> test, int limit) {
		List<JSONObject> found = new ArrayList<>();
		for (JSONObject a : s.list("appointments")) {
			if (a.optString("idUser").equals(r.userId()) && test.test(a)) {
				found.add(a);
			}
		}
		found.sort(Comparator.comparing(a -> a.optString("start_date")));
		return Store.array(limit > 0 && found.size() > limit ? found.subList(0, limit) : found);
	}

	private LocalDate day(String year, String month, String day) {
		try {
			return LocalDate.of(Integer.parseInt(year), Integer.parseInt(month), Integer.parseInt(day));
		} catch (RuntimeException e) {
			throw new Fail(400, "Date invalide : " + year + "-" + month + "-" + day);
		}
	}

	/** yyyy-MM-dd HH:mm:ss (seconds may be left out), written back with seconds. */
	private static String dateTime(String text) {
		for (String pattern : new String[] {"yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm"}) {
			try {
				return LocalDateTime.parse(text.trim(), DateTimeFormatter.ofPattern(pattern)).format(Store.DATE_TIME);
			} catch (DateTimeParseException e) {
				// next pattern
			}
		}
		throw new Fail(400, "Date invalide : " + text);
	}

	private Object insert(Req r) {
		JSONObject a = Store.obj("id", s.nextId("appointments", "id"), "idUser", r.userId(),
				"agence", SessionOps.agencyOf(r.user), "annonces", new JSONArray());
		for (String field : FIELDS) {
			set(a, field, r.p(field));
		}
		if (a.optString("type").isEmpty()) {
			throw new Fail(400, "Type de rendez-vous obligatoire");
		}
		checkPeriod(a);
		s.array("appointments").put(a);
		return a;
	}

	private Object update(Req r) {
		JSONObject a = s.need("appointments", "id", r.p("idAgenda"), "Rendez-vous");
		String field = r.p("champ");
		if (APP_ONLY.contains(field)) {
			return a;
		}
		if (!FIELDS.contains(field)) {
			throw new Fail(400, "Champ non modifiable : " + field);
		}
		JSONObject changed = Store.copy(a);
		set(changed, field, r.p("valeur"));
		checkPeriod(changed);
		set(a, field, r.p("valeur"));
		return a;
	}

	/** Sets one field after checking what it names exists. */
	private void set(JSONObject a, String field, String value) {
		switch (field) {
		case "start_date":
		case "end_date":
			value = dateTime(value);
			break;
		case "type":
			if (!value.isEmpty()) {
				s.need("appointmentTypes", "id", value, "Type de rendez-vous");
			}
			break;
		case "acquereur":
			if (!value.isEmpty()) {
				s.need("buyers", "id", value, "Acqu\u00e9reur");
			}
			break;
		case "mandant":
			if (!value.isEmpty()) {
				s.need("sellers", "id", value, "Mandant");
			}
			break;
		case "annonces":
			List<String> ids = Store.ids(value);
			for (String id : ids) {
				s.need("properties", "id", id, "Annonce");
			}
			Store.put(a, field, Store.array(ids));
			return;
		default:
			break;
		}
		Store.put(a, field, value);
	}

	private static void checkPeriod(JSONObject a) {
		if (a.optString("end_date").compareTo(a.optString("start_date")) < 0) {
			throw new Fail(400, "La fin pr\u00e9c\u00e8de le d\u00e9but");
		}
	}
}
