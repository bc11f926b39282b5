/*
 * Drives the agenda screens by taps and typed text, and checks what they show. It covers the month
 * grid with a count per day, the day notebook with appointments placed by hour, and the list of
 * coming appointments. It also covers the details screen with its field editors, and creation from
 * the agenda, a buyer, a seller or a property. Every test starts from signedIn() and reaches the
 * screens through the main menu, and the titles, names and counts it expects belong to
 * appointments dated relative to today. The private helpers at the end walk the view tree by id,
 * tag or type, and most of them work through the fragment tagged edit_dialog, so they need that
 * editor to be open. Two tests run under the large-land qualifier, where the agenda shows details
 * and creation in its own pane instead of starting another activity.
 */
package fr.daldafen.hektor.screens;

import static fr.daldafen.hektor.screens.Screens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dorlaren.wordpress.DateTimePicker;

import fr.daldafen.hektor.AgendaActivity;
import fr.daldafen.hektor.AppointmentDetailsActivity;
import fr.daldafen.hektor.CreateAppointmentActivity;
import fr.daldafen.hektor.Host;
import fr.daldafen.hektor.PropertiesSelectActivity;
import fr.daldafen.hektor.PropertyDetailsActivity;
import fr.daldafen.hektor.R;
import fr.daldafen.hektor.StandIn;
import fr.daldafen.hektor.models.Property;
import fr.daldafen.hektor.models.simplified.BasicBuyer;
import fr.daldafen.hektor.models.simplified.BasicSeller;
import fr.daldafen.hektor.views.AppointmentBubbleView;
import fr.daldafen.hektor.views.AppointmentListItemView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import kankan.wheel.widget.WheelView;

import org.joda.time.DateTime;
import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/**
 * The agenda from the main menu: month, day and list views, an appointment's details, its edits,
 * and the creation of appointments. The stand-in's appointments are dated from its start day.
 */
public class AgendaJobsScreensTest extends StandIn {

	@Test
	public void monthViewMarksEachDayAndListsTheTappedDay() {
		// A cell's tag holds the day's appointment count as text, so today's cell reads "1".
		Activity agenda = click(signedIn(), R.id.agenda);
		assertEquals(month(day(0)), text(agenda, R.id.calendar_month_year_textview));
		assertEquals("1", cell(agenda, day(0)).getTag());
		// One arrow click moves one month: right and then left must return to the current month's
		// title.
		click(agenda, R.id.calendar_right_arrow);
		assertEquals(month(day(0).plusMonths(1)), text(agenda, R.id.calendar_month_year_textview));
		click(agenda, R.id.calendar_left_arrow);
		assertEquals(month(day(0)), text(agenda, R.id.calendar_month_year_textview));

		// Another negotiator's appointment is not counted.
		assertEquals("0", cell(agenda, day(2)).getTag());
		// tapDay returns the cell looked up again after the click. Day 1's tag of 2 matches the
		// two titles listed below.
		assertEquals("2", tapDay(agenda, day(1)).getTag());
		List<String> dayOne = Arrays.asList("Estimation du loft", "Visite du T3 avec Mme Dubois");
		assertEquals(dayOne, texts(agenda.findViewById(R.id.listContainer), R.id.title));
		assertTrue(onScreen(agenda.findViewById(R.id.listContainer)));
		// The header counts the appointments of the selected day, the same two as the list.
		assertEquals("2", text(agenda, R.id.header_count_tv));

		// A refresh draws today's cell again; the tapped day stays the selected one.
		click(agenda, R.id.refreshButton);
		assertEquals(dayOne, texts(agenda.findViewById(R.id.listContainer), R.id.title));
		// dayName shows the upper-cased weekday of the tapped day 1, not today's.
		assertEquals(day(1).dayOfWeek().getAsText().toUpperCase(), text(agenda, R.id.dayName));
	}

