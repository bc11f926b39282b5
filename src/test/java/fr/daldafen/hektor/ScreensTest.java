/*
 * Opens every listed activity under Robolectric, once with the default qualifiers and once as a
 * large landscape screen, after signing in through the server the base class starts. Each row
 * holds the activity class and, optionally, the name and value of one extra. For each row the loop
 * builds the intent, sets the activity up, lets Host run the started services and the looper, then
 * checks that the activity has not finished.
 */
package fr.daldafen.hektor;

import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.content.Intent;

import fr.daldafen.hektor.models.Photos;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * Each activity of the manifest opens, with a signed-in user and the stand-in running, in phone
 * and in tablet form.
 */
public class ScreensTest extends StandIn {

	private void openEveryScreen() throws Exception {
		login("marie", "marie123");
		// Photos parsed from JSON, for PhotosActivity to receive as its "photos" extra.
		Photos photos = new Photos().getFactory().parseEntity(
				"{\"folder\":\"photos/1\",\"thumbfolder\":\"photos/1/mini\",\"liste\":{\"1\":\"a.jpg\",\"2\":\"b.jpg\"}}");
		Object[][] screens = {
				{ SplashActivity.class }, { LoginActivity.class }, { MainMenuActivity.class },
				{ NewsfeedListActivity.class }, { NewsfeedDetailsActivity.class, "event_external_id", "1" },
				{ AgendaActivity.class }, { CreateAppointmentActivity.class },
				{ AppointmentDetailsActivity.class, "ids", list("1") },
				{ BuyersListActivity.class }, { BuyersSearchActivity.class },
				{ BuyerDetailsActivity.class, "ids", list("101") },
				{ SellersListActivity.class }, { SellersSelectListActivity.class },
				{ SellerDetailsActivity.class, "ids", list("201") },
				{ PropertyDetailsActivity.class, "ids", list("1") },
				{ PropertiesListActivity.class }, { PropertiesSelectActivity.class, "init_search", true },
				{ PropertyDetailsSurfacesActivity.class, "ids", list("1") },
				{ PhotosActivity.class, "photos", photos }, { ExportsActivity.class, "property_external_id", "1" },
				{ CreateBuyerActivity.class }, { CreateSellerActivity.class }, { CreatePropertyActivity.class },
				{ fr.daldafen.ServicesConsumerActivity.class } };
		for (Object[] screen : screens) {
			Intent intent = new Intent(RuntimeEnvironment.getApplication(), (Class<?>) screen[0]);
			// A one-element row carries no extra. Longer rows use index 1 as the key and index 2
			// as the value.
			if (screen.length > 1) {
				Object value = screen[2];
				// The value's runtime type picks the putExtra overload. Any other type is cast to
				// String, so a new value type needs its own branch.
				if (value instanceof ArrayList) {
					intent.putStringArrayListExtra((String) screen[1], (ArrayList<String>) value);
				} else if (value instanceof Boolean) {
					intent.putExtra((String) screen[1], (Boolean) value);
				} else if (value instanceof Photos) {
					intent.putExtra((String) screen[1], (Photos) value);
				} else {
					intent.putExtra((String) screen[1], (String) value);
				}
			}
			Activity activity = Robolectric.buildActivity(((Class<?>) screen[0]).asSubclass(Activity.class), intent)
					.setup().get();
			Host.settle();
			// SplashActivity may finish. Every other screen must still be open after settling.
			assertFalse(screen[0] + " closed itself", activity.isFinishing() && !(activity instanceof SplashActivity));
		}
	}

	private static ArrayList<String> list(String... ids) {
		return new ArrayList<String>(Arrays.asList(ids));
	}

	@Test
	public void everyScreenOpensOnAPhone() throws Exception {
		openEveryScreen();
	}

	@Test
	@Config(qualifiers = "large-land")
	public void everyScreenOpensOnATablet() throws Exception {
		openEveryScreen();
	}
}
