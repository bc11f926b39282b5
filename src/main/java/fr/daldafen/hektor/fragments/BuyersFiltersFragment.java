/*
 * Shows the buyer filter panel and turns each tap or typed search into a call on the hosting
 * activity's Listener. Taps on the city, property type, offer type and price rows open a chooser
 * fragment over R.id.content under the back stack name EDIT_DIALOGS. When a chooser reports an
 * edit, its callback removes the chooser, reports the choice, and stores it in this fragment's
 * fields, so the next chooser opens with it preselected. Those fields survive recreation through
 * onSaveInstanceState and onCreate. The listener is taken from the activity in onResume and
 * dropped in onPause, so every report is skipped while the fragment is paused.
 */
package fr.daldafen.hektor.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import fr.daldafen.hektor.R;
import fr.daldafen.hektor.models.City;
import fr.daldafen.hektor.models.simplified.BasicOfferType;
import fr.daldafen.hektor.models.simplified.BasicPropertyType;
import fr.daldafen.hektor.views.utils.ViewsUtils;

import java.util.ArrayList;
import java.util.List;

public class BuyersFiltersFragment extends Fragment implements Comparable<Fragment>, TextView.OnEditorActionListener, View.OnClickListener {

    /**
     * Extends SearchFragment.Listener, whose onSearch receives the query typed here; each other
     * method carries one filter value plus the sending fragment. The cancel paths for city,
     * property types and offer types pass null instead of a value.
     */
    public interface Listener extends SearchFragment.Listener {

        void onCitySelected(City city, BuyersFiltersFragment sender);

        void onPropetyTypesSelected(List<BasicPropertyType> types, BuyersFiltersFragment sender);

        void onPricesSelected(String minPrice, String maxPrice, BuyersFiltersFragment sender);

        void onOfferTypesSelected(List<BasicOfferType> types, BuyersFiltersFragment sender);

        void onArchivedSelected(String value, BuyersFiltersFragment sender);

        void onConnectedSelected(boolean connected, BuyersFiltersFragment sender);

    }

    /**
     * Set only between onResume and onPause, and only when the activity implements Listener;
     * otherwise it is null, which is why every report is guarded.
     */
    private Listener listener;

    private City selectedCity;

    /**
     * Current choices, handed to each chooser when it opens and replaced when that chooser reports
     * an edit. The price bounds are strings and default to "0" and Integer.MAX_VALUE as text,
     * "2147483647", the widest int range.
     */
    private ArrayList<BasicPropertyType> types = new ArrayList<>();
    private String minPrice = "0";
    private String maxPrice = Integer.toString(Integer.MAX_VALUE);
    private ArrayList<BasicOfferType> offers = new ArrayList<BasicOfferType>();

	/**
	 * Bundle keys for the five filter choices; onSaveInstanceState writes all five and onCreate
	 * reads back each one it finds.
	 */
	private static String SELECTED_CITY_KEY = "selected_city";

	private static String SELECTED_PROPERTY_TYPES_KEY = "selected_property_types";

	private static String SELECTED_MIN_PRICE_KEY = "selected_min_price";

	private static String SELECTED_MAX_PRICE_KEY = "selected_max_price";

