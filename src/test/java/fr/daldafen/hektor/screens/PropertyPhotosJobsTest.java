/*
 * Robolectric tests that drive a property's details screens from a signed-in start and read the
 * views back into short strings for comparison. They cover the photo viewer, photos added by
 * camera or gallery, the offline photo queue and the upload service's alarm schedule, the phone
 * and tablet photo panes, surfaces, exports, and the tablet matches and news panes.
 * MediaStoreStandIn keeps a static list of scanned file paths that addPhoto also reads, so the
 * provider must be set up before the add-photo tap. Most tests open the details through details(),
 * which signs in first.
 */
package fr.daldafen.hektor.screens;

import static fr.daldafen.hektor.screens.Screens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import fr.daldafen.hektor.ExportsActivity;
import fr.daldafen.hektor.Host;
import fr.daldafen.hektor.PhotosActivity;
import fr.daldafen.hektor.PropertyDetailsActivity;
import fr.daldafen.hektor.PropertyDetailsSurfacesActivity;
import fr.daldafen.hektor.R;
import fr.daldafen.hektor.StandIn;
import fr.daldafen.hektor.fragments.ImageFragment;
import fr.daldafen.hektor.utils.PreferencesUtils;
import fr.daldafen.hektor.views.ExportListItemView;
import fr.daldafen.hektor.views.FieldView;
import fr.daldafen.hektor.views.PhotoItemView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * A property's photos, surfaces, exports and tablet panes, and the photo upload service.
 */
public class PropertyPhotosJobsTest extends StandIn {

	/** Signed in, the details of the properties given, on the first. */
	private static Activity details(String... ids) {
		// Goes through Screens.signedIn on every call, so each test starts from a fresh login and
		// the main menu.
		return open(signedIn(), ids);
	}

	/**
	 * Both extras are set together: the whole id list, and position 0 as the one selected; the
	 * returned activity is whatever Host.follow hands back after the start.
	 */
	private static Activity open(Activity from, String... ids) {
		Intent intent = new Intent(from, PropertyDetailsActivity.class);
		// The extra needs an ArrayList, so the varargs array is copied into one; with no ids the
		// list is empty.
		intent.putStringArrayListExtra("ids", new ArrayList<String>(Arrays.asList(ids)));
		intent.putExtra("selected_position", 0);
		return Host.follow(Host.open(intent));
	}

	/**
	 * Reads the count label in the photos container, which the tests compare against values such
	 * as "3 photos".
	 */
	private static String photosCount(Activity details) {
		return ((TextView) details.findViewById(R.id.photosContainer).findViewById(R.id.uncustomized_field)).getText().toString();
	}

