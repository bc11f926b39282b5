/*
 * Callback contract for horizontal swipes, each one passing the fragment it concerns.
 */
package fr.daldafen.hektor.gestures;

import android.support.v4.app.Fragment;

public interface FragmentSwipeListener {

    public void onLeftSwipe(Fragment f);

    public void onRightSwipe(Fragment f);

}
