package fr.daldafen.hektor.views.utils;

/**
 * Class containing measurements for given view
 *
 */
public class ViewSizes {

	public int width;
	public int height;
	
	/**
	 * A zero or negative width or height counts as empty.
	 */
	public boolean isEmpty(){
		boolean result = false;
		if(width <= 0 || height <= 0){
			result = true;
		}
		return result;
	}
	
}
