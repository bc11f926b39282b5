/*
 * Lets the user pick a negotiator from an autocomplete field and reports either the choice or a
 * cancel to a listener. Clicking or selecting a suggestion stores that user. The stored user is
 * kept across recreation through the saved bundle and fills the field's text when the view is
 * built. The listener comes from setListener or is looked up lazily from the activity in
 * getListener, and onPause clears it. onStop hides the soft keyboard.
 */
package fr.daldafen.hektor.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;

import fr.daldafen.hektor.R;
import fr.daldafen.hektor.adapters.NegotiatorsAdapter;
import fr.daldafen.hektor.models.User;

public class NegotiatorChooserFragment extends Fragment implements AdapterView.OnItemSelectedListener, View.OnClickListener, Comparable<Fragment>, AdapterView.OnItemClickListener {

    /**
     * Receives what the buttons report: the chosen user on save, or a cancel.
     */
    public interface NegotiatorChooserListener {

        public void onNegotiatorChooserEdit(User user);

        public void onNegotiatorChooserCancel();

    }

    private static final String USER_KEY = "user";

    /**
     * Chosen user. It is null until a suggestion is picked and becomes null again after
     * onNothingSelected.
     */
    private User user;

    /**
     * Cleared in onPause. getListener finds it again from the activity when needed.
     */
    private NegotiatorChooserListener listener;

    public User getUser() {
        return this.user;
    }

    public void setUser(User user) {
        this.user = user;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if ((savedInstanceState != null) && savedInstanceState.containsKey(USER_KEY)) {
            this.user = savedInstanceState.getParcelable(USER_KEY);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Stored even when null; the call requires User to be Parcelable.
        outState.putParcelable(USER_KEY, this.getUser());
    }

    @Override
    public void onResume() {
        super.onResume();
        final FragmentActivity activity = this.getActivity();
        if (activity instanceof NegotiatorChooserListener) {
            this.listener = this.listener;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        this.listener = null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.edit_autocomplete_dialog, container, false);
        final AutoCompleteTextView autoCompView = (AutoCompleteTextView) view.findViewById(R.id.value);
        if (this.user != null) {
            // The text only shows the user's toString. Typing changes nothing stored, and only
            // picking a suggestion sets the user.
            autoCompView.setText(this.user.toString());
        }
        autoCompView.setAdapter(new NegotiatorsAdapter(this.getActivity(), android.R.layout.simple_dropdown_item_1line));
        autoCompView.setOnItemSelectedListener(this);
        autoCompView.setOnItemClickListener(this);
        final View saveButton = view.findViewById(R.id.saveButton);
        // The buttons are optional in the layout, and absent ones get no listener.
        if (saveButton != null) {
            saveButton.setOnClickListener(this);
        }
        final View cancelButton = view.findViewById(R.id.cancelButton);
        if (cancelButton != null) {
            cancelButton.setOnClickListener(this);
        }
        return view;
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        this.setUser((User) parent.getItemAtPosition(position));
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
        this.setUser(null);
    }

    @Override
    public void onClick(View v) {
        final int id = v.getId();
        switch (id) {
            case R.id.saveButton:
                // Save reports the stored user, which may be null when nothing was picked.
                if (this.getListener() != null) {
                    this.getListener().onNegotiatorChooserEdit(this.getUser());
                }
                break;
            case R.id.cancelButton:
                if (this.getListener() != null) {
                    this.getListener().onNegotiatorChooserCancel();
                }
                break;
        }
    }

    public NegotiatorChooserListener getListener() {
        // Resolved lazily, so after onPause has cleared the field, the next click looks the
        // listener up from the activity again.
        if (this.listener == null) {
            final FragmentActivity activity = this.getActivity();
            if (activity instanceof NegotiatorChooserListener) {
                this.listener = (NegotiatorChooserListener) activity;
            }
        }
        return this.listener;
    }

    public void setListener(NegotiatorChooserListener listener) {
        this.listener = listener;
    }

    @Override
    public int compareTo(Fragment another) {
        // Orders by identity hash. For example, hashes 10 and 20 give -1, and 20 and 10 give 1.
        // The equals check then forces 0 for an equal fragment.
        final int mine = System.identityHashCode(this);
        final int theirs = System.identityHashCode(another);
        int result = (mine < theirs) ? -1 : ((mine == theirs) ? 0 : 1);
        if (this.equals(another)) {
            result = 0;
        }
        return result;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Clicking a suggestion sets the user the same way selecting one does.
        this.setUser((User) parent.getItemAtPosition(position));
    }

    public void cleanup() {
        final View v = this.getView();
        if (v != null) {
            // Hides the keyboard tied to this view's window. With no view there is nothing to
            // hide.
            final InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Hides the keyboard once the fragment stops, so it does not stay open.
        this.cleanup();
    }

}
