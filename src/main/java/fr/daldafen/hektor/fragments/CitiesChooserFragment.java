/*
 * Lets the user pick several cities from an autocomplete box, showing each one as a removable
 * CityItemView row inside the citiesSelector group. The selectedCities list is the shared state:
 * dropdown clicks append to it and add a row, a row delete removes both, setDescriptor rebuilds
 * it, and addAllCityRows redraws the rows from it. Save reports the list to a
 * CitiesChooserListener and, as an AttributeEditor, to an EditBaseFragment.Listener as one
 * AttributeValue holding comma-joined ids and names. Cancel notifies both listeners. The list
 * survives recreation through the saved-instance bundle.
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
import fr.daldafen.hektor.fragments.utils.AttributeEditor;
import fr.daldafen.hektor.fragments.utils.EditBaseFragment;
import fr.daldafen.hektor.models.City;
import fr.daldafen.hektor.models.utils.AttributeDescriptor;
import fr.daldafen.hektor.models.utils.AttributeValue;
import fr.daldafen.hektor.utils.CollectionUtils;
import fr.daldafen.hektor.views.CityItemView;
import fr.daldafen.hektor.views.utils.CityListener;
import fr.daldafen.services.utils.json.SerializableFactory;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class CitiesChooserFragment extends Fragment implements AdapterView.OnItemSelectedListener, View.OnClickListener, Comparable<Fragment>, AdapterView.OnItemClickListener, CityListener, AttributeEditor {


    private static final String CITIES_KEY = "cities";
    /**
     * getSelectedCities hands out this same list, so changes made by callers alter the selection
     * directly.
     */
    private ArrayList<City> selectedCities = new ArrayList<City>();


    private CitiesChooserListener listener;

    private EditBaseFragment.Listener editListener;
    private AttributeDescriptor descriptor;
    private Bundle params;

    public ArrayList<City> getSelectedCities() {
        return selectedCities;
    }

    public void setSelectedCities(ArrayList<City> selectedCities) {
        // Copies the argument so later changes to the caller's list do not alter the selection; a
        // null argument makes the ArrayList constructor throw.
        this.selectedCities = new ArrayList<City>(selectedCities);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null && savedInstanceState.containsKey(CITIES_KEY)) {

            selectedCities = savedInstanceState.getParcelableArrayList(CITIES_KEY);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);


        // Stored under CITIES_KEY so onCreate can restore it after recreation.
        outState.putParcelableArrayList(CITIES_KEY, getSelectedCities());
    }

    @Override
    public void onResume() {

        super.onResume();

        FragmentActivity activity = getActivity();
        if (activity instanceof CitiesChooserListener) {
            // Only an activity implementing CitiesChooserListener is taken; it replaces a listener
            // given through setListener, and onPause clears it again.
            this.listener = (CitiesChooserListener) activity;
        }


    }

    @Override
    public void onPause() {

        super.onPause();

        // After this, getListener looks the activity up again on demand.
        this.listener = null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.edit_cities_fragment, container, false);


        AutoCompleteTextView autoCompView = (AutoCompleteTextView) view.findViewById(R.id.city);


        // Dropdown picks reach onItemClick, which adds the city.
        autoCompView.setAdapter(new CitiesAdapter(getActivity(), android.R.layout.simple_dropdown_item_1line));

        autoCompView.setOnItemClickListener(this);


        View save = view.findViewById(R.id.save);
        // Either button may be absent from the layout, hence the null checks.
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
        // Rows can only be drawn once getView returns the new view, which is why this waits for
        // onViewCreated.
        addAllCityRows();
    }

    /**
     * Redraws one row per selected city; does nothing while the fragment has no view.
     */
    public void addAllCityRows() {

        View v = getView();
        if (v != null) {
            ViewGroup citiesSelector = (ViewGroup) v.findViewById(R.id.citiesSelector);


            // Clearing first prevents duplicate rows when this runs again, for example from
            // setDescriptor.
            citiesSelector.removeAllViews();

            if (!CollectionUtils.isEmpty(selectedCities)) {


                for (City current : selectedCities) {
                    addCityRow(current);
                }
            }
        }
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

        City city = (City) parent.getAdapter().getItem(position);


        addCityRow(city);
        // Nothing checks for repeats, so the same city picked twice is listed twice.
        getSelectedCities().add(city);


    }

    /**
     * Adds only the row view and leaves selectedCities alone, so callers update the list
     * themselves; the row reports its delete back to onDelete.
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
        // Drops the whole selection but leaves the rows on screen.
        getSelectedCities().clear();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {


            case R.id.save:

                // getListener falls back to the hosting activity when no listener is held.
                if (getListener() != null) {

                    getListener().onCitiesChooserEdit(getSelectedCities());
                }


                if (editListener != null) {

                    List<AttributeValue> values = new ArrayList<AttributeValue>();


                    // For two cities with ids 5 and 9 the key becomes "5,9" and the name holds
                    // their two formatted entities joined by a comma; an empty selection sends one
                    // blank AttributeValue.
                    if (!CollectionUtils.isEmpty(selectedCities)) {

                        SerializableFactory<City> factory = new City().getFactory();
                        boolean first = true;
                        String separator = ",";
                        StringBuilder keyBuilder = new StringBuilder();
                        StringBuilder nameBuilder = new StringBuilder();
                        for (City city : selectedCities) {


                            // The separator goes before every city except the first.
                            if (!first) {

                                keyBuilder.append(separator);
                                nameBuilder.append(separator);
                            } else {

                                first = false;
                            }
                            keyBuilder.append(city.getExternalId());
                            // The name carries each city's formatted JSON form, which
                            // setDescriptor wraps in brackets to parse back.
                            nameBuilder.append(factory.formatEntity(city).toString());

                        }


                        AttributeValue newValue = new AttributeValue();
                        String key = keyBuilder.toString();
                        String name = nameBuilder.toString();
                        newValue.setKey(key);
                        newValue.setName(name);
                        values.add(newValue);

                    } else {

                        values.add(new AttributeValue());
                    }


                    // Descriptor and params are the ones set earlier through setDescriptor and
                    // setEditParams and may be null.
                    editListener.onEdit(descriptor, values, params);
                }

                break;

            case R.id.cancelButton:

                if (getListener() != null) {

                    getListener().onCitiesChooserCancel();
                }

                if (editListener != null) {
                    editListener.onCancel(this);
                }


                break;
        }

    }

    /**
     * Lazily takes the hosting activity as listener when none is held and it implements the
     * interface; otherwise returns null.
     */
    public CitiesChooserListener getListener() {
        if (listener == null) {

            FragmentActivity activity = getActivity();
            if (activity instanceof CitiesChooserListener) {
                listener = (CitiesChooserListener) activity;
            }
        }

        return listener;
    }

    public void setListener(CitiesChooserListener listener) {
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


        addCityRow(city);
        getSelectedCities().add(city);


    }

    @Override
    public void onDelete(CityItemView source) {
        // The city is read from the row before the row is removed.
        City city = source.getCity();

        View v = getView();
        if (v != null) {
            ViewGroup citiesSelector = (ViewGroup) v.findViewById(R.id.citiesSelector);


            citiesSelector.removeView(source);
        }
        // ArrayList.remove matches by equals and removes only the first match.
        getSelectedCities().remove(city);
    }


    public static interface CitiesChooserListener {

        public void onCitiesChooserEdit(ArrayList<City> cities);

        public void onCitiesChooserCancel();


    }


    /**
     * Rebuilds the selection from the descriptor's current values, parsing each value name as the
     * comma-joined cities that a save gives. Values that fail to parse are skipped. A null
     * descriptor clears the selection.
     */
    @Override
    public void setDescriptor(AttributeDescriptor descriptor) {


        this.descriptor = descriptor;
        ArrayList<City> currentCities = new ArrayList<City>();
        if (this.descriptor != null) {
            List<AttributeValue> values = this.descriptor.getCurrentValue();

            if (!CollectionUtils.isEmpty(values)) {

                SerializableFactory<City> factory = new City().getFactory();
                for (AttributeValue value : values) {
                    try {
                        // Wrapping in brackets turns a comma-joined run of objects into a JSON
                        // array, so two joined cities parse as two entities.
                        currentCities.addAll(factory.parseEntities(new JSONArray("[" + value.getName() + "]")));
                    } catch (JSONException e) {

                        e.printStackTrace();
                    }
                }
            }
        }
        setSelectedCities(currentCities);
        // Redraws the rows so the screen matches the rebuilt selection.
        addAllCityRows();

    }

    @Override
    public void setListener(EditBaseFragment.Listener listener) {
        // Holds the attribute-edit listener, separate from the CitiesChooserListener set by the
        // other overload.
        editListener = listener;
    }

    @Override
    public void setEditParams(Bundle params) {
        this.params = params;
    }

    @Override
    public Bundle getEditParams() {
        return params;
    }

    @Override
    public AttributeDescriptor getDescriptor() {
        return descriptor;
    }

    @Override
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
