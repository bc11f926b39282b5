/*
 * Back-end stand-in: not part of the app. The stand-in server's newsfeed operations: pages of
 * news, a property's news, one news item, its creation, and the comments of a news item.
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
 * A news item is a News object without its layout, plus "_content" (its text) and "_scope";
 * the layout (author, comment count, main content, characteristics of a linked property) is
 * built when it is sent. Comments are Comment objects.
 */
final class NewsOps {

	static final int PAGE_SIZE = 10;
	static final String PROPERTY_TYPE = "ModelAnnonce";

	private final Store s;
	private final PropertyOps properties;

	private NewsOps(Store s) {
		this.s = s;
		this.properties = PropertyOps.of(s);
	}

	static void register(Map<String, Op> ops, Store s) {
		NewsOps n = new NewsOps(s);
		ops.put("Mobile_ListeActualites", n::page);
		ops.put("Mobile_ActualitesAnnonce", r -> n.reply(n.sorted(PROPERTY_TYPE, properties(s, r.p("idAnn"))), r));
		ops.put("Mobile_GetActualite", r -> {
			// fetching an event's details reads the user's notifications about it
			JSONObject news = s.need("news", "id", r.p("id"), "Actualit\u00e9");
			SessionOps.read(s, r.userId(), news.optString("id"));
			return n.news(news, r);
		});
		ops.put("Mobile_SetActualite", n::insert);
		ops.put("Mobile_ListeComments", r -> n.comments(s.need("news", "id", r.p("idEvent"), "Actualit\u00e9"), !"0".equals(r.p("all"))));
		ops.put("Mobile_SetComment", n::comment);
	}

	private static String properties(Store s, String id) {
		return s.need("properties", "id", id, "Annonce").optString("id");
	}

	/** News newest first; linked to the given object when type is not null. */
	private List<JSONObject> sorted(String type, String id) {
		List<JSONObject> found = new ArrayList<>();
		for (JSONObject n : s.list("news")) {
			if (type == null || (type.equals(n.optString("typeLinked")) && id.equals(n.optString("idLinked")))) {
				found.add(n);
			}
		}
		found.sort(Comparator.comparing((JSONObject n) -> n.optString("date")).reversed());
		return found;
	}

	private JSONArray reply(List<JSONObject> news, Req r) {
		JSONArray a = new JSONArray();
		for (JSONObject n : news) {
			a.put(news(n, r));
		}
		return a;
	}

	/** Page 0 holds the newest PAGE_SIZE items; a page past the end is empty. */
	private Object page(Req r) {
		int page = (int) Store.num(r.p("page"), 0);
		List<JSONObject> all = sorted(null, null);
		int from = Math.max(0, Math.min(all.size(), page * PAGE_SIZE));
		return reply(all.subList(from, Math.min(all.size(), from + PAGE_SIZE)), r);
	}

	/** The News reply with its layout. */
	private JSONObject news(JSONObject n, Req r) {
		JSONObject o = Store.copy(n);
		JSONObject author = s.find("users", "id", n.optString("authorId"));
		String authorName = author == null ? "" : SessionOps.fullName(author);
		int count = eventComments(n.optString("id")).size();
		Store.put(o, "author", authorName);
		Store.put(o, "comments", Integer.toString(count));
		JSONObject main = Store.obj("content", n.optString("_content"));
		JSONArray characteristics = new JSONArray();
		JSONObject p = PROPERTY_TYPE.equals(n.optString("typeLinked")) ? s.find("properties", "id", n.optString("idLinked")) : null;
		if (p != null) {
			JSONObject details = properties.details(p, r);
			JSONObject photos = details.optJSONObject("photos");
			String first = photos.optJSONObject("liste").optString("1");
			Store.put(main, "photo", first.isEmpty() ? "" : r.base + "/" + photos.optString("folder") + "/" + first);
			Store.put(main, "titre", p.optString("titre") + " -  - " + p.optString("prix"));
			characteristics = PropertyOps.characteristics(details);
		}
		Store.put(o, "layout", Store.obj("userImage", author == null ? "" : author.optString("photo"), "userName", authorName,
				"date", n.optString("date"), "nbComments", Integer.toString(count),
				"headTitle", n.optString("label"), "mainContent", main, "caracteristiques", characteristics));
		return o;
	}

	/** A property-linked news is shown as "complex" (layout 2), any other as "simple" (1). */
	private Object insert(Req r) {
		String content = r.p("content");
		if (content.isEmpty()) {
			throw new Fail(400, "Texte obligatoire");
		}
		String type = r.p("typeLinked");
		String linked = r.p("idLinked");
		if (PROPERTY_TYPE.equals(type)) {
			properties(s, linked);
		}
		String name = SessionOps.fullName(r.user);
		JSONObject n = Store.obj("id", s.nextId("news", "id"), "authorId", r.userId(), "date", s.now(), "eventType", "actualite",
				"label", "<b>" + name + "</b> a publi\u00e9 une actualit\u00e9", "description", content,
				"typeLinked", type, "idLinked", linked, "allowComments", "1",
				"layoutType", PROPERTY_TYPE.equals(type) ? "2" : "1", "_content", content, "_scope", r.p("scope"));
		s.array("news").put(n);
		return news(n, r);
	}

	private List<JSONObject> eventComments(String newsId) {
		List<JSONObject> found = new ArrayList<>();
		for (JSONObject c : s.list("comments")) {
			if (c.optString("id_event").equals(newsId)) {
				found.add(c);
			}
		}
		found.sort(Comparator.comparing(c -> c.optString("date")));
		return found;
	}

	/** All comments, or only the three latest ("all" = 0), oldest first. */
	private Object comments(JSONObject n, boolean all) {
		List<JSONObject> found = eventComments(n.optString("id"));
		return Store.array(all || found.size() <= 3 ? found : found.subList(found.size() - 3, found.size()));
	}

	/** Adds the comment, tells the news author, and returns all the comments of the news. */
	private Object comment(Req r) {
		JSONObject n = s.need("news", "id", r.p("idActualite"), "Actualit\u00e9");
		if (!"1".equals(n.optString("allowComments"))) {
			throw new Fail(400, "Commentaires ferm\u00e9s");
		}
		if (r.p("content").isEmpty()) {
			throw new Fail(400, "Commentaire vide");
		}
		s.array("comments").put(Store.obj("id", s.nextId("comments", "id"), "id_user_instigateur", r.userId(),
				"text", r.p("content"), "date", s.now(), "source", "mobile", "id_event", n.optString("id")));
		SessionOps.notify(s, n.optString("authorId"), r.userId(), "commentaire", SessionOps.fullName(r.user) + " a comment\u00e9",
				r.p("content"), "ModelActualite", n.optString("id"));
		return comments(n, true);
	}
}