	@Test
	public void dayViewPlacesTheAppointmentsAtTheirHours() {
		Activity agenda = click(signedIn(), R.id.agenda);
		tapDay(agenda, day(1));
		click(agenda, R.id.day);
		// In day view the title becomes the weekday, the day of the month, and the month title.
		assertEquals(dayTitle(day(1)), text(agenda, R.id.calendar_month_year_textview));
		View notebook = agenda.findViewById(R.id.listContainer);
		assertEquals(Arrays.asList("Estimation du loft", "Visite du T3 avec Mme Dubois"), texts(notebook, R.id.content));
		// Top margins are multiples of notebook_row_height. The 10:00 estimation sits 4 rows down
		// and the second bubble 10.5 rows down, and each product is cast to int as the layout
		// margin is.
		float hour = agenda.getResources().getDimension(R.dimen.notebook_row_height);
		List<AppointmentBubbleView> bubbles = views(notebook, AppointmentBubbleView.class);
		assertEquals((int) (4 * hour), ((RelativeLayout.LayoutParams) bubbles.get(0).getLayoutParams()).topMargin);
		assertEquals((int) (10.5f * hour), ((RelativeLayout.LayoutParams) bubbles.get(1).getLayoutParams()).topMargin);

		// In day view the arrows move one day. Day 2 shows nothing, because its only appointment
		// belongs to another negotiator.
		click(agenda, R.id.calendar_right_arrow);
		assertEquals(dayTitle(day(2)), text(agenda, R.id.calendar_month_year_textview));
		assertEquals(0, texts(notebook, R.id.content).size());
		click(agenda, R.id.calendar_left_arrow);
		// Two left clicks from day 2 land on today, whose only appointment is the Moreau visit.
		click(agenda, R.id.calendar_left_arrow);
		assertEquals(Arrays.asList("Visite de la maison avec M. Moreau"), texts(notebook, R.id.content));
	}

	@Test
	public void listViewShowsTheComingAppointmentsInOrder() {
		Activity agenda = click(signedIn(), R.id.agenda);
		click(agenda, R.id.list);
		assertEquals(agenda.getString(R.string.your_next_appointments), text(agenda, R.id.calendar_month_year_textview));
		// The list view's rows are read through their content ids.
		List<String> coming = texts(agenda.findViewById(R.id.listContainer), R.id.content);
		// Today's 14:00 appointment is still to come only in the morning.
		coming.remove("Visite de la maison avec M. Moreau");
		// The remaining appointments run in date order from day 1 on.
		assertEquals(Arrays.asList("Estimation du loft", "Visite du T3 avec Mme Dubois", "Signature du mandat exclusif",
				"Premier contact, projet d'achat", "Visite de la villa", "Réunion d'agence", "Seconde visite du T3"), coming);
	}

	@Test
	public void detailsShowTheAppointmentAndItsContact() {
		Activity agenda = click(signedIn(), R.id.agenda);
		tapDay(agenda, day(1));
		// On a phone, tapping a row starts AppointmentDetailsActivity, and click returns the
		// activity now in front.
		Activity details = click(agenda, row(agenda, 0));
		assertTrue(details instanceof AppointmentDetailsActivity);
		assertEquals("Estimation", field(details, R.id.appointmentTypeContainer));
		// Dates show as dd/MM/yy followed by the hour. The estimation runs from 10:00 to 11:00.
		assertEquals(date(day(1)) + " 10:00", field(details, R.id.startDateContainer));
		assertEquals(date(day(1)) + " 11:00", field(details, R.id.endDateContainer));
		assertEquals("7 rue des Tanneurs, Lyon", field(details, R.id.placeContainer));
		assertEquals("Loft atypique", field(details, R.id.propertiesContainer));
		assertEquals("Estimation du loft", field(details, R.id.appointmentContentContainer));
		// The contact is the seller, the buyer, or the new contact's name.
		assertEquals("Mme Garnier Hélène", field(details, R.id.contactContainer));
		// back returns to the agenda, which still has day 1 selected, so row 1 opens the second
		// appointment.
		details = click(back(details), row(agenda, 1));
		assertEquals("Mme Dubois Claire", field(details, R.id.contactContainer));
		// Day 6 holds an appointment whose contact is a new contact. It is shown as a last name
		// with separate first-name and phone fields.
		tapDay(back(details), day(6));
		details = click(agenda, row(agenda, 0));
		assertEquals("Durand", field(details, R.id.contactContainer));
		assertEquals("Isabelle", field(details, R.id.firstNameContainer));
		// The phone number shows in pairs of digits separated by spaces.
		assertEquals("06 98 76 54 32", field(details, R.id.phoneContainer));
	}

