/*
 * Binds Property objects to seller rows showing title, a type-and-rooms line, formatted price,
 * picture count, thumbnail and surface. processPhotos first resets the view, giving the ImageView
 * a null URL or the TextView "0", and overwrites it only when photo data allows. Surface gets its
 * own view through processSurface, while the detail line carries only type and rooms.
 */
package fr.daldafen.hektor.adapters;

import android.content.Context;
import android.content.res.ColorStateList;
import android.net.Uri;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.koushikdutta.urlimageviewhelper.UrlImageViewHelper;

import fr.daldafen.hektor.R;
import fr.daldafen.hektor.base.utils.CustomizationUtils;
import fr.daldafen.hektor.models.City;
import fr.daldafen.hektor.models.Photos;
import fr.daldafen.hektor.models.Property;
import fr.daldafen.hektor.models.utils.PhotosUtils;
import fr.daldafen.hektor.models.utils.PropertyUtils;
import fr.daldafen.hektor.views.utils.ViewsUtils;

import java.util.List;

public class CustomizedSellerPropertiesArrayAdapter extends ArrayAdapter<Property> {

	/**
	 * Holds the list given to the constructor; setProperties only replaces this field, while rows
	 * come from getItem, which reads the list stored by ArrayAdapter.
	 */
	private List<Property> properties;

	public static final String DELIMITER = " | ";

	public List<Property> getProperties() {
		return properties;
	}

	public void setProperties(List<Property> properties) {
		this.properties = properties;
	}

	public CustomizedSellerPropertiesArrayAdapter(Context context, int resource, int textViewResourceId, List<Property> objects) {
		super(context, resource, textViewResourceId, objects);
		setProperties(objects);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(getContext()).inflate(getItemLayoutId(), parent, false);
		}
		Property item = getItem(position);
		ViewsUtils.setText(convertView, R.id.title, item.getTitle());
		View detailsView = convertView.findViewById(R.id.details);
		processDetails(detailsView, item.getType(), item.getCity(), item.getRooms(), item.getSurface());
		ViewsUtils.setText(convertView, R.id.price, PropertyUtils.formatPrice(getContext(), item.getPrice()));
		View pictureCountView = convertView.findViewById(R.id.pictureCount);
		processPhotos(pictureCountView, item.getPhotos());
		processPhotos(convertView.findViewById(R.id.thumbnail), item.getPhotos());
		View surfaceView = convertView.findViewById(R.id.surface);
		processSurface(surfaceView, item.getSurface());

		CustomizationUtils.setDynamicStyles(convertView);
		
		if(supportsSelectionColor()){
			ColorStateList currentColor = CustomizationUtils.getCurrentColor();
			CustomizationUtils.addLightenNonTransperantBackgroundSelectorColor(convertView, currentColor);
		}

		return convertView;
	}

	protected int getItemLayoutId() {
		return R.layout.seller_property_row;
	}

	protected boolean supportsSelectionColor() {
		return true;
	}

	private boolean processDetails(View view, String type, City city, String rooms, String surface) {
		// Example: type "House" gives "House | <formatted rooms>"; a null type becomes an empty
		// first part, leaving the line starting with the delimiter. Always returns true.
		String[] words = new String[2];
		words[0] = type != null ? type : "";
		words[1] = rooms;
		words[1] = PropertyUtils.formatRooms(view.getContext(), words[1]);
		String details = TextUtils.join(DELIMITER, words);
		if (view instanceof TextView) {
			TextView textView = (TextView) view;
			ViewsUtils.setText(textView, details);
		}
		return true;
	}

	/**
	 * Example: "85" becomes "85 m&sup2;" as passed to ViewsUtils.setText.
	 */
	private boolean processSurface(View view, String details) {
		// A null surface gives empty text; always returns true.
		if (view instanceof TextView) {
			TextView textView = (TextView) view;
			ViewsUtils.setText(textView, details == null ? "" : new StringBuilder(details).append(" m&sup2;").toString());
		}
		return true;
	}

	private void processPhotos(View view, Photos photos) {
		// The reset runs before the photos check, so a recycled row loses the previous item's
		// picture or count whenever no new one is set below.
		if (view instanceof ImageView) {
			UrlImageViewHelper.setUrlDrawable((ImageView) view, null);
		} else if (view instanceof TextView) {
			((TextView) view).setText(Integer.toString(0));
		}
		if (photos != null) {
			SparseArray<String> picturesMap = PhotosUtils.processPicturesMap(photos.getPictureIdsDescription());

			int picturesCount = picturesMap.size();

			if (view instanceof TextView) {
				TextView textView = (TextView) view;
				textView.setText(Integer.toString(picturesCount));
			} else if (view instanceof ImageView) {
				if (picturesCount > 0) {
					int key = picturesMap.keyAt(0);
					// get the object by the key.
					String photoId = picturesMap.get(key);
					// If the folder or photo id is null, the thumbnail keeps the null drawable set
					// by the reset at the top.
					String picturesFolder = photos.getThumbfolder();
					if (picturesFolder != null && photoId != null) {
						Uri pictureUri = PropertyUtils.createPhotoUri(picturesFolder, photoId);
						ImageView imageView = (ImageView) view;
						UrlImageViewHelper.setUrlDrawable(imageView, pictureUri.toString());
					}
				}
			}
		}
	}
}
