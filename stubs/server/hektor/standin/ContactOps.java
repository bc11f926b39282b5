/*
 * Back-end stand-in: not part of the app. The stand-in server's operations on prospects: buyers
 * with their criteria and matches (rapprochements), sellers with their properties.
 */
package hektor.standin;

import hektor.standin.StandInServer.Fail;
import hektor.standin.StandInServer.Op;
import hektor.standin.StandInServer.Req;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

/**
 * Buyers and sellers are BuyerPerson / SellerPerson objects (one id space for both). A buyer
 * also holds "_criteria" (Criteria keys, "villes" as city ids) and "_treated" ({property id:
 * status}); a seller holds "_properties" (property ids); both may hold "_source". Matches are
 * worked out from the criteria each time they are read.
 */
final class ContactOps {

	/** The contact keys Mobile_UpdateProspect may change ("source" is kept as "_source"). */
	private static final List<String> CONTACT_FIELDS = Arrays.asList("civilite", "prenom", "nom", "mail", "telfixe",
			"telbureau", "telportable", "fax", "adresse", "idville", "pays", "langue", "commentaires", "dateenr", "idUser",
			"archive", "source");

	private static final List<String> CRITERIA_FIELDS = Arrays.asList("offredem", "prixMin", "prixMax", "surfMin", "surfMax",
			"surfTerrainMin", "surfTerrainMax", "nbPiecesMin", "nbPiecesMax");

	private final Store s;
	private final PropertyOps properties;

	private ContactOps(Store s) {
		this.s = s;
		this.properties = PropertyOps.of(s);
	}

	static void register(Map<String, Op> ops, Store s) {
		ContactOps c = new ContactOps(s);
		ops.put("Mobile_MesAcquereurs", r -> c.buyers(r, true, ""));
		ops.put("Mobile_ListeAcquereurs", r -> c.buyers(r, false, ""));
		ops.put("Mobile_SearchAcquereurs", r -> c.buyers(r, false, r.p("search")));
		ops.put("Mobile_GetAcquereur", r -> c.buyer(c.buyerOf(r.p("idProspect")), r));
		ops.put("Mobile_ListeMandants", r -> c.sellers(r, ""));
		ops.put("Mobile_SearchMandants", r -> c.sellers(r, r.p("recherche")));
		ops.put("Mobile_GetMandant", r -> c.seller(c.sellerOf(r.p("idProspect")), r));
		ops.put("Mobile_SetProspect", c::insert);
		ops.put("Mobile_UpdateProspect", c::update);
		ops.put("Mobile_ListeBienMandant", r -> c.sellerProperties(c.sellerOf(r.p("idProspect")), r));
		ops.put("Mobile_SetBienMandant", r -> c.link(r, true));
		ops.put("Mobile_RemoveBienMandant", r -> c.link(r, false));
		ops.put("Mobile_GetCriteres", r -> c.criteriaResponse(c.buyerOf(r.p("idProspect")), r));
		ops.put("Mobile_SetCriteres", c::setCriterion);
		ops.put("Mobile_SetMultiCriteres", c::setCriteria);
		ops.put("Mobile_SetCriteresType", r -> c.setCriteriaList(r, "idtypes", "idType"));
		ops.put("Mobile_SetCriteresVille", r -> c.setCriteriaList(r, "villes", "idVille"));
		ops.put("Mobile_RapprochementsAnnonce", c::propertyMatches);
		ops.put("Mobile_SetRapprochementAnnonce", r -> c.treat(Store.ids(r.p("idProspects")), Arrays.asList(r.p("idAnnonce")), r.p("type")));
		ops.put("Mobile_SetRapprochement", r -> c.treat(Arrays.asList(r.p("idProspect")), Store.ids(r.p("idAnnonces")), r.p("type")));
	}

	private JSONObject buyerOf(String id) {
		return s.need("buyers", "id", id, "Acqu\u00e9reur");
	}