	@Test
	public void eachFieldIsSavedThroughItsEditor() {
		Activity agenda = click(signedIn(), R.id.agenda);
		tapDay(agenda, day(1));
		Activity details = click(agenda, row(agenda, 0));
		// type opens the field's editor, sets its text and saves it.
		type(details, R.id.placeContainer, "12 rue Neuve, Lyon");
		assertEquals("12 rue Neuve, Lyon", field(details, R.id.placeContainer));
		click(details, R.id.appointmentTypeContainer);
		((WheelView) editor(details).findViewById(R.id.values)).setCurrentItem(2);
		save(details);
		assertEquals("Signature", field(details, R.id.appointmentTypeContainer));
		// dateTime returns the lower bound given to the editor. For the end date this is the 10:00
		// start, and the end is moved to 12:00.
		assertEquals(day(1).withHourOfDay(10).getMillis(), dateTime(details, R.id.endDateContainer, day(1).withHourOfDay(12)));
		assertEquals(date(day(1)) + " 12:00", field(details, R.id.endDateContainer));
		// An end before the start is refused.
		dateTime(details, R.id.endDateContainer, day(1).withHourOfDay(9));
		// The refused 09:00 leaves the end at 12:00.
		assertEquals(date(day(1)) + " 12:00", field(details, R.id.endDateContainer));

		// Option 2 turns the contact into a new contact, edited through the dialog's three fields.
		choose(details, 2);
		View contact = editor(details);
		((EditText) contact.findViewById(R.id.firstName)).setText("Léo");
		((EditText) contact.findViewById(R.id.lastName)).setText("Martin");
		((EditText) contact.findViewById(R.id.phone)).setText("0611223344");
		save(details);
		Activity picker = click(details, R.id.propertiesContainer);
		assertTrue(picker instanceof PropertiesSelectActivity);
		// The picker returns the titles of the two ticked rows, joined with ", " as the field
		// shows them.
		String names = pickProperties(picker, 2);

		// Reopening the row from the agenda proves every edit was stored, not only displayed.
		details = click(back(details), row(agenda, 0));
		assertEquals("12 rue Neuve, Lyon", field(details, R.id.placeContainer));
		assertEquals("Signature", field(details, R.id.appointmentTypeContainer));
		assertEquals(date(day(1)) + " 12:00", field(details, R.id.endDateContainer));
		assertEquals("Martin", field(details, R.id.contactContainer));
		assertEquals("Léo", field(details, R.id.firstNameContainer));
		// The typed 0611223344 is shown grouped in pairs.
		assertEquals("06 11 22 33 44", field(details, R.id.phoneContainer));
		assertEquals(names, field(details, R.id.propertiesContainer));
	}

	@Test
	public void contactFieldsFollowTheContactRules() {
		Activity agenda = click(signedIn(), R.id.agenda);
		tapDay(agenda, day(6));
		Activity details = click(agenda, row(agenda, 0));
		// A typed last name is the last name; the first name stays.
		type(details, R.id.lastNameContainer, "Durant");
		// Typing a new last name leaves the first name of the new contact untouched.
		assertEquals("Durant", field(details, R.id.lastNameContainer));
		assertEquals("Isabelle", field(details, R.id.firstNameContainer));

		// A seller replaces the new contact, then a buyer replaces the seller.
		pickPerson(details, 0, "Garnier");
		details = click(back(details), row(agenda, 0));
		// Picking a seller clears the new contact's last name, first name and phone. The details
		// screen shows civility, last name, then first name.
		assertEquals("Mme Garnier Hélène", field(details, R.id.contactContainer));
		assertEquals("", field(details, R.id.lastNameContainer));
		assertEquals("", field(details, R.id.firstNameContainer));
		assertEquals("", field(details, R.id.phoneContainer));
		pickPerson(details, 1, "Moreau");
		details = click(back(details), row(agenda, 0));
		// The buyer then replaces the seller in the same contact field.
		assertEquals("M. Moreau Julien", field(details, R.id.contactContainer));
	}

	@Test
	@Config(qualifiers = "large-land")
	public void tabletEditPaneSavesTheChangedFields() {
		// On a large landscape screen a tapped row opens in the agenda's own pane. fieldView reads
		// its fields through calendarContainer, and the pane's save button stores both edits.
		Activity agenda = click(signedIn(), R.id.agenda);
		tapDay(agenda, day(1));
		click(agenda, row(agenda, 0));
		type(agenda, R.id.placeContainer, "12 rue Neuve, Lyon");
		type(agenda, R.id.appointmentContentContainer, "Estimation du loft et de la cave");
		click(agenda, R.id.save);

		// Tapping the row again reloads the pane, so the checks read the stored values.
		click(agenda, row(agenda, 0));
		assertEquals("12 rue Neuve, Lyon", field(agenda, R.id.placeContainer));
		assertEquals("Estimation du loft et de la cave", field(agenda, R.id.appointmentContentContainer));
	}

