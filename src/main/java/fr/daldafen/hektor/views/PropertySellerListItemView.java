/*
 * Shows one seller, given as a JSON object, as a list item with a name and a phone number. A tap
 * on its arrow icon is reported to a PropertySellerListener as a delete request. Call setSeller
 * before loadData, since changing the seller does not refresh the texts.
 */
package fr.daldafen.hektor.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import fr.daldafen.hektor.R;
import fr.daldafen.hektor.models.utils.PersonUtils;
import fr.daldafen.hektor.views.utils.PropertySellerListener;
import fr.daldafen.hektor.views.utils.ViewsUtils;

import org.json.JSONObject;

public class PropertySellerListItemView extends FrameLayout implements View.OnClickListener {
	
	private JSONObject seller;
	
	private PropertySellerListener listener;
	
	public PropertySellerListItemView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		
		init();
	}

	public PropertySellerListItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		init();
	}

	public PropertySellerListItemView(Context context) {
		super(context);
		
		init();
	}
	
	/**
	 * The layout must contain the arrow view, which is used without a null check.
	 */
	protected void init() {
		View.inflate(getContext(), R.layout.property_sellers_list_item, this);
		
		View deleteIcon = findViewById(R.id.arrow);
		deleteIcon.setOnClickListener(this);
	}

	public JSONObject getSeller() {
		return seller;
	}

	public void setSeller(JSONObject seller) {
		this.seller = seller;
	}

	public PropertySellerListener getListener() {
		return listener;
	}

	public void setListener(PropertySellerListener listener) {
		this.listener = listener;
	}

	/**
	 * Does nothing while seller is null. optString yields an empty string for a missing key, so
	 * absent fields reach PersonUtils as "".
	 */
	public void loadData() {
		if (seller != null) {
			final String civility = seller.optString("civilite");
			final String firstName = seller.optString("prenom");
			final String lastName = seller.optString("nom");
			
			final String fullName = PersonUtils.getFullName(civility, firstName, lastName);
			
			final String mobile = seller.optString("telportable");
			final String office = seller.optString("telbureau");
			final String landline = seller.optString("telfixe");
			
			final String phoneNumber = PersonUtils.getPhone(mobile, office, landline);
			
			ViewsUtils.setText(this, R.id.uncustomized_name, fullName);
			ViewsUtils.setText(this, R.id.phone, phoneNumber);
		}
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch(id) {
		case R.id.arrow:
			// Without a listener the tap is ignored; the view does not remove itself.
			if (listener != null) {
				listener.onDelete(this);
			}
			break;
		}
	}

}
