/*
 * Declares how InitListener callbacks are registered with and removed from an implementer.
 */
package fr.daldafen.hektor.base;

import fr.daldafen.hektor.base.utils.InitListener;

public interface InitManager {

	public void addInitListener(InitListener listener);

	public void removeInitListener(InitListener listener);

}