	@Test
	public void createFromTheAgendaOnThePhone() {
		Activity agenda = click(signedIn(), R.id.agenda);
		tapDay(agenda, day(1));
		Activity create = click(agenda, R.id.create);
		assertTrue(create instanceof CreateAppointmentActivity);
		// A new appointment starts at midnight of the selected day.
		assertEquals(date(day(1)) + " 00:00", field(create, R.id.startDateContainer));
		click(create, R.id.nextStepButton);
		// Going on with the mandatory fields empty is refused with this toast, and the screen
		// stays open.
		assertEquals(create.getString(R.string.fill_mandatory_data_error), ShadowToast.getTextOfLatestToast());

		type(create, R.id.appointmentContentContainer, "Visite de contrôle");
		click(create, R.id.appointmentTypeContainer);
		// Opening the type editor and saving it keeps the type's default choice.
		save(create);
		// An end before the start is refused.
		dateTime(create, R.id.endDateContainer, day(1).minusHours(1));
		// The refused 23:00 of the day before leaves the end empty, because no end had been set
		// yet.
		assertEquals("", field(create, R.id.endDateContainer));
		dateTime(create, R.id.endDateContainer, day(1).plusHours(1));
		assertEquals(date(day(1)) + " 01:00", field(create, R.id.endDateContainer));
		// addButton opens the property picker, and the two picked titles fill
		// propertyNamesContainer.
		String names = pickProperties(click(create, R.id.addButton), 2);
		assertEquals(names, field(create, R.id.propertyNamesContainer));

		// Finishing returns to the very same agenda activity instance.
		assertEquals(agenda, click(create, R.id.nextStepButton));
		assertEquals(create.getString(R.string.create_appointment_success), ShadowToast.getTextOfLatestToast());
		click(agenda, R.id.month);
		// Day 1 now counts three appointments, and the new 00:00 one comes first in its list.
		assertEquals("3", tapDay(agenda, day(1)).getTag());
		assertEquals("Visite de contrôle", texts(agenda.findViewById(R.id.listContainer), R.id.title).get(0));
		Activity details = click(agenda, row(agenda, 0));
		assertEquals(names, field(details, R.id.propertiesContainer));
		back(details);
		// The new appointment also appears in the day view and the list view.
		click(agenda, R.id.day);
		assertEquals("Visite de contrôle", texts(agenda.findViewById(R.id.listContainer), R.id.content).get(0));
		click(agenda, R.id.list);
		assertTrue(texts(agenda.findViewById(R.id.listContainer), R.id.content).contains("Visite de contrôle"));
	}

	@Test
	public void createFromABuyerASellerOrAPropertyFillsThemIn() {
		Activity menu = signedIn();
		Activity buyer = open(click(menu, R.id.myBuyers));
		// On a buyer's details, requestAppointmentRow opens creation with that buyer as the
		// contact and Visite as the type. Here the first name comes before the last name.
		Activity create = click(buyer, R.id.requestAppointmentRow);
		assertEquals("Mme Claire Dubois", field(create, R.id.contactContainer));
		assertEquals("Visite", field(create, R.id.appointmentTypeContainer));
		// Three backs leave creation, the buyer's details and the buyer list, returning to the
		// menu.
		back(back(back(create)));

		create = click(open(click(menu, R.id.mySellers)), R.id.requestAppointmentRow);
		assertEquals("Mme Hélène Garnier", field(create, R.id.contactContainer));
		back(back(back(create)));

		ArrayList<String> ids = new ArrayList<String>(Arrays.asList("5"));
		// The property screen is opened directly, with an ids list holding only property 5.
		Activity property = Host.open(new Intent(menu, PropertyDetailsActivity.class).putStringArrayListExtra("ids", ids));
		create = click(property, R.id.requestAppointmentRow);
		assertEquals("Loft atypique", field(create, R.id.propertyNamesContainer));
	}

	@Test
	@Config(qualifiers = "large-land")
	public void tabletCreatesInPlace() {
		Activity agenda = click(signedIn(), R.id.agenda);
		tapDay(agenda, day(1));
		click(agenda, R.id.create);
		assertEquals(date(day(1)) + " 00:00", field(agenda, R.id.startDateContainer));
		type(agenda, R.id.appointmentContentContainer, "Visite de contrôle");
		click(agenda, R.id.appointmentTypeContainer);
		save(agenda);
		dateTime(agenda, R.id.endDateContainer, day(1).plusHours(1));
		String names = pickProperties(click(agenda, R.id.addButton), 2);
		assertEquals(names, field(agenda, R.id.propertyNamesContainer));
		click(agenda, R.id.nextStepButton);

		assertEquals(agenda.getString(R.string.create_appointment_success), ShadowToast.getTextOfLatestToast());
		assertEquals("3", cell(agenda, day(1)).getTag());
		assertEquals("Visite de contrôle", texts(agenda.findViewById(R.id.listContainer), R.id.title).get(0));
		click(agenda, row(agenda, 0));
		assertEquals(names, field(agenda, R.id.propertiesContainer));
	}

