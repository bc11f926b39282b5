/*
 * Shows one section of a property's details tab with the property_additional_details layout. The
 * section and tab names come from setters and survive recreation through the saved-state bundle.
 * When data arrives, the section's label is read from the JSON structure column and becomes the
 * header title of a CustomizedActivity host. On tablets swipes are handed to swipeListener. On
 * phones a right swipe animates the view out and pops the back stack.
 */
package fr.daldafen.hektor.fragments;

import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.animation.Animation;

import fr.daldafen.hektor.R;
import fr.daldafen.hektor.app.HektorApplication;
import fr.daldafen.hektor.base.CustomizedActivity;
import fr.daldafen.hektor.fragments.utils.PropertyDetailsBaseFragment;
import fr.daldafen.hektor.utils.SlideAnimationsUtils;
import fr.daldafen.hektor.utils.StringUtils;

import java.util.List;

import org.json.JSONObject;

public class PropertyAdditionalDetailsFragment extends PropertyDetailsBaseFragment {

    /**
     * Bundle keys for the section and tab names in saved state.
     */
    private static String SECTION_NAME_KEY = "section_name";
    private static String TAB_NAME_KEY = "tab_name";

    private String sectionName;
    private String tabName;

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString(SECTION_NAME_KEY, sectionName);
        outState.putString(TAB_NAME_KEY, getTabName());
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Each name is restored only if its key is present, so a missing key keeps whatever the
        // setter stored.
        if (savedInstanceState != null) {
            if (savedInstanceState.containsKey(SECTION_NAME_KEY)) {
                sectionName = savedInstanceState.getString(SECTION_NAME_KEY);
            }
            if (savedInstanceState.containsKey(TAB_NAME_KEY)) {
                setTabName(savedInstanceState.getString(TAB_NAME_KEY));
            }
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.property_additional_details;
    }

    @Override
    protected List<Integer> getFieldIds() {
        return null;
    }

    @Override
    protected String getSectionName() {
        return sectionName;
    }

    @Override
    protected String getStructureColumn() {
        // Column holding the JSON layout structure read in onFinished.
        return "STRUCTURE";
    }

    public void setSectionName(String sectionName) {
        this.sectionName = sectionName;
    }

    @Override
    protected String getTabName() {
        return tabName;
    }

    public void setTabName(String tabName) {
        this.tabName = tabName;
    }

    @Override
    protected String getEditabilityColumnName() {
        return "mode";
    }

    @Override
    public void onFinished(String requestId, Cursor data) {
        super.onFinished(requestId, data);
        // we need to set the label of the activity if it's needed
        final int structureColumnIndex = data.getColumnIndex(getStructureColumn());
        // The structure is expected as an object keyed by tab, then by section. For example
        // {"details":{"extras":{"label":"Extras"}}} with tab "details" and section "extras" sets
        // the header to "Extras".
        String structure = data.getString(structureColumnIndex);
        try {
            JSONObject structureJson = new JSONObject(structure);
            JSONObject tabJson = structureJson.getJSONObject(getTabName());
            String label = tabJson.getJSONObject(sectionName).optString("label");
            // optString gives an empty string when the label is absent, which leaves the title
            // unchanged.
            if (!StringUtils.isEmpty(label)) {
                FragmentActivity activity = getActivity();
                if (activity instanceof CustomizedActivity) {
                    CustomizedActivity customizedActivity = (CustomizedActivity) activity;
                    customizedActivity.setHeaderTitle(label);
                }
            }
        } catch (Exception e) {

        }
    }

    @Override
    public void onRightSwipe() {
        // On tablets the swipe is delegated; on phones the view slides out to the right and the
        // fragment is popped.
        if (HektorApplication.isTablet()) {
            if (swipeListener != null) {
                swipeListener.onRightSwipe(this);
            }
        } else {
            Animation outToLeftAnimation = SlideAnimationsUtils.getOutToRightAnimation();
            this.getView().startAnimation(outToLeftAnimation);
            this.getActivity().getSupportFragmentManager().popBackStack();
        }
    }

    @Override
    public void onLeftSwipe() {
        // On phones a left swipe does nothing.
        if (HektorApplication.isTablet()) {
            if (swipeListener != null) {
                swipeListener.onLeftSwipe(this);
            }
        }
    }
}
