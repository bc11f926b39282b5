/*
 * Robolectric JUnit tests that drive the buyers screens the way a user would. Each test starts
 * from the buyers list reached from the signed-in main menu, then taps rows, header and menu rows,
 * editors and wizard buttons, and checks the names, fields and started intents that result. The
 * helpers build list rows straight from adapters, read field values through a shared tag, and
 * reach editors through the fragment tagged "edit_dialog". After most taps the tests call
 * Host.settle or Host.follow, so queued work has run and the next screen is known before anything
 * is read. Tests configured with large-land qualifiers check the tablet layouts, where the details
 * screen keeps the buyer in a side panel beside the criteria.
 */
package fr.daldafen.hektor.screens;

import static fr.daldafen.hektor.screens.Screens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AutoCompleteTextView;
import android.widget.ListPopupWindow;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import fr.daldafen.hektor.BuyerDetailsActivity;
import fr.daldafen.hektor.CreateAppointmentActivity;
import fr.daldafen.hektor.CreateBuyerActivity;
import fr.daldafen.hektor.Host;
import fr.daldafen.hektor.PropertyDetailsActivity;
import fr.daldafen.hektor.R;
import fr.daldafen.hektor.StandIn;
import fr.daldafen.hektor.fragments.BuyerCriteriaFragment;
import fr.daldafen.hektor.views.PropertyListItemView;

import com.dorlaren.wordpress.DateTimePicker;

import kankan.wheel.widget.WheelView;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.joda.time.DateTime;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Buyers from the program's start: the list, its filters and search, a buyer's details, edits,
 * criteria and matches, creation, and an appointment for a buyer.
 */
public class BuyerJobsScreensTest extends StandIn {

	/** The buyers list, from the main menu. */
	private static Activity buyers() {
		// Each test builds its list this way, so the list always opens on the signed-in user's own
		// buyers, not on all buyers.
		return click(signedIn(), R.id.myBuyers);
	}

