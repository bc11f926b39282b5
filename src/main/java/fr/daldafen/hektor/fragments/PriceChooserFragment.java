/*
 * Edits a minimum/maximum price pair held as strings. Values given through the setters, or
 * restored from saved state, are shown in the two fields, except the bound markers "0" for the
 * minimum and Integer.MAX_VALUE for the maximum, which leave their field as inflated. On save the
 * fields are parsed back, with blank or non-numeric text replaced by those same markers, and both
 * values go to the listener; cancel only notifies. The keyboard is hidden on stop.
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
import android.widget.TextView;

import fr.daldafen.hektor.R;
import fr.daldafen.hektor.views.utils.ViewsUtils;

public class PriceChooserFragment extends Fragment implements View.OnClickListener, Comparable<Fragment> {

    private static final String MIN_PRICE_KEY = "min_price";
    private static final String MAX_PRICE_KEY = "max_price";
    private PriceChooserListener listener;
    /**
     * The text "0" here and Integer.MAX_VALUE as text in maxPrice mean no bound; onClick produces
     * the same values for unparsable input.
     */
    private String minPrice;
    private String maxPrice;

    public String getMinPrice() {
        return minPrice;
    }

    public void setMinPrice(String minPrice) {
        this.minPrice = minPrice;
    }

    public String getMaxPrice() {
        return maxPrice;
    }

    public void setMaxPrice(String maxPrice) {
        this.maxPrice = maxPrice;
    }

    @Override
    public void onResume() {
        super.onResume();
        FragmentActivity activity = getActivity();
        if (activity instanceof PriceChooserListener) {
            listener = (PriceChooserListener) activity;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        listener = null;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            if (savedInstanceState.containsKey(MIN_PRICE_KEY)) {
                minPrice = savedInstanceState.getString(MIN_PRICE_KEY);
            }
            if (savedInstanceState.containsKey(MAX_PRICE_KEY)) {
                maxPrice = savedInstanceState.getString(MAX_PRICE_KEY);
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString(MIN_PRICE_KEY, minPrice);
        outState.putString(MAX_PRICE_KEY, maxPrice);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.edit_price_dialog, container, false);
        View saveButton = view.findViewById(R.id.saveButton);
        if (saveButton != null) {
            saveButton.setOnClickListener(this);
        }

        View cancelButton = view.findViewById(R.id.cancelButton);
        if (cancelButton != null) {
            cancelButton.setOnClickListener(this);
        }

        // A minimum of "0" stands for no lower bound, so its field is left unset.
        if(!"0".equals(minPrice)) {
            ViewsUtils.setText(view, R.id.minValue, minPrice);
        }

        // Integer.MAX_VALUE as text, "2147483647", stands for no upper bound.
        if(!Integer.toString(Integer.MAX_VALUE).equals(maxPrice)) {
            ViewsUtils.setText(view, R.id.maxValue, maxPrice);
        }

        return view;
    }

    /**
     * Returns the parsed number as a decimal string, or defaultValue on any exception. For
     * example, "abc" or "" with default 0 gives "0", " 12" fails to parse because of the space,
     * and "007" gives "7".
     */
    protected String getNumericValue(View container, int textViewId, int defaultValue) {
        TextView view = (TextView) container.findViewById(textViewId);
        String value = view.getText().toString();
        int number = defaultValue;
        try {
            number = Integer.parseInt(value);
        } catch (Exception e) {
        }
        return Integer.toString(number);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.saveButton:
                if (getListener() != null) {
                    // If the view is already gone, empty strings are sent instead of the bound
                    // markers.
                    String minValue = "";
                    String maxValue = "";
                    View view = getView();
                    if(view != null) {
                        minValue = getNumericValue(view, R.id.minValue, 0);
                        maxValue = getNumericValue(view, R.id.maxValue, Integer.MAX_VALUE);
                    }
                    getListener().onPriceChooserEdit(minValue, maxValue);
                }
                break;
            case R.id.cancelButton:
                if (getListener() != null) {
                    getListener().onPriceChooserCancel();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Falls back to the activity when the field is null, for example after onPause cleared it.
     */
    public PriceChooserListener getListener() {
        if (listener == null) {
            FragmentActivity activity = getActivity();
            if (activity instanceof PriceChooserListener) {
                listener = (PriceChooserListener) activity;
            }
        }
        return listener;
    }

    public void setListener(PriceChooserListener listener) {
        this.listener = listener;
    }

    /**
     * 0 only for an equal fragment and -1 otherwise, so this gives no ordering.
     */
    @Override
    public int compareTo(Fragment another) {
        int result = -1;
        if (this.equals(another)) {
            result = 0;
        }
        return result;
    }

    /**
     * Hides the soft keyboard through the view's window token; does nothing without a view.
     */
    public void cleanup() {
        View v = getView();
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

    public interface PriceChooserListener {

        void onPriceChooserEdit(String minValue, String maxValue);

        void onPriceChooserCancel();
    }
}
