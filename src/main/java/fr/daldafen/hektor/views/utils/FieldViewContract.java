/*
 * Holds one shared string constant, the key TEXT_BACKGROUND_KEY.
 */
package fr.daldafen.hektor.views.utils;

public class FieldViewContract {

	public final static String TEXT_BACKGROUND_KEY = "text_background";
}
