/*
 * Three placements for a loading notification: header, footer, or none.
 */
package fr.daldafen.hektor.fragments.utils;

public enum LoadingNotificationTypes {

    Header, Footer, None

}
