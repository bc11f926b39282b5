package fr.daldafen.hektor.models.utils;

/**
 * Format a phone number adding a space each pair of numbers.
 */
public class PhoneAttributeFormatter extends PatternAttributeFormatter {

    private static final int GROUP_SIZE = 2;
    private static final String DELIMITER = " ";

    @Override
    protected String format(String name) {
        StringBuilder formatted = new StringBuilder(name);

        // Spaces are inserted from the right so the last digits stay paired, e.g. "0612345678"
        // becomes "06 12 34 56 78". An odd length leaves a single leading digit.
        for (int idx = formatted.length() - GROUP_SIZE; idx > 0; idx -= GROUP_SIZE) {
            formatted.insert(idx, DELIMITER);
        }

        return super.format(formatted.toString());
    }
}
