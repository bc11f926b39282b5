package fr.daldafen.hektor.utils;

import java.util.List;

/**
 * String utilities: blank, intersection and merging.
 */
public class StringUtils {

    public static final String EMPTY = "";

    /**
     * Whitespace-only text counts as empty.
     */
    public static boolean isEmpty(String text) {
        return text == null
                || EMPTY.equals(text.trim());
    }

    /**
     * Substitutes defaultValue for blank subjects as well as null ones.
     */
    public static String ifNull(String subject, String defaultValue) {
        String result = defaultValue;
        if (!isEmpty(subject)) {
            result = subject;
        }
        return result;
    }

    /**
     * Check whether a subject string contains values.
     * Using "contains" method of java.lang.String for testing values list.
     *
     * @param subject String to test
     * @param values Values to test
     * @param valueFormat Format of value when testing
     */
    public static boolean containsMany(String subject, List<String> values, String valueFormat) {
        // A blank subject gives false; null or empty values give true. Every value must appear
        // once formatted: "[%s]" with a and b needs "[a]" and "[b]".
        boolean result = false;

        if (!isEmpty(subject)) {
            result = true;

            if (!CollectionUtils.isEmpty(values)) {
                if (isEmpty(valueFormat)) {
                    valueFormat = "%s";
                }

                for (String value: values) {
                    result &= subject.contains(String.format(valueFormat, value));
                }
            }
        }

        return result;
    }
}