	/** The names shown by the rows of the first list under the screen's content. */
	private static List<String> names(Activity screen) {
		// Rows come from the adapter with no view to reuse, so rows not laid out on screen are
		// read too, and the count is the adapter's count rather than the number of visible
		// children.
		ListView list = find(screen.findViewById(R.id.content), ListView.class);
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			// Only the name view is read, so a test that checks only names passes whatever the
			// row's other fields show.
			names.add(((TextView) row.findViewById(R.id.uncustomized_name)).getText().toString());
		}
		return names;
	}

	/**
	 * Tapping a row of the first list under the content view, with a row built fresh from the
	 * adapter.
	 */
	private static Activity tapRow(Activity screen, int position) {
		ListView list = find(screen.findViewById(R.id.content), ListView.class);
		// The position is passed as both position and row id, so a listener that reads the id gets
		// the position.
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
		// Host.follow gives back the screen the tap led to, and callers cast or check that screen.
		return Host.follow(screen);
	}

	private static List<String> reversed(List<String> list) {
		// The copy keeps the caller's expected list in its first order, so the list can still be
		// compared after the reversed one is used.
		List<String> reversed = new ArrayList<String>(list);
		Collections.reverse(reversed);
		return reversed;
	}

	/** The header title, written 100 ms after it is set. */
	private static String header(Activity screen) {
		// Without settling first, the header would still hold the text it had before the delayed
		// write.
		Host.settle();
		return Screens.text(screen, R.id.headerTitle);
	}

	/**
	 * Reads a text view under any root, such as a row built by the adapter or the side panel.
	 */
	private static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	@Test
	public void listShowsMyOrAllBuyersSortedFromTheHeadersAndTheMenu() {
		Activity list = buyers();
		// The user's own three buyers, in name order.
		assertEquals(Arrays.asList("Mme Dubois Claire", "M. Moreau Julien", "M. Roux Nicolas"), names(list));
		ListView rows = find(list.findViewById(R.id.content), ListView.class);
		// The second row is built alone to check its counters and the values of its summary
		// fields.
		View moreau = rows.getAdapter().getView(1, null, rows);
		assertEquals("1", text(moreau, R.id.green_counter));
		assertEquals("1", text(moreau, R.id.red_counter));
		assertEquals("250000 €", text(moreau.findViewById(R.id.minPrice), R.id.value));
		assertEquals("Maison Appartement", text(moreau.findViewById(R.id.types), R.id.value));
		assertEquals("Lyon Caluire-et-Cuire", text(moreau.findViewById(R.id.cities), R.id.value));

		// The all-buyers tab widens the list to five, still in name order.
		click(list, R.id.allBuyers);
		List<String> byName = Arrays.asList("M. Bernard Thomas", "Mme Dubois Claire", "M. Moreau Julien",
				"Mme Petit Amélie", "M. Roux Nicolas");
		List<String> byDate = Arrays.asList("M. Roux Nicolas", "M. Moreau Julien", "Mme Dubois Claire",
				"M. Bernard Thomas", "Mme Petit Amélie");
		assertEquals(byName, names(list));
		// The first tap on the date header sorts by register date; a second tap on the same header
		// reverses that order.
		click(list, R.id.registerDateContainer);
		assertEquals(byDate, names(list));
		click(list, R.id.registerDateContainer);
		assertEquals(reversed(byDate), names(list));
		click(list, R.id.nameContainer);
		assertEquals(byName, names(list));

		// The sliding menu's sort rows act on the same list as the headers; here a second tap on
		// the name row turns name order into its reverse.
		click(list, R.id.dateRow);
		assertEquals(reversed(byDate), names(list));
		click(list, R.id.nameRow);
		assertEquals(byName, names(list));
		click(list, R.id.nameRow);
		assertEquals(reversed(byName), names(list));
		// The sliding menu's own "my buyers" row opens a new list; the list's context row switches tabs.
		click(list, list.findViewById(R.id.contextItemsContainer).findViewById(R.id.myBuyersRow));
		// The descending name order is kept when switching back, so the three buyers come in
		// reverse name order.
		assertEquals(Arrays.asList("M. Roux Nicolas", "M. Moreau Julien", "Mme Dubois Claire"), names(list));
	}

	@Test
	public void searchRowListsTheMatchingBuyersAndOpensOne() {
		Activity list = buyers();
		// The search row shows the search field, and typing in it filters the list once the host
		// has settled.
		click(list, R.id.searchRow);
		((TextView) list.findViewById(R.id.comment)).setText("Petit");
		Host.settle();
		assertEquals(Arrays.asList("Mme Petit Amélie"), names(list));

		Activity details = tapRow(list, 0);
		assertTrue(details instanceof BuyerDetailsActivity);
		// The details screen gets only the ids of the rows listed, so paging from it stays within
		// the search result.
		assertEquals(Arrays.asList("104"), details.getIntent().getStringArrayListExtra("ids"));
		assertEquals("Mme Petit Amélie", header(details));

		// Back from the search, the list shown is the one the sort rows act on.
		details.finish();
		Host.follow(details);
		// With the search row tapped again, the list holds the three buyers of the user's own tab,
		// and two name-row taps sort it in descending name order.
		click(list, R.id.searchRow);
		click(list, R.id.nameRow);
		click(list, R.id.nameRow);
		assertEquals(Arrays.asList("M. Roux Nicolas", "M. Moreau Julien", "Mme Dubois Claire"), names(list));
	}

	/** Types a city name and taps the first suggestion the server gives. */
	static void pickCity(View chooser, String name) throws Exception {
		AutoCompleteTextView city = (AutoCompleteTextView) chooser.findViewById(R.id.city);
		city.requestFocus();
		city.setText(name);
		// Suggestions come from the server, so the loop waits up to ten seconds of real time; if
		// none come, the loop ends and reading the first suggestion fails.
		long deadline = System.currentTimeMillis() + 10000;
		while (city.getAdapter().getCount() == 0 && System.currentTimeMillis() < deadline) {
			Host.settle();
		}
		city.showDropDown();
		// AutoCompleteTextView does not expose its popup, so reflection reads the private field by
		// name to reach the list of suggestions.
		Field popup = AutoCompleteTextView.class.getDeclaredField("mPopup");
		popup.setAccessible(true);
		ListView suggestions = ((ListPopupWindow) popup.get(city)).getListView();
		// The first suggestion is tapped with id 0, and the settle afterwards lets the chooser
		// record the chosen city.
		suggestions.performItemClick(suggestions.getAdapter().getView(0, null, suggestions), 0, 0);
		Host.settle();
	}

	@Test
	@Config(qualifiers = "large-land")
	public void filtersNarrowTheListAndClearingThemRestoresIt() throws Exception {
		Activity list = buyers();
		// A buyer without criteria has no new properties.
		run(l -> helper.insertBuyer("M.", "Garnier", "", "Hugo", "", "", "", l));
		// A buyer with no criteria is inserted just before, so the all-buyers tab now lists six.
		click(list, R.id.allBuyers);
		List<String> all = Arrays.asList("M. Bernard Thomas", "Mme Dubois Claire", "M. Garnier Hugo", "M. Moreau Julien",
				"Mme Petit Amélie", "M. Roux Nicolas");
		assertEquals(all, names(list));

		click(list, R.id.archivedRow);
		// The archived filter leaves one buyer; the current filter gives back the first five in
		// name order, so the inserted buyer sits last in that list and is the one dropped.
		assertEquals(Arrays.asList("M. Roux Nicolas"), names(list));
		click(list, R.id.actualRow);
		assertEquals(all.subList(0, 5), names(list));
		// The new-properties filter drops the buyer with no criteria and one other.
		click(list, R.id.newPropertiesRow);
		assertEquals(Arrays.asList("M. Bernard Thomas", "Mme Dubois Claire", "M. Moreau Julien", "Mme Petit Amélie"),
				names(list));
		click(list, R.id.allPropertiesRow);
		assertEquals(all.subList(0, 5), names(list));

		click(list, R.id.citiesRow);
		// A city is typed and the first suggestion taken; saving narrows the list to two buyers.
		pickCity(list.findViewById(R.id.content), "Villeur");
		click(list, R.id.save);
		assertEquals(Arrays.asList("M. Bernard Thomas", "Mme Dubois Claire"), names(list));
		// Reopening the city filter and cancelling clears it, and the five current buyers are
		// listed again.
		click(list, R.id.citiesRow);
		click(list, R.id.cancelButton);
		assertEquals(all.subList(0, 5), names(list));

		// Types sit three to a row; the last row holds the fourth and fifth.
		click(list, R.id.propertyTypesRow);
		ViewGroup types = (ViewGroup) list.findViewById(R.id.propertyTypesSelector);
		assertEquals(2, types.getChildCount());
		// The second row's second child is the fifth property type.
		click(list, ((ViewGroup) types.getChildAt(1)).getChildAt(1));
		// On this large landscape layout the save button must be visible, not scrolled off, once a
		// type is chosen.
		assertTrue(onScreen(list.findViewById(R.id.save)));
		click(list, R.id.save);
		assertEquals(Arrays.asList("Mme Petit Amélie"), names(list));
		click(list, R.id.propertyTypesRow);
		click(list, R.id.cancelButton);
		assertEquals(all.subList(0, 5), names(list));

		click(list, R.id.offerRow);
		// The offer selector is laid out like the types: the second row's first child is the
		// fourth offer.
		click(list, ((ViewGroup) ((ViewGroup) list.findViewById(R.id.propertyTypesSelector)).getChildAt(1)).getChildAt(0));
		assertEquals(Arrays.asList("M. Bernard Thomas"), names(list));
		click(list, R.id.offerRow);
		// A second offer widens the list to the buyers of either.
		click(list, ((ViewGroup) ((ViewGroup) list.findViewById(R.id.propertyTypesSelector)).getChildAt(0)).getChildAt(0));
		assertEquals(Arrays.asList("M. Bernard Thomas", "Mme Dubois Claire", "M. Moreau Julien", "Mme Petit Amélie"),
				names(list));
		click(list, R.id.offerRow);
		click(list, R.id.cancelButton);
		assertEquals(all.subList(0, 5), names(list));

		// The price filter with bounds 250000 and 450000 leaves one buyer.
		click(list, R.id.priceRow);
		((TextView) list.findViewById(R.id.minValue)).setText("250000");
		((TextView) list.findViewById(R.id.maxValue)).setText("450000");
		click(list, R.id.save);
		assertEquals(Arrays.asList("Mme Dubois Claire"), names(list));
		click(list, R.id.priceRow);
		((TextView) list.findViewById(R.id.minValue)).setText("0");
		((TextView) list.findViewById(R.id.maxValue)).setText(Integer.toString(Integer.MAX_VALUE));
		click(list, R.id.save);
		assertEquals(all.subList(0, 5), names(list));

		// A text search, then a filter: the filter applies to the whole list.
		TextView query = (TextView) list.findViewById(R.id.query);
		query.setText("Petit");
		// The done action stands in for the keyboard's done key, which submits the query.
		query.onEditorAction(EditorInfo.IME_ACTION_DONE);
		Host.settle();
		assertEquals(Arrays.asList("Mme Petit Amélie"), names(list));
		// The archived filter then lists the archived buyer, who did not match the text, so the
		// filter acts on the whole list rather than on the search result.
		click(list, R.id.archivedRow);
		assertEquals(Arrays.asList("M. Roux Nicolas"), names(list));
	}

	private static String field(Activity screen, int id) {
		// The decor view covers the whole window, so a field can be found wherever it sits on the
		// screen.
		return field(screen.getWindow().getDecorView(), id);
	}

	/** The value shown by a field, its spaces (no-break ones in prices) as plain spaces. */
	private static String field(View root, int id) {
		ViewGroup field = (ViewGroup) root.findViewById(id);
		// The value view carries a tag equal to the text of the R.integer.input resource. The
		// regex \h matches any horizontal space, no-break ones included, so "500 000 €" compares
		// the same whichever space the formatter used.
		return ((TextView) field.findViewWithTag(Integer.toString(root.getResources().getInteger(R.integer.input)))).getText().toString().replaceAll("\\h", " ");
	}

	/** Taps the chooser dialog's first option and returns the screen the app asked to open. */
	private static Intent chooseFirstOption() {
		// Settling first lets the chooser dialog show, so getLatestDialog returns it and not an
		// older dialog.
		Host.settle();
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		// No row view is passed; the click reaches the dialog's listener with position and id 0.
		dialog.getListView().performItemClick(null, 0, 0);
		Host.settle();
		// getNextStartedActivity removes the intent it returns from Robolectric's queue, so each
		// call reads the next screen started.
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	/** The property rows of the criteria screen (separators left out). */
	private static List<View> matches(Activity screen) {
		// The results view mixes property rows with other children, so only PropertyListItemView
		// children are kept; indexes in the tests count property rows only.
		ViewGroup results = (ViewGroup) screen.findViewById(R.id.results);
		List<View> rows = new ArrayList<View>();
		for (int i = 0; i < results.getChildCount(); i++) {
			if (results.getChildAt(i) instanceof PropertyListItemView) {
				rows.add(results.getChildAt(i));
			}
		}
		return rows;
	}

	@Test
	public void detailsShowTheBuyerContactsCriteriaMatchesAndAppointments() {
		Activity details = tapRow(buyers(), 1);
		assertEquals("M. Moreau Julien", header(details));
		assertEquals("06 11 22 33 44", field(details, R.id.mobilePhone));
		assertEquals("julien.moreau@mail.example", field(details, R.id.email));
		assertEquals("Lyon", field(details, R.id.city));
		assertEquals("Lefèvre", field(details, R.id.negotiator));
		assertEquals("Cherche proche écoles", field(details, R.id.notes));

		details.findViewById(R.id.callButton).performClick();
		// The number is shown with spaces, but the intent's data carries the digits alone.
		assertEquals("tel:0611223344", chooseFirstOption().getData().toString());
		details.findViewById(R.id.smsButton).performClick();
		assertEquals("sms:0611223344", chooseFirstOption().getData().toString());
		details.findViewById(R.id.emailButton).performClick();
		// The email button starts a chooser that wraps the real intent in EXTRA_INTENT, so the
		// recipient is read from the wrapped intent.
		Intent email = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals("julien.moreau@mail.example",
				((Intent) email.getParcelableExtra(Intent.EXTRA_INTENT)).getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);

		// The criteria row shows the buyer's criteria with the matching properties listed below
		// them.
		click(details, R.id.criteriaRow);
		assertEquals("500 000 €", field(details, R.id.maxPriceContainer));
		assertEquals("Maison, Appartement", field(details, R.id.propertyTypeContainer));
		assertEquals("Maison familiale avec jardin", text(matches(details).get(0), R.id.title));
		// The old-results tab lists properties already matched before; the new-results tab lists
		// the rest.
		click(details, R.id.oldResults);
		assertEquals("Appartement T3 lumineux", text(matches(details).get(0), R.id.title));
		click(details, R.id.newResults);
		// The first new match's arrow shows its actions; after viewInAgency the new tab is empty
		// and the old tab holds two matches, so the property has moved from one tab to the other.
		click(details, matches(details).get(0).findViewById(R.id.arrow));
		click(details, R.id.viewInAgency);
		assertEquals(0, matches(details).size());
		click(details, R.id.oldResults);
		assertEquals(2, matches(details).size());
		// The property screen gets the ids of the whole old list and the index of the row tapped,
		// so it can page through the list.
		Activity property = click(details, matches(details).get(1));
		assertTrue(property instanceof PropertyDetailsActivity);
		assertEquals(Arrays.asList("1", "2"), property.getIntent().getStringArrayListExtra("ids"));
		assertEquals(1, property.getIntent().getIntExtra("selected_position", -1));

		property.finish();
		// Host.follow after finish brings the details screen back to the front before more taps.
		Host.follow(property);
		click(details, R.id.appointmentsRow);
		ViewGroup appointments = (ViewGroup) details.findViewById(R.id.appointments);
		List<String> titles = new ArrayList<String>();
		// The appointments view holds children with no title view, so only children with a title
		// are read.
		for (int i = 0; i < appointments.getChildCount(); i++) {
			TextView title = (TextView) appointments.getChildAt(i).findViewById(R.id.title);
			if (title != null) {
				titles.add(title.getText().toString());
			}
		}
		assertEquals(Arrays.asList("Visite de la maison avec M. Moreau", "Seconde visite du T3"), titles);
	}

	@Test
	@Config(qualifiers = "large-land-ldpi")
	public void tabletSidePanelShowsTheBuyerBesideItsCriteria() {
		Activity list = buyers();
		// the divider keeps its own height, 2dp cut to 1 pixel, not its image's
		assertEquals(1, find(list.findViewById(R.id.content), ListView.class).getDividerHeight());
		Activity details = tapRow(list, 1);
		View side = details.findViewById(R.id.sideContent);
		assertEquals("M. Moreau Julien", text(side, R.id.uncustomized_name));
		assertEquals("Maison, Appartement", field(side, R.id.propertyTypeContainer));
		// The agenda count is halved, counting two children per appointment, so this checks for
		// two appointments.
		assertEquals(2, ((ViewGroup) side.findViewById(R.id.agendaList)).getChildCount() / 2);
		assertEquals("Maison familiale avec jardin", text(matches(details).get(0), R.id.title));
		// The side panel's call button must be enabled, and it leads to the same chooser as on the
		// phone layout.
		assertTrue(side.findViewById(R.id.callButton).isEnabled());
		side.findViewById(R.id.callButton).performClick();
		assertEquals("tel:0611223344", chooseFirstOption().getData().toString());
	}

	/** Taps a field and returns the view of the editor it opens. */
	private static View edit(Activity screen, View field) {
		click(screen, field);
		// The editor is the fragment tagged "edit_dialog", and its view is what tests fill in;
		// with no such fragment shown, getView fails on null.
		return ((FragmentActivity) screen).getSupportFragmentManager().findFragmentByTag("edit_dialog").getView();
	}

	@Test
	public void fieldEditsAreSavedAndShown() {
		Activity details = tapRow(buyers(), 1);
		View editor = edit(details, details.findViewById(R.id.notes));
		((TextView) editor.findViewById(R.id.value)).setText("Veut un jardin");
		click(details, editor.findViewById(R.id.saveButton));
		assertEquals("Veut un jardin", field(details, R.id.notes));
		editor = edit(details, details.findViewById(R.id.address));
		((TextView) editor.findViewById(R.id.value)).setText("3 rue Neuve");
		click(details, editor.findViewById(R.id.saveButton));
		assertEquals("3 rue Neuve", field(details, R.id.address));
		editor = edit(details, details.findViewById(R.id.mobilePhone));
		((TextView) editor.findViewById(R.id.value)).setText("0472001122");
		click(details, editor.findViewById(R.id.saveButton));

		// Saved: a new screen reads them back.
		details.finish();
		// Going back gives the list, and tapping the same row builds a new details screen, so the
		// values shown come from what was stored.
		Activity again = tapRow(Host.follow(details), 1);
		assertEquals("Veut un jardin", field(again, R.id.notes));
		assertEquals("3 rue Neuve", field(again, R.id.address));
		assertEquals("04 72 00 11 22", field(again, R.id.mobilePhone));
		again.findViewById(R.id.callButton).performClick();
		assertEquals("tel:0472001122", chooseFirstOption().getData().toString());
	}

	@Test
	public void criteriaEditsAreSavedAndTheMatchesFollow() {
		Activity details = tapRow(buyers(), 1);
		click(details, R.id.criteriaRow);
		View criteria = details.findViewById(R.id.content);

		// Saving 450000 shows it grouped by thousands with the currency sign, and this lower
		// maximum leaves no match.
		View editor = edit(details, criteria.findViewById(R.id.maxPriceContainer));
		((TextView) editor.findViewById(R.id.value)).setText("450000");
		click(details, editor.findViewById(R.id.saveButton));
		assertEquals("450 000 €", field(criteria, R.id.maxPriceContainer));
		assertEquals(0, matches(details).size());

		editor = edit(details, criteria.findViewById(R.id.minRoomsContainer));
		((TextView) editor.findViewById(R.id.value)).setText("3");
		click(details, editor.findViewById(R.id.saveButton));
		assertEquals("3", field(criteria, R.id.minRoomsContainer));

		editor = edit(details, criteria.findViewById(R.id.propertyTypeContainer));
		assertTrue(onScreen(editor.findViewById(R.id.saveButton)));
		ListView types = (ListView) editor.findViewById(R.id.values);
		// Only visible children of the types list are searched; tapping the checked type unchecks
		// it and leaves the other.
		for (int i = 0; i < types.getChildCount(); i++) {
			TextView type = find(types.getChildAt(i), TextView.class);
			if ("Maison".equals(type.getText().toString())) {
				type.performClick();
			}
		}
		click(details, editor.findViewById(R.id.saveButton));
		assertEquals("Appartement", field(criteria, R.id.propertyTypeContainer));

		editor = edit(details, criteria.findViewById(R.id.citiesContainer));
		// The arrow of the first chosen city removes it, and the other city is left.
		click(details, ((ViewGroup) editor.findViewById(R.id.citiesSelector)).getChildAt(0).findViewById(R.id.arrow));
		click(details, editor.findViewById(R.id.save));
		assertEquals("Caluire-et-Cuire", field(criteria, R.id.citiesContainer));

		editor = edit(details, criteria.findViewById(R.id.offerTypeContainer));
		((WheelView) editor.findViewById(R.id.values)).setCurrentItem(1);
		// Wheel item 1 is the option shown afterwards as the offer type.
		click(details, editor.findViewById(R.id.saveButton));
		assertEquals("Location", field(criteria, R.id.offerTypeContainer));

		// Saved: the buyer's criteria read again, and the matches of the new criteria.
		click(details, R.id.criteriaRow);
		criteria = details.findViewById(R.id.content);
		assertEquals("Location", field(criteria, R.id.offerTypeContainer));
		assertEquals("Appartement", field(criteria, R.id.propertyTypeContainer));
		assertEquals("Caluire-et-Cuire", field(criteria, R.id.citiesContainer));
		assertEquals("450 000 €", field(criteria, R.id.maxPriceContainer));
		assertEquals(0, matches(details).size());
	}

	@Test
	@Config(qualifiers = "large-land")
	public void tabletEditDialogAndCriteriaEditsShowTheSavedValues() throws Exception {
		Activity details = tapRow(buyers(), 1);
		View side = details.findViewById(R.id.sideContent);
		// On the tablet the contact block opens one dialog holding all the contact fields.
		click(details, side.findViewById(R.id.contactData));
		View dialog = ((FragmentActivity) details).getSupportFragmentManager().findFragmentByTag("edit_dialog").getView();
		((TextView) dialog.findViewById(R.id.lastName)).setText("Moreau-Blanc");
		((TextView) dialog.findViewById(R.id.workPhone)).setText("0478787878");
		((TextView) dialog.findViewById(R.id.address)).setText("3 rue Neuve");
		((Spinner) dialog.findViewById(R.id.titleChooser)).setSelection(1);
		pickCity(dialog, "Villeur");
		// The header name shows the title chosen in the spinner, the new last name and the first
		// name.
		click(details, dialog.findViewById(R.id.save));
		assertEquals("Mme Moreau-Blanc Julien", text(side, R.id.uncustomized_name));

		click(details, side.findViewById(R.id.contactData));
		dialog = ((FragmentActivity) details).getSupportFragmentManager().findFragmentByTag("edit_dialog").getView();
		assertEquals("0478787878", text(dialog, R.id.workPhone));
		assertEquals("3 rue Neuve", text(dialog, R.id.address));
		// The buyer's stored record is read back through the helper, so the picked city is checked
		// in storage and not only on screen.
		assertEquals("2", run(l -> helper.getBuyerDetails("101", false, l)).value("city_id"));
		// Back closes the dialog before the criteria pane is used.
		details.onBackPressed();

		// A criterion edited in the criteria pane shows in both panes.
		View editor = edit(details, details.findViewById(R.id.content).findViewById(R.id.maxPriceContainer));
		((TextView) editor.findViewById(R.id.value)).setText("450000");
		click(details, editor.findViewById(R.id.saveButton));
		assertEquals("450 000 €", field(details.findViewById(R.id.content), R.id.maxPriceContainer));
		// One save updates both the criteria pane and the side panel.
		assertEquals("450 000 €", field(side, R.id.maxPriceContainer));
	}

	/**
	 * The wizard steps end 100 ms after their request's result: the host's settling may return
	 * before, so time goes on once more.
	 */
	private static Activity afterDelay(Activity screen) {
		Host.settle();
		// Returns the screen that follows, which tests compare with the list to show the wizard
		// has closed.
		return Host.follow(screen);
	}

	private static void type(Activity screen, int id, String text) {
		((TextView) screen.findViewById(id)).setText(text);
	}

	@Test
	public void createButtonOpensTheWizardThatCreatesTheBuyerAndItsCriteria() throws Exception {
		Activity list = buyers();
		Activity create = click(list, R.id.createButton);
		assertTrue(create instanceof CreateBuyerActivity);
		type(create, R.id.lastName, "Garnier");
		// A last name alone does not meet the required fields, so the wizard stays put and shows
		// the error toast.
		click(create, R.id.nextStepButton);
		assertEquals(create.getString(R.string.fill_mandatory_data_error), ShadowToast.getTextOfLatestToast());

		type(create, R.id.firstName, "Léa");
		type(create, R.id.mobilePhone, "0612121212");
		type(create, R.id.email, "lea.garnier@mail.example");
		// The title is chosen by the view tagged with its label.
		click(create, create.findViewById(R.id.titlesContainer).findViewWithTag("Mme"));
		View editor = edit(create, create.findViewById(R.id.sourceField));
		((WheelView) editor.findViewById(R.id.values)).setCurrentItem(1);
		click(create, editor.findViewById(R.id.saveButton));
		// Wheel item 1 of the source editor shows as this label once saved.
		assertEquals("Vitrine", field(create, R.id.sourceField));
		// afterDelay covers the step's delayed end, so the criteria step is showing before its
		// fields are tapped.
		afterDelay(click(create, R.id.nextStepButton));

		// The criteria step edits the new buyer's criteria one by one.
		editor = edit(create, create.findViewById(R.id.offerTypeContainer));
		((WheelView) editor.findViewById(R.id.values)).setCurrentItem(0);
		click(create, editor.findViewById(R.id.saveButton));
		editor = edit(create, create.findViewById(R.id.maxPriceContainer));
		((TextView) editor.findViewById(R.id.value)).setText("400000");
		click(create, editor.findViewById(R.id.saveButton));
		editor = edit(create, create.findViewById(R.id.propertyTypeContainer));
		// The first visible type is checked; the assertions below show it is the type kept.
		find(((ListView) editor.findViewById(R.id.values)).getChildAt(0), TextView.class).performClick();
		click(create, editor.findViewById(R.id.saveButton));
		editor = edit(create, create.findViewById(R.id.citiesContainer));
		pickCity(editor, "Villeur");
		click(create, editor.findViewById(R.id.save));
		assertEquals("Villeurbanne", field(create, R.id.citiesContainer));
		assertEquals("Appartement", field(create, R.id.propertyTypeContainer));
		// The last step returns to the list screen itself, not to a new list.
		assertEquals(list, afterDelay(click(create, R.id.nextStepButton)));

		// The new buyer belongs to the user's own buyers and takes the second place in name order,
		// so row 1 opens her.
		assertEquals(Arrays.asList("Mme Dubois Claire", "Mme Garnier Léa", "M. Moreau Julien", "M. Roux Nicolas"), names(list));
		Activity details = tapRow(list, 1);
		assertEquals("lea.garnier@mail.example", field(details, R.id.email));
		click(details, R.id.criteriaRow);
		View criteria = details.findViewById(R.id.content);
		assertEquals("Vente", field(criteria, R.id.offerTypeContainer));
		assertEquals("400 000 €", field(criteria, R.id.maxPriceContainer));
		assertEquals("Appartement", field(criteria, R.id.propertyTypeContainer));
		assertEquals("Villeurbanne", field(criteria, R.id.citiesContainer));
		// The new criteria find matches at once, the first of which is checked by title.
		assertEquals("T4 traversant", text(matches(details).get(0), R.id.title));
	}

	@Test
	@Config(qualifiers = "large-land")
	public void tabletCreationTakesTheBuyerAndItsCriteriaInOneStep() throws Exception {
		Activity list = buyers();
		Activity create = click(list, R.id.createButton);
		type(create, R.id.lastName, "Garnier");
		type(create, R.id.firstName, "Léa");
		((Spinner) create.findViewById(R.id.title)).setSelection(1);
		// The first offer option, which later reads back as the sale option.
		click(create, ((ViewGroup) ((ViewGroup) create.findViewById(R.id.offersContainer)).getChildAt(0)).getChildAt(0));
		type(create, R.id.maxPrice, "400000");
		// The property types sit three to a row; the last row holds the fourth and fifth.
		ViewGroup types = (ViewGroup) create.findViewById(R.id.propertyTypesSelector);
		assertEquals(2, types.getChildCount());
		// The first type button of the first row is the one that reads back as the single chosen
		// type.
		click(create, ((ViewGroup) types.getChildAt(0)).getChildAt(0));
		pickCity(create.findViewById(R.id.content), "Villeur");
		// On the tablet one create button saves the buyer and the criteria together and returns to
		// the list.
		assertEquals(list, afterDelay(click(create, R.id.createButton)));

		assertEquals(Arrays.asList("Mme Dubois Claire", "Mme Garnier Léa", "M. Moreau Julien", "M. Roux Nicolas"), names(list));
		Activity details = tapRow(list, 1);
		View side = details.findViewById(R.id.sideContent);
		assertEquals("Vente", field(side, R.id.offerTypeContainer));
		assertEquals("400 000 €", field(side, R.id.maxPriceContainer));
		assertEquals("Appartement", field(side, R.id.propertyTypeContainer));
		assertEquals("Villeurbanne", field(side, R.id.citiesContainer));
	}

	@Test
	public void appointmentRequestOpensTheCreationWithTheBuyerAndAVisit() {
		Activity details = tapRow(buyers(), 0);
		Activity create = click(details, R.id.requestAppointmentRow);
		assertTrue(create instanceof CreateAppointmentActivity);
		// The contact shows title, first name and last name, an order unlike the list rows.
		assertEquals("Mme Claire Dubois", field(create, R.id.contactContainer));
		// The appointment type comes preset to a visit.
		assertEquals("Visite", field(create, R.id.appointmentTypeContainer));
	}

	@Test
	@Config(qualifiers = "large-land")
	public void tabletAppointmentStepOpensInPlaceAndClosesWhenDone() {
		Activity details = tapRow(buyers(), 0);
		click(details, R.id.requestAppointmentRow);
		View step = details.findViewById(R.id.content);
		assertEquals("Mme Claire Dubois", field(step, R.id.contactContainer));
		assertEquals("Visite", field(step, R.id.appointmentTypeContainer));
		// A start date is set through its editor before the step can go on.
		View editor = edit(details, step.findViewById(R.id.startDateContainer));
		((DateTimePicker) editor.findViewById(R.id.value)).setDateTime(new DateTime(2027, 2, 3, 10, 0));
		click(details, editor.findViewById(R.id.saveButton));
		// On the tablet the step opens within the details screen, and the next-step button ends it
		// there.
		afterDelay(click(details, step.findViewById(R.id.nextStepButton)));

		// Once done, the large content pane shows the buyer's criteria fragment again.
		assertTrue(((FragmentActivity) details).getSupportFragmentManager().findFragmentByTag("large_content")
				instanceof BuyerCriteriaFragment);
		// The halved agenda count now gives three appointments, one more than the two checked in
		// the side-panel test.
		assertEquals(3, ((ViewGroup) details.findViewById(R.id.agendaList)).getChildCount() / 2);
	}
}
