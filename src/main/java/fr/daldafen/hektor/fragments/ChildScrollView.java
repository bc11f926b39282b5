/*
 * Declares an empty class with no fields or methods.
 */
package fr.daldafen.hektor.fragments;

public class ChildScrollView {
}
