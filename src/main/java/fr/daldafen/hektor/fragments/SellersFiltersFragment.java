package fr.daldafen.hektor.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import fr.daldafen.hektor.R;
import fr.daldafen.hektor.views.utils.ViewsUtils;

/**
 * Filter panel for the sellers list: actual or archived sellers. The choice is forwarded to the
 * hosting activity when it implements Listener.
 */
public class SellersFiltersFragment extends Fragment implements View.OnClickListener {

	public interface Listener {

		void onArchivedSelected(String archived, SellersFiltersFragment sender);

	}

	private Listener listener;

	@Override
	public void onResume() {
		super.onResume();
		FragmentActivity activity = getActivity();
		if (activity instanceof Listener) {
			listener = (Listener) activity;
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		listener = null;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.sellers_filters, container, false);
		view.findViewById(R.id.actualRow).setOnClickListener(this);
		view.findViewById(R.id.archivedRow).setOnClickListener(this);
		return view;
	}

	/**
	 * Current and archived form a two-option group; the archived flag is sent as "0" or "1".
	 */
	@Override
	public void onClick(View v) {
		String archived = v.getId() == R.id.archivedRow ? "1" : "0";
		ViewsUtils.unselect((View) v.getParent(), R.id.actualRow, R.id.archivedRow);
		v.setSelected(true);
		if (listener != null) {
			listener.onArchivedSelected(archived, this);
		}
	}
}
