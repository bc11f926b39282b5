package fr.daldafen.hektor.base;

/**
 * Implemented by activities whose editing can be switched on or off.
 */
public interface EditabilityManager {

	/**
	 * Indique si une activité est modifiable ou pas.
	 * @return <code>true</code> si l'activité est modifiable, sinon <code>false</code>.
	 */
	public boolean isEditable();
	
	/**
	 * Spécifie si une activité est modifiable ou non.
	 * @param editable <code>true</code> si l'activité est modifiable, sinon <code>false</code>.
	 */
	public void setEditable(boolean editable);
}
