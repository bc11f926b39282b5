/*
 * Lists the surfaces of a property. invokeDataLoadingRequest asks the DataAwareActivity for them,
 * and onFinished receives the matching cursor. processDynamicFields then rebuilds the fields
 * container with one FieldView per row, with separators between rows, and stores each row's name,
 * size and notes as descriptor extras. Tapping the delete status icon of a row requests deletion
 * of that surface and makes the new request id the one onFinished accepts. The add button goes to
 * a PropertyDetailsSurfacesListener that the activity supplies in onResume, and a right swipe pops
 * the back stack.
 */
package fr.daldafen.hektor.fragments;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;

import fr.daldafen.hektor.R;
import fr.daldafen.hektor.base.CustomizedActivity;
import fr.daldafen.hektor.base.DataAwareActivity;
import fr.daldafen.hektor.fragments.utils.PropertyDetailsBaseFragment;
import fr.daldafen.hektor.models.FieldDescriptor;
import fr.daldafen.hektor.models.utils.AttributeDescriptor;
import fr.daldafen.hektor.models.utils.AttributeValue;
import fr.daldafen.hektor.models.utils.AttributeValueFormatter;
import fr.daldafen.hektor.models.utils.ValueTypes;
import fr.daldafen.hektor.models.utils.WrapPatternAttributeFormatter;
import fr.daldafen.hektor.utils.SlideAnimationsUtils;
import fr.daldafen.hektor.views.FieldView;
import fr.daldafen.hektor.views.utils.FieldViewUtils;
import fr.daldafen.hektor.views.utils.OnStatusClickedListener;

import java.util.List;

public class PropertyDetailsSurfacesFragment extends PropertyDetailsBaseFragment implements OnStatusClickedListener {

	// ##############################
	// Constants
	// ##############################
	
	public static final String SIZE_KEY = "size";
	public static final String NAME_KEY = "name";
	public static final String PRIVATE_NOTE_KEY = "private_note";
	public static final String PUBLIC_NOTE_KEY = "public_note";
	
	// ##############################
	// Variables
	// ##############################
	
	private PropertyDetailsSurfacesListener propertyDetailsSurfacesListener;

	// ##############################
	// Methods
	// ##############################
	
	@Override
	protected int getLayoutId() {
		return R.layout.property_surfaces;
	}
	
	// ##############################
	// Lifecycle
	// ##############################
	
	@Override
	public void onResume() {
		super.onResume();
		FragmentActivity activity = getActivity();
		if (activity instanceof CustomizedActivity) {
			((CustomizedActivity)activity).setHeaderTitle(R.string.informations_tab_title);
		}
		if (activity instanceof PropertyDetailsSurfacesListener) {
			// Unlike the main details fragment, this listener is never cleared when the fragment
			// pauses.
			propertyDetailsSurfacesListener = (PropertyDetailsSurfacesListener)activity;
		}
	}
	
