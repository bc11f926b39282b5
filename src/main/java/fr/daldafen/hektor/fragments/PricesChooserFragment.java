/*
 * A price-range editor. It inflates a form with a minimum and a maximum field and prefills each
 * one unless it still holds its default, "0" or Integer.MAX_VALUE as text. On save it parses the
 * fields back into whole-number strings and passes both to a PricesChooserListener. The listener
 * comes from the host activity on resume, is cleared on every pause, and is looked up again lazily
 * by getListener, so one given through setListener does not outlast a pause. Both bounds survive
 * recreation through the saved-instance bundle, and the soft keyboard is hidden on stop.
 */
package fr.daldafen.hektor.fragments;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import fr.daldafen.hektor.R;
import fr.daldafen.hektor.base.utils.InitListener;
import fr.daldafen.hektor.service.helper.ServiceListener;
import fr.daldafen.hektor.views.utils.ViewsUtils;
import fr.daldafen.services.utils.http.StatusCodes;

public class PricesChooserFragment extends Fragment implements View.OnClickListener, Comparable<Fragment>, InitListener, ServiceListener {

	private static final String MIN_PRICE = "min_price";
	private static final String MAX_PRICE = "max_price";
	private PricesChooserListener listener;
	/**
	 * These defaults mean "no bound". onCreateView and onClick compare against these exact
	 * strings, so changing one here means changing it there too.
	 */
	private String minPrice = "0";
	private String maxPrice = Integer.toString(Integer.MAX_VALUE);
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
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Only keys that are present are restored; a missing key keeps the field default above.
		if (savedInstanceState != null) {
			if (savedInstanceState.containsKey(MIN_PRICE)) {
				setMinPrice(savedInstanceState.getString(MIN_PRICE));
			}
			if (savedInstanceState.containsKey(MAX_PRICE)) {
				setMaxPrice(savedInstanceState.getString(MAX_PRICE));
			}

		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString(MAX_PRICE, getMaxPrice());
		outState.putString(MIN_PRICE, getMinPrice());
	}

	@Override
	public void onResume() {
		super.onResume();
		FragmentActivity activity = getActivity();
		if (activity instanceof PricesChooserListener) {
			this.listener = (PricesChooserListener) activity;
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		listener = null;
	}

	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		final View view = inflater.inflate(R.layout.edit_prices_fragment, container, false);

		View save = view.findViewById(R.id.save);
		if (save != null) {
			save.setOnClickListener(this);
		}
		View cancelBUtton = view.findViewById(R.id.cancelButton);
		if (cancelBUtton != null) {
			cancelBUtton.setOnClickListener(this);
		}
		// A default bound leaves its field empty rather than showing it. For example, minPrice "0"
		// gives an empty minValue, while "150" is written in.
		if (!"0".equals(minPrice)) {
			ViewsUtils.setText(view, R.id.minValue, minPrice);
		}
		if (!Integer.toString(Integer.MAX_VALUE).equals(maxPrice)) {
			ViewsUtils.setText(view, R.id.maxValue, maxPrice);
		}
		onInit();
		
		return view;
	}

	/**
	 * Parses the field and prints the number again, so "007" becomes "7". Any failure returns
	 * defValue: text such as "12a", a value past int range, or a missing or non-text view, because
	 * every exception is swallowed.
	 */
	protected String getNumericValue(View view, int textViewId, String defValue) {
		String result = defValue;
		try {
			TextView text = (TextView) view.findViewById(textViewId);
			String value = text.getText().toString();
			int number = Integer.parseInt(value);
			result = Integer.toString(number);
		} catch (Exception e) {
		}
		return result;
	}

	/**
	 * False when the view is missing or is not a TextView, so onClick then falls through to
	 * getNumericValue, which keeps the previous value.
	 */
	private boolean isBlank(View view, int textViewId) {
		View field = view.findViewById(textViewId);
		return field instanceof TextView && ((TextView) field).getText().toString().trim().length() == 0;
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.save:
			// Without a listener, nothing is stored and the edit is discarded.
			if (getListener() != null) {
				View view = getView();
				if (view != null) {
					// A blank field resets the bound to its default, and unparsable text keeps the
					// previous bound. With a previous min of "5", "12a" gives "5", "" gives "0"
					// and "40" gives "40".
					setMinPrice(isBlank(view, R.id.minValue) ? "0" : getNumericValue(view, R.id.minValue, getMinPrice()));
					setMaxPrice(isBlank(view, R.id.maxValue) ? Integer.toString(Integer.MAX_VALUE)
							: getNumericValue(view, R.id.maxValue, getMaxPrice()));
				}

				// If the view is gone, the bounds already held are sent unchanged.
				getListener().onPricesChooserEdit(getMinPrice(), getMaxPrice(), this);
			}
			break;
		case R.id.cancelButton:
			if (getListener() != null) {
				getListener().onPricesChooserCancel(this);
			}
			break;
		default:
			break;
		}

	}

	public PricesChooserListener getListener() {
		if (listener == null) {
			FragmentActivity activity = getActivity();
			if (activity instanceof PricesChooserListener) {
				listener = (PricesChooserListener) activity;
			}
		}
		return listener;
	}

	public void setListener(PricesChooserListener listener) {
		this.listener = listener;
	}

	public static interface PricesChooserListener {
		public void onPricesChooserCancel(PricesChooserFragment fragment);

		public void onPricesChooserEdit(String minPrice, String maxPrice, PricesChooserFragment fragment);
	}

	@Override
	public int compareTo(Fragment another) {
		int result = -1;
		if (equals(another)) {
			result = 0;
		}

		return result;
	}

	@Override
	public void onInit() {

	}

	@Override
	public void onStarted(String requestId) {
		
		
	}

	@Override
	public void onFinished(String requestId, Cursor data) {
	
		
	}

	@Override
	public void onError(String requestId, StatusCodes code, String message) {

	}
	/**
	 * Hides the soft keyboard using the root view's window token, and does nothing once the view
	 * is gone.
	 */
	public void cleanup() {
		View v = getView();
		if (v != null) {
			InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(
					Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
		}
	}
	public void onStop() {
		super.onStop();
		cleanup();
	}

}
