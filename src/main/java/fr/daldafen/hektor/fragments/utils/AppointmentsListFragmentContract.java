/*
 * Argument bundle keys: DATE holds a serializable DateTime, MARK holds a string.
 */
package fr.daldafen.hektor.fragments.utils;

public class AppointmentsListFragmentContract
{
	public static final String	DATE	= "date";
	public static final String	MARK	= "mark";
}
