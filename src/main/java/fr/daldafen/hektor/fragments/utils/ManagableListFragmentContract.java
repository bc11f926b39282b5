/*
 * Initialisable list contract that exposes a settable parameter Bundle, read back through
 * getParams.
 */
package fr.daldafen.hektor.fragments.utils;

import android.os.Bundle;

import fr.daldafen.hektor.base.utils.InitListener;

public interface ManagableListFragmentContract extends InitListener {

    public void setParams(Bundle params);

    public Bundle getParams();

}
