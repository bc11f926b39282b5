/*
 * Back-end stand-in: not part of the app. The property operations of the stand-in server: lists,
 * searches, details and their updates, creation from the mandatory data, photos, surfaces and
 * exports (portals).
 */
package hektor.standin;

import hektor.standin.StandInServer.Fail;
import hektor.standin.StandInServer.Op;
import hektor.standin.StandInServer.Req;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

/**
 * A property of the state is a PropertyDetails object (its own keys) plus "_photos" and
 * "_privatePhotos" ([{file, color, legende}]) and "_exports" ({portal id: {published, date_ajout,
 * date_export}}). City, type name, photos, sellers, mode and the field structure are added when
 * it is sent.
 */
final class PropertyOps {

	/** The keys of the Property (list model), each the PropertyDetails key of the same value. */
	private static final String[] SUMMARY = {"id", "titre", "prix", "corps", "idville", "ville", "idtype", "typebien",
			"nbpieces", "SURF_CARREZ", "surfterrain", "dateenr", "datemaj", "NO_DOSSIER", "agence", "idUser", "etat",
			"status", "diffusable", "mode", "photos", "photosPrivees"};

	private final Store s;

	private PropertyOps(Store s) {
		this.s = s;
	}

	static PropertyOps of(Store s) {
		return new PropertyOps(s);
	}

	static void register(Map<String, Op> ops, Store s) {
		PropertyOps p = new PropertyOps(s);
		ops.put("Mobile_ListeAnnonces", p::list);
		ops.put("Mobile_SearchAnnonces", p::search);
		ops.put("Mobile_SearchAnnoncesByPosition", p::nearby);
		ops.put("Mobile_DetailAnnonce", r -> p.details(p.property(r.p("id")), r));
		ops.put("Mobile_UpdateAnnonce", p::update);
		ops.put("Mobile_SetAnnonceFromMandatory", p::insert);
		ops.put("Mobile_GetMandatoryForSetAnnonce", p::mandatory);
		ops.put("Mobile_SetImage", p::upload);
		ops.put("Mobile_SetOrdreImage", p::moveUp);
		ops.put("Mobile_DeleteImage", p::deletePhoto);
		ops.put("Mobile_SetImageDisplay", p::photoDisplay);
		ops.put("Mobile_SetImageLegende", p::photoCaption);
		ops.put("Mobile_ListeSurfaces", r -> p.surfaces(p.property(r.p("idAnnonce")).optString("id")));
		ops.put("Mobile_SetSurface", p::insertSurface);
		ops.put("Mobile_UpdateSurface", p::updateSurface);
		ops.put("Mobile_DeleteSurface", p::deleteSurface);
		ops.put("Mobile_ExportAnnonce", r -> p.exports(p.property(r.p("id"))));
		ops.put("Mobile_SetExportAnnonce", p::setExports);
	}

	JSONObject property(String id) {
		return s.need("properties", "id", id, "Annonce");
	}

	// ---------------------------------------------------------------------------------------
	// replies

	/** The PropertyDetails reply of a stored property. */
	JSONObject details(JSONObject p, Req r) {
		JSONObject d = Store.copy(p);
		String id = p.optString("id");
		Store.put(d, "ville", s.find("cities", "id", p.optString("idville")));
		JSONObject type = s.find("propertyTypes", "idtb", p.optString("idtype"));
		Store.put(d, "typebien", type == null ? "" : type.optString("nomtb"));
		Store.put(d, "photos", photos(p, "_photos"));
		Store.put(d, "photosPrivees", photos(p, "_privatePhotos"));
		Store.put(d, "mode", mode(p, r));
		JSONArray sellers = new JSONArray();
		for (JSONObject seller : s.list("sellers")) {
			if (Store.containsValue(seller.optJSONArray("_properties"), id)) {
				sellers.put(ContactOps.sellerLine(seller));
			}
		}
		Store.put(d, "listeMandants", sellers.toString());
		JSONObject structure = s.data.optJSONObject("detailsStructure");
		if (structure != null) {
			Store.put(d, "structure", structure.toString());
		}
		return d;
	}

