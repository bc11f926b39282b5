/*
 * Back-end stand-in: not part of the app. The in-memory state of the stand-in server, seeded from
 * its data file, with the small helpers every operation uses.
 */
package hektor.standin;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.Normalizer;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

/**
 * The whole state is the data file's JSON tree, changed in place by the write operations. Keys
 * starting with '_' are the stand-in's own (links, passwords, colours); they never reach a reply.
 * A text "D+3 10:30" (or "D-2", "D+0 09:00") in the data file is a date relative to the day the
 * server starts, so the seeded agenda always lies in the coming weeks.
 */
final class Store {

	static final DateTimeFormatter DATE_TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
	static final DateTimeFormatter DATE = DateTimeFormatter.ofPattern("yyyy-MM-dd");
	private static final Pattern RELATIVE_DATE = Pattern.compile("D([+-]\\d+)(?: (\\d{1,2}):(\\d{2}))?");
	private static final Pattern ID = Pattern.compile("[^\\s|,;\\[\\]\"]+");

	final JSONObject data;
	final LocalDate today = LocalDate.now();
	/** path (folder/picture) -> image bytes */
	private final Map<String, byte[]> files = new HashMap<>();
	private int uploads;

	Store(Path dataFile) throws IOException {
		System.setProperty("java.awt.headless", "true");
		try {
			data = (JSONObject) resolveDates(new JSONObject(new String(Files.readAllBytes(dataFile), StandardCharsets.UTF_8)));
		} catch (JSONException e) {
			throw new IOException("Bad data file " + dataFile + ": " + e.getMessage(), e);
		}
		JSONObject images = data.optJSONObject("images");
		for (String path : keys(images)) {
			files.put(path, image(images.optString(path), path));
		}
		for (JSONObject property : list("properties")) {
			String folder = "photos/" + property.optString("id");
			for (String kind : new String[] {"_photos", "_privatePhotos"}) {
				for (JSONObject photo : objects(property.optJSONArray(kind))) {
					files.put(folder + "/" + photo.optString("file"), image(photo.optString("color"), photo.optString("file")));
				}
			}
		}
	}

	// ---------------------------------------------------------------------------------------
	// state access

	/** The objects of a top-level list of the state. */
	List<JSONObject> list(String name) {
		JSONArray array = data.optJSONArray(name);
		if (array == null) {
			array = new JSONArray();
			put(data, name, array);
		}
		return objects(array);
	}

	JSONArray array(String name) {
		list(name);
		return data.optJSONArray(name);
	}

	/** The object of the list whose idKey is id, or null. */
	JSONObject find(String name, String idKey, String id) {
		for (JSONObject o : list(name)) {
			if (o.optString(idKey).equals(id)) {
				return o;
			}
		}
		return null;
	}

	/** As find, but a missing object is a 404 reply. */
	JSONObject need(String name, String idKey, String id, String what) {
		JSONObject o = find(name, idKey, id);
		if (o == null) {
			throw new StandInServer.Fail(404, what + " " + id + " introuvable");
		}
		return o;
	}

	/** The next free numeric id of a list (ids are strings of digits). */
	String nextId(String name, String idKey) {
		long max = 0;
		for (JSONObject o : list(name)) {
			try {
				max = Math.max(max, Long.parseLong(o.optString(idKey)));
			} catch (NumberFormatException e) {
				// not numeric: not counted
			}
		}
		return Long.toString(max + 1);
	}

	JSONObject login(String login, String password) {
		JSONObject user = userByLogin(login);
		return user != null && user.optString("_password").equals(password) ? user : null;
	}

	JSONObject userByLogin(String login) {
		return login == null || login.isEmpty() ? null : find("users", "login", login);
	}

	byte[] file(String path) {
		byte[] bytes = files.get(path);
		// thumbnails are the photos themselves
		return bytes != null ? bytes : files.get(path.replace("/thumbs/", "/"));
	}

	/** A number for the next uploaded photo's file name. */
	int nextUpload() {
		return ++uploads;
	}

	void putFile(String path, byte[] bytes) {
		files.put(path, bytes);
	}

	String now() {
		return LocalDateTime.now().withNano(0).format(DATE_TIME);
	}

	// ---------------------------------------------------------------------------------------
	// JSON helpers (org.json's checked exceptions turned into unchecked ones)

	static JSONObject obj(Object... keyValues) {
		JSONObject o = new JSONObject();
		for (int i = 0; i + 1 < keyValues.length; i += 2) {
			put(o, (String) keyValues[i], keyValues[i + 1]);
		}
		return o;
	}

