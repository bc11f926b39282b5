/*
 * Charset name ServicesHelper uses to round-trip URL format parameters through bytes.
 */
package fr.daldafen.services.utils;

public class Constants {
	public static final String DEFAULT_ENCODING = "ISO-8859-1";
}