	private JSONObject sellerOf(String id) {
		return s.need("sellers", "id", id, "Mandant");
	}

	/** One seller of PropertyDetails "listeMandants". */
	static JSONObject sellerLine(JSONObject seller) {
		JSONObject line = new JSONObject();
		for (String key : new String[] {"id", "civilite", "prenom", "nom", "telportable", "telbureau", "telfixe"}) {
			Store.put(line, key, seller.optString(key));
		}
		return line;
	}

	// ---------------------------------------------------------------------------------------
	// replies

	/** The BuyerPerson reply: the contact, its negotiator's photo, its match counts and its criteria summary. */
	private JSONObject buyerPerson(JSONObject b, Req r) {
		JSONObject o = contact(b, r);
		JSONObject negotiator = s.find("users", "id", b.optString("idUser"));
		Store.put(o, "photo", negotiator == null ? "" : negotiator.optString("photo"));
		int[] counts = new int[4];
		for (JSONObject p : matches(b)) {
			boolean agency = p.optString("agence").equals(b.optString("agence"));
			boolean treated = treated(b, p);
			counts[(treated ? 2 : 0) + (agency ? 0 : 1)]++;
		}
		Store.put(o, "rapprochements", Store.obj("agenceNonTraite", counts[0], "reseauNonTraite", counts[1],
				"agenceTraite", counts[2], "reseauTraite", counts[3]).toString());
		JSONObject criteria = criteria(b);
		JSONArray types = new JSONArray();
		for (String id : Store.strings(criteria.optJSONArray("idtypes"))) {
			JSONObject type = s.find("propertyTypes", "idtb", id);
			types.put(Store.obj("id", id, "nom", type == null ? "" : type.optString("nomtb")));
		}
		Store.put(o, "resumeCriteres", Store.obj("villes", cities(criteria), "types", types,
				"offredem", criteria.optString("offredem"),
				"prixMin", (long) Store.num(criteria.optString("prixMin"), 0),
				"prixMax", (long) Store.num(criteria.optString("prixMax"), Integer.MAX_VALUE)));
		return o;
	}

	/** The contact itself, with its edit mode. */
	private static JSONObject contact(JSONObject c, Req r) {
		JSONObject o = Store.copy(c);
		Store.put(o, "mode", c.optString("agence").equals(SessionOps.agencyOf(r.user)) ? "ecriture" : "lecture");
		return o;
	}

	/** Buyer: prospect, rdv, annonces (the properties of its appointments). */
	private JSONObject buyer(JSONObject b, Req r) {
		JSONArray appointments = AgendaOps.forContact(s, "acquereur", b.optString("id"));
		List<String> ids = new ArrayList<>();
		for (JSONObject a : Store.objects(appointments)) {
			for (String id : Store.strings(a.optJSONArray("annonces"))) {
				if (!ids.contains(id)) {
					ids.add(id);
				}
			}
		}
		return Store.obj("prospect", buyerPerson(b, r), "rdv", appointments, "annonces", Store.array(ids));
	}

	/** Seller: prospect, annonces [Property], rdv. */
	private JSONObject seller(JSONObject seller, Req r) {
		return Store.obj("prospect", contact(seller, r), "annonces", sellerProperties(seller, r),
				"rdv", AgendaOps.forContact(s, "mandant", seller.optString("id")));
	}

	private JSONArray sellerProperties(JSONObject seller, Req r) {
		List<JSONObject> list = new ArrayList<>();
		for (String id : Store.strings(seller.optJSONArray("_properties"))) {
			JSONObject p = s.find("properties", "id", id);
			if (p != null) {
				list.add(p);
			}
		}
		return properties.summaries(list, r);
	}

	// ---------------------------------------------------------------------------------------
	// lists

