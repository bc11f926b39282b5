package fr.daldafen.hektor;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;

import fr.daldafen.hektor.base.MenuAwareActivity;
import fr.daldafen.hektor.fragments.ExportsFragment;
import fr.daldafen.hektor.gestures.FragmentSwipeListener;

/**
 * Exports of the property given in "property_external_id". Exports come after the sector page of
 * the property details, so a right swipe returns RESULT_OK, which brings the caller back to its
 * sector page.
 */
public class ExportsActivity extends MenuAwareActivity implements FragmentSwipeListener {

    private static final String EXPORTS_TAG = "exports";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (isFinishing()) {
            return;
        }
        setContentView(R.layout.activity_exports);
        setHeaderTitle(R.string.exports_title);
        if (savedInstanceState == null) {
            ExportsFragment fragment = new ExportsFragment();
            fragment.setPropertyExternalId(getIntent().getStringExtra("property_external_id"));
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.add(R.id.content, fragment, EXPORTS_TAG);
            transaction.commit();
        }
    }

    /**
     * Runs after onCreate, so the fragment is attached; it loads through onInit.
     */
    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        ExportsFragment fragment = (ExportsFragment) getSupportFragmentManager().findFragmentByTag(EXPORTS_TAG);
        addInitListener(fragment);
        fragment.onInit();
    }

    /**
     * Exports are the last page: nothing follows them.
     */
    @Override
    public void onLeftSwipe(Fragment f) {
    }

    @Override
    public void onRightSwipe(Fragment f) {
        setResult(RESULT_OK);
        finish();
    }
}
