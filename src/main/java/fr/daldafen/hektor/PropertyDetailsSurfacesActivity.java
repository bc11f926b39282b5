/*
 * Hosts one property's surfaces list in a single container and puts a surface-creation step on top
 * of it through the back stack. onCreate adds the tagged list, onNewSurfaceRequested replaces it
 * with a step seeded with a Surface for the current property, and the shared stepDoneListener pops
 * that step when it is done. A back-stack listener finishes the activity once the stack is empty.
 */
package fr.daldafen.hektor;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import fr.daldafen.hektor.base.PropertyAwareActivity;
import fr.daldafen.hektor.fragments.PropertyDetailsSurfacesFragment;
import fr.daldafen.hektor.fragments.SurfaceDataStepFragment;
import fr.daldafen.hektor.fragments.utils.EntityDetailsBaseFragment;
import fr.daldafen.hektor.models.Surface;

import org.codepond.android.wizardroid.WizardStep;

/**
 * Phone page of the surfaces of the property at "selected_position" in "ids". A new surface is
 * created by a SurfaceDataStepFragment over the list, as PropertyDetailsActivity does in its side
 * pane on tablets. The list sits on the back stack, so a right swipe, which pops it, or Back from
 * it closes the page.
 */
public class PropertyDetailsSurfacesActivity extends PropertyAwareActivity implements
        PropertyDetailsSurfacesFragment.PropertyDetailsSurfacesListener, FragmentManager.OnBackStackChangedListener {

    /**
     * Only the list is added with this tag; the step has none, so getFragment never returns the
     * step.
     */
    private static final String CONTENT_FRAGMENT_TAG = "content";

    // The finished step is popped, which shows the surfaces list again, reloaded.
    private final WizardStep.OnStepStateChangedListener stepDoneListener = new WizardStep.OnStepStateChangedListener() {
        @Override
        public void onStepStateChanged(WizardStep step) {
            getSupportFragmentManager().popBackStack();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (isFinishing()) {
            return;
        }
        setContentView(R.layout.activity_property_details_surfaces);
        FragmentManager manager = getSupportFragmentManager();
        // Only on first creation: after a restore the fragment manager re-creates the fragments
        // and back stack itself.
        if (savedInstanceState == null) {
            PropertyDetailsSurfacesFragment surfacesFragment = new PropertyDetailsSurfacesFragment();
            surfacesFragment.setExternalIds(externalIds);
            surfacesFragment.setSelectedPosition(selectedPosition);
            FragmentTransaction transaction = manager.beginTransaction();
            transaction.add(R.id.content, surfacesFragment, CONTENT_FRAGMENT_TAG);
            // The list gets its own back-stack entry, so popping it empties the stack and
            // onBackStackChanged finishes the activity.
            transaction.addToBackStack(null);
            transaction.commit();
        } else {
            // A restored step is given this instance's stepDoneListener again, since that listener
            // belongs to the newly created activity.
            Fragment restored = manager.findFragmentById(R.id.content);
            if (restored instanceof SurfaceDataStepFragment) {
                ((SurfaceDataStepFragment) restored).setOnStepDoneListener(stepDoneListener);
            }
        }
        manager.addOnBackStackChangedListener(this);
    }

    @Override
    public void onBackStackChanged() {
        // With the list alone the stack holds 1 entry, and 2 with the step on top. Popping the
        // step leaves 1 and the list shows; popping the list leaves 0 and the page closes.
        if (getSupportFragmentManager().getBackStackEntryCount() == 0) {
            finish();
        }
    }

    @Override
    protected EntityDetailsBaseFragment getFragment() {
        Fragment fragment = getSupportFragmentManager().findFragmentByTag(CONTENT_FRAGMENT_TAG);
        return fragment instanceof EntityDetailsBaseFragment ? (EntityDetailsBaseFragment) fragment : null;
    }

    @Override
    protected EntityDetailsBaseFragment getSideFragment() {
        return null;
    }

    @Override
    public void onNewSurfaceRequested(PropertyDetailsSurfacesFragment fragment) {
        SurfaceDataStepFragment surfaceFragment = new SurfaceDataStepFragment();
        Surface surface = new Surface();
        // The new surface is tied to the shown property, the external id at selectedPosition.
        surface.setPropertyId(externalIds.get(selectedPosition));
        surfaceFragment.saveModel(surface);
        surfaceFragment.setOnStepDoneListener(stepDoneListener);
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // Replace takes the list out of the container; popping this entry puts it back.
        transaction.replace(R.id.content, surfaceFragment);
        transaction.addToBackStack(null);
        transaction.commit();
    }
}