	/** My buyers (mine only) or the agency's, searched, sorted by setOrderBy ("nom"/"dateenr") and setOrderWay. */
	private Object buyers(Req r, boolean mine, String query) {
		List<JSONObject> found = new ArrayList<>();
		for (JSONObject b : s.list("buyers")) {
			if ((mine ? b.optString("idUser").equals(r.userId()) : b.optString("agence").equals(SessionOps.agencyOf(r.user)))
					&& found(b, query)) {
				found.add(b);
			}
		}
		JSONArray reply = new JSONArray();
		for (JSONObject b : sorted(found, r)) {
			reply.put(buyerPerson(b, r));
		}
		return reply;
	}

	private Object sellers(Req r, String query) {
		List<JSONObject> found = new ArrayList<>();
		for (JSONObject seller : s.list("sellers")) {
			if (seller.optString("agence").equals(SessionOps.agencyOf(r.user)) && found(seller, query)) {
				found.add(seller);
			}
		}
		JSONArray reply = new JSONArray();
		for (JSONObject seller : sorted(found, r)) {
			reply.put(seller(seller, r));
		}
		return reply;
	}

	private static boolean found(JSONObject c, String query) {
		return query.isEmpty() || Store.matches(query, c.optString("prenom"), c.optString("nom"), SessionOps.fullName(c),
				c.optString("mail"), c.optString("telportable"), c.optString("telfixe"));
	}

	private static List<JSONObject> sorted(List<JSONObject> contacts, Req r) {
		Comparator<JSONObject> order = "dateenr".equals(r.p("setOrderBy"))
				? Comparator.comparing(c -> c.optString("dateenr"))
				: Comparator.comparing(c -> Store.fold(c.optString("nom") + " " + c.optString("prenom")));
		contacts.sort("DESC".equalsIgnoreCase(r.p("setOrderWay")) ? order.reversed() : order);
		return contacts;
	}

	// ---------------------------------------------------------------------------------------
	// writes

	/** type 2 = buyer, 3 = seller. */
	private Object insert(Req r) {
		String type = r.p("type");
		if (!"2".equals(type) && !"3".equals(type)) {
			throw new Fail(400, "type doit valoir 2 (acqu\u00e9reur) ou 3 (mandant)");
		}
		if (r.p("nom").isEmpty()) {
			throw new Fail(400, "Nom obligatoire");
		}
		long id = Math.max((long) Store.num(s.nextId("buyers", "id"), 1), (long) Store.num(s.nextId("sellers", "id"), 1));
		JSONObject c = Store.obj("id", Long.toString(id), "type", type, "civilite", r.p("civilite"), "nom", r.p("nom"),
				"prenom", r.p("prenom"), "mail", r.p("mail"), "telfixe", r.p("telfixe"), "commentaires", r.p("commentaires"),
				"_source", r.p("Source"), "dateenr", s.now(), "idUser", r.userId(), "agence", SessionOps.agencyOf(r.user),
				"archive", "0", "lock_version", "0");
		if ("2".equals(type)) {
			Store.put(c, "_criteria", new JSONObject());
			s.array("buyers").put(c);
			return buyer(c, r);
		}
		Store.put(c, "_properties", new JSONArray());
		s.array("sellers").put(c);
		return seller(c, r);
	}

	private Object update(Req r) {
		String id = r.p("idProspect");
		JSONObject b = s.find("buyers", "id", id);
		JSONObject c = b != null ? b : sellerOf(id);
		String field = r.p("champ");
		if (!CONTACT_FIELDS.contains(field)) {
			throw new Fail(400, "Champ non modifiable : " + field);
		}
		if ("idville".equals(field) && !r.p("valeur").isEmpty()) {
			s.need("cities", "id", r.p("valeur"), "Ville");
		}
		Store.put(c, "source".equals(field) ? "_source" : field, r.p("valeur"));
		Store.put(c, "lock_version", Long.toString((long) Store.num(c.optString("lock_version"), 0) + 1));
		return b != null ? buyer(c, r) : seller(c, r);
	}

