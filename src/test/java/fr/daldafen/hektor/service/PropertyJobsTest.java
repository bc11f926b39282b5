/*
 * Checks property listing, search and nearby search, then changes to details, photos, surfaces and
 * exports, and the wizard that creates a property from its mandatory data, each through run() on
 * helper after signing in. Every write is checked by a later read of details, surfaces or exports.
 * The photo test writes a small PNG to a temporary file and uploads it by file Uri.
 */
package fr.daldafen.hektor.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.net.Uri;

import fr.daldafen.hektor.StandIn;
import fr.daldafen.hektor.rest.DataManagerContract;
import fr.daldafen.services.utils.http.BasicQueryParamKey;
import fr.daldafen.services.utils.http.QueryParam;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Map;
import java.util.Set;

import javax.imageio.ImageIO;

import org.json.JSONObject;
import org.junit.Test;

public class PropertyJobsTest extends StandIn {

	@Test
	public void listsFilterSortSearchAndLocateProperties() {
		login("marie", "marie123");

		// With these filters and sorted by Date, the list must come back in exactly the order 5,
		// 8, 2, 1, and every item must have offer 1.
		Result mine = run(l -> helper.getProperties("1", null, "actuel", null, null, "Date", null, null, null, null, null, null,
				"1", null, false, l));
		assertEquals(Arrays.asList("5", "8", "2", "1"), mine.column("external_id"));
		assertEquals(Set.of("1"), mine.set("offer"));
		assertEquals(Arrays.asList("9"),
				run(l -> helper.searchProperties("piscine", DataManagerContract.NETWORK_PROPERTIES, l)).column("external_id"));
		// Only property 1 must come back from this nearby search, with offer 1.
		Result near = run(l -> helper.searchNearbyProperties("1", "45.7973", "4.8436", "1000", l));
		assertEquals(Arrays.asList("1"), near.column("external_id"));
		assertEquals("1", near.value("offer"));
	}

	@Test
	public void detailsAndPhotoChangesAreSeenByTheNextRead() throws Exception {
		login("marie", "marie123");
		assertEquals("Maison familiale avec jardin", run(l -> helper.getPropertyDetails("1", l)).value("TITLE"));
		File photo = File.createTempFile("photo", ".png");
		// An 8 by 8 RGB image is enough to give a valid PNG file to upload.
		ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "png", photo);

		run(l -> helper.updatePropertyDetails("1", "titre", "Maison avec piscine", l));
		run(l -> helper.updatePropertyLocation("1", "45.8", "4.9", l));
		// The trailing comments track the public and private photo lists after each step. The
		// order of these calls decides the PHOTOS and private_photos values asserted below, e.g.
		// the delete removes 2, and the display change then moves 1 into the private list.
		run(l -> helper.moveUpPhoto("1", "2", l)); // public: 2, 1, 3
		run(l -> helper.deletePropertyPhoto(false, "1", "1", "1", l)); // public: 1, 3
		run(l -> helper.updatePropertyPhotoDisplay(false, "1", "0", "1", l)); // public: 3; private: p1, 1
		run(l -> helper.updatePropertyPhotoCaption(false, "1", "0", "2", "Entree", l));
		run(l -> helper.uploadPhoto("1", Uri.fromFile(photo), null, l)); // public: 3, u1

		Result details = run(l -> helper.getPropertyDetails("1", l));
		assertEquals("Maison avec piscine", details.value("TITLE"));
		assertEquals("45.8", details.value("LATITUDE"));
		assertEquals("4.9", details.value("LONGITUDE"));
		// PHOTOS and private_photos are JSON strings whose liste entry maps each position to a
		// file name.
		assertEquals("{\"1\":\"3.png\",\"2\":\"u1.png\"}", new JSONObject(details.value("PHOTOS")).getString("liste"));
		JSONObject hidden = new JSONObject(details.value("private_photos"));
		assertEquals("{\"1\":\"p1.jpg\",\"2\":\"1.png\"}", hidden.getString("liste"));
		// legendes is another JSON string, and its key 2 holds the caption set above on the
		// private 1.png.
		assertEquals("Entree", new JSONObject(hidden.getString("legendes")).getString("2"));
	}

	@Test
	public void wizardCreatesAPropertyFromItsMandatoryData() {
		login("marie", "marie123");
		assertTrue(run(l -> helper.getPropertyMandatoryData("1", "3", l)).value("structure").contains("terrain_viabilise"));

		ArrayList<QueryParam> params = new ArrayList<QueryParam>();
		// Only three params are sent. The title must come back in the details of the new property,
		// whose id is read under the upper-case key EXTERNAL_ID.
		params.add(new QueryParam(new BasicQueryParamKey("idtype"), "3"));
		params.add(new QueryParam(new BasicQueryParamKey("offredem"), "1"));
		params.add(new QueryParam(new BasicQueryParamKey("titre"), "Terrain de 800 m2"));
		String id = run(l -> helper.insertPropertyWithMandatoryData(params, l)).value("EXTERNAL_ID");

		assertEquals("Terrain de 800 m2", run(l -> helper.getPropertyDetails(id, l)).value("TITLE"));
	}

	@Test
	public void surfacesAndExportsChangesAreSeenByTheNextRead() {
		login("marie", "marie123");
		// Property 1 starts with six surfaces.
		assertEquals(6, run(l -> helper.getSurfaces("1", l)).rows().size());
		assertEquals(Map.of("1", "true", "2", "true", "3", "false", "4", "false"),
				run(l -> helper.getExports(false, "1", l)).map("external_id", "published"));

		// The insert answers with the new surface's label. With Cave added and surface 2 deleted,
		// the count stays at six, and surface 1, the Séjour, now reads 40.
		assertEquals("Cave", run(l -> helper.insertSurface("1", "0", "7", "Cave", "12", "", "", l)).value("label"));
		run(l -> helper.updateSurface("1", "m2", "40", l));
		run(l -> helper.deleteSurface("2", l));
		// Exports go from 1 and 2 published to 3 alone.
		run(l -> helper.updatePropertyExports("1", "3", l));

		assertEquals(Map.of("S\u00e9jour", "40", "Chambre 1", "14", "Chambre 2", "12", "Chambre 3", "11", "Salle de bains", "8",
				"Cave", "12"), run(l -> helper.getSurfaces("1", l)).map("label", "size"));
		assertEquals(Map.of("1", "false", "2", "false", "3", "true", "4", "false"),
				run(l -> helper.getExports(false, "1", l)).map("external_id", "published"));
	}
}
