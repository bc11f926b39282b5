/*
 * The two format values an OperationContract annotation can carry.
 */
package fr.daldafen.services.utils;

public enum Formats {
	XML, JSON
}