	private Object link(Req r, boolean add) {
		JSONObject seller = sellerOf(r.p("idProspect"));
		String propertyId = properties.property(r.p("idAnnonce")).optString("id");
		JSONArray links = Store.arrayOf(seller, "_properties");
		Store.removeValue(links, propertyId);
		if (add) {
			links.put(propertyId);
		}
		return sellerProperties(seller, r);
	}

	// ---------------------------------------------------------------------------------------
	// criteria

	private JSONObject criteria(JSONObject b) {
		JSONObject criteria = b.optJSONObject("_criteria");
		if (criteria == null) {
			criteria = new JSONObject();
			Store.put(b, "_criteria", criteria);
		}
		return criteria;
	}

	private JSONArray cities(JSONObject criteria) {
		JSONArray cities = new JSONArray();
		for (String id : Store.strings(criteria.optJSONArray("villes"))) {
			JSONObject city = s.find("cities", "id", id);
			if (city != null) {
				cities.put(city);
			}
		}
		return cities;
	}

	/** CriteriaResponse: the criteria, the new and the treated matches. */
	private JSONObject criteriaResponse(JSONObject b, Req r) {
		JSONObject stored = criteria(b);
		JSONObject c = Store.obj("id", b.optString("id"));
		for (String key : CRITERIA_FIELDS) {
			Store.put(c, key, stored.optString(key));
		}
		JSONArray typeIds = new JSONArray();
		JSONArray typeNames = new JSONArray();
		for (String id : Store.strings(stored.optJSONArray("idtypes"))) {
			JSONObject type = s.find("propertyTypes", "idtb", id);
			typeIds.put(id);
			typeNames.put(type == null ? "" : type.optString("nomtb"));
		}
		Store.put(c, "idtypes", typeIds);
		Store.put(c, "types", typeNames);
		Store.put(c, "villes", cities(stored));
		List<JSONObject> fresh = new ArrayList<>();
		List<JSONObject> treated = new ArrayList<>();
		for (JSONObject p : matches(b)) {
			(treated(b, p) ? treated : fresh).add(p);
		}
		return Store.obj("criteres", c, "rapprochements_nouveaux", properties.summaries(fresh, r),
				"rapprochements_traites", properties.summaries(treated, r));
	}

	private Object setCriterion(Req r) {
		JSONObject b = buyerOf(r.p("idProspect"));
		String field = r.p("champ");
		if ("idtypes".equals(field) || "idType".equals(field) || "idtype".equals(field)) {
			Store.put(criteria(b), "idtypes", knownIds(r.p("valeur"), "propertyTypes", "idtb"));
		} else if ("villes".equals(field) || "idVille".equals(field) || "idville".equals(field)) {
			Store.put(criteria(b), "villes", knownIds(r.p("valeur"), "cities", "id"));
		} else if (CRITERIA_FIELDS.contains(field)) {
			Store.put(criteria(b), field, r.p("valeur"));
		} else {
			throw new Fail(400, "Crit\u00e8re inconnu : " + field);
		}
		return criteriaResponse(b, r);
	}

	private Object setCriteria(Req r) {
		JSONObject b = buyerOf(r.p("idProspect"));
		JSONObject criteria = criteria(b);
		for (String key : CRITERIA_FIELDS) {
			Store.put(criteria, key, r.p(key));
		}
		Store.put(criteria, "idtypes", knownIds(r.p("idType"), "propertyTypes", "idtb"));
		Store.put(criteria, "villes", knownIds(r.p("idVille"), "cities", "id"));
		return criteriaResponse(b, r);
	}