	/** The Property (list model) of a stored property. */
	JSONObject summary(JSONObject p, Req r) {
		JSONObject d = details(p, r);
		JSONObject o = new JSONObject();
		for (String key : SUMMARY) {
			if (d.has(key)) {
				Store.put(o, key, d.opt(key));
			}
		}
		Store.put(o, "infos", Store.obj("Surface", p.optString("SURF_CARREZ"), "Surface du terrain",
				p.optString("surfterrain"), "Ann\u00e9e de construction", p.optString("ANNEE_CONS")));
		Store.put(o, "caracteristiques", characteristics(d).toString());
		return o;
	}

	/** [{"value": ...}] of type, rooms and surface, from a PropertyDetails reply. */
	static JSONArray characteristics(JSONObject d) {
		JSONArray characteristics = new JSONArray();
		characteristics.put(Store.obj("value", d.optString("typebien")));
		if (!d.optString("nbpieces").isEmpty()) {
			characteristics.put(Store.obj("value", d.optString("nbpieces") + " pi\u00e8ces"));
		}
		if (!d.optString("SURF_CARREZ").isEmpty()) {
			characteristics.put(Store.obj("value", d.optString("SURF_CARREZ") + " m\u00b2"));
		}
		return characteristics;
	}

	JSONArray summaries(List<JSONObject> properties, Req r) {
		JSONArray a = new JSONArray();
		for (JSONObject p : properties) {
			a.put(summary(p, r));
		}
		return a;
	}

	/** "ecriture" for a property of the user's agency, else "lecture". */
	private static String mode(JSONObject p, Req r) {
		return p.optString("agence").equals(SessionOps.agencyOf(r.user)) ? "ecriture" : "lecture";
	}

	/** A Photos object: folder, thumbfolder, liste and legendes keyed by 1-based position. */
	static JSONObject photos(JSONObject p, String kind) {
		String folder = "photos/" + p.optString("id");
		JSONObject list = new JSONObject();
		JSONObject captions = new JSONObject();
		List<JSONObject> photos = Store.objects(p.optJSONArray(kind));
		for (int i = 0; i < photos.size(); i++) {
			Store.put(list, Integer.toString(i + 1), photos.get(i).optString("file"));
			Store.put(captions, Integer.toString(i + 1), photos.get(i).optString("legende"));
		}
		return Store.obj("folder", folder, "thumbfolder", folder + "/thumbs", "liste", list, "legendes", captions);
	}

	// ---------------------------------------------------------------------------------------
	// lists and searches

	private Object list(Req r) {
		String order = r.p("setOrderBy").isEmpty() ? "dateenr" : "nom".equals(r.p("setOrderBy")) ? "titre" : r.p("setOrderBy");
		List<String> cities = Store.ids(r.p("idVilles"));
		List<JSONObject> found = new ArrayList<>();
		for (JSONObject p : s.list("properties")) {
			if (same(r.p("offre"), p, "offredem") && same(r.p("type"), p, "idtype") && same(r.p("etat"), p, "etat")
					&& same(r.p("diffusable"), p, "diffusable") && same(r.p("status"), p, "status")
					&& same(r.p("idUser"), p, "idUser") && inNetwork(r.p("reseau"), p, r)
					&& inRange(p.optString("prix"), r.p("prixMin"), r.p("prixMax"))
					&& inRange(p.optString("SURF_CARREZ"), r.p("surfaceMin"), r.p("surfaceMax"))
					&& (cities.isEmpty() || cities.contains(p.optString("idville")))) {
				found.add(p);
			}
		}
		Comparator<JSONObject> byOrder = Comparator.comparing(p -> p.optString(order));
		if (found.stream().allMatch(p -> !Double.isNaN(Store.num(p.optString(order), Double.NaN)))) {
			byOrder = Comparator.comparingDouble(p -> Store.num(p.optString(order), 0));
		}
		found.sort("ASC".equalsIgnoreCase(r.p("setOrderWay")) ? byOrder : byOrder.reversed());
		// PropertiesSearch
		return Store.obj("annonces", summaries(found, r));
	}

	private Object search(Req r) {
		List<JSONObject> found = new ArrayList<>();
		for (JSONObject p : s.list("properties")) {
			JSONObject city = s.find("cities", "id", p.optString("idville"));
			if (inNetwork(r.p("reseau"), p, r) && Store.matches(r.p("search"), p.optString("titre"), p.optString("corps"),
					p.optString("NO_DOSSIER"), p.optString("id"), city == null ? "" : city.optString("nom"))) {
				found.add(p);
			}
		}
		return summaries(found, r);
	}

