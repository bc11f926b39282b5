/*
 * Base fragment for editing one attribute. A subclass supplies the layout, fills the input field
 * and reads the entered values. This class inflates the view, shows the descriptor's label as the
 * title and routes both button clicks to itself. Descriptor, listener and edit params should be
 * set before the view is created; with no descriptor the title and input field are left as
 * inflated. Save reads the values, hides the keyboard and hands values, descriptor and params to
 * onEdit, while cancel hides the keyboard and calls onCancel.
 */
package fr.daldafen.hektor.fragments.utils;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import fr.daldafen.hektor.R;
import fr.daldafen.hektor.models.utils.AttributeDescriptor;
import fr.daldafen.hektor.models.utils.AttributeValue;
import fr.daldafen.hektor.views.utils.ViewsUtils;

import java.util.List;

public abstract class EditBaseFragment extends Fragment implements View.OnClickListener, Comparable<EditBaseFragment>, AttributeEditor {

    public interface Listener {
        /**
         * Called when user has finished editing
         *
         * @param descriptor  the descriptor which triggered the edit
         * @param data        the edited data
         * @param editParams  any parameters originating from the calling view
         */
        void onEdit(AttributeDescriptor descriptor, List<AttributeValue> data, Bundle editParams);

        /**
         * Called when user has cancelled editing
         *
         * @param editor the calling editor
         */
        void onCancel(AttributeEditor editor);
    }

    /** the edit Listener **/
    protected Listener listener;

    /** the attribute being edited **/
    protected AttributeDescriptor descriptor;

    /** any parameters originating from the calling view **/
    protected Bundle editParams;

    /**
     * Layout resource to inflate; it may hold views with ids title, saveButton and cancelButton.
     */
    protected abstract int getLayoutId();
    /**
     * Fills the input field of the inflated view, called only when a descriptor is set.
     */
    protected abstract void initInputField(View view);
    /**
     * Reads the edited values from the given view; processSave passes the result of getView.
     */
    protected abstract List<AttributeValue> getValue(View view);

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The view is not attached here because the fragment manager attaches what onCreateView
        // returns.
        View view = inflater.inflate(getLayoutId(), container, false);

        if (descriptor != null) {
            TextView title = (TextView) view.findViewById(R.id.title);
            ViewsUtils.setText(title, descriptor.getLabel());

            initInputField(view);
        }

        // Either button may be missing from a subclass layout, so each is wired only if found.
        View saveButton = view.findViewById(R.id.saveButton);
        if (saveButton != null) {
            saveButton.setOnClickListener(this);
        }

        View cancelButton = view.findViewById(R.id.cancelButton);
        if (cancelButton != null) {
            cancelButton.setOnClickListener(this);
        }
        return view;
    }

    @Override
    public int compareTo(EditBaseFragment otherFrag) {
        // Gives 0 when equals holds and 1 otherwise, whichever fragment is the receiver.
        int result = (this.equals(otherFrag)) ? 0 : 1;
        return result;
    }

    public Listener getListener() {
        return listener;
    }

    @Override
    public void setListener(Listener listener) {
        this.listener = listener;
    }

    @Override
    public AttributeDescriptor getDescriptor() {
        return descriptor;
    }

    @Override
    public void setDescriptor(AttributeDescriptor descriptor) {
        this.descriptor = descriptor;
    }

    @Override
    public Bundle getEditParams() {
        return editParams;
    }

    @Override
    public void setEditParams(Bundle editParams) {
        this.editParams = editParams;
    }

    /**
     * hide keyboard
     */
    @Override
    public void cleanup () {
        // getView returns null before onCreateView or after the view is destroyed, and then
        // nothing is hidden.
        View v = getView();

        if (v != null) {
            InputMethodManager mgr = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            mgr.hideSoftInputFromWindow(v.getWindowToken(), 0);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.saveButton: {
                // With no listener a save click does nothing, and the values are not even read.
                if (getListener() != null) {
                    processSave();
                }
                break;
            }
            case R.id.cancelButton: {
                if (getListener() != null) {
                    cleanup();
                    getListener().onCancel(this);
                }
                break;
            }
            default: {
                break;
            }
        }
    }


    /**
     * Values are read while the view still holds the input, then the keyboard is hidden before the
     * listener is told.
     */
    protected void processSave(){
        View view = getView();
        List<AttributeValue> value = getValue(view);
        cleanup();
        getListener().onEdit(descriptor, value, editParams);
    }

    @Override
    public void onStop() {
        super.onStop();
        // Hides the keyboard when the fragment leaves the screen without a save or cancel click.
        cleanup();
    }
}
