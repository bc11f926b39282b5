/*
 * Declares an empty class, so its instances carry no data beyond their type.
 */
package fr.daldafen.hektor.models.events;

public class AppointmentUpdate{
}