	private Object nearby(Req r) {
		double lat = Store.num(r.p("lat"), Double.NaN);
		double lng = Store.num(r.p("long"), Double.NaN);
		if (Double.isNaN(lat) || Double.isNaN(lng)) {
			throw new Fail(400, "Position manquante");
		}
		double radius = Store.num(r.p("rayon"), 1000);
		List<JSONObject> found = new ArrayList<>();
		for (JSONObject p : s.list("properties")) {
			if (same(r.p("offredem"), p, "offredem") && distance(p, lat, lng) <= radius) {
				found.add(p);
			}
		}
		found.sort(Comparator.comparingDouble(p -> distance(p, lat, lng)));
		return summaries(found, r);
	}

	/** Metres between the property and a point (infinite when it has no position). */
	private static double distance(JSONObject p, double lat, double lng) {
		double plat = Store.num(p.optString("latitude"), Double.NaN);
		double plng = Store.num(p.optString("longitude"), Double.NaN);
		if (Double.isNaN(plat) || Double.isNaN(plng)) {
			return Double.POSITIVE_INFINITY;
		}
		double dLat = Math.toRadians(plat - lat);
		double dLng = Math.toRadians(plng - lng);
		double a = Math.pow(Math.sin(dLat / 2), 2)
				+ Math.cos(Math.toRadians(lat)) * Math.cos(Math.toRadians(plat)) * Math.pow(Math.sin(dLng / 2), 2);
		return 6371000 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
	}

	private static boolean same(String filter, JSONObject p, String key) {
		return filter.isEmpty() || filter.equals(p.optString(key));
	}

	static boolean inRange(String value, String min, String max) {
		double v = Store.num(value, Double.NaN);
		boolean hasMin = !Double.isNaN(Store.num(min, Double.NaN));
		boolean hasMax = !Double.isNaN(Store.num(max, Double.NaN));
		if (!hasMin && !hasMax) {
			return true;
		}
		return !Double.isNaN(v) && (!hasMin || v >= Store.num(min, 0)) && (!hasMax || v <= Store.num(max, 0));
	}

	/** reseau "0": the user's agency only; "1" or nothing: the whole network. */
	private static boolean inNetwork(String reseau, JSONObject p, Req r) {
		return !"0".equals(reseau) || p.optString("agence").equals(SessionOps.agencyOf(r.user));
	}

	// ---------------------------------------------------------------------------------------
	// writes

	private Object update(Req r) {
		JSONObject p = property(r.p("idAnnonce"));
		set(p, r.p("champ"), r.query.containsKey("valeur") ? r.query.get("valeur") : "");
		return details(p, r);
	}

	/** Sets one field; "type" and "offre" are the list filters' names of idtype and offredem. */
	private void set(JSONObject p, String field, String value) {
		if ("type".equals(field)) {
			field = "idtype";
		} else if ("offre".equals(field)) {
			field = "offredem";
		}
		if (field.isEmpty() || field.startsWith("_") || "id".equals(field) || "application".equals(field)) {
			throw new Fail(400, "Champ non modifiable : " + field);
		}
		if ("idville".equals(field)) {
			s.need("cities", "id", value, "Ville");
		} else if ("idtype".equals(field)) {
			s.need("propertyTypes", "idtb", value, "Type");
		} else if ("offredem".equals(field)) {
			s.need("offers", "offredem", value, "Offre");
		} else if ("status".equals(field) && !p.optString("offredem").isEmpty()) {
			boolean known = false;
			for (JSONObject status : Store.objects(s.need("offers", "offredem", p.optString("offredem"), "Offre").optJSONArray("statuts"))) {
				known |= status.optString("id").equals(value);
			}
			if (!known) {
				throw new Fail(400, "Statut inconnu pour cette offre : " + value);
			}
		}
		Store.put(p, field, value);
		Store.put(p, "datemaj", s.now());
	}