	/**
	 * Midnight of today plus the offset, in the default time zone. day(0) is today, so
	 * day(1).minusHours(1) is 23:00 today.
	 */
	private static DateTime day(int fromToday) {
		return new DateTime().withTimeAtStartOfDay().plusDays(fromToday);
	}

	/**
	 * Two-digit day, month and year, the form the date fields show before the hour.
	 */
	private static String date(DateTime day) {
		return day.toString("dd/MM/yy");
	}

	/**
	 * The month name in the default locale, then the year. Only the first letter is upper-cased,
	 * because some locales give month names in lower case.
	 */
	private static String month(DateTime day) {
		String title = day.monthOfYear().getAsText() + " " + day.getYear();
		return Character.toUpperCase(title.charAt(0)) + title.substring(1);
	}

	/**
	 * The weekday name, the day of the month, then the month title from month().
	 */
	private static String dayTitle(DateTime day) {
		return day.dayOfWeek().getAsText() + " " + day.getDayOfMonth() + " " + month(day);
	}

	/** The calendar cell of a day, after the arrows have brought its month. */
	private static View cell(Activity agenda, DateTime day) {
		// Each pass searches the grid's adapter for the day. If the day is not there, one arrow
		// click moves a month: right if the day is after the grid's first date, left otherwise.
		// The day must sit in some month the arrows can reach, or the loop never ends.
		while (true) {
			GridView grid = (GridView) agenda.findViewById(R.id.calendar_gridview);
			Adapter dates = grid.getAdapter();
			for (int i = 0; i < dates.getCount(); i++) {
				if (day.equals(dates.getItem(i))) {
					// The grid scrolls to the day, as a finger does.
					grid.setSelection(i);
					Host.settle();
					// getChildAt counts only visible children, hence the offset by the first
					// visible position.
					return grid.getChildAt(i - grid.getFirstVisiblePosition());
				}
			}
			click(agenda, day.isAfter((DateTime) dates.getItem(0)) ? R.id.calendar_right_arrow : R.id.calendar_left_arrow);
		}
	}

	/**
	 * Clicks the cell through the grid, as a tap would, then returns the same day's cell looked up
	 * anew.
	 */
	private static View tapDay(Activity agenda, DateTime day) {
		View cell = cell(agenda, day);
		GridView grid = (GridView) agenda.findViewById(R.id.calendar_gridview);
		int position = grid.getPositionForView(cell);
		grid.performItemClick(cell, position, position);
		Host.settle();
		return cell(agenda, day);
	}

	/** A row of the selected day's list. */
	private static View row(Activity agenda, int index) {
		// Rows are taken in view-tree order, so index 0 is the first row shown.
		return views(agenda.findViewById(R.id.listContainer), AppointmentListItemView.class).get(index);
	}

	/** The first row of the list a list screen shows, opened. */
	private static Activity open(Activity list) {
		// Clicks the first row of the ListView found inside the content view, and returns the
		// screen that follows.
		ListView rows = find(list.findViewById(R.id.content), ListView.class);
		rows.performItemClick(rows.getChildAt(0), 0, 0);
		return Host.follow(list);
	}

	private static Activity back(Activity screen) {
		// Host.follow receives the screen just left, and its result is what back returns.
		screen.onBackPressed();
		return Host.follow(screen);
	}

	/** A field of the screen, or of the tablet agenda's pane. */
	private static View fieldView(Activity screen, int id) {
		// On the tablet agenda the fields live in calendarContainer. Where that id is absent, the
		// whole screen is searched.
		View pane = screen.findViewById(R.id.calendarContainer);
		return pane == null ? screen.findViewById(id) : pane.findViewById(id);
	}

	private static String field(Activity screen, int id) {
		View field = fieldView(screen, id);
		// The value is the child tagged with the input integer resource as text, so the field's
		// label is skipped.
		return ((TextView) field.findViewWithTag(Integer.toString(screen.getResources().getInteger(R.integer.input)))).getText().toString();
	}

