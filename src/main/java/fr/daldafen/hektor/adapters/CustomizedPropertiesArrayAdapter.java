/*
 * Binds Property objects to list rows showing title, a detail line, formatted price, picture count
 * and thumbnail. processDetails joins type, city name, rooms and surface with DELIMITER.
 * processPhotos is called twice with the same Photos, once for the count TextView and once for the
 * thumbnail ImageView, and branches on the view's type. Rows alternate between grey and white
 * backgrounds by position before the selection color is added.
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

public class CustomizedPropertiesArrayAdapter extends ArrayAdapter<Property> {

	/**
	 * The constructor replaces this literal with the square_metters string resource.
	 */
	private String meterSuffix = "m²";

	public static final String DELIMITER = " | ";

	public CustomizedPropertiesArrayAdapter(Context context, int resource, int textViewResourceId, List<Property> objects) {
		super(context, resource, textViewResourceId, objects);
		meterSuffix = context.getString(R.string.square_metters);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(getContext()).inflate(getItemLayoutId(), parent, false);
		}
		ImageView thumbnail = (ImageView) convertView.findViewById(R.id.thumbnail);
		Property item = getItem(position);
		ViewsUtils.setText(convertView, R.id.title, item.getTitle());
		View detailsView = convertView.findViewById(R.id.details);
		processDetails(detailsView, item.getType(), item.getCity(), item.getRooms(), item.getSurface());
		ViewsUtils.setText(convertView, R.id.price, PropertyUtils.formatPrice(getContext(), item.getPrice()));
		View pictureCountView = convertView.findViewById(R.id.pictureCount);
		processPhotos(pictureCountView, item.getPhotos());
		processPhotos(thumbnail, item.getPhotos());

		CustomizationUtils.setDynamicStyles(convertView);
		// This re-adds the selector itself when supportsSelectionColor returns true.
		addAlternatingStyles(convertView, position);
		
		if(supportsSelectionColor()){
			ColorStateList currentColor = CustomizationUtils.getCurrentColor();
			CustomizationUtils.addLightenNonTransperantBackgroundSelectorColor(convertView, currentColor);
		}

		return convertView;
	}

	/**
	 * Example: positions 0 and 2 get the grey background, 1 and 3 white. setBackgroundResource
	 * replaces the current background, which is why the selector is added after it.
	 */
	private void addAlternatingStyles(View convertView, int position) {
		CustomizationUtils.setDynamicStyles(convertView);

		if (position % 2 == 0) {
			convertView.setBackgroundResource(R.color.grey_background);
		} else {
			convertView.setBackgroundResource(android.R.color.white);
		}

		if (supportsSelectionColor()) {
			ColorStateList currentColor = CustomizationUtils.getCurrentColor();

			CustomizationUtils.addLightenNonTransperantBackgroundSelectorColor(convertView, currentColor);
		}

	}

	protected int getItemLayoutId() {
		return R.layout.properties_list_item;
	}

	protected boolean supportsSelectionColor() {
		return true;
	}

	private boolean processDetails(View view, String type, City city, String rooms, String surface) {
		// Keeps all four slots even when empty, so a missing part yields back-to-back delimiters.
		// Example: type "Flat", no city, surface "85" gives "Flat |  | <formatted rooms> | 85m²",
		// the suffix appended with no space. view must not be null, since its context is read
		// before the type check.
		String[] words = new String[4];
		words[0] = type;
		if (words[0] == null) {
			words[0] = "";
		}
		words[1] = "";
		if (city != null) {
			words[1] = city.getName();
		}
		words[2] = rooms;
		words[2] = PropertyUtils.formatRooms(view.getContext(), words[2]);
		words[3] = surface;
		if (words[3] == null) {
			words[3] = "";
		} else {
			words[3] = new StringBuilder().append(words[3]).append(meterSuffix).toString();
		}

		String details = TextUtils.join(DELIMITER, words);
		if (view instanceof TextView) {
			TextView textView = (TextView) view;
			ViewsUtils.setText(textView, details);
		}
		return true;
	}

	private void processPhotos(View view, Photos photos) {
		// picturesCount is the size of the map built from the photo ids description; the TextView
		// shows that number.
		if (photos != null) {
			SparseArray<String> picturesMap = PhotosUtils.processPicturesMap(photos.getPictureIdsDescription());

			int picturesCount = picturesMap.size();

			if (view instanceof TextView) {
				TextView textView = (TextView) view;
				textView.setText(Integer.toString(picturesCount));
			} else if (view instanceof ImageView) {
				if (picturesCount > 0) {
					// SparseArray keeps keys in ascending order, so keyAt(0) is the smallest key
					// and its photo becomes the thumbnail.
					int key = picturesMap.keyAt(0);
					// get the object by the key.
					String photoId = picturesMap.get(key);
					String picturesFolder = photos.getThumbfolder();
					if (picturesFolder != null && photoId != null) {
						Uri pictureUri = PropertyUtils.createPhotoUri(picturesFolder, photoId);
						ImageView imageView = (ImageView) view;
						UrlImageViewHelper.setUrlDrawable(imageView, pictureUri.toString());
					} else {
						// With no folder or photo id, no pictures, or null photos, the thumbnail
						// is cleared to transparent, and the count TextView shows "0" when photos
						// is null.
						UrlImageViewHelper.setUrlDrawable((ImageView) view, null, android.R.color.transparent);
					}
				} else {
					ImageView imageView = (ImageView) view;
					UrlImageViewHelper.setUrlDrawable(imageView, null, android.R.color.transparent);
				}
			}
		} else {
			if (view instanceof TextView) {
				TextView textView = (TextView) view;
				textView.setText(Integer.toString(0));
			} else if (view instanceof ImageView) {
				ImageView imageView = (ImageView) view;
				UrlImageViewHelper.setUrlDrawable(imageView, null, android.R.color.transparent);
			}
		}
	}
}
