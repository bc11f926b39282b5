/*
 * Formats an attribute value whose name holds a date-time string as a short date-time. It parses
 * and then formats through DateUtils. Null or empty names give an empty string.
 */
package fr.daldafen.hektor.models.utils;

import fr.daldafen.hektor.utils.DateUtils;

import org.joda.time.DateTime;

/**
 * Format a date-time value as a short date-time.
 */
public class DateTimeAttributeFormatter implements AttributeValueFormatter {

    @Override
    public String formatName(AttributeValue valueDescriptor) {
        String result = "";

        String cityString = valueDescriptor.getName();
        if (cityString != null && !"".equals(cityString)) {
            DateTime date = DateUtils.parseDateTime(cityString);
            result = DateUtils.formatShortDateTime(date);
        }

        return result;
    }

}
