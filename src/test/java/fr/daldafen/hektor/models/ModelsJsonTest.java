/*
 * Checks that each app model maps its back-end JSON both ways. Every test builds sample JSON from
 * single-quoted strings, parses it with the model's own factory, and formats the entity back. It
 * then compares the formatted tree to the source key by key, and reads a few getters to prove the
 * values reached the right fields. The helpers chain as json, parse, format and assertSameJson,
 * and roundTrip ties them together and hands back the parsed entity for more checks. The samples
 * CITY, PHOTOS, PROPERTY, APPOINTMENT and CONTACT are spliced into larger documents, so changing
 * one of them touches several tests. Robolectric supplies the Android Parcel used by the first
 * test.
 */
package fr.daldafen.hektor.models;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.os.Parcel;

import fr.daldafen.services.utils.json.Serializable;

import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * Each model parses the JSON the back-end sends, nested objects and lists included, and formats
 * back to the same JSON. The samples carry every key of their models, so a key a model does not
 * map, or maps under another name, breaks the comparison.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ModelsJsonTest {

	/**
	 * City sample, nested in PROPERTY and in the buyer's criteria summary. Its id is the idville
	 * that PROPERTY, CONTACT and the user sample refer to.
	 */
	private static final String CITY = "{'id':'75056','nom':'Paris','cp':'75001','latitude':'48.85','longitude':'2.35'}";

	/**
	 * Public photo set. liste maps positions to file names, so index 1 of getPictureIds is b.jpg.
	 * legendes has fewer entries than liste, and the private set below has an empty legendes; both
	 * must survive the round trip as written.
	 */
	private static final String PHOTOS = "{'folder':'photos/12','thumbfolder':'thumbs/12','liste':{'1':'a.jpg','2':'b.jpg'},'legendes':{'1':'Front'}}";

	/**
	 * Full property with a nested city, both photo sets, an infos object and a caracteristiques
	 * array. The quoted '12' appears only as its id, so replacing "'12'" with "'13'" yields a
	 * second, distinct property. The accented infos key is written as a Unicode escape, and
	 * getConstructionYear reads it back as 1930.
	 */
	private static final String PROPERTY = "{'id':'12','titre':'Loft','prix':'250000','corps':'Bright loft','idville':'75056','ville':" + CITY
			+ ",'idtype':'2','typebien':'Appartement','nbpieces':'3','SURF_CARREZ':'80','surfterrain':'0','dateenr':'2024-01-02 10:00:00',"
			+ "'datemaj':'2024-03-01 09:00:00','NO_DOSSIER':'D-12','agence':'4','idUser':'7','etat':'actuel','status':'actif',"
			+ "'diffusable':'1','mode':'lecture','photos':" + PHOTOS + ",'photosPrivees':{'folder':'private/12','thumbfolder':'pthumbs/12',"
			+ "'liste':{'1':'c.jpg'},'legendes':{}},'infos':{'Surface':'80','Surface du terrain':'0','Ann\u00e9e de construction':'1930'},"
			+ "'caracteristiques':[{'value':'Balcon'},{'value':'Cave'}]}";

	/**
	 * annonces is an array of property id strings that the model keeps as text. The quoted '31'
	 * appears only as the id, so the buyer test gets a second appointment '32' by replacing it.
	 * mandant '8' is the seller prospect's id.
	 */
	private static final String APPOINTMENT = "{'id':'31','start_date':'2024-05-06 14:00:00','end_date':'2024-05-06 15:00:00','type':'1',"
			+ "'contenu':'Visit','lieu':'On site','acquereur':'5','mandant':'8','nom':'Doe','prenom':'Jane','tel':'0612345678',"
			+ "'annonces':['12','15'],'idUser':'7','agence':'4'}";

	/**
	 * Bare fields with no braces and no leading comma, so they can be spliced into the prospect
	 * object of both Seller and Buyer after each one's own id and type.
	 */
	private static final String CONTACT = "'civilite':'Mme','prenom':'Ann','nom':'Lee','mail':'ann@example.org','telfixe':'0102030405',"
			+ "'telbureau':'0203040506','telportable':'0612345678','fax':'0304050607','adresse':'1 rue Haute','idville':'75056',"
			+ "'pays':'France','langue':'fr','commentaires':'Call mornings','dateenr':'2023-11-20 08:30:00','idUser':'7','agence':'4',"
			+ "'archive':'0','lock_version':'3','mode':'ecriture'";

	/**
	 * Samples use single quotes so they stay readable in Java source. Every single quote becomes a
	 * double quote, so no sample value may contain an apostrophe.
	 */
	private static JSONObject json(String text) throws Exception {
		return new JSONObject(text.replace('\'', '"'));
	}

	/**
	 * The empty instance only supplies the factory. The JSON is handed over as text.
	 */
	private static <E extends Serializable<E>> E parse(E empty, JSONObject json) throws Exception {
		return empty.getFactory().parseEntity(json.toString());
	}

	/**
	 * formatEntity's result is cast to JSONObject, so this helper suits only entities that format
	 * to an object.
	 */
	private static <E extends Serializable<E>> JSONObject format(E entity) {
		return (JSONObject) entity.getFactory().formatEntity(entity);
	}

	/**
	 * Same JSON, where a string holding JSON text counts as the object or array it holds (those
	 * values are kept as text by the models), and numbers and digit strings are alike.
	 */
	private static void assertSameJson(String path, Object expected, Object actual) throws Exception {
		// Values such as caracteristiques or annonces come back as strings. JSONTokener reads such
		// a string as the object or array it holds, so "[\"12\",\"15\"]" becomes a two-element
		// array before the comparison.
		if ((expected instanceof JSONObject || expected instanceof JSONArray) && actual instanceof String) {
			actual = new JSONTokener((String) actual).nextValue();
		}
		if (expected instanceof JSONObject) {
			JSONObject e = (JSONObject) expected;
			JSONObject a = (JSONObject) actual;
			// Comparing whole key sets makes a missing, extra or renamed key fail with its path,
			// for example Seller.prospect, while key order does not matter.
			assertEquals(path, keys(e), keys(a));
			for (String key : keys(e)) {
				assertSameJson(path + "." + key, e.get(key), a.get(key));
			}
		} else if (expected instanceof JSONArray) {
			JSONArray e = (JSONArray) expected;
			JSONArray a = (JSONArray) actual;
			assertEquals(path, e.length(), a.length());
			for (int i = 0; i < e.length(); i++) {
				assertSameJson(path + "[" + i + "]", e.get(i), a.get(i));
			}
		} else {
			// Leaves are compared as strings, so the number 250000 matches the string "250000",
			// and 2 in rapprochements matches "2".
			assertEquals(path, String.valueOf(expected), String.valueOf(actual));
		}
	}

	private static Set<String> keys(JSONObject json) {
		// The TreeSet gives a fixed, sorted order, so a failure message lists both key sets the
		// same way.
		Set<String> keys = new TreeSet<String>();
		for (Iterator<String> it = json.keys(); it.hasNext();) {
			keys.add(it.next());
		}
		return keys;
	}

	/** Parses, checks the formatted copy against the source, and returns the parsed entity. */
	private static <E extends Serializable<E>> E roundTrip(E empty, String text) throws Exception {
		JSONObject source = json(text);
		E entity = parse(empty, source);
		// The path starts at the model's simple name, so a failure reads like
		// Seller.annonces[0].ville.nom.
		assertSameJson(empty.getClass().getSimpleName(), source, format(entity));
		return entity;
	}

	@Test
	public void sellerWithPropertiesAndAppointments() throws Exception {
		// The seller document wraps a prospect (id, type and CONTACT), a list of full properties,
		// and a list of appointments under rdv.
		Seller seller = roundTrip(new Seller(), "{'prospect':{'id':'8','type':'3'," + CONTACT + "},'annonces':[" + PROPERTY + "],'rdv':["
				+ APPOINTMENT + "]}");
		assertEquals("Lee", seller.getSellerContact().getLastName());
		assertEquals("0203040506", seller.getSellerContact().getWorkPhone());

		Property property = seller.getPropertyIds().get(0);
		assertEquals("Paris", property.getCity().getName());
		// Index 1 is the second entry of liste.
		assertEquals("b.jpg", property.getPhotos().getPictureIds().get(1));
		assertEquals("c.jpg", property.getPrivatePhotos().getPictureIds().get(0));
		assertEquals("1930", property.getInfos().getConstructionYear());
		// caracteristiques is held as JSON text, so it is parsed again to read the second value.
		assertEquals("Cave", new JSONArray(property.getCharacteristics()).getJSONObject(1).getString("value"));

		// The property ids of an appointment are read back as a JSON array (EntityUtils).
		Appointment appointment = seller.getAppointments().get(0);
		assertEquals("15", new JSONArray(appointment.getProperties()).getString(1));
		// mandant comes back through getSeller and equals the prospect id 8.
		assertEquals("8", appointment.getSeller());

		// The properties list of the filtered search, and a property passed through a Parcel.
		PropertiesSearch search = roundTrip(new PropertiesSearch(), "{'annonces':[" + PROPERTY + "," + PROPERTY.replace("'12'", "'13'")
				+ "]}");
		assertEquals("13", search.getProperties().get(1).getExternalId());
		Parcel parcel = Parcel.obtain();
		parcel.writeParcelable(property, 0);
		// Rewinds the parcel, so the read starts at the written property and not after it.
		parcel.setDataPosition(0);
		Property copy = parcel.readParcelable(Property.class.getClassLoader());
		// The copy must format to the same JSON and also be equal to the original, so a field that
		// the Parcel drops shows up in one check or the other.
		assertSameJson("parcel", format(property), format(copy));
		assertEquals(property, copy);
	}

	@Test
	public void buyerWithCriteriaSummaryAndAppointments() throws Exception {
		// rapprochements holds numbers, not strings. prixMin is a string and prixMax a number, yet
		// getMinPrice and getMaxPrice both return ints.
		String buyerPerson = "{'id':'5','type':'2'," + CONTACT + ",'rapprochements':{'agenceNonTraite':2,'reseauNonTraite':3,"
				+ "'agenceTraite':1,'reseauTraite':0},'photo':'http://host/p/5.jpg','resumeCriteres':{'villes':[" + CITY + "],"
				+ "'types':[{'id':'2','nom':'Appartement'},{'id':'3','nom':'Maison'}],'offredem':'1','prixMin':'150000','prixMax':250000}}";
		// Unlike a seller, a buyer's annonces is a list of bare property ids, and rdv holds two
		// appointments, 31 and 32.
		Buyer buyer = roundTrip(new Buyer(), "{'prospect':" + buyerPerson + ",'rdv':[" + APPOINTMENT + "," + APPOINTMENT.replace("'31'", "'32'")
				+ "],'annonces':['12','15']}");
		BuyerPerson person = buyer.getBuyerPerson();
		// rapprochements is kept as JSON text, read back through getConnectionsJson.
		assertEquals(3, new JSONObject(person.getConnectionsJson()).getInt("reseauNonTraite"));
		BuyerCriteriaSummary summary = person.getCriteriaSummary();
		assertEquals("Paris", summary.getCities().get(0).getName());
		assertEquals("Maison", summary.getTypes().get(1).getName());
		assertEquals(150000, summary.getMinPrice());
		assertEquals(250000, summary.getMaxPrice());
		assertEquals("32", buyer.getAppointments().get(1).getExternalId());

		// Buyer lists and the matches of a property hold bare buyer persons.
		List<BuyerPerson> persons = new BuyerPerson().getFactory().parseEntities("[" + buyerPerson.replace('\'', '"') + "]");
		// getOfferId reads offredem.
		assertEquals("1", persons.get(0).getCriteriaSummary().getOfferId());
		// Holds two buyer person lists. The empty traites list must format back as an empty array,
		// or as text of one.
		roundTrip(new PropertyAppointment(), "{'rapprochements_nouveaux':[" + buyerPerson + "],'rapprochements_traites':[]}");
	}

	@Test
	public void userWithRightsAndNotifications() throws Exception {
		// authorId is the digit string '9', which getAuthorId returns as the int 9.
		String notification = "{'id':'101','author':'Paul Martin','authorId':'9','comment':'Nice','date':'2024-05-06 09:15:00',"
				+ "'description':'commented','eventType':'comment','label':'New comment','objectId':'44','objectType':'news',"
				+ "'authorImage':'http://host/u/9.jpg'}";
		// annonces and droits hold numbers. EDITION_ACTUALITE surfaces as
		// getRights().getEdition(), and annonces as the getOffersSummary text.
		User user = roundTrip(new User(), "{'id':'7','login':'jdoe','civilite':'M.','prenom':'John','nom':'Doe','type':'negociateur',"
				+ "'agence':'4','nomAgence':'Agence Centre','fonction':'Manager','tel':'0102030405','mail':'john@example.org',"
				+ "'adresse':'2 place Nette','idville':'75056','latitude':'48.85','longitude':'2.35','siteweb':'http://agency.example',"
				+ "'photo':'http://host/u/7.jpg','logo':'http://host/logo.png','couleur':'#336699','annonces':{'Vente':12,'Location':3},"
				+ "'droits':{'EDITION_ACTUALITE':1,'PROTEXA':0},'notifications':[" + notification + "," + notification.replace("'101'", "'102'")
				+ "]}");
		assertEquals(1, user.getRights().getEdition());
		assertEquals(9, user.getNotifications().get(0).getAuthorId());
		assertEquals("102", user.getNotifications().get(1).getExternalId());
		assertEquals(12, new JSONObject(user.getOffersSummary()).getInt("Vente"));
		assertEquals("0102030405", user.getWorkPhone());

		// The current user is stored as JSON and parsed again (HektorApplication): the local row id
		// survives, apart from the server id.
		user.setId("3");
		User restored = parse(new User(), format(user));
		assertEquals("3", restored.getId());
		assertEquals("7", restored.getExternalId());
		assertEquals("101", restored.getNotifications().get(0).getExternalId());

		// The notification list of its own call.
		List<Notification> notifications = new Notification().getFactory().parseEntities("[" + notification.replace('\'', '"') + "]");
		assertEquals("2024-05-06 09:15:00", notifications.get(0).getDate());
	}

	@Test
	public void newsfeedItemsWithLayoutAndMainContent() throws Exception {
		// layout nests mainContent, which the model keeps as text. titre holds a double space
		// between its dashes, and it must come back unchanged.
		News news = roundTrip(new News(), "{'id':'44','author':'Paul Martin','authorId':'9','date':'2024-05-06 09:00:00',"
				+ "'eventType':'property','label':'New property','description':'A new loft','idLinked':'12','typeLinked':'annonce',"
				+ "'allowComments':'1','comments':'2','layoutType':'3','layout':{'userImage':'http://host/u/9.jpg','userName':'Paul Martin',"
				+ "'date':'2024-05-06 09:00:00','nbComments':'2','headTitle':'New','mainContent':{'content':'Come and see',"
				+ "'photo':'http://host/p/12.jpg','titre':'Loft -  - 250000'},'caracteristiques':[{'value':'3 pieces'}]}}");
		// The main content is kept as text and parsed with its own factory (EntityUtils.insertNews).
		MainContent mainContent = parse(new MainContent(), new JSONObject(news.getLayout().getMainContent()));
		assertEquals("Come and see", mainContent.getContent());
		assertEquals("Loft -  - 250000", mainContent.getTitle());
		// idLinked is what getObjectId returns.
		assertEquals("12", news.getObjectId());
	}

	@Test
	public void structuresSurfacesReservationsAndStatuses() throws Exception {
		// values is an object. getProcessedValues turns it into key and name pairs in JSON order,
		// SUD first and then NORD. prefix and prefixe are both present, so the model must map each
		// of them.
		String field = "{'key':'EXPOSITION','label':'Exposure','description':'Facing','type':'select','format':'',"
				+ "'values':{'SUD':'Sud','NORD':'Nord'},'suffix':'m','prefix':'','prefixe':'~'}";
		// structure is nested twice: an outer list of groups, each holding its own structure of
		// fields. id '1||2' is a plain string.
		WizardFieldCollection wizard = roundTrip(new WizardFieldCollection(), "{'structure':[{'structure':[" + field + "]}],"
				+ "'offre':'1','type':'2','id':'1||2'}");
		// The field is taken back out of the stored structure text and round-tripped on its own as
		// a FieldDescriptor.
		JSONObject fieldJson = new JSONArray(wizard.getStructure()).getJSONObject(0).getJSONArray("structure").getJSONObject(0);
		FieldDescriptor descriptor = roundTrip(new FieldDescriptor(), fieldJson.toString());
		assertEquals("NORD", descriptor.getProcessedValues().get(1).getKey());
		assertEquals("Sud", descriptor.getProcessedValues().get(0).getName());
		// label carries HTML markup, which must come back exactly as written.
		FieldCollection collection = roundTrip(new FieldCollection(), "{'structure':[" + field + "],'label':'<b>Outside</b>'}");
		assertEquals("EXPOSITION", new JSONArray(collection.getStructure()).getJSONObject(0).getString("key"));

		// m2 holds a decimal string, compared as text, so 12.5 must not be reformatted.
		roundTrip(new Surface(), "{'id':'61','idann':'12','idGroupe':'0','ordre':'1','denomination':'Kitchen','m2':'12.5','note':'new',"
				+ "'notePublique':'Equipped'}");
		roundTrip(new Reservation(), "{'id':'71','nom':'Dupont','date':'2024-05-07 10:00:00'}");

		// An offer's statuses become the status menu (PropertyAwareActivity).
		Offer offer = parse(new Offer(), json("{'offredem':'1','typeoffre':'Vente','statuts':[{'id':'actif','nom':'Actif'},"
				+ "{'id':'vendu','nom':'Vendu'}]}"));
		// The list keeps the order of statuts, so index 1 is the vendu status.
		List<Status> statuses = Status.parseStatuses(offer.getStatuses());
		assertEquals(2, statuses.size());
		assertEquals("vendu", statuses.get(1).getId());
		assertEquals("Vendu", statuses.get(1).getName());
	}
}
