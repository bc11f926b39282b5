/*
 * Turns the buyer search list into a picker for an attribute editor. A tap on a result becomes a
 * single AttributeValue, keyed by the buyer's externalId and labelled with the full name. That
 * value is passed, together with the stored descriptor and edit params, to the listener. The
 * descriptor, listener and params are set from outside through the AttributeEditor setters and are
 * only read back here. Stopping the fragment hides the soft keyboard through cleanup.
 */
package fr.daldafen.hektor.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;

import fr.daldafen.hektor.R;
import fr.daldafen.hektor.fragments.utils.AttributeEditor;
import fr.daldafen.hektor.fragments.utils.EditBaseFragment;
import fr.daldafen.hektor.models.simplified.BasicBuyer;
import fr.daldafen.hektor.models.utils.AttributeDescriptor;
import fr.daldafen.hektor.models.utils.AttributeValue;
import fr.daldafen.hektor.models.utils.PersonUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Buyer editing fragment
 * 
 */
public class BuyerEditFragment extends SearchBuyersFragment implements AttributeEditor {

    /**
     * Descriptor of the edited buyer
     */
    private AttributeDescriptor descriptor;

    /**
     * Edit listener
     */
    private EditBaseFragment.Listener listener;

    /**
     * Edit parameters
     */
    private Bundle editParams;

    @Override
    public void setDescriptor(AttributeDescriptor descriptor) {
        this.descriptor = descriptor;

    }

    @Override
    public void setListener(EditBaseFragment.Listener listener) {
        this.listener = listener;
    }

    @Override
    public Bundle getEditParams() {
        return editParams;
    }

    @Override
    public void setEditParams(Bundle params) {
        this.editParams = params;
    }

    @Override
    public void onItemClick(AdapterView<?> l, View v, int position, long id) {
        // The search list's own click handling runs first, before the selection is reported.
        super.onItemClick(l, v, position, id);

        // Each adapter item must be a BasicBuyer; any other type fails this cast.
        BasicBuyer data = (BasicBuyer) l.getItemAtPosition(position);

        String name = data.externalId;
        String label = PersonUtils.getFullName(data.title, data.firstName, data.lastName);
        List<AttributeValue> values = new ArrayList<AttributeValue>();
        AttributeValue value = new AttributeValue();
        value.setKey(name);
        value.setName(label);
        values.add(value);

        // With no listener set, the selection is dropped without any notice.
        if (listener != null) {
            listener.onEdit(descriptor, values, editParams);
        }

    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        view.setBackgroundResource(R.color.grey_background);
        // A clickable root consumes touches on blank areas, so they do not reach views lying
        // underneath this fragment.
        view.setClickable(true);
    }

    @Override
    public AttributeDescriptor getDescriptor() {
        return descriptor;
    }

    @Override
    public void cleanup() {
        View v = getView();
        // getView() is null before the view exists or after it is destroyed; the keyboard is only
        // hidden while a view is present.
        if (v != null) {
            InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        cleanup();
    }

}
