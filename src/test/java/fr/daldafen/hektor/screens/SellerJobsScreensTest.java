/*
 * Robolectric tests of the seller screens, each started from a fresh login against the StandIn
 * server: the list with its sorts, filters and search, the details with call, SMS and email, field
 * edits, linked properties, seller creation, the seller picker and appointment requests. Helpers
 * turn list adapters into last-name lists and view trees into text, and the assertions compare
 * those. Several tests then log in with login and read the saved seller back through run and
 * helper, so both what is shown and what was stored are checked. Tablet cases run under the
 * "large-land" qualifier, where panes replace new screens.
 */
package fr.daldafen.hektor.screens;

import static fr.daldafen.hektor.screens.Screens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import fr.daldafen.hektor.CreateAppointmentActivity;
import fr.daldafen.hektor.CreateSellerActivity;
import fr.daldafen.hektor.Host;
import fr.daldafen.hektor.PropertiesSelectActivity;
import fr.daldafen.hektor.PropertyDetailsActivity;
import fr.daldafen.hektor.R;
import fr.daldafen.hektor.SellerDetailsActivity;
import fr.daldafen.hektor.SellersListActivity;
import fr.daldafen.hektor.SellersSelectListActivity;
import fr.daldafen.hektor.StandIn;
import fr.daldafen.hektor.adapters.SelectablePropertiesArrayAdapter;
import fr.daldafen.hektor.fragments.AppointmentMandatoryDataStepFragment;
import fr.daldafen.hektor.fragments.SellerDetailsFragment;
import fr.daldafen.hektor.models.Appointment;
import fr.daldafen.hektor.models.Property;
import fr.daldafen.hektor.models.simplified.BasicSeller;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/**
 * Sellers: list, filters, search, details, edits, linked properties, creation, the seller picker
 * and appointment requests, from the program's start against the stand-in.
 */
public class SellerJobsScreensTest extends StandIn {

	/**
	 * The four sellers' last names in name order, which is also how the list first opens.
	 */
	private static final List<String> BY_NAME = Arrays.asList("Garnier", "Lambert", "SCI Les Tilleuls", "Vidal");

	/** Opens the sliding menu, then taps one of its rows. */
	private static Activity menuRow(Activity screen, int id) {
		// The sliding menu must be opened before one of its rows can be clicked; the screen
		// returned is the one followed after the row's click.
		click(screen, R.id.menuButton);
		return click(screen, id);
	}

	private static Activity tap(Activity screen, ListView list, int position) {
		// The row view passed is the on-screen child, position minus the first visible one, so the
		// position must be on screen.
		list.performItemClick(list.getChildAt(position - list.getFirstVisiblePosition()), position, 0);
		return Host.follow(screen);
	}

	private static ListView list(Activity screen, int containerId) {
		// Depth-first, so the first ListView under the container is used; null when there is none.
		return find(screen.findViewById(containerId), ListView.class);
	}

