package fr.daldafen.hektor.fragments.utils;

/**
 * Two steps: a comment is asked for, then its text is delivered.
 */
public interface SendCommendListener 
{
	void onCommentRequested(String sellerId);
	void onCommentEntered(String sellerId, String comment);
}