	private Object insert(Req r) {
		if (r.p("idtype").isEmpty() || r.p("offredem").isEmpty()) {
			throw new Fail(400, "Type et offre obligatoires");
		}
		JSONObject p = Store.obj("id", s.nextId("properties", "id"), "idUser", r.userId(),
				"agence", SessionOps.agencyOf(r.user), "dateenr", s.now(), "etat", "actuel", "status", "actif",
				"diffusable", "0", "_photos", new JSONArray(), "_privatePhotos", new JSONArray(), "_exports", new JSONObject());
		for (Map.Entry<String, String> e : r.query.entrySet()) {
			if (!"application".equals(e.getKey())) {
				set(p, e.getKey(), e.getValue().trim());
			}
		}
		s.array("properties").put(p);
		return details(p, r);
	}

	/** The WizardFieldCollection of an offer and a type (the data file's entry for both, or its default). */
	private Object mandatory(Req r) {
		s.need("offers", "offredem", r.p("offre"), "Offre");
		s.need("propertyTypes", "idtb", r.p("type"), "Type");
		JSONObject found = null;
		for (JSONObject m : s.list("mandatory")) {
			boolean offer = m.optString("_offre").isEmpty() || m.optString("_offre").equals(r.p("offre"));
			boolean type = m.optString("_type").isEmpty() || m.optString("_type").equals(r.p("type"));
			if (offer && type && (found == null || m.optString("_offre").length() + m.optString("_type").length()
					> found.optString("_offre").length() + found.optString("_type").length())) {
				found = m;
			}
		}
		if (found == null) {
			throw new Fail(404, "Pas de donn\u00e9es obligatoires");
		}
		JSONObject w = Store.copy(found);
		Store.put(w, "id", r.p("offre") + "||" + r.p("type"));
		Store.put(w, "offre", r.p("offre"));
		Store.put(w, "type", r.p("type"));
		Store.put(w, "structure", found.optJSONArray("structure").toString());
		return w;
	}

	// ---------------------------------------------------------------------------------------
	// photos

	private Object upload(Req r) {
		JSONObject p = property(r.p("idAnn"));
		String data = r.form.get("data");
		if (data == null || data.isEmpty()) {
			throw new Fail(400, "Image manquante");
		}
		byte[] bytes = Base64.getMimeDecoder().decode(data);
		boolean png = bytes.length > 3 && bytes[1] == 'P' && bytes[2] == 'N' && bytes[3] == 'G';
		String file = "u" + s.nextUpload() + (png ? ".png" : ".jpg");
		s.putFile("photos/" + p.optString("id") + "/" + file, bytes);
		Store.arrayOf(p, "_photos").put(Store.obj("file", file, "legende", ""));
		Store.put(p, "datemaj", s.now());
		return file;
	}

	private Object moveUp(Req r) {
		JSONObject p = property(r.p("idAnn"));
		JSONArray photos = Store.arrayOf(p, "_photos");
		int index = position(r.p("numPhoto"), photos);
		if (index < 1) {
			throw new Fail(400, "La premi\u00e8re photo ne peut pas monter");
		}
		Object previous = photos.opt(index - 1);
		try {
			photos.put(index - 1, photos.opt(index));
			photos.put(index, previous);
		} catch (org.json.JSONException e) {
			throw new IllegalStateException(e);
		}
		return "OK";
	}

	private Object deletePhoto(Req r) {
		JSONObject p = property(r.p("idAnn"));
		JSONArray photos = Store.arrayOf(p, kind(r.p("display")));
		photos.remove(position(r.p("numPhoto"), photos));
		return photoCollection(p);
	}

	/** display names the list the photo goes to; numPhoto is its place in the other list. */
	private Object photoDisplay(Req r) {
		JSONObject p = property(r.p("idAnn"));
		String to = kind(r.p("display"));
		JSONArray from = Store.arrayOf(p, "_photos".equals(to) ? "_privatePhotos" : "_photos");
		int index = position(r.p("numPhoto"), from);
		Store.arrayOf(p, to).put(from.opt(index));
		from.remove(index);
		return photoCollection(p);
	}

	private Object photoCaption(Req r) {
		JSONObject p = property(r.p("idAnn"));
		JSONArray photos = Store.arrayOf(p, kind(r.p("display")));
		Store.put(photos.optJSONObject(position(r.p("numPhoto"), photos)), "legende", r.p("legende"));
		return photoCollection(p);
	}

