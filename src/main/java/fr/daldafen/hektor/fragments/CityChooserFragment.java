/*
 * Lets the user pick one city from an autocomplete box and shows it as a single removable
 * CityItemView row. selectedCity holds at most one city: a dropdown selection or click clears the
 * rows and replaces it, and deleting the row sets it to null. Save sends the current city,
 * possibly null, to a CityChooserListener, either set directly or taken from the hosting activity,
 * and cancel notifies the same listener. The choice survives recreation through the saved-instance
 * bundle.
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
import fr.daldafen.hektor.adapters.CitiesAdapter;
import fr.daldafen.hektor.models.City;
import fr.daldafen.hektor.views.CityItemView;
import fr.daldafen.hektor.views.utils.CityListener;

public class CityChooserFragment extends Fragment implements AdapterView.OnItemSelectedListener, View.OnClickListener, Comparable<Fragment>, AdapterView.OnItemClickListener, CityListener {


    private static final String CITY_KEY = "city";
    /**
     * Null means no city is chosen; onNothingSelected and onDelete reset it to null.
     */
    private City selectedCity;



    private CityChooserListener listener;





    public City getSelectedCity() {
        return selectedCity;
    }

    public void setSelectedCity(City selectedCity) {
        this.selectedCity = selectedCity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null && savedInstanceState.containsKey(CITY_KEY)) {

            selectedCity = savedInstanceState.getParcelable(CITY_KEY);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);


        // A null selection is stored too, so onCreate finds the key and restores null.
        outState.putParcelable(CITY_KEY, getSelectedCity());
    }

    @Override
    public void onResume() {

        super.onResume();

        FragmentActivity activity = getActivity();
        if (activity instanceof CityChooserListener) {
            // Only an activity implementing CityChooserListener is taken; onPause clears it again.
            this.listener = (CityChooserListener) activity;
        }


    }

    @Override
    public void onPause() {

        super.onPause();

        this.listener = null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.edit_cities_fragment, container, false);


        AutoCompleteTextView autoCompView = (AutoCompleteTextView) view.findViewById(R.id.city);


        autoCompView.setAdapter(new CitiesAdapter(getActivity(), android.R.layout.simple_dropdown_item_1line));

        // Both listeners are wired, so a pick may reach onItemSelected and onItemClick; each
        // clears the rows first, so one row remains.
        autoCompView.setOnItemSelectedListener(this);
        autoCompView.setOnItemClickListener(this);


        View save = view.findViewById(R.id.save);
        if (save != null) {
            save.setOnClickListener(this);
        }

        View cancelButton = view.findViewById(R.id.cancelButton);
        if (cancelButton != null) {
            cancelButton.setOnClickListener(this);
        }


        return view;
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Shows the restored city, if any, once the view exists.
        if (selectedCity != null) {
            addCityRow(selectedCity);
        }
    }

    /**
     * Clears existing rows before adding one, so only this city is shown and selected.
     */
    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

        City city = (City) parent.getAdapter().getItem(position);

        View v = getView();
        if (v != null) {
            ((ViewGroup) v.findViewById(R.id.citiesSelector)).removeAllViews();
        }
        addCityRow(city);
        setSelectedCity(city);


    }

    /**
     * Adds a row without clearing existing ones; the selection handlers clear first.
     */
    public void addCityRow(City city) {
        View v = getView();
        if (v != null) {
            ViewGroup citiesSelector = (ViewGroup) v.findViewById(R.id.citiesSelector);

            CityItemView item = new CityItemView(getActivity());
            item.loadData(city);
            item.setListener(this);
            citiesSelector.addView(item);
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
        // Clears the selection but leaves any row on screen.
        setSelectedCity(null);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {


            case R.id.save:

                if (getListener() != null) {

                    // The city sent may be null, for example after the row was deleted.
                    getListener().onCitiesChooserEdit(getSelectedCity());
                }

                break;

            case R.id.cancelButton:

                if (getListener() != null) {

                    getListener().onCitiesChooserCancel();
                }


                break;
        }

    }

    /**
     * Lazily takes the hosting activity as listener when none is held and it implements the
     * interface; otherwise returns null.
     */
    public CityChooserListener getListener() {
        if (listener == null) {

            FragmentActivity activity = getActivity();
            if (activity instanceof CityChooserListener) {
                listener = (CityChooserListener) activity;
            }
        }

        return listener;
    }

    public void setListener(CityChooserListener listener) {
        this.listener = listener;
    }


    @Override
    public int compareTo(Fragment another) {
        // Returns 0 only for an equal fragment and -1 otherwise, so it gives no real ordering.
        int result = -1;
        if (this.equals(another)) {
            result = 0;
        }
        return result;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {


        City city = (City) parent.getAdapter().getItem(position);


        View v = getView();
        if (v != null) {
            ViewGroup citiesSelector = (ViewGroup) v.findViewById(R.id.citiesSelector);
            // Clearing first keeps a single row, as in onItemSelected, though the row is built
            // inline here.
            citiesSelector.removeAllViews() ;
            CityItemView item = new CityItemView(getActivity());
            item.loadData(city);
            item.setListener(this);
            citiesSelector.addView(item);
        }
        setSelectedCity(city);


    }

    @Override
    public void onDelete(CityItemView source) {


        View v = getView();
        if (v != null) {
            ViewGroup citiesSelector = (ViewGroup) v.findViewById(R.id.citiesSelector);

            citiesSelector.removeView(source);
        }
        // Any row delete clears the selection, since at most one city is held.
        setSelectedCity(null);
    }


    public static interface CityChooserListener {

        public void onCitiesChooserEdit(City city);

        public void onCitiesChooserCancel();


    }

    public void cleanup() {
        View v = getView();

        if (v != null) {
            InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(
                    Context.INPUT_METHOD_SERVICE);
            // Hides the soft keyboard for the window holding this fragment's view.
            imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
        }
    }

    @Override
    public void onStop() {

        super.onStop();
        // Hides the keyboard whenever the fragment stops.
        cleanup();
    }
}
