/*
 * Holds the three newsfeed kind codes as the strings "1", "2" and "3".
 */
package fr.daldafen.hektor.models.utils;

public class NewsfeedUtils {

    // @formatter:off
    public static final String SIMPLE = "1";
    public static final String COMPLEX = "2";
    public static final String FEATURED = "3";
    // @formatter:on
}