	private static View editor(Activity screen) {
		// Every editor here is a fragment tagged edit_dialog, and its view is returned, so the
		// editor must be open when this is called.
		Fragment editor = ((FragmentActivity) screen).getSupportFragmentManager().findFragmentByTag("edit_dialog");
		return editor.getView();
	}

	private static void save(Activity screen) {
		click(screen, editor(screen).findViewById(R.id.saveButton));
	}

	/**
	 * Opening the field shows its editor, whose value EditText takes the text before the save.
	 */
	private static void type(Activity screen, int field, String text) {
		click(screen, fieldView(screen, field));
		((EditText) editor(screen).findViewById(R.id.value)).setText(text);
		save(screen);
	}

	/** Picks a date and time in a field's editor; returns the bound the editor was given. */
	private static long dateTime(Activity screen, int field, DateTime value) {
		click(screen, fieldView(screen, field));
		DateTimePicker picker = find(editor(screen), DateTimePicker.class);
		// When the picker has no start bound, 0 is returned.
		long bound = picker.getStartDateTime() == null ? 0 : picker.getStartDateTime().getMillis();
		picker.setDateTime(value);
		// The save button must be on screen before the editor is saved.
		assertTrue(onScreen(editor(screen).findViewById(R.id.saveButton)));
		save(screen);
		return bound;
	}

	/** The contact chooser: 0 seller, 1 buyer, 2 new contact. */
	private static void choose(Activity screen, int option) {
		click(screen, R.id.contactContainer);
		// The chooser is an AlertDialog list under the same edit_dialog tag. Clicking item option
		// picks a seller, a buyer, or a new contact.
		DialogFragment chooser = (DialogFragment) ((FragmentActivity) screen).getSupportFragmentManager().findFragmentByTag("edit_dialog");
		((AlertDialog) chooser.getDialog()).getListView().performItemClick(null, option, option);
		Host.settle();
	}

	/** Through the contact chooser (0 seller, 1 buyer), the searched person of that last name. */
	private static void pickPerson(Activity screen, int option, String lastName) {
		choose(screen, option);
		View search = editor(screen);
		((EditText) search.findViewById(R.id.comment)).setText(lastName);
		Host.settle();
		ListView people = find(search, ListView.class);
		for (int i = 0; i < people.getCount(); i++) {
			Object person = people.getItemAtPosition(i);
			// Rows are matched on the lastName of BasicBuyer or BasicSeller. Only the first match
			// is clicked, and nothing is clicked when no row matches.
			if (lastName.equals(person instanceof BasicBuyer ? ((BasicBuyer) person).lastName : ((BasicSeller) person).lastName)) {
				// The child index is offset by the first visible position, as in cell.
				people.performItemClick(people.getChildAt(i - people.getFirstVisiblePosition()), i, i);
				break;
			}
		}
		Host.settle();
	}

	/** In the property picker: the first offer, search, the first rows ticked, validated. Returns their titles. */
	private static String pickProperties(Activity picker, int count) {
		// The offer editor is opened and saved with its first choice before the search.
		click(picker, R.id.offer);
		save(picker);
		click(picker, R.id.search);
		ListView list = find(picker.findViewById(R.id.content), ListView.class);
		List<String> titles = new ArrayList<String>();
		// Rows 0 to count-1 are ticked in turn, so the result list must show at least count rows.
		for (int i = 0; i < count; i++) {
			list.performItemClick(list.getChildAt(i), i, i);
			titles.add(((Property) list.getItemAtPosition(i)).getTitle());
		}
		click(picker, R.id.saveButton);
		// The joined titles are in tick order, the form the properties fields show.
		return android.text.TextUtils.join(", ", titles);
	}

	/**
	 * Keeps each TextView with that id in the order views() visits them, the order the assertions
	 * compare against.
	 */
	private static List<String> texts(View root, int id) {
		List<String> texts = new ArrayList<String>();
		for (TextView view : views(root, TextView.class)) {
			if (view.getId() == id) {
				texts.add(view.getText().toString());
			}
		}
		return texts;
	}

	/**
	 * Depth-first, the root before its children and the children in index order. This is why
	 * titles come back top to bottom.
	 */
	private static <T extends View> List<T> views(View root, Class<T> type) {
		List<T> found = new ArrayList<T>();
		if (type.isInstance(root)) {
			found.add(type.cast(root));
		}
		if (root instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				found.addAll(views(((ViewGroup) root).getChildAt(i), type));
			}
		}
		return found;
	}
}
