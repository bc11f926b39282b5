/*
 * Robolectric UI tests of the property screens: the list and its sorting and searches, the details
 * tabs and their field editors, map moves, mandate sellers, property creation and the property
 * picker. The static helpers chain taps and editors, and each returns the activity now in front,
 * so a test reassigns its screen variable after every step. Fields are found by the parameter name
 * their FieldView descriptor carries, not by view id. Values the server holds are read back
 * through onServer, which uses the test's helper rather than the screens. Several helpers are
 * package-visible static so that other test classes can reach them, as this class does with
 * BuyerJobsScreensTest.pickCity.
 */
package fr.daldafen.hektor.screens;

import static fr.daldafen.hektor.screens.Screens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListPopupWindow;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

import fr.daldafen.hektor.CreateAppointmentActivity;
import fr.daldafen.hektor.CreatePropertyActivity;
import fr.daldafen.hektor.Host;
import fr.daldafen.hektor.PropertiesSelectActivity;
import fr.daldafen.hektor.PropertyDetailsActivity;
import fr.daldafen.hektor.R;
import fr.daldafen.hektor.SellerDetailsActivity;
import fr.daldafen.hektor.StandIn;
import fr.daldafen.hektor.fragments.PropertyMandatFragment;
import fr.daldafen.hektor.fragments.PropertySectorFragment;
import fr.daldafen.hektor.models.PropertyType;
import fr.daldafen.hektor.views.FieldView;
import fr.daldafen.hektor.views.MenuItemView;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import kankan.wheel.widget.WheelView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/**
 * Properties: list, search, details, edits, map, mandate, creation and the property picker.
 */
public class PropertyJobsScreensTest extends StandIn {

	/** The properties list with the properties for sale listed, newest first. */
	static Activity forSale() {
		// Opens the properties list, sets the offer wheel to the sale value and runs the search.
		Activity list = click(signedIn(), R.id.myProperties);
		return click(choose(list, R.id.offer, "Vente"), R.id.search);
	}

	/** The details of a property for sale, opened from the list (on tablets, through its preview). */
	static Activity details(String title) {
		Activity list = forSale();
		// The title must be in the list. On a phone the row tap starts the details screen, while
		// on a tablet it returns the same list, which then shows a preview in its side container
		// whose showDetails button opens the details.
		Activity details = row(list, titles(list).indexOf(title));
		if (details == list) {
			details = click(list, fragment(list, R.id.sideContent).getView().findViewById(R.id.showDetails));
		}
		return details;
	}

	/** Taps a field, turns the wheel of its editor to the value it shows as that text and saves. */
	static Activity choose(Activity screen, Object field, String value) {
		// field may be a view or an Integer id, dispatched to the matching click overload.
		screen = field instanceof View ? click(screen, (View) field) : click(screen, (Integer) field);
		// The wheel is looked up from the window of the screen the tap returned, not just its
		// content view.
		WheelView wheel = find(screen.getWindow().getDecorView(), WheelView.class);
		List<String> shown = new ArrayList<String>();
		// Reads the text each wheel item would show, trimmed, so the wanted value can be matched
		// to its index.
		for (int i = 0; i < wheel.getViewAdapter().getItemsCount(); i++) {
			shown.add(find(wheel.getViewAdapter().getItem(i, wheel), TextView.class).getText().toString().trim());
		}
		// The failure message lists every shown text when the value is missing.
		assertTrue(value + " not in " + shown, shown.contains(value));
		// Turns the wheel to the first item showing that text before the save button stores it.
		wheel.setCurrentItem(shown.indexOf(value));
		return click(screen, R.id.saveButton);
	}

	/** Taps a field, types in its editor and saves. */
	static Activity type(Activity screen, View field, String text) {
		// Every text editor exposes its EditText under the id value.
		screen = click(screen, field);
		((EditText) screen.findViewById(R.id.value)).setText(text);
		return click(screen, R.id.saveButton);
	}

