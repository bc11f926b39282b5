/*
 * Callbacks for commenting on an event, identified by its external id.
 */
package fr.daldafen.hektor.fragments.utils;

public interface SendCommentListener 
{
	void onCommentRequested(String eventExternalId);
	void onCommentEntered(String eventExternalId, String comment);
}