	private static String kind(String display) {
		if ("1".equals(display)) {
			return "_photos";
		}
		if ("0".equals(display)) {
			return "_privatePhotos";
		}
		throw new Fail(400, "display doit valoir 0 ou 1");
	}

	/** The 0-based index of a 1-based photo number. */
	private static int position(String number, JSONArray photos) {
		int n = (int) Store.num(number, 0);
		if (n < 1 || n > photos.length()) {
			throw new Fail(400, "Pas de photo " + number);
		}
		return n - 1;
	}

	private static JSONObject photoCollection(JSONObject p) {
		return Store.obj("publiques", photos(p, "_photos"), "privees", photos(p, "_privatePhotos"));
	}

	// ---------------------------------------------------------------------------------------
	// surfaces

	private Object surfaces(String propertyId) {
		List<JSONObject> found = new ArrayList<>();
		for (JSONObject surface : s.list("surfaces")) {
			if (surface.optString("idann").equals(propertyId)) {
				found.add(surface);
			}
		}
		found.sort(Comparator.comparingDouble(o -> Store.num(o.optString("ordre"), 0)));
		return Store.array(found);
	}

	private Object insertSurface(Req r) {
		JSONObject p = property(r.p("idann"));
		if (r.p("denomination").isEmpty()) {
			throw new Fail(400, "D\u00e9nomination obligatoire");
		}
		JSONObject surface = Store.obj("id", s.nextId("surfaces", "id"), "idann", p.optString("id"),
				"idGroupe", r.p("idGroupe").isEmpty() ? "0" : r.p("idGroupe"), "ordre", r.p("ordre").isEmpty() ? "0" : r.p("ordre"),
				"denomination", r.p("denomination"), "m2", r.p("m2"), "note", r.p("note"), "notePublique", r.p("notePublique"));
		s.array("surfaces").put(surface);
		return surface;
	}

	private Object updateSurface(Req r) {
		JSONObject surface = s.need("surfaces", "id", r.p("idSurface"), "Surface");
		String field = r.p("champ");
		if (!Store.keys(surface).contains(field) || "id".equals(field) || "idann".equals(field)) {
			throw new Fail(400, "Champ non modifiable : " + field);
		}
		Store.put(surface, field, r.p("valeur"));
		return surface;
	}

	private Object deleteSurface(Req r) {
		JSONObject surface = s.need("surfaces", "id", r.p("idSurface"), "Surface");
		JSONArray all = s.array("surfaces");
		for (int i = 0; i < all.length(); i++) {
			if (all.optJSONObject(i) == surface) {
				all.remove(i);
				break;
			}
		}
		return surfaces(surface.optString("idann"));
	}

	// ---------------------------------------------------------------------------------------
	// exports

	/** Every portal with this property's state on it. */
	private Object exports(JSONObject p) {
		JSONObject states = p.optJSONObject("_exports");
		JSONArray a = new JSONArray();
		for (JSONObject portal : s.list("portals")) {
			JSONObject e = Store.copy(portal);
			JSONObject state = states == null ? null : states.optJSONObject(portal.optString("id"));
			Store.put(e, "published", state != null && state.optBoolean("published"));
			Store.put(e, "date_ajout", state == null ? "" : state.optString("date_ajout"));
			Store.put(e, "date_export", state == null ? "" : state.optString("date_export"));
			a.put(e);
		}
		return a;
	}

	/** idPasserelles is the whole set of portals the property is published on. */
	private Object setExports(Req r) {
		JSONObject p = property(r.p("id"));
		List<String> chosen = Store.ids(r.p("idPasserelles"));
		for (String id : chosen) {
			s.need("portals", "id", id, "Passerelle");
		}
		JSONObject states = p.optJSONObject("_exports");
		if (states == null) {
			states = new JSONObject();
			Store.put(p, "_exports", states);
		}
		for (JSONObject portal : s.list("portals")) {
			String id = portal.optString("id");
			JSONObject state = states.optJSONObject(id);
			boolean publish = chosen.contains(id);
			if (publish && (state == null || !state.optBoolean("published"))) {
				Store.put(states, id, Store.obj("published", true, "date_ajout", s.now(), "date_export", s.now()));
			} else if (!publish && state != null) {
				Store.put(state, "published", false);
			}
		}
		return exports(p);
	}
}
