/*
 * Back-end stand-in: not part of the app. The stand-in server's operations on users and
 * notifications, the reference data (offers, property and appointment types, cities, prospect
 * sources) and the reservations ("Protexa").
 */
package hektor.standin;

import hektor.standin.StandInServer.Fail;
import hektor.standin.StandInServer.Op;
import hektor.standin.StandInServer.Req;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

/**
 * Users are User objects plus "_password"; notifications carry "_to" (the id of the user they
 * are for) and the id of the newsfeed event they are about; reservations carry "_user" (who made
 * them).
 */
final class SessionOps {

	private final Store s;

	private SessionOps(Store s) {
		this.s = s;
	}

	static void register(Map<String, Op> ops, Store s) {
		SessionOps o = new SessionOps(s);
		// the login itself is checked by StandInServer, which sets the session cookie
		ops.put("Mobile_Authenticate", r -> o.user(r.user, r, true));
		ops.put("Mobile_User", r -> o.user(s.need("users", "id", r.p("id"), "Utilisateur"), r, false));
		ops.put("Mobile_SearchUsers", o::searchUsers);
		ops.put("Mobile_ListeNotifications", r -> o.notifications(r.userId()));
		ops.put("Mobile_ListeOffres", o::offers);
		ops.put("Mobile_ListeTypes", r -> s.array("propertyTypes"));
		ops.put("Mobile_Villes", r -> o.cities(""));
		ops.put("Mobile_SearchVilles", r -> o.cities(r.p("search")));
		ops.put("Mobile_GetVille", r -> s.need("cities", "id", r.p("id"), "Ville"));
		ops.put("Mobile_GetTypesRendezVous", r -> o.appointmentTypes());
		// raw text read by the app as a JSON array of names
		ops.put("Mobile_GetSourceProspect", r -> s.array("sources"));
		ops.put("Mobile_ProtexaListReservations", o::reservations);
		ops.put("Mobile_ProtexaSetReservation", o::reserve);
	}

	static String agencyOf(JSONObject user) {
		return user == null ? "" : user.optString("agence");
	}

	static String fullName(JSONObject person) {
		return (person.optString("prenom") + " " + person.optString("nom")).trim();
	}

	/** The User reply; the login reply also carries the user's notifications. */
	private JSONObject user(JSONObject u, Req r, boolean withNotifications) {
		JSONObject reply = Store.copy(u);
		Store.put(reply, "annonces", offersSummary(u).toString());
		if (withNotifications) {
			Store.put(reply, "notifications", notifications(u.optString("id")));
		}
		return reply;
	}

	private Object searchUsers(Req r) {
		JSONArray found = new JSONArray();
		for (JSONObject u : s.list("users")) {
			if (Store.matches(r.p("search"), u.optString("prenom"), u.optString("nom"), fullName(u), u.optString("login"))) {
				found.put(u);
			}
		}
		return found;
	}

	/** A user's notifications, newest first; the author's name comes from the author's user. */
	private JSONArray notifications(String userId) {
		List<JSONObject> found = new ArrayList<>();
		for (JSONObject n : s.list("notifications")) {
			if (n.optString("_to").equals(userId)) {
				JSONObject author = s.find("users", "id", n.optString("authorId"));
				JSONObject reply = Store.copy(n);
				Store.put(reply, "authorId", (int) Store.num(n.optString("authorId"), 0));
				Store.put(reply, "author", author == null ? "" : fullName(author));
				found.add(reply);
			}
		}
		found.sort(Comparator.comparing((JSONObject n) -> n.optString("date")).reversed());
		return Store.array(found);
	}

	/**
	 * Tells a user (not when the author is that user) about a newsfeed event: a notification's id is
	 * the id of the event it is about (the app opens that event), so it replaces the user's previous
	 * notification about the same event.
	 */
	static void notify(Store s, String to, String authorId, String eventType, String label, String description,
			String objectType, String objectId) {
		if (!to.isEmpty() && !to.equals(authorId)) {
			read(s, to, objectId);
			s.array("notifications").put(Store.obj("id", objectId, "_to", to, "authorId", authorId,
					"date", s.now(), "eventType", eventType, "label", label, "description", description, "comment", description,
					"objectType", objectType, "objectId", objectId));
		}
	}

