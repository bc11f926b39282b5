/*
 * Callbacks for requesting news and for entered news with scope and linked object.
 */
package fr.daldafen.hektor.fragments.utils;

public interface SendNewsListener 
{
	void onNewsRequested();
	void onNewsEntered(String news, String scope, String linkedObjectType, String linkedObjectId);
}