	// ##############################
	// Methods
	// ##############################
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		
		// Add listeners on the UI
		view.findViewById(R.id.addButton).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (propertyDetailsSurfacesListener != null) {
					propertyDetailsSurfacesListener.onNewSurfaceRequested(PropertyDetailsSurfacesFragment.this);
				}
			}
		});
		
	}

	@Override
	protected List<Integer> getFieldIds() {
		// Returning null makes onFinished skip processStaticFields.
		return null;
	}

	@Override
	protected String getSectionName() {
		return null;
	}

	@Override
	protected String getStructureColumn() {
		return null;
	}

	@Override
	protected String getTabName() {
		return "informations";
	}

	@Override
	protected String invokeDataLoadingRequest(boolean cached, DataAwareActivity dataContext, String externalId) {
		// The cached flag is ignored; every load asks the activity for the surfaces of this
		// external id.
		return dataContext.getSurfaces(externalId);
	}

	@Override
	public void onFinished(String requestId, Cursor data) {
		if (requestId != null && requestId.equals(getDetailsRequestId())) {
			Context context = getActivity();
			if (context != null) {
				// Get views
				View container = getView();
				if (container != null) {
					// An empty cursor still gets through, so the list is cleared, for example
					// after the last surface is deleted; isAfterLast is then true at once and no
					// field is added.
					if (data.moveToFirst() || data.getCount() == 0) {
						List<Integer> ids = getFieldIds();
						if (ids != null && ids.size() > 0) {
							processStaticFields(data, container, ids);	
						}
						String sectionName = getSectionName();	
						processDynamicFields(data, container, sectionName);
					}
					// Progress
					View progress = container.findViewById(R.id.progress);
					View list = container.findViewById(R.id.scroller);
					progress.setVisibility(View.GONE);
					list.setVisibility(View.VISIBLE);
				}
			}
			// The entity listener is told even when the fragment is detached or has no view.
			if (getListener() != null) {
				getListener().onEntityLoaded(data);
			}
		}
	}
	
	@Override
	protected void processDynamicFields(Cursor data, View container, String sectionName) {
		ViewGroup fields = (ViewGroup)container.findViewById(R.id.fields);
		// Clearing first makes each result replace the list instead of adding to it.
		fields.removeAllViews();
		
		// Create the layout inflater
		LayoutInflater inflater = LayoutInflater.from(getActivity());
		
		// Add a field to the layout
		boolean first = true;
		// Walks from the first row to the end, so the cursor is left after the last row.
		while(!data.isAfterLast()) {
			// createFieldView builds its own descriptor from the row, so none is passed.
			FieldView fieldView = createFieldView(data, null);
			if (first) {
				first = false;
			} else {
				// Add separator
				View separator = inflater.inflate(R.layout.export_horizontal_separator, fields, false);
				fields.addView(separator);	
			}
			fields.addView(fieldView);
			data.moveToNext();
		}
	}
	
	@Override
	protected FieldView createFieldView(Cursor data, FieldDescriptor fieldDescriptor) {
		String description;
		String key;
		ValueTypes valueType;
		List<AttributeValue> values;
		
		// Retrieve columns
		int labelColumnIndex = data.getColumnIndex("label");
		int externalIdColumnIndex = data.getColumnIndex("external_id");
		
		// Retrieve surface data
		description = data.getString(labelColumnIndex);
		String objectExternalId = data.getString(externalIdColumnIndex);
		
		// Field descriptor
		key = "m2";
		WrapPatternAttributeFormatter formatter = new WrapPatternAttributeFormatter();
		// &sup2; is the HTML entity for a superscript two.
		formatter.setSuffix(" m&sup2;");
		valueType = ValueTypes.SurfaceDetailsEdit;
		values = null;
		
		// Set values
		Bundle extras = new Bundle();
		extras.putString(NAME_KEY, description);
		extras.putString(SIZE_KEY, data.getString(data.getColumnIndex("size")));
		extras.putString(PRIVATE_NOTE_KEY, data.getString(data.getColumnIndex("note")));
		extras.putString(PUBLIC_NOTE_KEY, data.getString(data.getColumnIndex("public_note")));
		
		// Create descriptor
		AttributeDescriptor attributeDescriptor = createAttributeDescriptor(description, key, formatter, valueType, values);
		attributeDescriptor.setExtras(extras);
		
		// Create UI field
		FieldView fieldView = new FieldView(getActivity());
		
		// Map descriptor to UI field
		FieldViewUtils.map(data, fieldView, attributeDescriptor);
		
		// Add click listener
		fieldView.setOnClickListener(this);
		// The surface's external id is kept on the view so onStatusClicked knows which surface to
		// delete.
		fieldView.setObjectExternalId(objectExternalId);
		
		// Set delete icon on status
		fieldView.setStatusDrawable(R.drawable.delete_icon);
		// The status icon acts as a delete button, and its click arrives in onStatusClicked.
		fieldView.setOnStatusClickedListener(this);
		
		// Return the created view
		return fieldView;
	}

	@Override
	protected AttributeDescriptor createAttributeDescriptor(String description, String key, AttributeValueFormatter formatter, ValueTypes valueType, List<AttributeValue> values) {
		AttributeDescriptor attributeDescriptor = super.createAttributeDescriptor(description, key, formatter, valueType, values);
		attributeDescriptor.setDataColumnName("size");
		return attributeDescriptor;
	}
	
	@Override
	protected String getEditabilityColumnName() {
		return "mode";
	}

	@Override
	public void onStatusClicked(FieldView view) {
		FragmentActivity activity = getActivity();
		if (activity instanceof DataAwareActivity) {
			String surfaceId = view.getObjectExternalId();
			DataAwareActivity dataContext = (DataAwareActivity)activity;
			// The deletion request id replaces the load request id, so onFinished accepts the
			// deletion result and redraws the list.
			setDetailsRequestId(dataContext.deleteSurface(surfaceId));
		}
	}

	@Override
	public void onRightSwipe() {
		// Perform animation
		Animation outToLeftAnimation = SlideAnimationsUtils.getOutToRightAnimation();
		View view = getView();
		view.startAnimation(outToLeftAnimation);
		
		// Remove fragment
		getActivity().getSupportFragmentManager().popBackStack();
	}

	@Override
	public void onLeftSwipe() {
		// Nothing to do
	}
	
	// ##############################
	// Nested classes
	// ##############################
	
	/**
	 * The {@link PropertyDetailsSurfacesFragment} listener
	 *
	 */
	public interface PropertyDetailsSurfacesListener {
		/**
		 * Called with this fragment when the add button is tapped.
		 */
		public void onNewSurfaceRequested(PropertyDetailsSurfacesFragment fragment);
	}
	
}