	/** Drops a user's notification about an event (its id is the event's): the user has read it. */
	static void read(Store s, String userId, String eventId) {
		JSONArray all = s.array("notifications");
		for (int i = all.length() - 1; i >= 0; i--) {
			if (userId.equals(all.optJSONObject(i).optString("_to")) && eventId.equals(all.optJSONObject(i).optString("id"))) {
				all.remove(i);
			}
		}
	}

	// ---------------------------------------------------------------------------------------
	// reference data

	/** onlyActif=1: only the offers that have current properties in the user's agency. */
	private Object offers(Req r) {
		JSONArray offers = new JSONArray();
		for (JSONObject offer : s.list("offers")) {
			int count = 0;
			for (JSONObject p : s.list("properties")) {
				if (p.optString("offredem").equals(offer.optString("offredem")) && "actuel".equals(p.optString("etat"))
						&& p.optString("agence").equals(agencyOf(r.user))) {
					count++;
				}
			}
			if (count > 0 || !"1".equals(r.p("onlyActif"))) {
				JSONObject reply = Store.copy(offer);
				Store.put(reply, "nbAnnonces", Integer.toString(count));
				offers.put(reply);
			}
		}
		return Store.obj("offres", offers, "annonces", offersSummary(r.user));
	}

	/** {offer name: number of the user's own current properties}. */
	private JSONObject offersSummary(JSONObject user) {
		JSONObject summary = new JSONObject();
		for (JSONObject offer : s.list("offers")) {
			int count = 0;
			for (JSONObject p : s.list("properties")) {
				if (p.optString("offredem").equals(offer.optString("offredem")) && "actuel".equals(p.optString("etat"))
						&& p.optString("idUser").equals(user.optString("id"))) {
					count++;
				}
			}
			Store.put(summary, offer.optString("typeoffre"), Integer.toString(count));
		}
		return summary;
	}

	private Object cities(String query) {
		List<JSONObject> found = new ArrayList<>();
		for (JSONObject c : s.list("cities")) {
			if (query.isEmpty() || Store.matches(query, c.optString("nom")) || c.optString("cp").startsWith(query.trim())) {
				found.add(c);
			}
		}
		found.sort(Comparator.comparing(c -> Store.fold(c.optString("nom"))));
		return Store.array(found);
	}

	private Object appointmentTypes() {
		List<JSONObject> types = s.list("appointmentTypes");
		types.sort(Comparator.comparingDouble(t -> Store.num(t.optString("ordre"), 0)));
		return Store.array(types);
	}

	// ---------------------------------------------------------------------------------------
	// reservations

	/** The user's reservations, newest first. */
	private Object reservations(Req r) {
		List<JSONObject> found = new ArrayList<>();
		for (JSONObject res : s.list("reservations")) {
			if (res.optString("_user").equals(r.userId())) {
				found.add(res);
			}
		}
		found.sort(Comparator.comparing((JSONObject res) -> res.optString("date")).reversed());
		return Store.array(found);
	}

	/** Reserves a name for the user; a name reserved already (by anyone) is refused. */
	private Object reserve(Req r) {
		JSONObject rights = r.user.optJSONObject("droits");
		if (rights == null || rights.optInt("PROTEXA") != 1) {
			throw new Fail(400, "Droit Protexa absent");
		}
		String name = r.p("nom");
		if (name.isEmpty()) {
			throw new Fail(400, "Nom obligatoire");
		}
		for (JSONObject res : s.list("reservations")) {
			if (Store.fold(res.optString("nom")).equals(Store.fold(name))) {
				throw new Fail(400, "Nom d\u00e9j\u00e0 r\u00e9serv\u00e9 : " + name);
			}
		}
		String id = s.nextId("reservations", "id");
		s.array("reservations").put(Store.obj("id", id, "nom", name, "date", s.now(), "_user", r.userId()));
		return "OK " + id;
	}
}
