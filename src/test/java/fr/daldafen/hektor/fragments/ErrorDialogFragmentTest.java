/*
 * Shows an ErrorDialogFragment that holds a dialog set from outside, recreates the activity, and
 * checks that the fragment restored under the tag error no longer shows a dialog.
 */
package fr.daldafen.hektor.fragments;

import static org.junit.Assert.assertFalse;

import android.app.AlertDialog;
import android.app.Application;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ErrorDialogFragmentTest {

	@Test
	public void aRecreatedScreenDropsTheDialogThatItCannotRebuild() {
		ActivityController<FragmentActivity> screen = Robolectric.buildActivity(FragmentActivity.class).setup();
		ErrorDialogFragment error = new ErrorDialogFragment();
		error.setDialog(new AlertDialog.Builder(screen.get()).setMessage("Erreur").create());
		error.show(screen.get().getSupportFragmentManager(), "error");
		// Commits the show transaction now, so the fragment is in the manager and in its saved
		// state before recreate.
		screen.get().getSupportFragmentManager().executePendingTransactions();

		screen.recreate();

		assertFalse(((DialogFragment) screen.get().getSupportFragmentManager().findFragmentByTag("error")).getShowsDialog());
	}
}
