/*
 * Lets a caller pick properties from the list and hands them back as the activity result. It
 * reuses PropertiesListActivity's list and search, puts in a selection fragment seeded from the
 * intent, and wires the save button to that fragment. onEdit catches the fragment's save, builds
 * the result intent and finishes; every other edit goes to the parent.
 */
package fr.daldafen.hektor;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import fr.daldafen.hektor.fragments.PropertiesListFragment;
import fr.daldafen.hektor.fragments.PropertiesSelectFragment;
import fr.daldafen.hektor.fragments.utils.EditBaseFragment;
import fr.daldafen.hektor.models.Property;
import fr.daldafen.hektor.models.utils.AttributeDescriptor;
import fr.daldafen.hektor.models.utils.AttributeValue;

import java.util.ArrayList;
import java.util.List;

/**
 * Selection variant. Taps toggle properties; the save button returns the selection to the caller:
 * "property_ids" joined with "|", "property_names" joined with ", " and the "properties" list.
 */
public class PropertiesSelectActivity extends PropertiesListActivity implements EditBaseFragment.Listener,
        PropertiesListFragment.Callbacks {

    @Override
    protected int getLayoutId() {
        return R.layout.activity_properties_select;
    }

    /**
     * The properties given in "pre_selected_properties" start selected.
     */
    @Override
    protected PropertiesListFragment createListFragment() {
        PropertiesSelectFragment fragment = new PropertiesSelectFragment();
        // Null when the caller passed no such extra; setSelectedProperties is then not called.
        ArrayList<Property> selectedProperties = getIntent().getParcelableArrayListExtra("pre_selected_properties");
        if (selectedProperties != null) {
            fragment.setSelectedProperties(selectedProperties);
        }
        return fragment;
    }

    @Override
    protected boolean shouldInitSearch() {
        // The search opens at start only when the caller sets "init_search"; it defaults to false.
        return getIntent().getBooleanExtra("init_search", false);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Returns without wiring the save button when the parent's onCreate has already finished
        // the activity.
        if (isFinishing()) {
            return;
        }
        // The activity itself handles the click; onClick sends every other id to the parent's
        // handler.
        findViewById(R.id.saveButton).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.saveButton) {
            ((PropertiesSelectFragment) getListFragment()).processSave();
        } else {
            super.onClick(v);
        }
    }

    /**
     * The selection fragment saves with the "properties" edit param; other edits come from the
     * search fields.
     */
    @Override
    public void onEdit(AttributeDescriptor descriptor, List<AttributeValue> data, Bundle editParams) {
        if (editParams != null && editParams.containsKey("properties")) {
            String ids = "";
            String names = "";
            // With an empty data list both extras stay empty strings rather than null.
            if (!data.isEmpty()) {
                ids = data.get(0).getKey();
                names = data.get(0).getName();
            }
            Intent result = new Intent();
            result.putExtra("property_ids", ids);
            result.putExtra("property_names", names);
            // Read from the edit params under the same "properties" key that the branch test
            // checked.
            result.putParcelableArrayListExtra("properties", editParams.<Property>getParcelableArrayList("properties"));
            // The result is set before finish so that the caller receives it with RESULT_OK.
            setResult(RESULT_OK, result);
            finish();
        } else {
            super.onEdit(descriptor, data, editParams);
        }
    }
}
