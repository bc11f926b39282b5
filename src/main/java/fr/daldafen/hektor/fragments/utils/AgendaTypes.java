/*
 * Names the three agenda display modes: Month, Day and List.
 */
package fr.daldafen.hektor.fragments.utils;

public enum AgendaTypes
{
	Month, Day, List
}
