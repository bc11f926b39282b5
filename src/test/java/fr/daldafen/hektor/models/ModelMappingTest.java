/*
 * Checks that attribute descriptors found by their parameter names point at the expected data
 * columns. Also checks that a Buyer parsed from JSON keeps its listed property ids and writes them
 * back in order.
 */
package fr.daldafen.hektor.models;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import fr.daldafen.hektor.models.utils.AttributeDescriptorUtils;

import java.util.Arrays;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * How the models map their columns and JSON keys.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ModelMappingTest {

	@Test
	public void garageSurfaceIsReadFromTheGarageColumn() {
		assertEquals("SURFACE_GARAGE", AttributeDescriptorUtils.getPropertyDescriptorByName("SURFACE_GARAGE").getDataColumnName());
		// A descriptor's name and its column can differ: SURFACE_JARDIN reads GARDEN_SURFACE.
		assertEquals("GARDEN_SURFACE", AttributeDescriptorUtils.getPropertyDescriptorByName("SURFACE_JARDIN").getDataColumnName());
	}

	@Test
	public void photosDescriptorIsFoundByItsOwnParamName() {
		assertEquals("PHOTOS", AttributeDescriptorUtils.getPropertyDescriptorByName("photos").getDataColumnName());
		assertEquals("ACCESS", AttributeDescriptorUtils.getPropertyDescriptorByName("droit_de_passage").getDataColumnName());
	}

	@Test
	public void buyerPropertyIdsAreParsedAndFormatted() throws Exception {
		Buyer buyer = new Buyer().getFactory().parseEntity("{\"prospect\":{\"id\":\"5\"},\"annonces\":[\"12\",\"15\"]}");
		assertEquals(Arrays.asList("12", "15"), buyer.getPropertyIds());
		// formatEntity's result is cast to JSONObject. Index 1 of annonces being 15 shows that the
		// list order survives both parse and format.
		JSONObject formatted = (JSONObject) buyer.getFactory().formatEntity(buyer);
		assertEquals("15", formatted.getJSONArray("annonces").getString(1));
	}
}