	/** Types in a search box, waits for the typing pause the box waits for, and taps the first row. */
	static Activity search(Activity screen, String text) throws InterruptedException {
		((EditText) screen.findViewById(R.id.comment)).setText(text);
		// Both the wall clock (by sleeping) and the main looper's clock (by idleFor) move on 1600
		// ms, so the typing pause passes whichever clock measures it.
		Thread.sleep(1600);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1600));
		screen = Host.follow(screen);
		ListView list = find(screen.findViewById(R.id.content), ListView.class);
		// A hidden empty view shows the results have arrived before row 0 is tapped.
		assertFalse(screen.findViewById(R.id.empty).isShown());
		list.performItemClick(list.getChildAt(0), 0, 0);
		// The tapped result may close the picker, so the screen in front is followed again.
		return Host.follow(screen);
	}

	static List<String> titles(Activity screen) {
		ListView list = find(screen.findViewById(R.id.content), ListView.class);
		List<String> titles = new ArrayList<String>();
		// Goes through the adapter with a null convertView, so every listed item is read,
		// including rows not laid out.
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			titles.add(((TextView) row.findViewById(R.id.title)).getText().toString());
		}
		return titles;
	}

	static Activity row(Activity screen, int position) {
		ListView list = find(screen.findViewById(R.id.content), ListView.class);
		// getChildAt only covers laid-out rows, so the view passed may be null; the position alone
		// picks the item. Host.follow returns the same activity when none was started, which
		// details() and the tablet test rely on.
		list.performItemClick(list.getChildAt(position), position, 0);
		return Host.follow(screen);
	}

	/** A row of the sliding menu, or any view of the screen. */
	static View view(Activity screen, int id) {
		// Searching from the decor view also reaches views outside the content view, such as the
		// sliding menu rows.
		return screen.getWindow().getDecorView().findViewById(id);
	}

	/** The field of the screen that edits a parameter. */
	static FieldView field(View root, String paramName) {
		// A depth-first search that checks a view before its children and returns the first
		// FieldView whose descriptor names the parameter. Views without a descriptor are skipped,
		// and null comes back when nothing matches.
		if (root instanceof FieldView && ((FieldView) root).getDescriptor() != null
				&& paramName.equals(((FieldView) root).getDescriptor().getParamName())) {
			return (FieldView) root;
		}
		for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
			FieldView found = field(((ViewGroup) root).getChildAt(i), paramName);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	static FieldView field(Activity screen, String paramName) {
		return field(screen.getWindow().getDecorView(), paramName);
	}

	/** The value a field shows. */
	static String shown(FieldView field) {
		// The input view inside a field is tagged with the string form of the R.integer.input
		// resource, which is how it is found here.
		String tag = Integer.toString(field.getResources().getInteger(R.integer.input));
		// Non-breaking (U+00A0) and narrow non-breaking (U+202F) spaces, which French number
		// formatting puts between thousands and before the euro sign, become plain spaces, so "485
		// 000 €" can be compared with a literal.
		return ((TextView) field.findViewWithTag(tag)).getText().toString().replace('\u00a0', ' ').replace('\u202f', ' ').trim();
	}

	/** A text the property details of the server hold now. */
	String onServer(String id, String column) {
		// Asks the server for the property's details through the helper's getPropertyDetails call,
		// run waits for the answer, and one column of it is returned as text.
		return run(l -> helper.getPropertyDetails(id, false, l)).value(column);
	}

	static Fragment fragment(Activity screen, int containerId) {
		// Only works on screens that are FragmentActivity instances; any other screen fails the
		// cast.
		return ((FragmentActivity) screen).getSupportFragmentManager().findFragmentById(containerId);
	}

	static void setLocation(double latitude, double longitude) {
		// Enables the GPS provider on the shadow location manager and makes the given point,
		// stamped with the current time, its last known location.
		LocationManager locations = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
		Location here = new Location(LocationManager.GPS_PROVIDER);
		here.setLatitude(latitude);
		here.setLongitude(longitude);
		here.setTime(System.currentTimeMillis());
		shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		shadowOf(locations).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
	}

	/** A touch that goes down and up on a view, or a fling from one x to another. */
	static void touch(View view, float fromX, float toX) {
		// All three events share the same down time and a fixed y of 10, spaced 20 ms apart. The
		// move lies halfway, so 400 to 100 passes through 250, a leftward fling, while equal x
		// values give a plain tap, as the map test uses with 0 and 0.
		long time = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, fromX, 10, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(time, time + 20, MotionEvent.ACTION_MOVE, (fromX + toX) / 2, 10, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(time, time + 40, MotionEvent.ACTION_UP, toX, 10, 0));
	}

	/** The text of a plain (not editable) field of a details container. */
	static String label(View root, int containerId) {
		// Reads the uncustomized_field text inside the given container, for values shown without
		// an editor.
		return ((TextView) root.findViewById(containerId).findViewById(R.id.uncustomized_field)).getText().toString();
	}

	/** The titles of the listed properties whose row is checked. */
	static List<String> checked(Activity screen) {
		ListView list = find(screen.findViewById(R.id.content), ListView.class);
		List<String> titles = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			// A row counts as checked when its arrow image has a drawable set.
			if (((ImageView) row.findViewById(R.id.arrow)).getDrawable() != null) {
				titles.add(((TextView) row.findViewById(R.id.title)).getText().toString());
			}
		}
		return titles;
	}

	static int count(View root, String paramName) {
		// field(root, ...) only returns root itself when root is a matching FieldView, so each
		// view counts at most once. The recursion then adds up the matches of the whole subtree.
		int count = field(root, paramName) == root ? 1 : 0;
		for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
			count += count(((ViewGroup) root).getChildAt(i), paramName);
		}
		return count;
	}

	@Test
	public void listSortsSearchesAndOpensTheDetails() throws Exception {
		Activity list = forSale();
		List<String> newestFirst = titles(list);
		// Eight properties are for sale, newest first.
		assertEquals(8, newestFirst.size());
		assertEquals("Loft atypique", newestFirst.get(0));
		// Tapping the date row reverses the order: the newest title moves from first to last.
		list = click(list, view(list, R.id.dateRow));
		assertEquals("Maison de ville rénovée", titles(list).get(0));
		assertEquals("Loft atypique", titles(list).get(7));

		list = click(list, view(list, R.id.advancedSearchRow));
		list = choose(list, R.id.type, "Appartement");
		// Type apartment plus a maximum price of 400000 leaves two properties.
		list = click(list, field(list, "price_range"));
		((EditText) list.findViewById(R.id.maxValue)).setText("400000");
		list = click(click(list, R.id.saveButton), R.id.search);
		assertEquals(List.of("T4 traversant", "Appartement T3 lumineux"), titles(list));

		list = click(list, view(list, R.id.searchRow));
		((EditText) list.findViewById(R.id.input)).setText("piscine");
		list = click(list, R.id.searchButton);
		assertEquals(List.of("Villa avec piscine"), titles(list));

		// Without a known location, the nearby search only shows a toast and lists nothing new.
		list = click(click(list, view(list, R.id.advancedSearchRow)), R.id.searchNearby);
		assertEquals(list.getString(R.string.location_unavailable), ShadowToast.getTextOfLatestToast());
		// With a GPS point set, the same button lists the two properties near it.
		setLocation(45.7676, 4.8344);
		list = click(list, R.id.searchNearby);
		assertEquals(List.of("Loft atypique", "Appartement T3 lumineux"), titles(list));

		Activity details = row(list, 0);
		assertTrue(details instanceof PropertyDetailsActivity);
		assertEquals("Loft atypique", shown(field(details, "titre")));
	}

	@Test
	public void advancedSearchNarrowsByStateStatusSurfaceAndCities() throws Exception {
		Activity list = forSale();
		list = click(list, view(list, R.id.advancedSearchRow));
		// The second field lookup runs on the screen held before the first tap, so the same state
		// field is tapped twice; its value ends at Archive.
		list = click(click(list, field(list, "etat")), field(list, "etat"));
		assertEquals("Archive", shown(field(list, "etat")));
		list = click(list, R.id.search);
		assertEquals(List.of("Maison de ville rénovée"), titles(list));

		list = click(list, view(list, R.id.advancedSearchRow));
		// Tapping the state field again moves it on, then the status wheel is set to the active
		// value.
		list = choose(click(list, field(list, "etat")), field(list, "status"), "Actif");
		// A minimum surface of 100 keeps the two larger properties among the active ones.
		list = click(list, field(list, "surface_range"));
		((EditText) list.findViewById(R.id.minValue)).setText("100");
		list = click(click(list, R.id.saveButton), R.id.search);
		assertEquals(List.of("Villa avec piscine", "Maison familiale avec jardin"), titles(list));

		list = click(list, view(list, R.id.advancedSearchRow));
		list = click(list, field(list, "idVilles"));
		AutoCompleteTextView city = (AutoCompleteTextView) list.findViewById(R.id.city);
		city.setText("Sainte");
		// The city box asks the server from its filter's own thread.
		for (int i = 0; i < 200 && city.getAdapter().getCount() == 0; i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		city.showDropDown();
		shadowOf(Looper.getMainLooper()).idle();
		city.setListSelection(0);
		shadowOf(Looper.getMainLooper()).idle();
		((ListPopupWindow) read(city, "mPopup")).performItemClick(0);
		list = click(Host.follow(list), R.id.save);
		assertEquals("Sainte-Foy-lès-Lyon", shown(field(list, "idVilles")));
		// the editor opens again on every saved city
		list = click(list, field(list, "idVilles"));
		// Adds a second city through the helper of the buyer tests.
		BuyerJobsScreensTest.pickCity(list.getWindow().getDecorView(), "Villeur");
		list = click(Host.follow(list), R.id.save);
		assertEquals("Sainte-Foy-lès-Lyon, Villeurbanne", shown(field(list, "idVilles")));
		list = click(list, field(list, "idVilles"));
		// The editor shows one row per saved city, two here.
		assertEquals(2, ((ViewGroup) list.findViewById(R.id.citiesSelector)).getChildCount());
		list = click(list, R.id.save);
		list = click(list, R.id.search);
		// Both cities together with the earlier criteria leave a single property.
		assertEquals(List.of("Villa avec piscine"), titles(list));
	}

	@Test
	@Config(qualifiers = "large-land-hdpi")
	public void tabletPreviewsThePropertyBeforeItsDetails() {
		Activity list = forSale();
		// the divider keeps its own height, 1dp cut to 1 pixel, not its image's
		assertEquals(1, find(list.findViewById(R.id.content), ListView.class).getDividerHeight());
		// On a tablet the row tap keeps the list in front and fills the side preview instead.
		assertTrue(row(list, 1) == list);
		View preview = fragment(list, R.id.sideContent).getView();
		assertEquals("Local commercial centre-ville", ((TextView) preview.findViewById(R.id.title)).getText().toString());
		Activity details = click(list, preview.findViewById(R.id.showDetails));
		assertTrue(details instanceof PropertyDetailsActivity);
		assertEquals("Local commercial centre-ville", shown(field(details, "titre")));
	}

	@Test
	public void apartmentSummaryEndsWithItsSurface() {
		View info = fragment(details("Appartement T3 lumineux"), R.id.content).getView();
		// The summary joins type, room count and surface, with the surface last.
		assertEquals("Appartement, 3 pièces, 68 m²", ((TextView) info.findViewById(R.id.summary).findViewById(R.id.details)).getText().toString());
	}

	@Test
	public void detailsShowTheInformationMandateAndSectorTabs() {
		Activity details = details("Maison familiale avec jardin");
		View info = fragment(details, R.id.content).getView();
		// The photo container shows its count, and the third thumbnail has its image loaded.
		assertEquals("3 photos", label(info, R.id.photosContainer));
		assertNotNull(((ImageView) info.findViewById(R.id.third)).getDrawable());
		assertEquals("DOS-0001", label(info, R.id.fileNumberContainer));
		assertTrue(((TextView) info.findViewById(R.id.summary).findViewById(R.id.details)).getText().toString().startsWith("Maison, 6 pièces"));
		assertEquals("Lefèvre Marie", label(info, R.id.negotiatorContainer));
		assertEquals("Maison familiale avec jardin", shown(field(info, "titre")));
		assertTrue(shown(field(info, "corps")).startsWith("Belle maison de 1978"));
		assertEquals("485 000 €", shown(field(info, "prix")));
		assertEquals("Caluire-et-Cuire", shown(field(info, "idville")));
		ViewGroup sections = (ViewGroup) info.findViewById(R.id.additionalDetails);
		int buttons = 0;
		// Counts the direct children of the extra details that are FieldView section buttons;
		// there must be 5.
		for (int i = 0; i < sections.getChildCount(); i++) {
			buttons += sections.getChildAt(i) instanceof FieldView ? 1 : 0;
		}
		assertEquals(5, buttons);
		// Tapping the exterior section opens a view in which the garden field shows its value.
		details = click(details, field(info, "ag_exterieur"));
		assertEquals("Oui", shown(field(fragment(details, R.id.content).getView(), "JARDIN")));

		details = click(details, view(details, R.id.mandatRow));
		View mandate = fragment(details, R.id.content).getView();
		assertEquals("M-0001", shown(field(mandate, "NO_MANDAT")));
		// The mandate start date field must appear exactly once in the mandate tab.
		assertEquals(1, count(mandate, "DateDebutMandat"));
		assertEquals("M. Lambert Bernard", ((TextView) mandate.findViewById(R.id.uncustomized_name)).getText().toString().trim());

		details = click(details, view(details, R.id.sectorRow));
		View sector = fragment(details, R.id.content).getView();
		assertEquals("8 chemin des Vignes", shown(field(sector, "adresse")));
		assertEquals("Caluire-et-Cuire", shown(field(sector, "idville")));
		assertEquals("Montessuy", shown(field(sector, "QUARTIER")));
		assertEquals("Plateau", shown(field(sector, "SECTEUR")));
		// The map button is enabled because the property has coordinates.
		assertTrue(sector.findViewById(R.id.mapButton).isEnabled());
	}

	@Test
	@Config(qualifiers = "large-land")
	public void tabletSwipesMoveBetweenTheTabs() {
		Activity details = details("Maison familiale avec jardin");
		// A leftward fling over the first TextView of the tab moves on one tab, from information
		// to mandate and then to sector; a rightward fling goes back one.
		touch(find(fragment(details, R.id.content).getView(), TextView.class), 400, 100);
		details = Host.follow(details);
		assertTrue(fragment(details, R.id.content) instanceof PropertyMandatFragment);
		touch(find(fragment(details, R.id.content).getView(), TextView.class), 400, 100);
		details = Host.follow(details);
		assertTrue(fragment(details, R.id.content) instanceof PropertySectorFragment);
		touch(find(fragment(details, R.id.content).getView(), TextView.class), 100, 400);
		details = Host.follow(details);
		assertTrue(fragment(details, R.id.content) instanceof PropertyMandatFragment);
	}

	@Test
	public void editorsSaveTheFieldOnTheServer() throws Exception {
		Activity details = details("Maison familiale avec jardin");
		details = type(details, field(details, "titre"), "Maison rénovée");
		assertEquals("Maison rénovée", shown(field(details, "titre")));
		// The saved title is also checked on the server.
		assertEquals("Maison rénovée", onServer("1", "TITLE"));
		details = type(details, field(details, "prix"), "490000");
		// The raw price 490000 is shown formatted with a thousands space and the euro sign.
		assertEquals("490 000 €", shown(field(details, "prix")));
		details = type(details, field(details, "corps"), "Maison\nlumineuse");
		assertEquals("Maison\nlumineuse", shown(field(details, "corps")));
		// The city editor is a search box: typing Bron and taking the first result saves the city,
		// whose server id must be 5.
		details = search(click(details, field(details, "idville")), "Bron");
		assertEquals("Bron", shown(field(details, "idville")));
		assertEquals("5", onServer("1", "CITY_ID"));

		// Opens the exterior section, then sets the garden wheel to Non; the server stores it in
		// upper case.
		details = choose(click(details, field(details, "ag_exterieur")), field(details, "JARDIN"), "Non");
		assertEquals("Non", shown(field(details, "JARDIN")));
		assertEquals("NON", onServer("1", "GARDEN"));
		// Back leaves the section so another one, the equipment section, can be opened.
		details.onBackPressed();
		details = click(Host.follow(details), field(details, "equipements"));
		details = click(details, field(details, "interphone"));
		((CheckBox) details.findViewById(R.id.value)).setChecked(true);
		details = click(details, R.id.saveButton);
		assertEquals("OUI", shown(field(details, "interphone")));
		assertEquals("OUI", onServer("1", "INTERCOM"));

		details = click(details, view(details, R.id.mandatRow));
		details = click(details, field(details, "DateDebutMandat"));
		// The date editor must leave its save button reachable on screen.
		assertTrue(onScreen(details.findViewById(R.id.saveButton)));
		((android.widget.DatePicker) details.findViewById(R.id.value)).updateDate(2024, 2, 15);
		details = click(details, R.id.saveButton);
		assertEquals("2024-03-15", shown(field(details, "DateDebutMandat")));
	}

	@Test
	public void cancelAndReadOnlyPropertiesChangeNothing() {
		Activity details = details("Maison familiale avec jardin");
		details = click(details, field(details, "titre"));
		// The editor is a fragment tagged edit_dialog; cancelling removes it and leaves both the
		// screen and the server unchanged.
		assertNotNull(((FragmentActivity) details).getSupportFragmentManager().findFragmentByTag("edit_dialog"));
		((EditText) details.findViewById(R.id.value)).setText("Autre titre");
		details = click(details, R.id.cancelButton);
		assertNull(((FragmentActivity) details).getSupportFragmentManager().findFragmentByTag("edit_dialog"));
		assertEquals("Maison familiale avec jardin", shown(field(details, "titre")));
		assertEquals("Maison familiale avec jardin", onServer("1", "TITLE"));

		// Finishing the details brings the list back to the front.
		details.finish();
		Activity list = Host.follow(details);
		details = row(list, titles(list).indexOf("Villa avec piscine"));
		details = click(details, field(details, "titre"));
		// The villa's title is read-only, so tapping it opens no editor.
		assertNull(((FragmentActivity) details).getSupportFragmentManager().findFragmentByTag("edit_dialog"));
	}

	@Test
	public void menuRowsChangeStateVisibilityAndStatus() {
		Activity details = details("Maison familiale avec jardin");
		// The archived row sets the state on the server, becomes selected, and disables the action
		// that would archive again.
		details = click(details, view(details, R.id.archivedRow));
		assertEquals("archive", onServer("1", "state"));
		assertTrue(view(details, R.id.archivedRow).isSelected());
		assertFalse(view(details, R.id.actualRow).isSelected());
		assertFalse(((MenuItemView) view(details, R.id.makeArchivedRow)).isEditable());

		details = click(details, view(details, R.id.makeActualRow));
		assertEquals("actuel", onServer("1", "state"));
		assertTrue(view(details, R.id.actualRow).isSelected());

		details = click(details, view(details, R.id.hiddenRow));
		// Hiding sets the server's shared flag to 0.
		assertEquals("0", onServer("1", "shared"));
		assertTrue(view(details, R.id.hiddenRow).isSelected());
		assertFalse(((MenuItemView) view(details, R.id.makeHiddenRow)).isEditable());

		ViewGroup statuses = (ViewGroup) view(details, R.id.statuses);
		// The last child of the status group is the status the server then stores as sold, which
		// can no longer be chosen once set.
		MenuItemView sold = (MenuItemView) statuses.getChildAt(statuses.getChildCount() - 1);
		details = click(details, sold);
		assertEquals("vendu", onServer("1", "status"));
		// Reads the status group again from the current screen, using the child count taken before
		// the tap.
		assertFalse(((MenuItemView) ((ViewGroup) view(details, R.id.statuses)).getChildAt(statuses.getChildCount() - 1)).isEditable());
	}

	@Test
	public void mapTapMovesThePropertyOnlyOnceConfirmed() throws Exception {
		Activity details = details("Maison familiale avec jardin");
		details = click(details, view(details, R.id.sectorRow));
		// The navigate button starts an ACTION_VIEW intent whose address carries the property's
		// coordinates; the shadow application records it.
		view(details, R.id.navigate).performClick();
		Intent navigate = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, navigate.getAction());
		assertEquals("http://maps.google.com/maps?daddr=45.7973,4.8436", navigate.getDataString());

		details = click(details, view(details, R.id.mapButton));
		SupportMapFragment map = (SupportMapFragment) fragment(details, R.id.content);
		// Reads the markers list kept by the map object by reflection and takes the first marker's
		// position to check the property's latitude.
		MarkerOptions marker = (MarkerOptions) ((List<?>) read(map.getMap(), "markers")).get(0);
		assertEquals(45.7973, ((LatLng) read(marker, "position")).latitude, 1e-6);
		// The same map tap is made twice. Cancelling the confirmation keeps the stored latitude,
		// and accepting moves it.
		for (int button : new int[] { DialogInterface.BUTTON_NEGATIVE, DialogInterface.BUTTON_POSITIVE }) {
			touch(map.getView(), 0, 0);
			details = Host.follow(details);
			DialogFragment confirmation = (DialogFragment) ((FragmentActivity) details).getSupportFragmentManager().findFragmentByTag("confirmation");
			((AlertDialog) confirmation.getDialog()).getButton(button).performClick();
			details = Host.follow(details);
			assertEquals(button == DialogInterface.BUTTON_NEGATIVE, "45.7973".equals(onServer("1", "LATITUDE")));
		}
		// After confirming, the sector tab is shown again, with a latitude larger than the
		// original.
		assertTrue(fragment(details, R.id.content) instanceof PropertySectorFragment);
		assertTrue(Double.parseDouble(onServer("1", "LATITUDE")) > 45.7973);
	}

	@Test
	public void mandateLinksAndUnlinksSellers() throws Exception {
		Activity details = details("Maison familiale avec jardin");
		details = click(details, view(details, R.id.mandatRow));
		// Searching for a seller from the mandate tab links the first result to the property.
		details = search(click(details, view(details, R.id.searchButton)), "Vidal");
		// The add button opens a seller creation screen; its next step returns to the details with
		// the new seller linked last.
		Activity creation = click(details, view(details, R.id.addButton));
		((EditText) creation.findViewById(R.id.lastName)).setText("Neuf");
		((EditText) creation.findViewById(R.id.firstName)).setText("Paul");
		details = click(creation, R.id.nextStepButton);
		assertTrue(details instanceof PropertyDetailsActivity);
		assertEquals(List.of("M. Lambert Bernard", "M. Vidal Marc", "M. Neuf Paul"), sellers(details));

		// findViewById returns the first arrow in the sellers group, that of the first seller, and
		// tapping it unlinks that seller on the server too.
		details = click(details, view(details, R.id.sellers).findViewById(R.id.arrow));
		assertEquals(List.of("M. Vidal Marc", "M. Neuf Paul"), sellers(details));
		assertFalse(onServer("1", "SELLERS_LIST").contains("Lambert"));
		assertTrue(onServer("1", "SELLERS_LIST").contains("Neuf"));
	}

	/** What a view keeps to itself: the map stand-in's markers and where each is, a city box's drop-down. */
	static Object read(Object object, String name) throws Exception {
		// Climbs the class chain until a class declares a field with that name, so inherited
		// private fields are found; the name must exist somewhere in the chain.
		Class<?> type = object.getClass();
		while (!List.of(type.getDeclaredFields()).stream().anyMatch(f -> f.getName().equals(name))) {
			type = type.getSuperclass();
		}
		Field field = type.getDeclaredField(name);
		// setAccessible lets a private field be read.
		field.setAccessible(true);
		return field.get(object);
	}

	static List<String> sellers(Activity details) {
		List<String> names = new ArrayList<String>();
		ViewGroup sellers = (ViewGroup) view(details, R.id.sellers);
		for (int i = 0; i < sellers.getChildCount(); i++) {
			TextView name = (TextView) sellers.getChildAt(i).findViewById(R.id.uncustomized_name);
			// Only children with a name view are sellers; other children of the group are skipped.
			if (name != null) {
				names.add(name.getText().toString().trim());
			}
		}
		return names;
	}

	@Test
	public void creationAsksTheMandatoryDataThenOpensTheProperty() throws Exception {
		// The location is set first so the creation screen can prefill latitude and longitude with
		// it.
		setLocation(45.75, 4.85);
		Activity list = click(signedIn(), R.id.myProperties);
		Activity creation = click(list, view(list, R.id.createRow));
		assertTrue(creation instanceof CreatePropertyActivity);
		Spinner types = (Spinner) creation.findViewById(R.id.propertyTypes);
		// Selects the spinner item whose type name is Maison; without a break, the last match
		// would win.
		for (int i = 0; i < types.getCount(); i++) {
			if ("Maison".equals(((PropertyType) types.getItemAtPosition(i)).getName())) {
				types.setSelection(i);
			}
		}
		creation = click(creation, R.id.nextStepButton);
		assertEquals("45.75", shown(field(creation, "latitude")));
		assertEquals("4.85", shown(field(creation, "longitude")));
		creation = type(creation, field(creation, "titre"), "Maison neuve");
		// With only the title filled, the next step shows the missing-data toast and stays on the
		// creation screen.
		creation = click(creation, R.id.nextStepButton);
		assertEquals(creation.getString(R.string.fill_mandatory_data_error), ShadowToast.getTextOfLatestToast());
		assertTrue(creation instanceof CreatePropertyActivity);

		creation = type(creation, field(creation, "prix"), "250000");
		creation = search(click(creation, field(creation, "idville")), "Oullins");
		creation = type(creation, field(creation, "adresse"), "3 rue Neuve");
		creation = type(creation, field(creation, "nbpieces"), "4");
		creation = type(creation, field(creation, "SURF_CARREZ"), "90");
		// Once every mandatory field and the mandate type are set, the next step opens the new
		// property's details.
		Activity details = click(choose(creation, field(creation, "TYPE_MANDAT"), "Simple"), R.id.nextStepButton);
		assertTrue(details instanceof PropertyDetailsActivity);
		assertEquals("Maison neuve", shown(field(details, "titre")));
		assertEquals("Oullins", shown(field(details, "idville")));
		// The summary reflects the chosen type and the 4 rooms typed.
		assertTrue(((TextView) details.findViewById(R.id.summary).findViewById(R.id.details)).getText().toString().startsWith("Maison, 4 pièces"));
	}

	@Test
	public void appointmentRequestCarriesThePropertyAndThePickerAddsOthers() {
		Activity details = details("Maison familiale avec jardin");
		Activity appointment = click(details, view(details, R.id.requestAppointmentRow));
		assertTrue(appointment instanceof CreateAppointmentActivity);
		// The appointment screen starts with the property it was asked from.
		assertEquals(List.of("Maison familiale avec jardin"), appointmentProperties(appointment));

		Activity picker = click(appointment, R.id.addButton);
		assertTrue(picker instanceof PropertiesSelectActivity);
		picker = click(choose(picker, R.id.offer, "Vente"), R.id.search);
		// Each row tap in the picker toggles that property's check and keeps the picker in front.
		picker = row(picker, titles(picker).indexOf("Loft atypique"));
		picker = row(picker, titles(picker).indexOf("T4 traversant"));
		assertEquals(List.of("Loft atypique", "T4 traversant"), checked(picker));
		// Saving replaces the appointment's properties with the checked ones, in list order.
		appointment = click(picker, R.id.saveButton);
		assertTrue(appointment instanceof CreateAppointmentActivity);
		assertEquals(List.of("Loft atypique", "T4 traversant"), appointmentProperties(appointment));
	}

	static List<String> appointmentProperties(Activity appointment) {
		List<String> titles = new ArrayList<String>();
		ViewGroup list = (ViewGroup) appointment.findViewById(R.id.propertiesList);
		// Collects the titles of the property rows; children without a title view are skipped.
		for (int i = 0; i < list.getChildCount(); i++) {
			TextView title = (TextView) list.getChildAt(i).findViewById(R.id.title);
			if (title != null) {
				titles.add(title.getText().toString());
			}
		}
		return titles;
	}

	@Test
	@Config(qualifiers = "large-land")
	public void sellerPickerKeepsThePreselectedPropertiesChecked() {
		Activity sellers = click(signedIn(), R.id.mySellers);
		Activity seller = row(sellers, 0);
		assertTrue(seller instanceof SellerDetailsActivity);
		Activity picker = click(seller, R.id.createButton);
		picker = click(choose(picker, R.id.offer, "Vente"), R.id.search);
		// The picker opens with the seller's current properties already checked.
		assertEquals(List.of("Loft atypique", "Appartement T3 lumineux"), checked(picker));
		// Tapping a checked row unchecks it and tapping another checks it, so saving leaves the
		// apartment and the house.
		picker = row(picker, titles(picker).indexOf("Loft atypique"));
		picker = row(picker, titles(picker).indexOf("Maison familiale avec jardin"));
		seller = click(picker, R.id.saveButton);
		assertTrue(seller instanceof SellerDetailsActivity);
		ListView properties = find(seller.findViewById(R.id.properties_list), ListView.class);
		List<String> titles = new ArrayList<String>();
		// Reads every row the adapter holds, not only those laid out, to list the seller's saved
		// properties.
		for (int i = 0; i < properties.getAdapter().getCount(); i++) {
			View row = properties.getAdapter().getView(i, null, properties);
			titles.add(((TextView) row.findViewById(R.id.title)).getText().toString());
		}
		assertEquals(List.of("Appartement T3 lumineux", "Maison familiale avec jardin"), titles);
	}
}
