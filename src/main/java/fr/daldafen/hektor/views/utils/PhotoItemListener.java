package fr.daldafen.hektor.views.utils;

public interface PhotoItemListener {
	
	/**
	 * Requests to move the photo identified by id up or down.
	 */
	public void onMoveUp(int id);
	public void onMoveDown(int id);

}