	/** The last names of the sellers listed in a container. */
	private static List<String> names(Activity screen) {
		ListView list = list(screen, R.id.content);
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// Every adapter item is cast to BasicSeller, so an item of another type throws.
			names.add(((BasicSeller) list.getAdapter().getItem(i)).lastName);
		}
		return names;
	}

	private static List<String> reversed(List<String> names) {
		// Reverses a copy; the list passed in is not changed.
		List<String> reversed = new ArrayList<String>(names);
		java.util.Collections.reverse(reversed);
		return reversed;
	}

	/** The texts shown under a view, joined with "|". */
	private static String texts(View view) {
		StringBuilder texts = new StringBuilder();
		// EditTexts and Buttons are TextViews too, so their text is included, e.g. a row with two
		// labels gives "a|b|".
		if (view instanceof TextView) {
			texts.append(((TextView) view).getText()).append('|');
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				texts.append(texts(((ViewGroup) view).getChildAt(i)));
			}
		}
		return texts.toString();
	}

	private static Intent nextStarted() {
		// Removes and returns the next start the application recorded, or null when there is none.
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	private static Activity sellers() {
		Activity list = click(signedIn(), R.id.mySellers);
		assertTrue(list instanceof SellersListActivity);
		return list;
	}

	/** Opens a seller from the list (by name order), on the details screen. */
	private static FragmentActivity seller(String lastName) {
		Activity list = sellers();
		// The position is the name's index in the current list order; an absent name gives -1.
		Activity details = tap(list, list(list, R.id.content), names(list).indexOf(lastName));
		assertTrue(details instanceof SellerDetailsActivity);
		return (FragmentActivity) details;
	}

	@Test
	public void listSortsByNameAndDateFiltersArchivedAndOpensASeller() {
		Activity list = sellers();
		assertEquals(BY_NAME, names(list));
		// The name row keeps ascending order on the first tap and reverses it on the second.
		assertEquals(BY_NAME, names(menuRow(list, R.id.nameRow)));
		assertEquals(reversed(BY_NAME), names(menuRow(list, R.id.nameRow)));
		List<String> newestFirst = Arrays.asList("SCI Les Tilleuls", "Garnier", "Vidal", "Lambert");
		// The date row sorts newest first, then oldest first.
		assertEquals(newestFirst, names(menuRow(list, R.id.dateRow)));
		assertEquals(reversed(newestFirst), names(menuRow(list, R.id.dateRow)));

		login("marie", "marie123");
		// Seller 204 is archived directly through the helper, not through the screens.
		run(l -> helper.updateSeller("204", "archive", "1", l));
		assertEquals(Arrays.asList("Vidal"), names(click(list, R.id.archivedRow)));
		// The oldest-first order set just before still applies, with the archived seller left out.
		assertEquals(Arrays.asList("Lambert", "Garnier", "SCI Les Tilleuls"), names(click(list, R.id.actualRow)));

		Activity details = tap(list, list(list, R.id.content), 1);
		assertTrue(details instanceof SellerDetailsActivity);
		// Only the tapped seller's id is passed to the details.
		assertEquals(Arrays.asList("202"), details.getIntent().getStringArrayListExtra("ids"));
		assertEquals("Mme Garnier Hélène", text(details, R.id.headerTitle));
	}

	@Test
	@Config(qualifiers = "large-land")
	public void tabletListSortsByItsHeadersAndComesBackFromTheSearch() {
		Activity list = sellers();
		assertEquals(BY_NAME, names(click(list, R.id.nameContainer)));
		assertEquals(reversed(BY_NAME), names(click(list, R.id.nameContainer)));
		List<String> oldestFirst = Arrays.asList("Lambert", "Vidal", "Garnier", "SCI Les Tilleuls");
		// On the tablet the date header sorts oldest first on its first click, the opposite of the
		// phone's menu row.
		assertEquals(oldestFirst, names(click(list, R.id.registerDateContainer)));
		assertEquals(reversed(oldestFirst), names(click(list, R.id.registerDateContainer)));

		menuRow(list, R.id.searchRow);
		// A second tap on the search row leaves the search and brings back the full list.
		assertEquals(BY_NAME, names(menuRow(list, R.id.searchRow)));
	}

	@Test
	public void searchRowListsTheMatchingSellers() {
		Activity list = menuRow(sellers(), R.id.searchRow);
		((EditText) list.findViewById(R.id.comment)).setText("garn");
		// Lets the filter run on the typed text before the list is read.
		Host.settle();
		assertEquals(Arrays.asList("Garnier"), names(list));

		assertEquals(BY_NAME, names(menuRow(list, R.id.searchRow)));
		list.onBackPressed();
		assertTrue(list.isFinishing());
	}

	@Test
	public void detailsShowTheSellerAndStartCallSmsAndEmail() {
		FragmentActivity details = seller("Lambert");
		assertEquals("M. Lambert Bernard", text(details, R.id.headerTitle));
		assertTrue(texts(details.findViewById(R.id.mobilePhone)).contains("06 10 20 30 40"));
		assertTrue(texts(details.findViewById(R.id.email)).contains("bernard.lambert@mail.example"));
		assertTrue(texts(details.findViewById(R.id.city)).contains("Caluire-et-Cuire"));
		assertTrue(texts(details.findViewById(R.id.negotiator)).contains("Lefèvre"));

		String[] tags = { "phones", "sms" };
		String[] uris = { "tel:0610203040", "sms:0610203040" };
		int[] buttons = { R.id.callButton, R.id.smsButton };
		for (int i = 0; i < buttons.length; i++) {
			details.findViewById(buttons[i]).performClick();
			// Lets the chooser dialog fragment be added before it is looked up by its tag.
			Host.settle();
			AlertDialog chooser = (AlertDialog) ((DialogFragment) details.getSupportFragmentManager().findFragmentByTag(tags[i])).getDialog();
			chooser.getListView().performItemClick(null, 0, 0);
			Intent started = nextStarted();
			assertEquals(Intent.ACTION_VIEW, started.getAction());
			// The number in the tel: and sms: Uris is the shown mobile number with its spaces
			// dropped.
			assertEquals(uris[i], started.getDataString());
		}
		details.findViewById(R.id.emailButton).performClick();
		// The email start wraps the mail intent in EXTRA_INTENT, as a chooser does.
		Intent email = nextStarted().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("bernard.lambert@mail.example", email.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);

		menuRow(details, R.id.appointmentsRow);
		assertTrue(texts(details.findViewById(R.id.content)).contains("Signature du mandat exclusif"));
		menuRow(details, R.id.informationRow);
		// The information row is tapped twice to check that only one details fragment ends up
		// added.
		menuRow(details, R.id.informationRow);
		int shown = 0;
		for (Fragment fragment : details.getSupportFragmentManager().getFragments()) {
			shown += fragment instanceof SellerDetailsFragment && fragment.isAdded() ? 1 : 0;
		}
		assertEquals(1, shown);
	}

	@Test
	@Config(qualifiers = "large-land")
	public void tabletDetailsCallTheSidePhonesAndOpenTheSellersProperties() {
		FragmentActivity details = seller("Garnier");
		assertTrue(details.findViewById(R.id.callButton).isEnabled());
		details.findViewById(R.id.callButton).performClick();
		Host.settle();
		((AlertDialog) ((DialogFragment) details.getSupportFragmentManager().findFragmentByTag("phones")).getDialog())
				.getListView().performItemClick(null, 0, 0);
		assertEquals("tel:0620304050", nextStarted().getDataString());

		// Position 1 of the linked properties opens the property details with both linked ids and
		// that position selected.
		Activity property = tap(details, list(details, R.id.properties_list), 1);
		assertTrue(property instanceof PropertyDetailsActivity);
		assertEquals(Arrays.asList("2", "5"), property.getIntent().getStringArrayListExtra("ids"));
		assertEquals(1, property.getIntent().getIntExtra("selected_position", -1));
	}

	@Test
	public void fieldEditedFromTheDetailsIsSaved() {
		FragmentActivity details = seller("Lambert");
		click(details, R.id.address);
		View editor = details.getSupportFragmentManager().findFragmentByTag("edit_dialog").getView();
		((EditText) editor.findViewById(R.id.value)).setText("12 rue des Lilas");
		click(details, editor.findViewById(R.id.saveButton));
		assertTrue(texts(details.findViewById(R.id.address)).contains("12 rue des Lilas"));
		// The phone field is stored under "home_phone", as read back below.
		click(details, R.id.phone);
		editor = details.getSupportFragmentManager().findFragmentByTag("edit_dialog").getView();
		((EditText) editor.findViewById(R.id.value)).setText("0472001122");
		click(details, editor.findViewById(R.id.saveButton));
		login("marie", "marie123");
		assertEquals("12 rue des Lilas", run(l -> helper.getSellerDetails("201", false, l)).value("address"));
		assertEquals("0472001122", run(l -> helper.getSellerDetails("201", false, l)).value("home_phone"));
	}

	@Test
	@Config(qualifiers = "large-land")
	public void tabletEditDialogSavesTheSeller() throws Exception {
		FragmentActivity details = seller("Lambert");
		click(details, R.id.contactData);
		((EditText) details.findViewById(R.id.mobilePhone)).setText("0699887766");
		((EditText) details.findViewById(R.id.notes)).setText("Rappeler en mai");
		// Uses the city helper of the buyer tests on the edit dialog's view; the city chosen is
		// saved as city_id "2".
		BuyerJobsScreensTest.pickCity(details.getSupportFragmentManager().findFragmentByTag("edit_dialog").getView(), "Villeur");
		click(details, R.id.save);
		assertTrue(texts(details.findViewById(R.id.sideContent)).contains("0699887766"));
		login("marie", "marie123");
		Result saved = run(l -> helper.getSellerDetails("201", false, l));
		// The notes field is saved as the seller's "comment".
		assertEquals("Rappeler en mai", saved.value("comment"));
		assertEquals("2", saved.value("city_id"));
	}

	@Test
	@Config(qualifiers = "large-land")
	public void propertyPickerLinksTheTickedPropertiesAndUnlinksTheOthers() {
		FragmentActivity details = seller("Garnier");
		Activity picker = click(details, R.id.createButton);
		assertTrue(picker instanceof PropertiesSelectActivity);
		menuRow(picker, R.id.searchRow);
		((EditText) picker.findViewById(R.id.input)).setText("a");
		click(picker, R.id.searchButton);
		ListView properties = list(picker, R.id.content);
		SelectablePropertiesArrayAdapter adapter = (SelectablePropertiesArrayAdapter) properties.getAdapter();
		// The picker starts with the seller's linked properties already ticked.
		assertEquals(Arrays.asList("2", "5"), adapter.getSelectedIds());

		List<String> ids = new ArrayList<String>();
		for (int i = 0; i < adapter.getCount(); i++) {
			ids.add(((Property) adapter.getItem(i)).getExternalId());
		}
		// Positions come from the adapter's own order; tapping 2 unticks it and tapping 1 ticks
		// it.
		tap(picker, properties, ids.indexOf("2"));
		tap(picker, properties, ids.indexOf("1"));
		// Saving returns to the details screen itself.
		assertEquals(details, click(picker, R.id.saveButton));

		ListView linked = list(details, R.id.properties_list);
		List<String> shown = new ArrayList<String>();
		for (int i = 0; i < linked.getAdapter().getCount(); i++) {
			shown.add(((Property) linked.getAdapter().getItem(i)).getExternalId());
		}
		// Property 2 is unlinked and 1 added after 5.
		assertEquals(Arrays.asList("5", "1"), shown);
	}

	@Test
	public void createRowCreatesASellerOnceTheMandatoryFieldsAreFilled() {
		Activity list = sellers();
		Activity create = menuRow(list, R.id.createRow);
		assertTrue(create instanceof CreateSellerActivity);
		((EditText) create.findViewById(R.id.lastName)).setText("Morel");
		// A last name alone keeps the create screen open and shows the mandatory-data toast.
		assertEquals(create, click(create, R.id.nextStepButton));
		assertEquals(create.getString(R.string.fill_mandatory_data_error), ShadowToast.getTextOfLatestToast());

		((EditText) create.findViewById(R.id.firstName)).setText("Luc");
		((EditText) create.findViewById(R.id.mobilePhone)).setText("0611223344");
		assertEquals(list, click(create, R.id.nextStepButton));
		// The new seller appears in the list in its name-order place.
		assertEquals(Arrays.asList("Garnier", "Lambert", "Morel", "SCI Les Tilleuls", "Vidal"), names(list));
	}

	@Test
	@Config(qualifiers = "large-land")
	public void mandateLinksACreatedOrAPickedSeller() {
		FragmentActivity details = seller("Garnier");
		Activity property = tap(details, list(details, R.id.properties_list), 0);
		menuRow(property, R.id.mandatRow);

		Activity create = click(property, R.id.addButton);
		assertTrue(create instanceof CreateSellerActivity);
		((EditText) create.findViewById(R.id.lastName)).setText("Morel");
		((EditText) create.findViewById(R.id.firstName)).setText("Luc");
		// From a mandate, a last and first name are enough: the creation returns to the property.
		assertEquals(property, click(create, R.id.nextStepButton));
		// The created seller's id goes back in the result intent.
		assertTrue(shadowOf(create).getResultIntent().hasExtra("created_seller_external_id"));
		assertTrue(texts(property.findViewById(R.id.sellers)).contains("M. Morel Luc"));

		Activity picker = click(property, R.id.searchButton);
		assertTrue(picker instanceof SellersSelectListActivity);
		assertEquals(property, tap(picker, list(picker, R.id.content), names(picker).indexOf("SCI Les Tilleuls")));
		// The picker answers with the tapped seller's external id, here 203.
		assertEquals("203", shadowOf(picker).getResultIntent().getStringExtra("selected_external_id"));
		String sellers = texts(property.findViewById(R.id.sellers));
		assertTrue(sellers, sellers.contains("Mme Garnier Hélène") && sellers.contains("SCI Les Tilleuls") && sellers.contains("M. Morel Luc"));
	}

	@Test
	public void phoneSellerPickerSearchesAndReturnsTheTappedSeller() {
		Activity menu = signedIn();
		// Opened straight from the main menu, without a seller details screen before it.
		Activity picker = Host.open(new Intent(menu, SellersSelectListActivity.class));
		assertEquals(BY_NAME, names(picker));
		menuRow(picker, R.id.searchRow);
		// The second tap on the search row leaves the search again; back then finishes the picker.
		menuRow(picker, R.id.searchRow);
		picker.onBackPressed();
		assertTrue(picker.isFinishing());

		picker = Host.open(new Intent(Host.follow(menu), SellersSelectListActivity.class));
		((EditText) picker.findViewById(R.id.comment)).setText("vid");
		Host.settle();
		assertEquals(Arrays.asList("Vidal"), names(picker));
		// A null view is passed; the click at position 0 alone sets the result and finishes.
		list(picker, R.id.content).performItemClick(null, 0, 0);
		assertTrue(picker.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
		assertEquals("204", shadowOf(picker).getResultIntent().getStringExtra("selected_external_id"));
	}

	@Test
	public void requestAppointmentOpensTheAppointmentCreationWithTheSeller() {
		Activity create = menuRow(seller("Lambert"), R.id.requestAppointmentRow);
		assertTrue(create instanceof CreateAppointmentActivity);
		// The seller's id and name are passed as extras; the name is first name then last name.
		assertEquals("201", create.getIntent().getStringExtra("seller_external_id"));
		assertEquals("M. Bernard Lambert", create.getIntent().getStringExtra("seller_name"));
		AppointmentMandatoryDataStepFragment step = (AppointmentMandatoryDataStepFragment) ((FragmentActivity) create)
				.getSupportFragmentManager().findFragmentById(R.id.content);
		// The first step's model already holds the seller's id.
		assertEquals("201", ((Appointment) step.getModel()).getSeller());
	}

	@Test
	@Config(qualifiers = "large-land")
	public void tabletRequestAppointmentOpensTheStepInPlace() {
		FragmentActivity details = seller("Lambert");
		// On the tablet the details screen stays in front and the step opens in its content area.
		assertEquals(details, menuRow(details, R.id.requestAppointmentRow));
		Fragment step = details.getSupportFragmentManager().findFragmentById(R.id.content);
		assertTrue(step instanceof AppointmentMandatoryDataStepFragment);
		assertTrue(texts(step.getView().findViewById(R.id.contactContainer)).contains("M. Bernard Lambert"));
		assertFalse(details.isFinishing());
	}
}
