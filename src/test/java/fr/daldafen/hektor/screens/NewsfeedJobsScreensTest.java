/*
 * Robolectric UI tests that sign in and drive the newsfeed, the comment dialog, news details,
 * notifications and reservations on phone and tablet layouts. Every test starts from signedIn()
 * and moves through taps with shared helpers such as click, rows, text and onScreen. After a tap
 * that may start another activity, the test takes the screen now in front from Host.follow. When
 * work ends on the same screen, it waits with Host.settle. Tests marked with the large-land
 * qualifier get the tablet layout, where the newsfeed panel, details and dialogs live inside the
 * menu activity itself.
 */
package fr.daldafen.hektor.screens;

import static fr.daldafen.hektor.screens.Screens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Rect;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import fr.daldafen.hektor.Host;
import fr.daldafen.hektor.NewsfeedDetailsActivity;
import fr.daldafen.hektor.ProtexaActivity;
import fr.daldafen.hektor.R;
import fr.daldafen.hektor.StandIn;
import fr.daldafen.hektor.views.ReservationRow;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.annotation.Config;

/**
 * Newsfeed, comments, news, notifications and reservations, from the program's start.
 */
public class NewsfeedJobsScreensTest extends StandIn {

	/**
	 * Goes through find with the ListView class instead of casting, so the id may name a view that
	 * wraps the list as well as the list itself.
	 */
	private static ListView list(Activity screen, int id) {
		return find(screen.findViewById(id), ListView.class);
	}

	/** A list row as the list draws it, whether on screen or not. */
	private static View row(ListView list, int position) {
		// A null convertView makes the adapter build a fresh row from its current data, so
		// positions beyond the laid-out children can be read, unlike with getChildAt.
		return list.getAdapter().getView(position, null, list);
	}