	/** Adds the ids (delete=0) or removes them (delete=1). */
	private Object setCriteriaList(Req r, String key, String param) {
		JSONObject b = buyerOf(r.p("idProspect"));
		JSONArray list = Store.arrayOf(criteria(b), key);
		JSONArray ids = "idtypes".equals(key) ? knownIds(r.p(param), "propertyTypes", "idtb") : knownIds(r.p(param), "cities", "id");
		for (String id : Store.strings(ids)) {
			Store.removeValue(list, id);
			if (!"1".equals(r.p("delete"))) {
				list.put(id);
			}
		}
		return criteriaResponse(b, r);
	}

	private JSONArray knownIds(String text, String list, String idKey) {
		List<String> ids = Store.ids(text);
		for (String id : ids) {
			s.need(list, idKey, id, "Identifiant");
		}
		return Store.array(ids);
	}

	// ---------------------------------------------------------------------------------------
	// matches

	/** The statuses of a property still for sale or to let. */
	private static final List<String> ON_MARKET = Arrays.asList("actif", "sousOffre");

	/** The current properties on the market that meet the buyer's criteria (none without an offer). */
	private List<JSONObject> matches(JSONObject b) {
		JSONObject c = criteria(b);
		List<JSONObject> found = new ArrayList<>();
		if (c.optString("offredem").isEmpty()) {
			return found;
		}
		List<String> types = Store.strings(c.optJSONArray("idtypes"));
		List<String> cities = Store.strings(c.optJSONArray("villes"));
		for (JSONObject p : s.list("properties")) {
			if ("actuel".equals(p.optString("etat")) && ON_MARKET.contains(p.optString("status"))
					&& c.optString("offredem").equals(p.optString("offredem"))
					&& (types.isEmpty() || types.contains(p.optString("idtype")))
					&& (cities.isEmpty() || cities.contains(p.optString("idville")))
					&& PropertyOps.inRange(p.optString("prix"), c.optString("prixMin"), c.optString("prixMax"))
					&& PropertyOps.inRange(p.optString("SURF_CARREZ"), c.optString("surfMin"), c.optString("surfMax"))
					&& PropertyOps.inRange(p.optString("surfterrain"), c.optString("surfTerrainMin"), c.optString("surfTerrainMax"))
					&& PropertyOps.inRange(p.optString("nbpieces"), c.optString("nbPiecesMin"), c.optString("nbPiecesMax"))) {
				found.add(p);
			}
		}
		return found;
	}

	private static boolean treated(JSONObject b, JSONObject p) {
		JSONObject done = b.optJSONObject("_treated");
		return done != null && done.has(p.optString("id"));
	}

	/** PropertyAppointment: the buyers (not archived) whose criteria the property meets. */
	private Object propertyMatches(Req r) {
		JSONObject p = properties.property(r.p("idAnn"));
		JSONArray fresh = new JSONArray();
		JSONArray treated = new JSONArray();
		for (JSONObject b : s.list("buyers")) {
			if (!"1".equals(b.optString("archive")) && matches(b).contains(p)) {
				(treated(b, p) ? treated : fresh).put(buyerPerson(b, r));
			}
		}
		return Store.obj("rapprochements_nouveaux", fresh, "rapprochements_traites", treated);
	}

	/** Marks each buyer/property pair treated with the given status (mail, agence, ignore...). */
	private Object treat(List<String> buyerIds, List<String> propertyIds, String status) {
		if (status.isEmpty() || buyerIds.isEmpty() || propertyIds.isEmpty()) {
			throw new Fail(400, "Acqu\u00e9reurs, annonces et type obligatoires");
		}
		int count = 0;
		for (String buyerId : buyerIds) {
			JSONObject b = buyerOf(buyerId);
			JSONObject done = b.optJSONObject("_treated");
			if (done == null) {
				done = new JSONObject();
				Store.put(b, "_treated", done);
			}
			for (String propertyId : propertyIds) {
				Store.put(done, properties.property(propertyId).optString("id"), status);
				count++;
			}
		}
		return Store.obj("code", "200", "message", count + " rapprochement(s) trait\u00e9(s) : " + status);
	}
}
