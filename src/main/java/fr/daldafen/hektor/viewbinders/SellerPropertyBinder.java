/*
 * Binds rows of a property cursor into list item views for a SimpleCursorAdapter. setViewValue is
 * called once per bound view and compares the column index it gets with the indexes of five named
 * columns. It sends the view to a matching helper that formats that column: type and rooms joined
 * as details, surface with a unit suffix, photo count or first thumbnail, formatted price, and
 * title rendered from HTML. Any other column returns false, so the adapter binds that view itself.
 */
package fr.daldafen.hektor.viewbinders;

import android.database.Cursor;
import android.net.Uri;
import android.support.v4.widget.SimpleCursorAdapter;
import android.text.Html;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.koushikdutta.urlimageviewhelper.UrlImageViewHelper;

import fr.daldafen.hektor.models.utils.PhotosUtils;
import fr.daldafen.hektor.models.utils.PropertyUtils;
import fr.daldafen.hektor.utils.CursorUtils;
import fr.daldafen.hektor.views.utils.ViewsUtils;

public class SellerPropertyBinder implements SimpleCursorAdapter.ViewBinder {

	@Override
	public boolean setViewValue(View view, Cursor cursor, int columnIndex) {
		// Stays false unless a helper binds the view; returning false makes SimpleCursorAdapter do
		// its default binding for this view.
		boolean viewBinded = false;

		// Indexes are looked up by name on every call. getColumnIndex gives -1 for an absent
		// column, and that never equals a real bound columnIndex, so a missing column simply never
		// matches.
		int details = cursor.getColumnIndex("type");

		int surface = cursor.getColumnIndex("infos_surface");

		int photos = cursor.getColumnIndex("photos_ids_description");

		int price = cursor.getColumnIndex("price");

		int title = cursor.getColumnIndex("title");

		if (columnIndex == details) {
			viewBinded = processDetails(view, cursor, details);
		} else if (surface == columnIndex) {
			viewBinded = processSurface(view, cursor, details);
		} else if (photos == columnIndex) {
			viewBinded = processPhotos(view, cursor, viewBinded, photos);
		} else if (price == columnIndex) {
			viewBinded = processPrice(view, cursor, viewBinded, price);
		} else if (title == columnIndex) {
			viewBinded = processTitle(view, cursor, viewBinded, title);
		}

		return viewBinded;

	}

	/**
	 * Looks up the surface column by name rather than using its index argument. It returns true
	 * even when the view is not a TextView, so the adapter never binds this column itself.
	 * Example: "85" becomes "85 m&sup2;".
	 */
	private boolean processSurface(View view, Cursor cursor, int details) {

		int index = cursor.getColumnIndex("infos_surface");
		String surface = CursorUtils.getStringWithDefault(cursor, index, "");

		if (view instanceof TextView) {
			ViewsUtils.setText((TextView) view, surface + " m&sup2;");
		}

		return true;
	}

	/**
	 * Separator between the type and rooms parts of the details text.
	 */
	public static final String DELIMITER = " | ";

	private boolean processDetails(View view, Cursor cursor, int details) {
		int typeIndex = cursor.getColumnIndex("type");
		int roomsIndex = cursor.getColumnIndex("rooms");

		String type = CursorUtils.getStringWithDefault(cursor, typeIndex, "");
		String rooms = CursorUtils.getStringWithDefault(cursor, roomsIndex, "");

		rooms = PropertyUtils.formatRooms(view.getContext(), rooms);
		String[] parts = { type, rooms };
		// Type T and formatted rooms R give "T | R". With both values empty, join still produces "
		// | ".
		String stringDetails = TextUtils.join(DELIMITER, parts);

		if (view instanceof TextView) {
			ViewsUtils.setText((TextView) view, stringDetails);
		}

		// Returns true for any view type, as processSurface does.
		return true;
	}

	private boolean processPhotos(View view, Cursor cursor, boolean viewBinded, int photos) {
		int picturesFolderIndex = cursor.getColumnIndex("photos_thumbfolder");

		String pictures = CursorUtils.getStringWithDefault(cursor, photos, "");
		String picturesFolder = CursorUtils.getStringWithDefault(cursor, picturesFolderIndex, "");

		// Parses the photo description column into picture paths keyed by int.
		SparseArray<String> picturesIds = PhotosUtils.processPicturesMap(pictures);

		int count = picturesIds.size();
		// A TextView shows the number of pictures, including "0" when there are none.
		if (view instanceof TextView) {
			TextView textView = (TextView) view;
			textView.setText(Integer.toString(count));
			viewBinded = true;
		} else if (view instanceof ImageView && count > 0) {
			// SparseArray keeps its keys in ascending order, so keyAt(0) is the smallest key. With
			// keys {4, 9}, the path stored under 4 is used.
			int firstPictureIndex = picturesIds.keyAt(0);
			String firstPicturePath = picturesIds.get(firstPictureIndex);

			if (picturesFolder != null && firstPicturePath != null) {
				Uri pictureUri = PropertyUtils.createPhotoUri(picturesFolder, firstPicturePath);

				ImageView imageView = (ImageView) view;
				UrlImageViewHelper.setUrlDrawable(imageView, pictureUri.toString());
			}
			// Reported as bound even when no URL could be built, so the adapter leaves the image
			// alone.
			viewBinded = true;
		}
		return viewBinded;
	}

	private boolean processPrice(View view, Cursor cursor, boolean viewBinded, int price) {
		String priceValue = CursorUtils.getStringWithDefault(cursor, price, "");
		priceValue = PropertyUtils.formatPrice(view.getContext(), priceValue);

		if (view instanceof TextView) {
			TextView textView = (TextView) view;
			textView.setText(priceValue);
			viewBinded = true;
		}
		return viewBinded;
	}

	private boolean processTitle(View view, Cursor cursor, boolean viewBinded, int title) {
		String value = CursorUtils.getStringWithDefault(cursor, title, "");

		if (view instanceof TextView) {
			TextView textView = (TextView) view;
			// The title may carry HTML markup, which is shown as styled text rather than raw tags.
			textView.setText(Html.fromHtml(value));
			viewBinded = true;
		}
		return viewBinded;
	}
}