	/**
	 * Throws if the id is absent under root (null) or is not a TextView.
	 */
	private static String textOf(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	/**
	 * Returns the dialog of the first DialogFragment the support manager holds, or null when none
	 * is attached; tests use null to check that a dialog has closed.
	 */
	private static Dialog dialog(FragmentActivity screen) {
		for (Fragment fragment : screen.getSupportFragmentManager().getFragments()) {
			if (fragment instanceof DialogFragment) {
				return ((DialogFragment) fragment).getDialog();
			}
		}
		return null;
	}

	/** Types a text in the dialog the screen shows and taps its send button. */
	private static void send(FragmentActivity screen, String text) {
		((EditText) dialog(screen).findViewById(R.id.message)).setText(text);
		// When the dialog accepts the text it closes and dialog(screen) then returns null; an
		// empty text leaves it open, as the tablet news test checks.
		click(screen, dialog(screen).findViewById(R.id.sendButton));
	}

	@Test
	public void phoneNewsfeedShowsItemsAndLoadsTheNextPage() {
		// On a phone the newsfeed is its own activity, reached from the menu button.
		Activity newsfeed = click(signedIn(), R.id.newsfeed);
		ListView list = list(newsfeed, R.id.newsfeed_list);
		// The first page holds 10 items; the next page, loaded below, brings the total to 14.
		assertEquals(10, rows(list));
		View first = row(list, 0);
		assertEquals("Marie Lefèvre", textOf(first, R.id.name));
		// Only the time part of the date is compared.
		assertTrue(textOf(first, R.id.date).endsWith(" 19:15:00"));
		assertEquals("Maison familiale avec jardin - - 485000", textOf(first, R.id.content_title));
		assertEquals("Nouvelle maison en exclusivité à Caluire !", textOf(first, R.id.details));
		assertEquals("2", textOf(first, R.id.commentsCount));
		assertNotNull(((ImageView) first.findViewById(R.id.profile)).getDrawable());
		// The characteristics container of the third row lists its labels as TextView children;
		// the first is the property type.
		ViewGroup characteristics = (ViewGroup) row(list, 2).findViewById(R.id.characteristics);
		assertEquals("Maison", ((TextView) characteristics.getChildAt(0)).getText().toString());

		// Selecting the last row makes the list ask for the next page; settle lets that load
		// finish before the count is read again.
		list.setSelection(list.getCount() - 1);
		Host.settle();
		assertEquals(14, rows(list));
	}

	@Test
	public void phoneNewsTypedInTheBoxAppearsAtTheTop() {
		Activity newsfeed = click(signedIn(), R.id.newsfeed);
		EditText box = (EditText) newsfeed.findViewById(R.id.comment);
		box.setText("Visite groupée jeudi");
		// The DONE editor action submits the news without any button; after settle the box is
		// emptied and the news is the first row.
		box.onEditorAction(EditorInfo.IME_ACTION_DONE);
		Host.settle();
		assertEquals("", box.getText().toString());
		assertEquals("Visite groupée jeudi", textOf(row(list(newsfeed, R.id.newsfeed_list), 0), R.id.text_content));
	}

	@Test
	@Config(qualifiers = "large-land")
	public void tabletNewsFromTheDialogAppearsAtTheTopOfThePanel() {
		// On a tablet the send-news button opens a dialog over the menu activity instead of
		// starting a new screen, hence the cast of the same activity.
		FragmentActivity menu = (FragmentActivity) click(signedIn(), R.id.sendNews);
		((Spinner) dialog(menu).findViewById(R.id.source)).setSelection(2);
		// An empty text is refused: the dialog stays showing.
		send(menu, "");
		assertTrue(dialog(menu).isShowing());
		send(menu, "Réunion demain");
		// Once the news is sent, no DialogFragment remains, so the helper returns null.
		assertEquals(null, dialog(menu));
		ListView panel = list(menu, R.id.newsfeed_list);
		// The new news takes row 0 and pushes the former first item, the house listing, to row 1.
		assertEquals("Réunion demain", textOf(row(panel, 0), R.id.text_content));
		assertEquals("Nouvelle maison en exclusivité à Caluire !", textOf(row(panel, 1), R.id.details));
	}

	@Test
	public void phoneDetailsShowLatestOrAllCommentsAndTakeNewOnes() {
		FragmentActivity newsfeed = (FragmentActivity) click(signedIn(), R.id.newsfeed);
		ListView list = list(newsfeed, R.id.newsfeed_list);
		// The comment dialog from a list item's button.
		click(newsfeed, row(list, 1).findViewById(R.id.commentButton));
		send(newsfeed, "Je passe demain");
		// Row 1 had no comments, so one comment from the dialog makes its counter 1.
		assertEquals("1", textOf(row(list, 1), R.id.commentsCount));

		// Clicking position 2 with no view opens that item's details activity, which Host.follow
		// returns.
		list.performItemClick(null, 2, 0);
		FragmentActivity details = (FragmentActivity) Host.follow(newsfeed);
		assertTrue(details instanceof NewsfeedDetailsActivity);
		assertEquals("Sophie Martin a mis en avant une annonce", text(details, R.id.title));
		// Only 3 of the 4 comments are in the list at first; the button offers the rest.
		assertEquals(3, rows(details.findViewById(R.id.comments)));
		// The comments are on screen, below the item.
		assertTrue(list(details, R.id.comments).getChildCount() > 0);
		assertEquals("Voir les 4 commentaires", text(details, R.id.showAllButton));
		assertTrue(onScreen(details.findViewById(R.id.showAllButton)));

		// With the latest comments shown, an inline comment then one from the dialog.
		((EditText) details.findViewById(R.id.input)).setText("Je la visite");
		click(details, R.id.createCommentButton);
		// The inline comment raises the count from 4 to 5, and the dialog one from 5 to 6.
		assertEquals("5", text(details, R.id.commentsCount));
		click(details, R.id.commentButton);
		send(details, "Et moi jeudi");
		assertEquals("6", text(details, R.id.commentsCount));
		ListView comments = list(details, R.id.comments);
		// Comments are listed newest first: the dialog comment sits above the inline one.
		assertEquals("Et moi jeudi", textOf(row(comments, 0), R.id.content));
		assertEquals("Je la visite", textOf(row(comments, 1), R.id.content));
		// The button stays visible, since the list still shows only the latest comments.
		assertTrue(onScreen(details.findViewById(R.id.showAllButton)));
		click(details, R.id.showAllButton);
		// Showing all lists every comment, 6 of them, and hides the button for good.
		assertEquals(6, rows(details.findViewById(R.id.comments)));
		assertEquals(View.GONE, details.findViewById(R.id.showAllButton).getVisibility());
	}

	@Test
	@Config(qualifiers = "large-land")
	public void tabletPanelShowsDetailsAndTheCommentDialog() {
		// On a tablet the signed-in menu already holds the newsfeed panel, so no tap is needed to
		// reach it.
		FragmentActivity menu = (FragmentActivity) signedIn();
		ListView panel = list(menu, R.id.newsfeed_list);
		click(menu, row(panel, 1).findViewById(R.id.commentButton));
		send(menu, "Bravo");
		assertEquals("1", textOf(row(list(menu, R.id.newsfeed_list), 1), R.id.commentsCount));

		// Tapping item 0 fills the details part of the same activity; settle waits for that
		// instead of following a new screen.
		list(menu, R.id.newsfeed_list).performItemClick(null, 0, 0);
		Host.settle();
		assertEquals("Marie Lefèvre a publié une actualité", text(menu, R.id.title));
		// This item starts with 2 comments; the inline and dialog comments take it to 3 and then
		// 4.
		assertEquals(2, rows(menu.findViewById(R.id.comments)));
		((EditText) menu.findViewById(R.id.input)).setText("Merci à vous");
		click(menu, R.id.createCommentButton);
		assertEquals("3", text(menu, R.id.commentsCount));
		click(menu, R.id.commentButton);
		send(menu, "Et par le dialogue");
		assertEquals("4", text(menu, R.id.commentsCount));
		assertEquals("Et par le dialogue", textOf(row(list(menu, R.id.comments), 0), R.id.content));

		list(menu, R.id.newsfeed_list).performItemClick(null, 2, 0);
		Host.settle();
		// Item 2 has 4 comments, so the show-all button appears and, once tapped, all 4 rows are
		// listed.
		assertEquals("Voir les 4 commentaires", text(menu, R.id.showAllButton));
		assertTrue(onScreen(menu.findViewById(R.id.showAllButton)));
		click(menu, R.id.showAllButton);
		assertEquals(4, rows(menu.findViewById(R.id.comments)));
		assertEquals(View.GONE, menu.findViewById(R.id.showAllButton).getVisibility());
	}

	@Test
	@Config(qualifiers = "large-land")
	public void tabletNotificationOpensItsNewsAndTheCounterDrops() {
		FragmentActivity menu = (FragmentActivity) signedIn();
		// The counter starts at 3 unread notifications, one per row listed below.
		assertEquals("3", text(menu, R.id.notificationCounter));
		click(menu, R.id.showNotifications);
		ViewGroup notifications = (ViewGroup) menu.findViewById(R.id.list);
		List<String> labels = new ArrayList<String>();
		// Each notification row must carry its label and a loaded image.
		for (int i = 0; i < notifications.getChildCount(); i++) {
			labels.add(textOf(notifications.getChildAt(i), R.id.data));
			assertNotNull(((ImageView) notifications.getChildAt(i).findViewById(R.id.image)).getDrawable());
		}
		assertEquals(List.of("Paul Girard a commenté", "Paul Girard a publié une actualité", "Sophie Martin a commenté"), labels);
		// The first notification is dated the day before, shown with the relative word and a time.
		assertTrue(textOf(notifications.getChildAt(0), R.id.date).startsWith("hier à "));

		// Opening the third notification shows its news in the panel and drops the unread count by
		// one.
		click(menu, notifications.getChildAt(2));
		assertEquals("Sophie Martin a mis en avant une annonce", text(menu, R.id.title));
		assertEquals("2", text(menu, R.id.notificationCounter));
		// The back-end takes it as read: it stays dropped after back and at the next login.
		menu.onBackPressed();
		// After back, Host.follow gives the screen now in front, which must still show 2.
		assertEquals("2", text(Host.follow(menu), R.id.notificationCounter));
		// Logging out and in again with the same account reads the counter anew.
		Activity again = logIn(click(menu, R.id.logoutRow), server.getUrl(), "marie", "marie123");
		assertEquals("2", text(again, R.id.notificationCounter));
	}

	@Test
	public void reservationsForUsersWithTheProtexaRight() {
		Activity menu = signedIn();
		// The phone menu scrolls to its last button on the smallest phone.
		View button = menu.findViewById(R.id.protexa);
		// With immediate set to true, asking for the button's whole rectangle makes its scrolling
		// parents bring it into view; settle lets the scroll and layout finish.
		button.requestRectangleOnScreen(new Rect(0, 0, button.getWidth(), button.getHeight()), true);
		Host.settle();
		assertTrue(onScreen(button));
		Activity reservations = click(menu, button);
		assertTrue(reservations instanceof ProtexaActivity);
		// The reservations screen lists rows as number then name, newest first.
		assertEquals(List.of("2 Garcia", "1 Dupuis"), reservations(reservations));
		// Each name is typed in turn and sent with the create button, the empty one included.
		for (String name : new String[] { "Lambert", "Nguyen", "" }) {
			((EditText) reservations.findViewById(R.id.reservationLabel)).setText(name);
			click(reservations, R.id.createReservation);
		}
		// A name already held (by paul) is refused, a blank one is not sent.
		assertEquals(List.of("4 Lambert", "2 Garcia", "1 Dupuis"), reservations(reservations));

		menu = logIn(click(reservations, R.id.logoutRow), server.getUrl(), "sophie", "sophie123");
		// This other account has no access to reservations, so its menu hides the button.
		assertEquals(View.GONE, menu.findViewById(R.id.protexa).getVisibility());
	}

	/**
	 * Builds "number name" strings from the reservations table. Child 0 is always skipped,
	 * whatever its type, and any later child that is not a ReservationRow is ignored.
	 */
	private static List<String> reservations(Activity screen) {
		ViewGroup table = (ViewGroup) screen.findViewById(R.id.reserves);
		List<String> rows = new ArrayList<String>();
		for (int i = 1; i < table.getChildCount(); i++) {
			if (table.getChildAt(i) instanceof ReservationRow) {
				rows.add(textOf(table.getChildAt(i), R.id.number) + " " + textOf(table.getChildAt(i), R.id.name));
			}
		}
		return rows;
	}
}
