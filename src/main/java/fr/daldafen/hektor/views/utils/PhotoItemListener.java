package fr.daldafen.hektor.views.utils;

public interface PhotoItemListener {
	
	/**
	 * Requests to move the photo at this 1-based position up or down.
	 */
	public void onMoveUp(int position);
	public void onMoveDown(int position);

}