	static JSONObject put(JSONObject o, String key, Object value) {
		try {
			return o.put(key, value == null ? JSONObject.NULL : value);
		} catch (JSONException e) {
			throw new IllegalArgumentException(e);
		}
	}

	static JSONObject copy(JSONObject o) {
		try {
			return new JSONObject(o.toString());
		} catch (JSONException e) {
			throw new IllegalArgumentException(e);
		}
	}

	static List<String> keys(JSONObject o) {
		List<String> keys = new ArrayList<>();
		if (o != null) {
			for (Iterator<String> it = o.keys(); it.hasNext();) {
				keys.add(it.next());
			}
		}
		return keys;
	}

	static List<JSONObject> objects(JSONArray array) {
		List<JSONObject> list = new ArrayList<>();
		for (int i = 0; array != null && i < array.length(); i++) {
			JSONObject o = array.optJSONObject(i);
			if (o != null) {
				list.add(o);
			}
		}
		return list;
	}

	static List<String> strings(JSONArray array) {
		List<String> list = new ArrayList<>();
		for (int i = 0; array != null && i < array.length(); i++) {
			list.add(array.optString(i));
		}
		return list;
	}

	static JSONArray array(List<?> values) {
		JSONArray array = new JSONArray();
		for (Object v : values) {
			array.put(v);
		}
		return array;
	}

	/** The internal string list under key, created when absent. */
	static JSONArray arrayOf(JSONObject o, String key) {
		JSONArray array = o.optJSONArray(key);
		if (array == null) {
			array = new JSONArray();
			put(o, key, array);
		}
		return array;
	}

	static void removeValue(JSONArray array, String value) {
		for (int i = array.length() - 1; i >= 0; i--) {
			if (array.optString(i).equals(value)) {
				array.remove(i);
			}
		}
	}

	static boolean containsValue(JSONArray array, String value) {
		return array != null && strings(array).contains(value);
	}

	/** Ids sent as "1|2", "|1||2|", "1,2" or ["1","2"]. */
	static List<String> ids(String text) {
		List<String> ids = new ArrayList<>();
		Matcher m = ID.matcher(text == null ? "" : text);
		while (m.find()) {
			ids.add(m.group());
		}
		return ids;
	}

	/** Lower case without accents, for text search. */
	static String fold(String text) {
		return Normalizer.normalize(text == null ? "" : text, Normalizer.Form.NFD)
				.replaceAll("\\p{M}", "").toLowerCase(java.util.Locale.ROOT);
	}

	static boolean matches(String query, String... texts) {
		String q = fold(query).trim();
		for (String t : texts) {
			if (fold(t).contains(q)) {
				return true;
			}
		}
		return false;
	}

	/** A number from text ("250000", "85.5", "") or the fallback. */
	static double num(String text, double fallback) {
		try {
			return Double.parseDouble(text.trim().replace(',', '.'));
		} catch (RuntimeException e) {
			return fallback;
		}
	}

	// ---------------------------------------------------------------------------------------
	// seed

	private Object resolveDates(Object value) {
		if (value instanceof JSONObject) {
			JSONObject o = (JSONObject) value;
			for (String key : keys(o)) {
				put(o, key, resolveDates(o.opt(key)));
			}
		} else if (value instanceof JSONArray) {
			JSONArray a = (JSONArray) value;
			for (int i = 0; i < a.length(); i++) {
				try {
					a.put(i, resolveDates(a.opt(i)));
				} catch (JSONException e) {
					throw new IllegalArgumentException(e);
				}
			}
		} else if (value instanceof String) {
			Matcher m = RELATIVE_DATE.matcher((String) value);
			if (m.matches()) {
				LocalDate day = today.plusDays(Integer.parseInt(m.group(1)));
				if (m.group(2) == null) {
					return day.format(DATE);
				}
				return day.atTime(Integer.parseInt(m.group(2)), Integer.parseInt(m.group(3))).format(DATE_TIME);
			}
		}
		return value;
	}

	/** A small solid-colour image, PNG or JPEG after the file name. */
	private static byte[] image(String color, String name) throws IOException {
		BufferedImage img = new BufferedImage(160, 120, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = img.createGraphics();
		g.setColor(Color.decode(color.isEmpty() ? "#808080" : color));
		g.fillRect(0, 0, img.getWidth(), img.getHeight());
		g.dispose();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(img, name.endsWith(".png") ? "png" : "jpg", out);
		return out.toByteArray();
	}
}
