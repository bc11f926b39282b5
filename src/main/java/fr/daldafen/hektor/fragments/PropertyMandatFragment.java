/*
 * Shows a property's mandate and price tab and manages the sellers attached to that property.
 * After the view is created, onInit from the base class runs. When the details request finishes,
 * onFinished rebuilds the dynamic field sections and the seller list from the cursor's STRUCTURE
 * and SELLERS_LIST JSON. Adding a seller (from the select or create screen result) and deleting
 * one both go through DataAwareActivity. The request id it returns is kept in
 * updatePropertySellerRequestId, which onStarted, onError and onFinished compare against to toggle
 * progress and reload. Swipes step through externalIds on phones and are forwarded to
 * swipeListener on tablets.
 */
package fr.daldafen.hektor.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import fr.daldafen.hektor.CreateSellerActivity;
import fr.daldafen.hektor.R;
import fr.daldafen.hektor.SellersSelectListActivity;
import fr.daldafen.hektor.app.HektorApplication;
import fr.daldafen.hektor.base.CustomizedActivity;
import fr.daldafen.hektor.base.DataAwareActivity;
import fr.daldafen.hektor.fragments.utils.PropertyDetailsBaseFragment;
import fr.daldafen.hektor.gestures.SwipeTouchListener;
import fr.daldafen.hektor.models.FieldCollection;
import fr.daldafen.hektor.models.utils.AttributeDescriptor;
import fr.daldafen.hektor.utils.StringUtils;
import fr.daldafen.hektor.views.FieldView;
import fr.daldafen.hektor.views.PropertySellerListItemView;
import fr.daldafen.hektor.views.utils.PropertySellerListener;
import fr.daldafen.services.utils.http.StatusCodes;
import fr.daldafen.services.utils.json.SerializableFactory;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PropertyMandatFragment extends PropertyDetailsBaseFragment implements PropertySellerListener {

	/**
	 * onClick compares a clicked view's tag with this value; a matching FieldView is reported to
	 * the details listener, using its descriptor's param name as the section.
	 */
	private final static String ADDITIONAL_DETAILS_TAG = "additional_details";

	/**
	 * Request codes passed to startActivityForResult, so that onActivityResult can tell the
	 * select-seller screen from the create-seller screen.
	 */
	private final static int SELECT_SELLER_CODE = 201;
	private final static int CREATE_SELLER_CODE = 202;

	/**
	 * Id of the most recent seller insert or removal. Each new operation overwrites it, so only
	 * callbacks for the latest operation are handled.
	 */
	private String updatePropertySellerRequestId;

	public PropertyMandatFragment() {
		super();
		setCacheSupported(false);
	}

	@Override
	public void onResume() {
		// The header title is set only when the host is a CustomizedActivity; other hosts keep
		// their own title.
		super.onResume();
		FragmentActivity activity = getActivity();
		if (activity instanceof CustomizedActivity) {
			((CustomizedActivity) activity).setHeaderTitle(R.string.price_tab_title);
		}
	}

	protected int getLayoutId() {
		return R.layout.property_mandatprice;
	}

	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = super.onCreateView(inflater, container, savedInstanceState);
		// set touch listener for info pages navigation
		SwipeTouchListener swipeTouchListener = new SwipeTouchListener(getActivity());
		swipeTouchListener.setListener(this);
		// The listener is attached to the root and every descendant, so a swipe is caught wherever
		// it starts.
		setTouchListener(view, swipeTouchListener);
		View searchButton = view.findViewById(R.id.searchButton);
		searchButton.setOnClickListener(this);
		View addButton = view.findViewById(R.id.addButton);
		addButton.setOnClickListener(this);
		return view;
	}

	/**
	 * Recurses through the whole view tree and replaces any touch listener each view had before.
	 */
	protected void setTouchListener(View view, View.OnTouchListener touchListener) {
		view.setOnTouchListener(touchListener);
		if (view instanceof ViewGroup) {
			ViewGroup vg = (ViewGroup) view;
			final int count = vg.getChildCount();
			for (int i = 0; i < count; i++) {
				View child = vg.getChildAt(i);
				setTouchListener(child, touchListener);
			}
		}
	}

	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		onInit();
	}

	@Override
	public void onFinished(String requestId, Cursor data) {
		// Base handling runs first for every request id; the branches below only add to it.
		super.onFinished(requestId, data);

		if (requestId != null && requestId.equals(getDetailsRequestId())) {
			Context context = getActivity();

			// moveToFirst is false for an empty cursor, so nothing is rebuilt; a null context
			// means the fragment is detached.
			if (data.moveToFirst() && context != null) {

				createAdditionalDetailsButtons(data);

				int sellersListColumn = data.getColumnIndex("SELLERS_LIST");
				String sellersListString = data.getString(sellersListColumn);

				try {
					View view = getView();
					if (view != null) {
						ViewGroup sellersViewGroup = (ViewGroup) view.findViewById(R.id.sellers);
						// Clearing first keeps a repeated load from duplicating the seller rows.
						sellersViewGroup.removeAllViews();
						JSONArray sellersArray = new JSONArray(sellersListString);
						final int length = sellersArray.length();
						// Separators go only between entries: for example, three sellers get two
						// separators.
						boolean isFirst = true;
						for (int i = 0; i < length; i++) {
							if (!isFirst) {
								View.inflate(getActivity(), R.layout.export_horizontal_separator, sellersViewGroup);
							} else {
								isFirst = false;
							}
							JSONObject seller = sellersArray.getJSONObject(i);
							PropertySellerListItemView sellerView = new PropertySellerListItemView(getActivity());
							sellerView.setSeller(seller);
							// Each row reports back to this fragment, which is how onDelete
							// receives the row to remove.
							sellerView.setListener(this);
							sellerView.loadData();
							sellersViewGroup.addView(sellerView);
						}
					}
				} catch (Exception e) {
					// Any exception, including malformed JSON, silently stops the rebuild and
					// leaves the rows already added.
					; // Ignore
				}
			}

		} else if (requestId != null && requestId.equals(updatePropertySellerRequestId)) {
			// something was changed in this price so need to refresh view
			onInit(false);
		}
	}

	protected void createAdditionalDetailsButtons(Cursor data) {
		View view = getView();
		ViewGroup additionalDetails = view != null ? (ViewGroup) view.findViewById(R.id.additionalDetails) : null;
		if (additionalDetails != null == true) {
			additionalDetails.removeAllViews();
			if (additionalDetails != null) {
				// The STRUCTURE column holds a JSON object keyed by tab name; under "mandatprix",
				// each key is a section name whose value is FieldCollection JSON.
				int structureColumnIndex = data.getColumnIndex(getStructureColumn());
				String structure = data.getString(structureColumnIndex);

				try {
					JSONObject structureJson = new JSONObject(structure);
					JSONObject json = structureJson.getJSONObject(getTabName());

					FragmentActivity activity = getActivity();
					SerializableFactory<FieldCollection> factory = new FieldCollection().getFactory();

					// create certain section only in case of tablet, otherwise
					// all sections
					String[] sections = { "mandat_cles", "mandat_mandat" };
					// Tablets build only the two key and mandate sections; phones also build the
					// availability and financial-info sections, in the order listed.
					if (!HektorApplication.isTablet()) {
						sections = new String[] {
								"mandat_cles", //
								"mandat_mandat", //
								"mandat_mandatdispo", //
								"mandat_infofi"//
						};
					}

					for (int i = 0; i < sections.length; i++) {
						addDynamicaFieldViews(sections[i], data, additionalDetails, json, activity, factory);
					}
				} catch (JSONException ex) {
					// A parse failure is only logged, and sections added before it stay on screen.
					ex.printStackTrace();
				}
			}
		}
	}

	protected void addDynamicaFieldViews(String sectionName, Cursor data, ViewGroup additionalDetails, JSONObject json,
			FragmentActivity activity, SerializableFactory<FieldCollection> factory) throws JSONException {
		// optString returns an empty string for a missing key, so absent sections are skipped
		// rather than failing.
		String collectionJson = json.optString(sectionName);
		if (!StringUtils.isEmpty(collectionJson)) {
			FieldCollection collection = factory.parseEntity(collectionJson);

			if (collection != null && !StringUtils.isEmpty(collection.getStructure())) {
				JSONArray section = new JSONArray(collection.getStructure());

				// Each section gets its own inflated container, appended in the order sections are
				// processed, which processSection then fills from the section's structure array.
				ViewGroup currentContainer = (ViewGroup) View.inflate(activity,
						R.layout.styled_additional_details_platform, null);
				additionalDetails.addView(currentContainer);

				processSection(data, true, activity, additionalDetails, currentContainer, factory, section, false);
			}
		}
	}

	@Override
	public void onLeftSwipe() {
		// handle swipe on tablet
		if (HektorApplication.isTablet()) {
			if (swipeListener != null) {
				swipeListener.onLeftSwipe(this);
			}
		} else {
			// On phones, a left swipe moves to the previous property and stops at index 0.
			if (selectedPosition > 0) {
				--selectedPosition;
				onInit();
			}
		}
	}

	@Override
	public void onRightSwipe() {
		if (HektorApplication.isTablet()) {
			if (swipeListener != null) {
				swipeListener.onRightSwipe(this);
			}
		} else {
			// A right swipe advances only while not on the last id; with three ids it goes 0, 1, 2
			// and then stops.
			if (externalIds != null && externalIds.size() - 1 > selectedPosition) {
				++selectedPosition;
				onInit();
			}
		}
	}

	@Override
	public void onClick(View v) {
		// Both buttons open a seller screen whose result comes back through onActivityResult using
		// the matching request code.
		switch (v.getId()) {
		case R.id.searchButton:
			Intent sellerIntent = new Intent(getActivity(), SellersSelectListActivity.class);
			startActivityForResult(sellerIntent, SELECT_SELLER_CODE);
			break;
		case R.id.addButton:
			Intent createSellerIntent = new Intent(getActivity(), CreateSellerActivity.class);
			startActivityForResult(createSellerIntent, CREATE_SELLER_CODE);
			break;
		default:
			if (ADDITIONAL_DETAILS_TAG.equals(v.getTag())) {
				FieldView fieldView = (FieldView) v;
				AttributeDescriptor descriptor = fieldView.getDescriptor();
				String sectionName = descriptor.getParamName();
				// With no details listener set, the click on an additional-details field does
				// nothing.
				if (getDetailsListener() != null) {
					getDetailsListener().onAdditionalDetailsSelected(getTabName(), sectionName);
				}
			} else {
				super.onClick(v);
			}
			break;
		}
	}

	@Override
	protected List<Integer> getFieldIds() {
		// A new list is built on every call, in the order the ids are added here.
		List<Integer> ids = new ArrayList<Integer>();
		ids.add(R.id.fileNumber);
		ids.add(R.id.registrationDate);
		ids.add(R.id.mandatNumber);
		ids.add(R.id.mandatType);
		ids.add(R.id.priceContainer);
		ids.add(R.id.netPriceContainer);
		ids.add(R.id.feesContainer);
		ids.add(R.id.workContainer);
		ids.add(R.id.housingTaxContainer);
		ids.add(R.id.estateTaxContainer);
		return ids;
	}

	@Override
	protected String getSectionName() {
		return null;
	}

	@Override
	protected String getStructureColumn() {
		return "STRUCTURE";
	}

	@Override
	protected String getTabName() {
		return "mandatprix";
	}

	@Override
	protected String getEditabilityColumnName() {
		return "mode";
	}

	@Override
	public void onDelete(PropertySellerListItemView view) {
		// get necessary info
		JSONObject seller = view.getSeller();
		// The removal request starts only when the row has seller JSON and the host is a
		// DataAwareActivity.
		if (seller != null) {
			String sellerExternalId = seller.optString("id");
			// The property id is the entry at selectedPosition, that is, the property currently
			// shown.
			String propertyExternalId = externalIds.get(selectedPosition);

			// start the synchronization for this seller's deletion
			FragmentActivity activity = getActivity();
			if (activity instanceof DataAwareActivity) {
				DataAwareActivity dataContext = (DataAwareActivity) activity;
				updatePropertySellerRequestId = dataContext.removePropertySeller(false, propertyExternalId,
						sellerExternalId);
				// Registering as forward listener routes onStarted, onError and onFinished for
				// this request id to this fragment.
				dataContext.addForwardListener(updatePropertySellerRequestId, this);
			}
		}

		// remove the item from the list
		ViewGroup viewGroup = (ViewGroup) view.getParent();
		if (viewGroup != null) {
			viewGroup.removeView(view);
		}
	}

	@Override
	public void onStarted(String requestId) {
		// While the seller update runs, progress is shown and the scroller hidden; onError
		// switches them back.
		if (requestId != null && requestId.equals(updatePropertySellerRequestId)) {
			View view = getView();
			if (view != null) {
				View progress = view.findViewById(R.id.progress);
				View list = view.findViewById(R.id.scroller);
				progress.setVisibility(View.VISIBLE);
				list.setVisibility(View.GONE);
			}
		}
	}

	@Override
	public void onError(String requestId, StatusCodes errorCode, String message) {
		if (requestId != null && requestId.equals(updatePropertySellerRequestId)) {
			// if something went wrong, then reload list
			if (!StatusCodes.Offline.equals(errorCode) && !StatusCodes.Online.equals(errorCode)) {
				View view = getView();
				if (view != null) {
					View progress = view.findViewById(R.id.progress);
					View list = view.findViewById(R.id.scroller);
					progress.setVisibility(View.GONE);
					list.setVisibility(View.VISIBLE);
				}
				// The argument passed to onInit here is false, the same value used after a
				// successful update.
				onInit(false);
			}
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The base class sees every result before the seller request codes are checked.
		super.onActivityResult(requestCode, resultCode, data);
		if (SELECT_SELLER_CODE == requestCode) {
			// handling result from select seller screen
			if (Activity.RESULT_OK == resultCode && data != null) {
				if (data.hasExtra("selected_external_id")) {
					String sellerExternalId = data.getStringExtra("selected_external_id");
					FragmentActivity activity = getActivity();
					if (activity instanceof DataAwareActivity) {
						DataAwareActivity dataContext = (DataAwareActivity) activity;
						// start the synchronization for this seller's addition
						updatePropertySellerRequestId = dataContext.insertPropertySeller(false,
								externalIds.get(selectedPosition), sellerExternalId);
						dataContext.addForwardListener(updatePropertySellerRequestId, this);
					}
				}
			}
		} else if (CREATE_SELLER_CODE == requestCode) {
			// handling result from create seller screen
			if (Activity.RESULT_OK == resultCode && data != null) {
				// The create screen returns its id under a different extra key than the select
				// screen, but the insert call that follows is the same.
				if (data.hasExtra("created_seller_external_id")) {
					String sellerExternalId = data.getStringExtra("created_seller_external_id");
					FragmentActivity activity = getActivity();
					if (activity instanceof DataAwareActivity) {
						DataAwareActivity dataContext = (DataAwareActivity) activity;
						// start the synchronization for this seller's
						// addition
						updatePropertySellerRequestId = dataContext.insertPropertySeller(false,
								externalIds.get(selectedPosition), sellerExternalId);
						dataContext.addForwardListener(updatePropertySellerRequestId, this);
					}
				}
			}
		}
	}
}