	/** A quick drag across a view, as a finger does. */
	private static void swipe(View view, float fromX, float toX) {
		// All events share one down time t and are stamped t, t+10 to t+40, then t+50, so the drag
		// lasts 50 ms.
		long t = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, 10, 0));
		for (int i = 1; i <= 4; i++) {
			// Four moves at fifths of the way; from 250 to 20 they land at 204, 158, 112 and 66,
			// all at height 10.
			view.dispatchTouchEvent(MotionEvent.obtain(t, t + 10 * i, MotionEvent.ACTION_MOVE, fromX + (toX - fromX) * i / 5, 10, 0));
		}
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, toX, 10, 0));
	}

	/**
	 * The device's media store, for the camera (which has the app's output file scanned into it)
	 * and the gallery (whose pictures it lists): each file scanned gets a content Uri whose DATA
	 * column is the file's path.
	 */
	public static class MediaStoreStandIn extends ContentProvider {
		/**
		 * Static so addPhoto can read the last path scanned; a path's index plus one is the number
		 * at the end of its Uri, and onCreate empties the list.
		 */
		private static final List<String> FILES = new ArrayList<String>();

		@Override
		public boolean onCreate() {
			FILES.clear();
			return true;
		}

		@Override
		public Bundle call(String method, String path, Bundle extras) {
			// Method name and extras are ignored: any call records the path and answers the next
			// Uri, so the first scan gets ".../media/1".
			FILES.add(path);
			Bundle out = new Bundle();
			out.putParcelable(Intent.EXTRA_STREAM, Uri.parse("content://media/external/images/media/" + FILES.size()));
			return out;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			MatrixCursor cursor = new MatrixCursor(new String[] { MediaStore.Images.Media.DATA });
			// Maps the Uri back to its path, e.g. ".../media/2" reads entry 1; projection,
			// selection and order are ignored, and a non-numeric or unknown number throws.
			cursor.addRow(new Object[] { FILES.get(Integer.parseInt(uri.getLastPathSegment()) - 1) });
			return cursor;
		}

		/**
		 * This operation and the three below store nothing and answer null or 0.
		 */
		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	/** A picture (the app's icon) written to a file, as the camera or the gallery holds one. */
	private static void writePicture(File file) throws Exception {
		// The parent folder is created first so the stream can open the file; mkdirs just returns
		// false when it already exists.
		file.getParentFile().mkdirs();
		try (InputStream in = RuntimeEnvironment.getApplication().getResources().openRawResource(R.drawable.ic_launcher);
				FileOutputStream out = new FileOutputStream(file)) {
			// Copies the whole icon resource, so the file holds a real PNG that can be decoded.
			out.write(in.readAllBytes());
		}
	}

	/**
	 * Taps the add-photo button, picks the camera (0) or the gallery (1), and plays that app: it
	 * takes the intent, writes or picks a picture and answers RESULT_OK.
	 */
	private static void addPhoto(Activity details, int option) throws Exception {
		// Registered under the "media" authority before the tap, so the app's scan of its camera
		// output file lands in FILES.
		Robolectric.setupContentProvider(MediaStoreStandIn.class, "media");
		click(details, R.id.addButton);
		assertEquals("Choisir", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
		// Item 0 is the camera and item 1 the gallery in the chooser titled "Choisir".
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(option);
		// Lets the click's work finish so the request for a result is recorded before it is read.
		Host.settle();
		IntentForResult asked = shadowOf(details).getNextStartedActivityForResult();
		// Also takes the next start recorded by the application, so it is not left for later reads
		// of that record.
		shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		Intent answer = null;
		if (option == 0) {
			assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, asked.intent.getAction());
			// The camera's output file is taken to be the last path scanned; the picture is
			// written there and no answer intent is sent (answer stays null).
			writePicture(new File(MediaStoreStandIn.FILES.get(MediaStoreStandIn.FILES.size() - 1)));
		} else {
			assertEquals(Intent.ACTION_PICK, asked.intent.getAction());
			File picture = new File(details.getFilesDir(), "picked.png");
			writePicture(picture);
			// For the gallery the test scans its own picked file through the resolver and answers
			// with the Uri it gets back as the intent's data.
			Uri picked = details.getContentResolver().call("media", "scan_file", picture.getAbsolutePath(), null)
					.getParcelable(Intent.EXTRA_STREAM);
			answer = new Intent().setData(picked);
		}
		// Answers the recorded request with RESULT_OK, then follows whatever screen results.
		shadowOf(details).receiveResult(asked.intent, Activity.RESULT_OK, answer);
		Host.follow(details);
	}

	@Test
	public void thumbnailOpensThePhotosViewer() {
		// Property 1 has three photos; its second thumbnail opens the viewer on position 1.
		Activity viewer = click(details("1"), R.id.second);
		assertTrue(viewer instanceof PhotosActivity);
		ViewPager pager = (ViewPager) viewer.findViewById(R.id.pager);
		assertEquals(3, pager.getAdapter().getCount());
		assertEquals(1, pager.getCurrentItem());
		assertPage(viewer, "2.png");

		// A leftward drag from 250 to 20 turns to the next page, 1 to 2.
		swipe(pager, 250, 20);
		Host.settle();
		assertEquals(2, pager.getCurrentItem());
		assertPage(viewer, "3.png");
	}

	/** The page shown is the stand-in's full-size picture of that name, loaded. */
	private static void assertPage(Activity viewer, String picture) {
		ViewPager pager = (ViewPager) viewer.findViewById(R.id.pager);
		// The adapter hands back the page it holds for a position.
		ImageFragment page = (ImageFragment) pager.getAdapter().instantiateItem(pager, pager.getCurrentItem());
		// The page's "uri" argument is built from the server address with the property id and
		// picture name, e.g. ".../photos/1/2.png".
		assertEquals("http://" + server.getUrl() + "/photos/1/" + picture, page.getArguments().getParcelable("uri").toString());
		// A drawable on the page's ImageView shows the picture was loaded.
		assertNotNull(((ImageView) page.getView()).getDrawable());
	}

	@Test
	public void takenPhotoIsUploadedAndShown() throws Exception {
		Activity details = details("1");
		// One photo taken by camera raises the count from 3 to 4.
		assertEquals("3 photos", photosCount(details));
		addPhoto(details, 0);
		assertEquals("4 photos", photosCount(details));
	}

	@Test
	public void offlinePhotoIsQueuedUntilTheServiceUploadsIt() throws Exception {
		Activity details = details("1");
		ConnectivityManager connectivity = (ConnectivityManager) details.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo network = connectivity.getActiveNetworkInfo();
		// The active network is kept for later; setting it to null makes the app see no
		// connection, so the added photo is queued instead of sent.
		shadowOf(connectivity).setActiveNetworkInfo(null);
		addPhoto(details, 1);
		assertEquals(View.VISIBLE, details.findViewById(R.id.offlineButton).getVisibility());
		// The queue is read from preferences: one photo descriptor waiting.
		assertEquals(1, PreferencesUtils.getPhotoDescriptors(details).size());

		// The network is back, but the server fails: the photo stays queued for the next run.
		shadowOf(connectivity).setActiveNetworkInfo(network);
		AlarmManager alarms = (AlarmManager) details.getSystemService(Context.ALARM_SERVICE);
		// Every request now throws, so the upload run that the next alarm starts fails.
		server.beforeEachRequest(() -> {
			throw new IllegalStateException("server down");
		});
		// Fires the PendingIntent of the next scheduled alarm, which starts an upload run.
		shadowOf(alarms).peekNextScheduledAlarm().operation.send();
		Host.settle();
		// The hook is cleared so later requests, including the next run, succeed.
		server.beforeEachRequest(null);
		assertEquals(1, PreferencesUtils.getPhotoDescriptors(details).size());

		// With the server answering, the next alarm's run empties the queue.
		shadowOf(alarms).peekNextScheduledAlarm().operation.send();
		Host.settle();
		assertEquals(0, PreferencesUtils.getPhotoDescriptors(details).size());
		// A fresh details screen is opened to read the count from the server, now 4.
		assertEquals("4 photos", photosCount(open(details, "1")));
	}

	@Test
	@Config(instrumentedPackages = "fr.daldafen.hektor.service.UploadPhotoService")
	public void uploadServiceRunsEveryMinuteFrom8To18() throws Exception {
		// In the service, the clock is the host's (SystemClock), set here to a day's hours.
		Calendar day = Calendar.getInstance();
		// Clearing zeroes seconds and milliseconds, so trigger times can be compared exactly.
		day.clear();
		day.set(2030, Calendar.JUNE, 14, 2, 0);
		SystemClock.setCurrentTimeMillis(day.getTimeInMillis());
		// At 2:00, before the window, the first alarm is scheduled for 8:00 the same day.
		Host.settle();
		AlarmManager alarms = (AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE);
		day.set(Calendar.HOUR_OF_DAY, 8);
		assertEquals(day.getTimeInMillis(), shadowOf(alarms).peekNextScheduledAlarm().triggerAtTime);

		day.set(Calendar.HOUR_OF_DAY, 12);
		SystemClock.setCurrentTimeMillis(day.getTimeInMillis());
		shadowOf(alarms).peekNextScheduledAlarm().operation.send();
		Host.settle();
		// At 12:00, inside the window, the next run is 60000 ms later, within 1000 ms.
		assertEquals(60000, shadowOf(alarms).peekNextScheduledAlarm().triggerAtTime - day.getTimeInMillis(), 1000);

		day.set(Calendar.HOUR_OF_DAY, 18);
		day.set(Calendar.MINUTE, 30);
		SystemClock.setCurrentTimeMillis(day.getTimeInMillis());
		// At 18:30, past the window, the next run moves to 8:00 the following day.
		shadowOf(alarms).peekNextScheduledAlarm().operation.send();
		Host.settle();
		day.set(2030, Calendar.JUNE, 15, 8, 0);
		assertEquals(day.getTimeInMillis(), shadowOf(alarms).peekNextScheduledAlarm().triggerAtTime);
	}

	/** The photo ids of the phone pane's list, in order. */
	private static String phonePhotos(Activity details) {
		// Joins the adapter items' text with spaces, e.g. "1.png 2.png 3.png"; trim drops the last
		// space, and an empty list gives "".
		ListView list = (ListView) details.findViewById(R.id.photos);
		StringBuilder ids = new StringBuilder();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			ids.append(list.getAdapter().getItem(i)).append(' ');
		}
		return ids.toString().trim();
	}

	/** The row of the phone pane's list at a position, scrolled into view. */
	private static View phoneRow(Activity details, int position) {
		ListView list = (ListView) details.findViewById(R.id.photos);
		// Selecting the position scrolls its row into view; the child index is the position minus
		// the first visible one.
		list.setSelection(position);
		Host.settle();
		return list.getChildAt(position - list.getFirstVisiblePosition());
	}

	/** A phone in landscape has the two panes, with the phone photo pane. */
	@Test
	@Config(qualifiers = "land")
	public void phonePaneMovesPhotos() {
		Activity details = details("1");
		assertEquals("1.png 2.png 3.png", phonePhotos(details));
		// The down arrow on row 0 swaps it with row 1; the up arrow on row 2 then swaps it with
		// row 1, giving "2.png 3.png 1.png".
		click(details, phoneRow(details, 0).findViewById(R.id.arrowDown));
		assertEquals("2.png 1.png 3.png", phonePhotos(details));
		click(details, phoneRow(details, 2).findViewById(R.id.arrowUp));
		assertEquals("2.png 3.png 1.png", phonePhotos(details));

		// Tapping the main image puts an ImageFragment into the main container.
		click(details, R.id.main_image);
		assertTrue(((FragmentActivity) details).getSupportFragmentManager().findFragmentById(R.id.mainContainer) instanceof ImageFragment);
	}

	/** The tablet pane: its photo ids in order, the tab counts and the caption shown. */
	private static String tabletPhotos(Activity details) {
		ViewGroup list = (ViewGroup) details.findViewById(R.id.photos);
		StringBuilder shown = new StringBuilder();
		for (int i = 0; i < list.getChildCount(); i++) {
			PhotoItemView item = (PhotoItemView) list.getChildAt(i);
			// Each item holds the full photo list and its own position, so its id is read from
			// there.
			shown.append(item.getPhotos().getPictureIds().get(item.getPosition())).append(' ');
		}
		// Ends as "ids | public tab | private tab | caption", e.g. "1.png 2.png 3.png | Publique
		// (3) Privée (1) | Façade".
		return shown + "| " + text(details, R.id.publicButton) + " " + text(details, R.id.privateButton) + " | " + text(details, R.id.caption);
	}

	@Test
	@Config(qualifiers = "large-land")
	public void tabletPanePhotoActions() {
		Activity details = details("1");
		ViewGroup list = (ViewGroup) details.findViewById(R.id.photos);
		assertEquals("1.png 2.png 3.png | Publique (3) Privée (1) | Façade", tabletPhotos(details));
		click(details, list.getChildAt(0).findViewById(R.id.arrowDown));
		assertEquals("2.png 1.png 3.png | Publique (3) Privée (1) | Jardin", tabletPhotos(details));
		click(details, list.getChildAt(2).findViewById(R.id.arrowUp));
		assertEquals("2.png 3.png 1.png | Publique (3) Privée (1) | Jardin", tabletPhotos(details));

		// Selects the third item, now 1.png, so the caption typed next is sent for it.
		click(details, list.getChildAt(2));
		((EditText) details.findViewById(R.id.caption)).setText("Façade sud");
		click(details, R.id.sendCaption);
		assertEquals("2.png 3.png 1.png | Publique (3) Privée (1) | Façade sud", tabletPhotos(details));

		// After displayPhoto the public count drops from 3 to 2 and the private count rises from 1
		// to 2; the private tab then lists two photos.
		click(details, R.id.displayPhoto);
		click(details, R.id.privateButton);
		assertEquals("p1.jpg 1.png | Publique (2) Privée (2) | Plan cadastral", tabletPhotos(details));
		// Deleting leaves one private photo, and the caption shown changes.
		click(details, R.id.deletePhoto);
		assertEquals("1.png | Publique (2) Privée (1) | Façade sud", tabletPhotos(details));
	}

	/** The rooms a surfaces list shows: "name size (private note/public note)". */
	private static String rooms(View pane) {
		// Only FieldView children count; each one's descriptor extras give name, size, private
		// note and public note, and no fields give "".
		ViewGroup fields = (ViewGroup) pane.findViewById(R.id.fields);
		StringBuilder rooms = new StringBuilder();
		for (int i = 0; i < fields.getChildCount(); i++) {
			if (fields.getChildAt(i) instanceof FieldView) {
				FieldView field = (FieldView) fields.getChildAt(i);
				Bundle room = field.getDescriptor().getExtras();
				rooms.append(room.getString("name")).append(' ').append(room.getString("size")).append(" (")
						.append(room.getString("private_note")).append('/').append(room.getString("public_note")).append(") ");
			}
		}
		return rooms.toString().trim();
	}

	/**
	 * The six rooms property 1 starts with, in the order listed, all notes empty.
	 */
	private static final String ROOMS = "Séjour 35 (/) Cuisine 14 (/) Chambre 1 14 (/) Chambre 2 12 (/) Chambre 3 11 (/) Salle de bains 8 (/)";

	@Test
	public void surfacesAreListedAddedEditedAndDeleted() {
		Activity surfaces = click(details("1"), R.id.surfacesContainer);
		assertTrue(surfaces instanceof PropertyDetailsSurfacesActivity);
		assertEquals(ROOMS, rooms(surfaces.findViewById(R.id.content)));

		click(surfaces, R.id.addButton);
		((EditText) surfaces.findViewById(R.id.name)).setText("Bureau");
		// A name alone is refused with the mandatory-data toast; a size is also needed.
		click(surfaces, R.id.nextStepButton);
		assertEquals(surfaces.getString(R.string.fill_mandatory_data_error), ShadowToast.getTextOfLatestToast());
		((EditText) surfaces.findViewById(R.id.size)).setText("9");
		((EditText) surfaces.findViewById(R.id.note)).setText("Vue jardin");
		click(surfaces, R.id.nextStepButton);
		// The new room is listed first, and the note typed at creation is its private note.
		assertEquals("Bureau 9 (Vue jardin/) " + ROOMS, rooms(surfaces.findViewById(R.id.content)));

		ViewGroup fields = (ViewGroup) surfaces.findViewById(R.id.fields);
		// Tapping the first row opens its editor, which has separate private and public note
		// fields.
		click(surfaces, fields.getChildAt(0));
		((EditText) surfaces.findViewById(R.id.name)).setText("Bureau vue");
		((EditText) surfaces.findViewById(R.id.size)).setText("10");
		((EditText) surfaces.findViewById(R.id.privateNote)).setText("Calme");
		((EditText) surfaces.findViewById(R.id.publicNote)).setText("Lumineux");
		click(surfaces, R.id.saveButton);
		assertEquals("Bureau vue 10 (Calme/Lumineux) " + ROOMS, rooms(surfaces.findViewById(R.id.content)));

		// The first row's arrow deletes it, which brings back the starting list.
		click(surfaces, fields.getChildAt(0).findViewById(R.id.arrow));
		assertEquals(ROOMS, rooms(surfaces.findViewById(R.id.content)));
	}

	@Test
	@Config(qualifiers = "large-land")
	public void tabletSurfacesPane() {
		Activity details = click(details("1"), R.id.surfacesContainer);
		// On a large landscape screen the list and its form sit in the side pane, while the
		// next-step button is found from the activity.
		View pane = details.findViewById(R.id.sideContent);
		assertEquals(ROOMS, rooms(pane));
		click(details, pane.findViewById(R.id.addButton));
		((EditText) pane.findViewById(R.id.name)).setText("Bureau");
		((EditText) pane.findViewById(R.id.size)).setText("9");
		click(details, R.id.nextStepButton);
		assertEquals("Bureau 9 (/) " + ROOMS, rooms(pane));
	}

	/** A column of portals: "name added published ticked" of each, and whether its logo came. */
	private static List<String> portals(Activity exports, int column) {
		// Each portal row must have a logo drawable; the lengths stand in for the dates, e.g. two
		// 19-character dates on a ticked row give "name 19 19 true", no dates give "name 0 0
		// false".
		ViewGroup list = (ViewGroup) exports.findViewById(column).findViewById(R.id.list);
		List<String> portals = new ArrayList<String>();
		for (int i = 0; i < list.getChildCount(); i++) {
			if (list.getChildAt(i) instanceof ExportListItemView) {
				ExportListItemView portal = (ExportListItemView) list.getChildAt(i);
				assertNotNull(((ImageView) portal.findViewById(R.id.logo)).getDrawable());
				portals.add(((TextView) portal.findViewById(R.id.title)).getText() + " "
						+ ((TextView) portal.findViewById(R.id.additionDate)).getText().length() + " "
						+ ((TextView) portal.findViewById(R.id.exportDate)).getText().length() + " " + portal.isSelected());
			}
		}
		return portals;
	}

	private static void tick(Activity exports, int column, int row) {
		ViewGroup list = (ViewGroup) exports.findViewById(column).findViewById(R.id.list);
		// Portal rows sit at even child indexes, so row n is child 2n.
		click(exports, list.getChildAt(2 * row).findViewById(R.id.arrow));
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void exportsAreSortedPublishedAndSwipedBack() {
		Activity details = details("1");
		Activity exports = click(details, R.id.exportRow);
		assertTrue(exports instanceof ExportsActivity);
		String portal = "Portail Immo Rhône 19 19 true";
		String site = "Site de l'agence 0 0 false";
		assertEquals(Arrays.asList(portal, site), portals(exports, R.id.left));
		assertEquals(Arrays.asList("Annonces Lyon Métropole 19 19 true", "Réseau partenaires 0 0 false"), portals(exports, R.id.right));
		// On the phone, a portal's name and dates each hold on one line.
		View row = ((ViewGroup) exports.findViewById(R.id.right).findViewById(R.id.list)).getChildAt(0);
		for (int id : new int[] { R.id.title, R.id.additionDate, R.id.exportDate }) {
			// Each of the three texts must fit on a single line.
			assertEquals(1, ((TextView) row.findViewById(id)).getLineCount());
		}

		// Each header sorts its column one way, then the other.
		View left = exports.findViewById(R.id.left);
		int[] headers = { R.id.additionDate, R.id.publishDate, R.id.export, R.id.title };
		// Four headers; the first click sorts ascending, the second reverses the order.
		for (int header : headers) {
			// Ascending, the portal without dates, unpublished, comes first; by title it is second.
			List<String> ascending = header == R.id.title ? Arrays.asList(portal, site) : Arrays.asList(site, portal);
			click(exports, left.findViewById(header));
			assertEquals(ascending, portals(exports, R.id.left));
			click(exports, left.findViewById(header));
			assertEquals(Arrays.asList(ascending.get(1), ascending.get(0)), portals(exports, R.id.left));
		}

		tick(exports, R.id.right, 1);
		tick(exports, R.id.left, 0);
		// Ticking the right column's second portal fills its dates and selects it; ticking the
		// left's first unselects it but keeps its dates.
		assertEquals(Arrays.asList("Portail Immo Rhône 19 19 false", site), portals(exports, R.id.left));
		assertEquals("Réseau partenaires 19 19 true", portals(exports, R.id.right).get(1));

		// A rightward drag over the left column's title finishes the exports screen and goes back
		// to the details, whose header reads "Secteur".
		swipe(exports.findViewById(R.id.left).findViewById(R.id.title), 10, 250);
		assertTrue(exports.isFinishing());
		assertEquals("Secteur", text(Host.follow(exports), R.id.headerTitle));
	}

	@Test
	public void exportsErrorShowsItsMessage() {
		// An unknown external id makes the load fail: the toast names the id, the scroller is
		// shown and the progress is hidden.
		Intent intent = new Intent(signedIn(), ExportsActivity.class).putExtra("property_external_id", "99");
		Activity exports = Host.follow(Host.open(intent));
		assertTrue(ShadowToast.getTextOfLatestToast().contains("99"));
		assertEquals(View.VISIBLE, exports.findViewById(R.id.scroller).getVisibility());
		assertEquals(View.GONE, exports.findViewById(R.id.progress).getVisibility());
	}

	/** The matches pane: the two tabs' counts and the names listed. */
	private static String matches(Activity details) {
		ViewGroup list = (ViewGroup) details.findViewById(R.id.appointments);
		// Builds "new label, old label:" then each listed name, separated by spaces.
		StringBuilder shown = new StringBuilder(text(details, R.id.newAppointmentsLabel) + ", " + text(details, R.id.oldAppointmentsLabel) + ":");
		for (int i = 0; i < list.getChildCount(); i++) {
			shown.append(' ').append(((TextView) list.getChildAt(i).findViewById(R.id.name)).getText());
		}
		return shown.toString();
	}

	private static void mark(Activity details, int row, int action) {
		ViewGroup list = (ViewGroup) details.findViewById(R.id.appointments);
		click(details, list.getChildAt(row).findViewById(R.id.arrow));
		// The action button is searched from the window's decor view, since it is not under the
		// list.
		click(details, button(details.getWindow().getDecorView(), action));
	}

	/** The button of an id (the buyers' rows hold text views of the same id). */
	private static View button(View root, int id) {
		// Depth-first; only a Button with the id matches, so text views sharing that id are
		// skipped; null when none.
		if (root instanceof android.widget.Button && root.getId() == id) {
			return root;
		}
		for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
			View found = button(((ViewGroup) root).getChildAt(i), id);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	@Test
	@Config(qualifiers = "large-land")
	public void tabletPanesMatchesAndNews() {
		Activity details = details("10");
		// Property 10 starts with two new buyers and no old ones.
		assertEquals("Nouveaux acquéreurs (2), Anciens acquéreurs (0): Mme Dubois Claire Mme Fontaine Léa", matches(details));
		mark(details, 0, R.id.email);
		assertEquals("1 rapprochement(s) traité(s) : mail", ShadowToast.getTextOfLatestToast());
		// Marking by mail moves the first buyer from new to old.
		assertEquals("Nouveaux acquéreurs (1), Anciens acquéreurs (1): Mme Fontaine Léa", matches(details));
		mark(details, 0, R.id.viewInAgency);
		assertEquals("1 rapprochement(s) traité(s) : agence", ShadowToast.getTextOfLatestToast());
		click(details, R.id.oldAppointments);
		// After both are marked, the old tab lists the two buyers.
		assertEquals("Nouveaux acquéreurs (0), Anciens acquéreurs (2): Mme Dubois Claire Mme Fontaine Léa", matches(details));
		mark(details, 1, R.id.ignore);
		assertEquals("1 rapprochement(s) traité(s) : ignore", ShadowToast.getTextOfLatestToast());

		ViewGroup feed = (ViewGroup) details.findViewById(R.id.newsfeed);
		int items = feed.getChildCount();
		click(details, R.id.createNews);
		TextView message = (TextView) ShadowDialog.getLatestDialog().findViewById(R.id.message);
		message.setText("Visite organisée samedi");
		click(details, ShadowDialog.getLatestDialog().findViewById(R.id.sendButton));
		// Sending the news message adds two children to the feed, and the first child holds the
		// message.
		assertEquals(items + 2, feed.getChildCount());
		assertEquals("Visite organisée samedi", ((TextView) feed.getChildAt(0).findViewById(R.id.details)).getText().toString());
	}
}
