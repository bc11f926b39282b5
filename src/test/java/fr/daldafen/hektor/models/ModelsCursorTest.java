/*
 * Writes rows through the content provider and reads them back with the projections used elsewhere
 * in the app. The rows are turned into models with User.fromCursor, Notification.from,
 * Property.from and Property.fromDetails. Each read depends on the insert just above it in the
 * same test. The last step parses a PropertyDetails from JSON and checks that Property.from gives
 * the same values as a stored row.
 */
package fr.daldafen.hektor.models;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import fr.daldafen.hektor.contentprovider.utils.HektorContentProviderContract;
import fr.daldafen.hektor.database.NotificationsTable;
import fr.daldafen.hektor.database.PropertiesTable;
import fr.daldafen.hektor.database.PropertyDetailsWithNegotiatorAndOfferView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The cursor helpers read the rows the jobs write (same columns as EntityUtils), queried through
 * the content provider as the jobs and loaders query them.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ModelsCursorTest {

	/**
	 * Stored unchanged in the properties city column; the built Property exposes it as a city
	 * whose name is read back.
	 */
	private static final String CITY = "{\"id\":\"75056\",\"nom\":\"Paris\",\"cp\":\"75001\"}";

	/**
	 * Photo JSON with a folder, a thumbnail folder and a liste map of numbered file names. The
	 * same string feeds the details row and the parsed PropertyDetails.
	 */
	private static final String PHOTOS = "{\"folder\":\"photos/12\",\"thumbfolder\":\"thumbs/12\",\"liste\":{\"1\":\"a.jpg\",\"2\":\"b.jpg\"}}";

	private ContentResolver resolver;

	@Before
	public void setUp() {
		resolver = RuntimeEnvironment.getApplication().getContentResolver();
	}

	/**
	 * Every value goes through String.valueOf, so the ints 1 and 0 are stored as the text 1 and 0.
	 */
	private static ContentValues row(Object... pairs) {
		ContentValues values = new ContentValues();
		for (int i = 0; i < pairs.length; i += 2) {
			values.put((String) pairs[i], String.valueOf(pairs[i + 1]));
		}
		return values;
	}

	/**
	 * Takes exactly one selection argument and asserts at least one row, leaving the cursor on the
	 * first; the caller closes it.
	 */
	private Cursor first(Uri uri, String[] columns, String selection, String arg) {
		Cursor cursor = resolver.query(uri, columns, selection, new String[] { arg }, null);
		assertTrue(cursor.moveToFirst());
		return cursor;
	}

	@Test
	public void userAndNotificationRows() {
		// An offline login reads the user row by login with every column (AuthenticateJob).
		Uri userUri = resolver.insert(HektorContentProviderContract.USERS_CONTENT_URI, row("id", "7", "login", "jdoe", "title", "M.",
				"n_first_name", "John", "n_last_name", "Doe", "user_dype", "negociateur", "agency_id", "4", "agency", "Centre", "phone",
				"0102030405", "email", "john@example.org", "photo_url", "http://host/u/7.jpg", "color", "#336699", "offers_summary",
				"{\"Vente\":12}", "edition_rights", 1, "protexa_rights", 0));
		Cursor cursor = first(HektorContentProviderContract.USERS_CONTENT_URI, null, "login = ?", "jdoe");
		User user = User.fromCursor(cursor);
		cursor.close();
		// getId is the local row id taken from the insert URI, while getExternalId is the id
		// column, 7.
		assertEquals(userUri.getLastPathSegment(), user.getId());
		assertEquals("7", user.getExternalId());
		assertEquals("Doe", user.getLastName());
		assertEquals("negociateur", user.getUserType());
		assertEquals("#336699", user.getColor());
		assertEquals("{\"Vente\":12}", user.getOffersSummary());
		// Rights are built from edition_rights and protexa_rights; edition_rights 1 reads back as
		// 1.
		assertEquals(1, user.getRights().getEdition());

		resolver.insert(HektorContentProviderContract.USERS_CONTENT_URI, row("id", "8", "login", "ann"));
		cursor = first(HektorContentProviderContract.USERS_CONTENT_URI, null, "login = ?", "ann");
		// With neither rights column written, fromCursor leaves the rights null rather than
		// building empty ones.
		assertNull(User.fromCursor(cursor).getRights());
		cursor.close();

		// The notifications loader projects the descriptor's columns (MainMenuActivity).
		resolver.insert(HektorContentProviderContract.NOTIFICATIONS_CONTENT_URI, row("id", "101", "user_external_id", "7", "authorId",
				"9", "author", "Paul Martin", "date", "2024-05-06 09:15:00", "description", "commented", "objectId", "44", "objectType",
				"news", "eventType", "comment", "comment", "Nice", "label", "New comment", "author_image", "http://host/u/9.jpg"));
		// The projection is the descriptor's column list, so every field Notification.from reads
		// must be among those columns.
		cursor = first(HektorContentProviderContract.NOTIFICATIONS_CONTENT_URI, NotificationsTable.getDescriptor().getAvailableColumns(),
				"id = ?", "101");
		Notification notification = Notification.from(cursor);
		cursor.close();
		// authorId was written as the text 9 and comes back as the int 9.
		assertEquals(9, notification.getAuthorId());
		assertEquals("http://host/u/9.jpg", notification.getAuthorImage());
		assertEquals("2024-05-06 09:15:00", notification.getDate());
		assertEquals("44", notification.getObjectId());
	}

	@Test
	public void propertyFromRowsAndDetails() throws Exception {
		// A properties row as processPropertyData writes it, read by the lists' loader.
		resolver.insert(HektorContentProviderContract.PROPERTIES_CONTENT_URI, row("external_id", "12", "title", "Loft", "price", "250000",
				"city", CITY, "city_id", "75056", "type", "Appartement", "rooms", "3", "surface", "80", "ref", "D-12", "photos_folder",
				"photos/12", "photos_thumbfolder", "thumbs/12", "photos_ids_description", "{\"1\":\"a.jpg\",\"2\":\"b.jpg\"}",
				"infos_surface", "80", "infos_construction_year", "1930", "characteristics", "[{\"value\":\"Cave\"}]", "status", "actif"));
		Cursor cursor = first(HektorContentProviderContract.PROPERTIES_CONTENT_URI, PropertiesTable.getDescriptor().getAvailableColumns(),
				"external_id = ?", "12");
		Property property = Property.from(cursor);
		cursor.close();
		assertEquals("Loft", property.getTitle());
		assertEquals("Paris", property.getCity().getName());
		// get(1) is b.jpg, so picture ids follow the numbered keys of photos_ids_description in
		// order.
		assertEquals("b.jpg", property.getPhotos().getPictureIds().get(1));
		assertEquals("thumbs/12", property.getPhotos().getThumbfolder());
		assertEquals("1930", property.getInfos().getConstructionYear());
		assertEquals("D-12", property.getRef());
		// Characteristics stay raw JSON text, not a parsed list.
		assertEquals("[{\"value\":\"Cave\"}]", property.getCharacteristics());

		// The details view holds the photos as JSON (the photos screen).
		resolver.insert(HektorContentProviderContract.PROPERTY_DETAILS_CONTENT_URI, row("EXTERNAL_ID", "12", "TITLE", "Loft", "PHOTOS",
				PHOTOS, "private_photos", "{\"folder\":\"private/12\",\"liste\":{\"1\":\"c.jpg\"}}"));
		// No user or offer row exists in this test and first still expects a row, so the view
		// keeps a details row that has no matching negotiator or offer.
		cursor = first(HektorContentProviderContract.PROPERTY_DETAILS_WITH_NEGOTIATOR_AND_OFFER_CONTENT_URI,
				PropertyDetailsWithNegotiatorAndOfferView.getDescriptor().getAvailableColumns(), "EXTERNAL_ID = ?", "12");
		Property details = Property.fromDetails(cursor);
		cursor.close();
		assertEquals(2, details.getPhotos().getPictureIds().size());
		assertEquals("c.jpg", details.getPrivatePhotos().getPictureIds().get(0));
		// The property read from the properties row and the one read from the details view must be
		// equal by Property.equals.
		assertEquals(property, details);

		// A property shown from its details (the preview) has the same values as its row.
		PropertyDetails propertyDetails = new PropertyDetails().getFactory().parseEntity("{\"id\":\"12\",\"titre\":\"Loft\","
				+ "\"prix\":\"250000\",\"ville\":" + CITY + ",\"typebien\":\"Appartement\",\"nbpieces\":\"3\",\"SURF_CARREZ\":\"80\","
				+ "\"NO_DOSSIER\":\"D-12\",\"ANNEE_CONS\":\"1930\",\"surfterrain\":\"300\",\"photos\":" + PHOTOS + "}");
		Property preview = Property.from(propertyDetails);
		assertEquals("Paris", preview.getCity().getName());
		assertEquals("3", preview.getRooms());
		// SURF_CARREZ 80 fills both the surface and the infos surface, and surfterrain 300 fills
		// the terrain surface.
		assertEquals("80", preview.getSurface());
		assertEquals("D-12", preview.getRef());
		assertEquals("80", preview.getInfos().getSurface());
		assertEquals("300", preview.getInfos().getTerrainSurface());
		assertEquals("1930", preview.getInfos().getConstructionYear());
		// The first picture id is a.jpg, from key 1 of the photos liste.
		assertEquals("a.jpg", preview.getPhotos().getPictureIds().get(0));
	}
}
