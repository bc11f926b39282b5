/*
 * Drives every content URI of the contract through the application's ContentResolver under
 * Robolectric, against the schema HektorDatabaseHelper creates. Rows are given as alternating name
 * and value strings: row turns them into ContentValues, insert checks the returned URI, single and
 * count query, and assertRow compares columns and closes the cursor. assertTable chains these into
 * one insert, read, update and delete cycle that ends with the table empty. assertReadOnly
 * requires each write to a view to raise SQLiteException. View checks insert into the base tables
 * and then read the joined row, so they rely on earlier assertTable calls in the same test having
 * emptied those tables.
 */
package fr.daldafen.hektor.contentprovider;

import static fr.daldafen.hektor.contentprovider.utils.HektorContentProviderContract.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import android.app.Application;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.net.Uri;

import fr.daldafen.hektor.database.*;
import fr.daldafen.hektor.utils.BundleUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * Every URI of the contract through a ContentResolver, on the database HektorDatabaseHelper
 * creates: tables are written, read, updated and deleted; views are read through rows of their
 * base tables and refuse writes.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class HektorContentProviderTest {

	/**
	 * Assigned before each test and used by every helper below.
	 */
	private ContentResolver resolver;

	@Before
	public void setUp() {
		resolver = RuntimeEnvironment.getApplication().getContentResolver();
	}

	/**
	 * Reads the pairs two at a time, name then value, so an odd count throws
	 * ArrayIndexOutOfBoundsException on the last name, and a repeated name keeps its last value.
	 * Example: row("login", "a", "id", "U1") gives login=a and id=U1, both as strings.
	 */
	private static ContentValues row(String... pairs) {
		ContentValues values = new ContentValues();
		for (int i = 0; i < pairs.length; i += 2) {
			values.put(pairs[i], pairs[i + 1]);
		}
		return values;
	}

	/**
	 * Example: inserting into .../users and getting back .../users/5 passes the prefix check and
	 * returns 5. A null result from insert fails here with a NullPointerException instead.
	 */
	private long insert(Uri uri, String... pairs) {
		Uri item = resolver.insert(uri, row(pairs));
		// getTableUri gives back the URI of the table, followed by the new row id
		assertEquals(uri.toString(), item.toString().substring(0, item.toString().lastIndexOf('/')));
		return ContentUris.parseId(item);
	}

	/** Queries with the descriptor's columns (as the loaders do) and expects exactly one row. */
	private Cursor single(Uri uri, String[] columns, String selection, String... args) {
		// An empty argument list is sent as null selection args. The cursor stays open on its
		// first row; callers hand it to assertRow, which closes it.
		Cursor cursor = resolver.query(uri, columns, selection, args.length == 0 ? null : args, null);
		assertEquals(1, cursor.getCount());
		cursor.moveToFirst();
		return cursor;
	}

	/**
	 * Projects every column (null projection), closes its cursor and returns only the row count;
	 * used to prove that a table or a selection is empty.
	 */
	private int count(Uri uri, String selection, String... args) {
		Cursor cursor = resolver.query(uri, null, selection, args.length == 0 ? null : args, null);
		int count = cursor.getCount();
		cursor.close();
		return count;
	}

	/**
	 * getColumnIndexOrThrow throws IllegalArgumentException when a checked name is missing from
	 * the cursor, so the projection given to single must include every column named here. The
	 * cursor is closed afterwards and can't be read again.
	 */
	private void assertRow(Cursor cursor, String... pairs) {
		for (int i = 0; i < pairs.length; i += 2) {
			assertEquals(pairs[i], pairs[i + 1], cursor.getString(cursor.getColumnIndexOrThrow(pairs[i])));
		}
		cursor.close();
	}

	/**
	 * Insert, then read back through the item URI, update it, delete it with a selection that no
	 * longer matches (nothing), then delete through the table URI with a selection.
	 */
	private void assertTable(Uri uri, String[] columns, String changed, String newValue, String... pairs) {
		// Traced for credentials: password secret is inserted and read back through the item URI.
		// The update to new touches one row. The item delete with password = secret matches none
		// because the value has changed. The table delete with password = new removes the row.
		// changed must be one of the names in pairs, and the table must start empty for the final
		// count of 0.
		long id = insert(uri, pairs);
		Uri item = ContentUris.withAppendedId(uri, id);
		assertRow(single(item, columns, null), pairs);
		String oldValue = row(pairs).getAsString(changed);
		assertEquals(1, resolver.update(item, row(changed, newValue), null, null));
		// The selection is applied on top of the item id, so a stale value deletes nothing, and
		// the row survives for the next delete.
		assertEquals(0, resolver.delete(item, changed + " = ?", new String[] { oldValue }));
		assertEquals(1, resolver.delete(uri, changed + " = ?", new String[] { newValue }));
		// Leaves the table empty, which later inserts in the same test rely on when single demands
		// exactly one row.
		assertEquals(0, count(uri, null));
	}

	/**
	 * fail throws AssertionError, which is not a SQLiteException, so a write that a view accepts
	 * escapes the catch and fails the test.
	 */
	private void assertReadOnly(Uri view) {
		try {
			resolver.insert(view, row("_id", "1"));
			fail("insert into " + view);
		} catch (SQLiteException expected) {
		}
		try {
			resolver.update(view, row("_id", "1"), null, null);
			fail("update of " + view);
		} catch (SQLiteException expected) {
		}
		try {
			resolver.delete(view, null, null);
			fail("delete from " + view);
		} catch (SQLiteException expected) {
		}
	}

	@Test
	public void sessionUsersAndCredentials() {
		assertTable(CREDENTIALS_CONTENT_URI, CredentialsTable.getDescriptor().getAvailableColumns(), "password", "new",
				"url", "http://127.0.0.1:8080", "username", "agent", "password", "secret");
		assertTable(USERS_CONTENT_URI, UsersTable.getDescriptor().getAvailableColumns(), "login", "other",
				"id", "U1", "login", "agent", "user_dype", "1", "n_first_name", "Anne", "n_last_name", "Martin",
				"photo_url", "http://p", "color", "#336699", "edition_rights", "1", "protexa_rights", "0");
		// a user with the same external id replaces the former one
		insert(USERS_CONTENT_URI, "id", "U1", "login", "a");
		insert(USERS_CONTENT_URI, "id", "U1", "login", "b");
		// With every column projected, exactly one row has login b, and it carries id U1.
		assertRow(single(USERS_CONTENT_URI, null, "login = ?", "b"), "id", "U1");
		assertEquals(0, count(USERS_CONTENT_URI, "login = ?", "a"));
		try {
			// password is not a column of the users table, so a projection naming it must be
			// refused with IllegalArgumentException.
			resolver.query(USERS_CONTENT_URI, new String[] { "password" }, null, null, null);
			fail("unknown column accepted");
		} catch (IllegalArgumentException expected) {
		}
		try {
			// A non-numeric segment after users matches no URI pattern, so the query must raise
			// IllegalArgumentException rather than return an empty cursor.
			resolver.query(Uri.withAppendedPath(USERS_CONTENT_URI, "abc"), null, null, null, null);
			fail("unknown URI accepted");
		} catch (IllegalArgumentException expected) {
		}
	}

	@Test
	public void propertiesDetailsSurfacesAndExports() {
		assertTable(PROPERTIES_CONTENT_URI, PropertiesTable.getDescriptor().getAvailableColumns(), "price", "200000",
				"external_id", "P1", "title", "Maison", "price", "180000", "city", "{\"id\":\"C1\"}", "offer", "O1");
		assertTable(PROPERTIES_SEARCH_CONTENT_URI, PropertiesSearchTable.getDescriptor().getAvailableColumns(), "state", "2",
				"offer_id", "O1", "type_id", "T1", "state", "1");
		assertTable(PROPERTIES_SEARCH_PROPERTIES_LINKING_CONTENT_URI,
				PropertiesSearchPropertiesLinkingTable.getDescriptor().getAvailableColumns(), "property_id", "8",
				"properties_search_id", "1", "property_id", "7");
		assertTable(SURFACES_CONTENT_URI, SurfacesTable.getDescriptor().getAvailableColumns(), "size", "14",
				"external_id", "S1", "property_id", "P1", "label", "Chambre", "size", "12");
		assertTable(EXPORT_CONTENT_URI, ExportsTable.getDescriptor().getAvailableColumns(), "published", "false",
				"external_id", "E1", "name", "Portail", "logo", "http://l", "addition_date", "2024-01-02",
				"export_date", "2024-01-03", "published", "true");
		assertTable(PROPERTY_DETAILS_CONTENT_URI, PropertyDetailsTable.getDescriptor().getAvailableColumns(), "TITLE", "Villa",
				"EXTERNAL_ID", "P1", "TITLE", "Maison", "PHOTOS", "[]", "private_photos", "[]", "content", "{}");

		// The details row refers to negotiator U1 and offer O1 before either exists; views join
		// when they are queried, so the order of the inserts does not matter.
		long id = insert(PROPERTY_DETAILS_CONTENT_URI, "EXTERNAL_ID", "P2", "TITLE", "Loft", "NEGOTIATOR_ID", "U1",
				"OFFER_TYPE", "O1");
		insert(USERS_CONTENT_URI, "id", "U1", "login", "agent", "n_first_name", "Anne", "n_last_name", "Martin");
		insert(OFFERS_CONTENT_URI, "external_id", "O1", "name", "Vente", "description", "d", "statuses", "[]",
				"properties_count", "3");
		// Looked up by the details row's own _id appended to the view URI; the first and last
		// names come from the users row.
		assertRow(single(ContentUris.withAppendedId(PROPERTY_DETAILS_WITH_NEGOTIATOR_DATA_CONTENT_URI, id),
				PropertyDetailsWithNegotiatorView.getDescriptor().getAvailableColumns(), null),
				"TITLE", "Loft", "n_first_name", "Anne", "n_last_name", "Martin");
		// Selected by external id instead of an item URI; in this view, name is the offer's name,
		// Vente.
		assertRow(single(PROPERTY_DETAILS_WITH_NEGOTIATOR_AND_OFFER_CONTENT_URI,
				PropertyDetailsWithNegotiatorAndOfferView.getDescriptor().getAvailableColumns(), "EXTERNAL_ID = ?", "P2"),
				"TITLE", "Loft", "n_last_name", "Martin", "name", "Vente");
		assertReadOnly(PROPERTY_DETAILS_WITH_NEGOTIATOR_DATA_CONTENT_URI);
		assertReadOnly(PROPERTY_DETAILS_WITH_NEGOTIATOR_AND_OFFER_CONTENT_URI);
	}

	@Test
	public void buyersAndCriteria() {
		assertTable(BUYERS_CONTENT_URI, BuyersTable.getDescriptor().getAvailableColumns(), "b_last_name", "Durant",
				"external_id", "B1", "b_last_name", "Durand", "criteria_offer_id", "O1", "criteria_min_price", "9");
		// buyers_backup takes the buyers columns, as its loader projects them
		assertTable(BUYERS_BACKUP_CONTENT_URI, BuyersTable.getDescriptor().getAvailableColumns(), "b_last_name", "Durant",
				"external_id", "B1", "b_last_name", "Durand", "connections_count", "2", "criteria_city_ids", "|C1|");
		assertTable(BUYER_DETAILS_CONTENT_URI, BuyerDetailsTable.getDescriptor().getAvailableColumns(), "mail", "b@x",
				"external_id", "B1", "b_last_name", "Durand", "mail", "a@x", "appointments", "[]");
		// Kept in one array so the same full row can be inserted again after assertTable has
		// removed its copy.
		String[] criteria = { "external_id", "K1", "buyer_external_id", "B1", "offer_external_id", "O1",
				"cities", "[{\"id\":\"C1\"}]", "type_ids", "[\"1\"]", "types", "[\"Maison\"]", "min_price", "1",
				"max_price", "2", "min_surface", "3", "max_surface", "4", "min_ground_surface", "5",
				"max_ground_surface", "6", "min_roooms", "7", "max_rooms", "8", "new_results", "[]", "old_results", "[]" };
		assertTable(CRITERIA_CONTENT_URI, CriteriaTable.getDescriptor().getAvailableColumns(), "max_rooms", "9", criteria);

		// The buyer points at negotiator U1 and city C1, both inserted just after it.
		long buyer = insert(BUYER_DETAILS_CONTENT_URI, "external_id", "B2", "b_last_name", "Petit", "negotiator_id", "U1",
				"city_id", "C1");
		insert(USERS_CONTENT_URI, "id", "U1", "login", "agent", "n_first_name", "Anne", "n_last_name", "Martin");
		insert(CITY_CONTENT_URI, "external_id", "C1", "name", "Lyon");
		insert(OFFERS_CONTENT_URI, "external_id", "O1", "name", "Vente", "description", "d", "statuses", "[]",
				"properties_count", "3");
		// In this view, name is the city's name, Lyon, reached through the buyer's city_id.
		assertRow(single(ContentUris.withAppendedId(BUYERS_WITH_DATA_CONTENT_URI, buyer),
				BuyerWithDataView.getDescriptor().getAvailableColumns(), null),
				"b_last_name", "Petit", "n_first_name", "Anne", "n_last_name", "Martin", "name", "Lyon");
		long id = insert(CRITERIA_CONTENT_URI, criteria);
		// Only this second criteria row exists now. The view adds the offer name Vente through
		// offer_external_id and keeps the criteria columns as stored, min_roooms and new_results
		// included.
		assertRow(single(ContentUris.withAppendedId(CRITERIA_WITH_OFFER_CONTENT_URI, id),
				CriteriaWithOfferView.getDescriptor().getAvailableColumns(), "buyer_external_id = ?", "B1"), "name", "Vente", "min_roooms", "7", "new_results", "[]");
		assertReadOnly(BUYERS_WITH_DATA_CONTENT_URI);
		assertReadOnly(CRITERIA_WITH_OFFER_CONTENT_URI);
	}

	@Test
	public void sellers() {
		assertTable(SELLERS_CONTENT_URI, SellersTable.getDescriptor().getAvailableColumns(), "s_last_name", "Roux",
				"external_id", "S1", "s_last_name", "Leroux", "appointments", "[]");
		assertTable(SELLER_DETAILS_CONTENT_URI, SellersDetailsTable.getDescriptor().getAvailableColumns(), "s_last_name", "Roux",
				"external_id", "S1", "s_last_name", "Leroux", "first_name", "Paul", "property_ids", "[]");

		// The seller is later found by a selection on external_id rather than by its _id, so the
		// returned id is not kept.
		insert(SELLER_DETAILS_CONTENT_URI, "external_id", "S2", "s_last_name", "Blanc", "negotiator_id", "U1", "city_id", "C1");
		insert(USERS_CONTENT_URI, "id", "U1", "login", "agent", "n_first_name", "Anne", "n_last_name", "Martin");
		insert(CITY_CONTENT_URI, "external_id", "C1", "name", "Lyon");
		assertRow(single(SELLERS_WITH_DATA_CONTENT_URI, SellerWithDataView.getDescriptor().getAvailableColumns(),
				"external_id = ?", "S2"), "s_last_name", "Blanc", "n_last_name", "Martin", "name", "Lyon");
		assertReadOnly(SELLERS_WITH_DATA_CONTENT_URI);
	}

	@Test
	public void appointments() {
		assertTable(APPOINTMENT_TYPES_CONTENT_URI, AppointmentTypesTable.getDescriptor().getAvailableColumns(), "name", "Appel",
				"external_id", "T1", "name", "Visite", "type_order", "1", "has_contact", "1", "has_properties", "0");
		assertTable(APPOINTMENTS_CONTENT_URI, AppointmentsTable.getDescriptor().getAvailableColumns(), "place", "Lyon",
				"external_id", "A1", "type", "T1", "place", "Agence", "start_date", "2024-01-02 10:00:00");
		assertTable(PROPERTY_APPOINTMENT_CONTENT_URI, PropertyAppointmentsTable.getDescriptor().getAvailableColumns(),
				"is_new", "0", "external_id", "B1", "b_last_name", "Durand", "is_new", "1");
		assertTable(PROPERTY_APPOINTMENT_STATUS_CONTENT_URI, PropertyAppointmentStatusTable.getDescriptor().getAvailableColumns(),
				"message", "ko", "code", "1", "message", "ok");

		// Appointment A2 names type T1, buyer B1 and seller S1; the rows it joins to are inserted
		// after it.
		long id = insert(APPOINTMENTS_CONTENT_URI, "external_id", "A2", "type", "T1", "buyer", "B1", "seller", "S1",
				"start_date", "2024-01-02 10:00:00");
		insert(APPOINTMENT_TYPES_CONTENT_URI, "external_id", "T1", "name", "Visite", "type_order", "1", "has_contact", "1",
				"has_properties", "0");
		insert(BUYER_DETAILS_CONTENT_URI, "external_id", "B1", "title", "M.", "b_last_name", "Durand", "b_first_name", "Jean");
		insert(SELLER_DETAILS_CONTENT_URI, "external_id", "S1", "title", "Mme", "s_last_name", "Leroux", "first_name", "Anne");
		assertRow(single(ContentUris.withAppendedId(APPOINTMENT_WITH_TYPE_CONTENT_URI, id),
				AppointmentWithTypeView.getDescriptor().getAvailableColumns(), null), "external_id", "A2", "name", "Visite");
		// The contacts view builds each contact's shown name from title, last name and first name
		// joined by single spaces, as in the expected M. Durand Jean.
		assertRow(single(APPOINTMENT_WITH_TYPE_AND_CONTACTS_CONTENT_URI,
				AppointmentWithTypeAndContactsView.getDescriptor().getAvailableColumns(), "external_id = ?", "A2"),
				"name", "Visite", "b_last_name", "M. Durand Jean", "s_last_name", "Mme Leroux Anne");
		assertReadOnly(APPOINTMENT_WITH_TYPE_CONTENT_URI);
		assertReadOnly(APPOINTMENT_WITH_TYPE_AND_CONTACTS_CONTENT_URI);
	}

	@Test
	public void newsCommentsAndNotifications() {
		assertTable(NEWSFEED_CONTENT_URI, NewsTable.getDescriptor().getAvailableColumns(), "label", "b",
				"external_id", "N1", "author", "Anne", "object_id", "P1", "label", "a", "characteristics_json", "{}");
		assertTable(COMMENTS_CONTENT_URI, CommentsTable.getDescriptor().getAvailableColumns(), "text", "Non",
				"external_id", "M1", "event_id", "N1", "user_id", "U1", "date", "2024-01-02", "source", "web", "text", "Oui");
		assertTable(NOTIFICATIONS_CONTENT_URI, NotificationsTable.getDescriptor().getAvailableColumns(), "label", "b",
				"id", "X1", "user_external_id", "U1", "authorId", "4", "objectType", "news", "label", "a");
		// the data layer stores notifications with bulkInsert, which the provider leaves to one insert per row
		assertEquals(2, resolver.bulkInsert(NOTIFICATIONS_CONTENT_URI, new ContentValues[] { row("id", "X2"), row("id", "X3") }));
		// assertTable emptied the table first, so the count is exactly the two rows of the bulk
		// insert.
		assertEquals(2, count(NOTIFICATIONS_CONTENT_URI, null));

		long comment = insert(COMMENTS_CONTENT_URI, "external_id", "M2", "event_id", "N1", "user_id", "U1", "text", "Oui");
		insert(USERS_CONTENT_URI, "id", "U1", "login", "agent", "n_first_name", "Anne", "n_last_name", "Martin",
				"photo_url", "http://p");
		// The comment's user_id U1 matches the users id, which brings in the name and photo
		// columns.
		assertRow(single(ContentUris.withAppendedId(COMMENT_WITH_USER_CONTENT_URI, comment),
				CommentWithUserView.getDescriptor().getAvailableColumns(), null),
				"text", "Oui", "user_id", "U1", "n_first_name", "Anne", "n_last_name", "Martin", "photo_url", "http://p");
		assertReadOnly(COMMENT_WITH_USER_CONTENT_URI);

		// newsfeed_with_item: an inner join of news on the property they are about
		insert(NEWSFEED_CONTENT_URI, "external_id", "N1", "object_id", "P1", "label", "a");
		// P9 has no properties row, so the inner join leaves N2 out and single sees only N1.
		insert(NEWSFEED_CONTENT_URI, "external_id", "N2", "object_id", "P9", "label", "b");
		insert(PROPERTIES_CONTENT_URI, "external_id", "P1", "rooms", "4");
		// rooms comes from the properties row P1, stored as 4.
		assertRow(single(NEWSFEED_WITH_ITEM_CONTENT_URI, new String[] { "label", "rooms" }, null), "label", "a", "rooms", "4");
		assertReadOnly(NEWSFEED_WITH_ITEM_CONTENT_URI);
	}

	@Test
	public void referenceData() {
		assertTable(CITY_CONTENT_URI, CitiesTable.getDescriptor().getAvailableColumns(), "name", "Lyon 2",
				"external_id", "C1", "name", "Lyon", "zip_code", "69001", "latitude", "45.7", "longitude", "4.8");
		assertTable(OFFERS_CONTENT_URI, OffersTable.getDescriptor().getAvailableColumns(), "name", "Location",
				"external_id", "O1", "name", "Vente", "description", "d", "statuses", "[]", "properties_count", "3");
		assertTable(PROPERTY_TYPES_CONTENT_URI, PropertyTypesTable.getDescriptor().getAvailableColumns(), "name", "Villa",
				"external_id", "T1", "name", "Maison", "plural_name", "Maisons");
		assertTable(SOURCE_CONTENT_URI, SourcesTable.getDescriptor().getAvailableColumns(), "name", "Presse",
				"name", "Internet");
		assertTable(WIZARD_FIELD_COLLECTION_CONTENT_URI, WizardFieldCollectionsTable.getDescriptor().getAvailableColumns(),
				"structure", "[1]", "external_id", "O1||T1", "offer", "O1", "type", "T1", "structure", "[]");
		// the city search of the data layer: name LIKE ?, ordered by name
		insert(CITY_CONTENT_URI, "external_id", "C2", "name", "Lyon");
		insert(CITY_CONTENT_URI, "external_id", "C3", "name", "Bron");
		// %yo% matches Lyon but not Bron. The first Lyon row was deleted by assertTable, so the
		// one row found is C2.
		assertRow(single(CITY_CONTENT_URI, new String[] { "external_id" }, "name LIKE ?", "%yo%"), "external_id", "C2");
	}

	@Test
	public void reservations() {
		assertTable(RESERVATION_CONTENT_URI, ReservationsTable.getDescriptor().getAvailableColumns(), "date", "2024-02-01",
				"external_id", "R1", "name", "Dupont", "date", "2024-01-01");
	}

	/** USERS_LOADER projects the descriptor's columns: offers_summary, written by the data layer, must be among them. */
	@Test
	public void usersDescriptorServesOffersSummary() {
		// offers_summary is stored as JSON text and must come back unchanged.
		insert(USERS_CONTENT_URI, "id", "U1", "login", "agent", "offers_summary", "{\"1\":3}");
		assertRow(single(USERS_CONTENT_URI, UsersTable.getDescriptor().getAvailableColumns(), "id = ?", "U1"),
				"offers_summary", "{\"1\":3}");
	}

	/** newsfeed_with_item/# picks the row by the news _id, which both joined tables have. */
	@Test
	public void newsfeedWithItemSingleRowByNewsId() {
		// P0 is inserted first so that, on empty tables, the news row and P1 get different _id
		// values; a lookup that used the property's _id would then return another row or none.
		insert(PROPERTIES_CONTENT_URI, "external_id", "P0", "title", "Autre");
		insert(PROPERTIES_CONTENT_URI, "external_id", "P1", "title", "Maison");
		long news = insert(NEWSFEED_CONTENT_URI, "external_id", "N1", "object_id", "P1", "label", "a");
		// rooms is projected but not checked, since P1 was given no rooms.
		assertRow(single(ContentUris.withAppendedId(NEWSFEED_WITH_ITEM_CONTENT_URI, news), new String[] { "label", "rooms" }, null),
				"label", "a");
	}

	/** The loaders read their order from a Bundle that may be null. */
	@Test
	public void bundleUtilsTakesNullBundle() {
		// With a null Bundle the default _id comes back instead of an exception.
		assertEquals("_id", BundleUtils.getStringWithDefault(null, "order_by", "_id"));
	}
}
