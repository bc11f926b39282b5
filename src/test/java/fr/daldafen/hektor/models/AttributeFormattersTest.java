/*
 * Finds formatters on the property and appointment descriptors by name and runs formatName on an
 * AttributeValue whose name holds the raw value, then compares the text that is shown.
 */
package fr.daldafen.hektor.models;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.text.Html;

import fr.daldafen.hektor.models.utils.AttributeDescriptorUtils;
import fr.daldafen.hektor.models.utils.AttributeValue;
import fr.daldafen.hektor.models.utils.AttributeValueFormatter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The formatters of the descriptors show a value with its unit, and an empty value as the
 * formatter's default or as nothing.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AttributeFormattersTest {

	private static String show(AttributeValueFormatter formatter, String name) {
		AttributeValue value = new AttributeValue();
		value.setName(name);
		// Non-breaking and narrow no-break spaces become plain spaces, so 250000 can be expected
		// as 250 000 € whatever grouping space the formatter uses.
		return formatter.formatName(value).replace('\u00a0', ' ').replace('\u202f', ' ');
	}

	@Test
	public void valuesAreShownWithTheirUnits() {
		AttributeValueFormatter surface = AttributeDescriptorUtils.getPropertyDescriptorByName("SURF_CARREZ").getFormatter();
		// Labels are shown through Html.fromHtml (AttributeAdapter).
		assertEquals("85 m\u00b2", Html.fromHtml(show(surface, "85")).toString());
		assertEquals("", show(surface, ""));

		AttributeValueFormatter price = AttributeDescriptorUtils.getPropertyDescriptorByName("prix").getFormatter();
		assertEquals("250 000 \u20ac", show(price, "250000"));
		// A null price still shows 0 €, while an empty surface or a null phone shows nothing.
		assertEquals("0 \u20ac", show(price, null));

		AttributeValueFormatter phone = AttributeDescriptorUtils.getAppointmentDescriptorByName("tel").getFormatter();
		assertEquals("06 12 34 56 78", show(phone, "0612345678"));
		assertEquals("", show(phone, null));
	}
}