	private static String SELECTED_OFFER_TYPES_KEY = "selected_offer_types";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Each key is restored only if present, so a field without an entry keeps its initializer
        // default. Because onSaveInstanceState writes the city even when it is null, a saved null
        // city is restored as null.
        if (savedInstanceState != null) {
            if (savedInstanceState.containsKey(SELECTED_CITY_KEY)) {
                selectedCity = savedInstanceState.getParcelable(SELECTED_CITY_KEY);
            }
            if (savedInstanceState.containsKey(SELECTED_PROPERTY_TYPES_KEY)) {
                types = savedInstanceState.getParcelableArrayList(SELECTED_PROPERTY_TYPES_KEY);
            }
            if (savedInstanceState.containsKey(SELECTED_MIN_PRICE_KEY)) {
                minPrice = savedInstanceState.getString(SELECTED_MIN_PRICE_KEY);
            }
            if (savedInstanceState.containsKey(SELECTED_MAX_PRICE_KEY)) {
                maxPrice = savedInstanceState.getString(SELECTED_MAX_PRICE_KEY);
            }
            if (savedInstanceState.containsKey(SELECTED_OFFER_TYPES_KEY)) {
                offers = savedInstanceState.getParcelableArrayList(SELECTED_OFFER_TYPES_KEY);
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable(SELECTED_CITY_KEY, selectedCity);
        outState.putParcelableArrayList(SELECTED_PROPERTY_TYPES_KEY, types);
        outState.putString(SELECTED_MIN_PRICE_KEY, minPrice);
        outState.putString(SELECTED_MAX_PRICE_KEY, maxPrice);
        outState.putParcelableArrayList(SELECTED_OFFER_TYPES_KEY, offers);
    }

    @Override
    public void onResume() {
        super.onResume();
        FragmentActivity activity = getActivity();
        // Rebinds the listener, then pops the EDIT_DIALOGS entry and everything above it, so any
        // chooser still stacked from before is closed before new taps can push another.
        if (activity instanceof Listener) {
            listener = (Listener) activity;
            getFragmentManager().popBackStack(EDIT_DIALOGS, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Cleared so that any report made while paused is skipped by the null checks.
        listener = null;
    }

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.buyer_filters, container, false);
		EditText query = (EditText) view.findViewById(R.id.query);
		query.setOnEditorActionListener(this);

		view.findViewById(R.id.actualRow).setOnClickListener(this);
		view.findViewById(R.id.archivedRow).setOnClickListener(this);
        view.findViewById(R.id.allPropertiesRow).setOnClickListener(this);
        view.findViewById(R.id.newPropertiesRow).setOnClickListener(this);
		view.findViewById(R.id.citiesRow).setOnClickListener(this);
		view.findViewById(R.id.propertyTypesRow).setOnClickListener(this);
		view.findViewById(R.id.offerRow).setOnClickListener(this);
		view.findViewById(R.id.priceRow).setOnClickListener(this);

		return view;
	}

	/**
	 * Orders only by identity: 0 when equals(another) holds, -1 for every other fragment.
	 */
	@Override
	public int compareTo(Fragment another) {
		int result = -1;
		if (equals(another)) {
			result = 0;
		}
		return result;
	}

	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		boolean consumed = false;
		// Only the Done action is handled: the text goes to onSearch with false as the second
		// argument, the keyboard is hidden, the field is emptied, and true is returned so the
		// event is consumed. Any other action returns false and keeps its default handling.
		if (actionId == EditorInfo.IME_ACTION_DONE) {
			CharSequence text = v.getText();
			if (listener != null) {
				listener.onSearch(text.toString(), false);
			}
			// The keyboard is hidden and the field is cleared even when no listener is bound, so
			// in that case the typed query is dropped.
			InputMethodManager imm = (InputMethodManager) v.getContext()
					.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(v.getWindowToken(), 0);

			v.setText(null);

			consumed = true;
		}
		return consumed;
	}

	/**
	 * Back stack name shared by every chooser transaction; popping it inclusively removes the
	 * current chooser before a new one is added, and onResume pops it too.
	 */
	private static String EDIT_DIALOGS = "dialogs";

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
            case R.id.citiesRow:
                // Each chooser row follows the same order: build the chooser with the current
                // value, attach a callback, pop any chooser already stacked, then add this one
                // over R.id.content under EDIT_DIALOGS. This keeps at most one chooser from this
                // fragment on the stack at a time.
                final CityChooserFragment chooser = new CityChooserFragment();
                chooser.setSelectedCity(selectedCity);
                chooser.setListener(new CityChooserFragment.CityChooserListener() {

                    @Override
                    public void onCitiesChooserEdit(City selected) {
                        // The chooser removes itself before reporting; the choice is stored after
                        // the listener call, and it is stored even when no listener is bound.
                        getFragmentManager().beginTransaction().remove(chooser).commit();
                        if (listener != null) {
                            listener.onCitySelected(selected, BuyersFiltersFragment.this);
                        }
                        selectedCity = selected;
                    }

                    @Override
                    public void onCitiesChooserCancel() {
                        // Cancel reports null to the listener but leaves selectedCity as it was,
                        // so reopening the chooser preselects the last accepted city.
                        getFragmentManager().beginTransaction().remove(chooser).commit();
                        if (listener != null) {
                            listener.onCitySelected(null, BuyersFiltersFragment.this);
                        }
                    }

                });
                getFragmentManager().popBackStack(EDIT_DIALOGS, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                getFragmentManager().beginTransaction().add(R.id.content, chooser).addToBackStack(EDIT_DIALOGS).commit();
                break;
            case R.id.propertyTypesRow:
                final PropertyTypesChooserFragment chooser1 = new PropertyTypesChooserFragment();
                chooser1.setTypes(types);
                chooser1.setListener(new PropertyTypesChooserFragment.PropertyTypesChooserListener() {

                    @Override
                    public void onPropertyTypesChooserEdit(List<BasicPropertyType> t) {
                        getFragmentManager().beginTransaction().remove(chooser1).commit();
                        if (listener != null) {
                            listener.onPropetyTypesSelected(t, BuyersFiltersFragment.this);
                        }
                        // The list is cleared and refilled in place rather than reassigned, so
                        // this fragment keeps the same list object. For example, a pick of two
                        // types empties the list and then adds those two.
                        types.clear();
                        types.addAll(t);
                    }

                    @Override
                    public void onPropertyTypesChooserCancel() {
                        getFragmentManager().beginTransaction().remove(chooser1).commit();
                        if (listener != null) {
                            listener.onPropetyTypesSelected(null, BuyersFiltersFragment.this);
                        }
                    }

                });
                getFragmentManager().popBackStack(EDIT_DIALOGS, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                getFragmentManager().beginTransaction().add(R.id.content, chooser1).addToBackStack(EDIT_DIALOGS).commit();
                break;
            case R.id.offerRow:
                final OfferTypeChooserFragment offerTypeChooser = new OfferTypeChooserFragment();
                offerTypeChooser.setTypes(offers);
                offerTypeChooser.setListener(new OfferTypeChooserFragment.OfferTypesChooserListener() {

                    @Override
                    public void onOfferTypesChooserEdit(List<BasicOfferType> types) {
                        getFragmentManager().beginTransaction().remove(offerTypeChooser).commit();
                        if (listener != null) {
                            listener.onOfferTypesSelected(types, BuyersFiltersFragment.this);
                        }
                        // Same in-place refill as for property types. The parameter named types
                        // shadows the field types inside this callback, so the field is not
                        // touched here.
                        offers.clear();
                        offers.addAll(types);
                    }

                    @Override
                    public void onOfferTypesChooserCancel() {
                        getFragmentManager().beginTransaction().remove(offerTypeChooser).commit();
                        if (listener != null) {
                            listener.onOfferTypesSelected(null, BuyersFiltersFragment.this);
                        }
                    }

                });
                getFragmentManager().popBackStack(EDIT_DIALOGS, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                getFragmentManager().beginTransaction().add(R.id.content, offerTypeChooser).addToBackStack(EDIT_DIALOGS).commit();
                break;
            case R.id.priceRow:
                final PricesChooserFragment priceChooser = new PricesChooserFragment();
                priceChooser.setMinPrice(minPrice);
                priceChooser.setMaxPrice(maxPrice);
                priceChooser.setListener(new PricesChooserFragment.PricesChooserListener() {
                    @Override
                    public void onPricesChooserEdit(String min, String max, PricesChooserFragment sender) {
                        getFragmentManager().beginTransaction().remove(priceChooser).commit();
                        if (listener != null) {
                            listener.onPricesSelected(min, max, BuyersFiltersFragment.this);
                        }
                        // Both bounds are replaced together with the strings the chooser reports;
                        // onPricesChooserCancel leaves both bounds unchanged.
                        minPrice = min;
                        maxPrice = max;
                    }

                    @Override
                    public void onPricesChooserCancel(PricesChooserFragment sender) {

                    }
                });
                getFragmentManager().popBackStack(EDIT_DIALOGS, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                getFragmentManager().beginTransaction().add(R.id.content, priceChooser).addToBackStack(EDIT_DIALOGS).commit();
                break;
            case R.id.allPropertiesRow:
                // The all and new rows form one exclusive pair: the parent and both ids go to
                // ViewsUtils.unselect before the tapped row is marked selected. The new row
                // reports connected as true, the all row as false.
                ViewsUtils.unselect((View) v.getParent(), R.id.allPropertiesRow, R.id.newPropertiesRow);
                v.setSelected(true);
                if (listener != null) {
                    listener.onConnectedSelected(false, BuyersFiltersFragment.this);
                }
                break;
            case R.id.newPropertiesRow:
                ViewsUtils.unselect((View) v.getParent(), R.id.allPropertiesRow, R.id.newPropertiesRow);
                v.setSelected(true);
                if (listener != null) {
                    listener.onConnectedSelected(true, BuyersFiltersFragment.this);
                }
                break;
            case R.id.actualRow:
                // The actual and archived rows form the same kind of exclusive pair. The archived
                // state is reported as the string "0" for actual and "1" for archived, not as a
                // boolean.
                ViewsUtils.unselect((View) v.getParent(), R.id.actualRow, R.id.archivedRow);
                v.setSelected(true);
                if (listener != null) {
                    listener.onArchivedSelected("0", BuyersFiltersFragment.this);
                }
                break;
            case R.id.archivedRow:
                ViewsUtils.unselect((View) v.getParent(), R.id.actualRow, R.id.archivedRow);
                v.setSelected(true);
                if (listener != null) {
                    listener.onArchivedSelected("1", BuyersFiltersFragment.this);
                }
                break;
        }
	}
}
