/*
 * Binds property listing cursor rows to list views for a SimpleCursorAdapter. The type column
 * drives a joined details line, the photo ids column drives either a photo count or the first
 * thumbnail, and price and title get formatted text. Each handler returns true only when it
 * handled the view, and any other column returns false so the adapter binds it the default way.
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

import fr.daldafen.hektor.models.City;
import fr.daldafen.hektor.models.utils.PhotosUtils;
import fr.daldafen.hektor.models.utils.PropertyUtils;
import fr.daldafen.hektor.utils.CursorUtils;
import fr.daldafen.hektor.utils.StringUtils;
import fr.daldafen.hektor.views.utils.ViewsUtils;
import fr.daldafen.services.utils.json.SerializableFactory;

import org.json.JSONException;

public class PropertyBinder implements SimpleCursorAdapter.ViewBinder {
    /**
     * Separator placed between the parts of the details line.
     */
    public static final String DELIMITER = " | ";

    @Override
    public boolean setViewValue(View view, Cursor cursor, int columnIndex) {
        // The false start value is passed into the handlers, which return it unchanged when the
        // view is not of a type they handle.
        boolean result = false;
        int typeIndex = cursor.getColumnIndex("type");
        int photosIdsIndex = cursor.getColumnIndex("photos_ids_description");
        int priceIndex = cursor.getColumnIndex("price");
        int titleIndex = cursor.getColumnIndex("title");

        if (columnIndex == typeIndex) {
            result = processDetails(view, cursor, typeIndex);
        } else if (photosIdsIndex == columnIndex) {
            result = processPhotos(view, cursor, result, photosIdsIndex);
        } else if (priceIndex == columnIndex) {
            result = processPrice(view, cursor, result, priceIndex);
        } else if (titleIndex == columnIndex) {
            result = processTitle(view, cursor, result, titleIndex);
        }
        return result;
    }

    /**
     * Joins four parts, type, city name, formatted rooms and surface, with DELIMITER, e.g. "Flat |
     * Paris | <formatted rooms> | 80"; empty parts are kept, so their separators stay, e.g. "Flat
     * |  | ...". It returns true even when the view is not a TextView.
     */
    private boolean processDetails(View view, Cursor cursor, int columnIndex) {
        // 1- extract needed fields
        int cityIndex = cursor.getColumnIndex("city");
        int roomsIndex = cursor.getColumnIndex("rooms");
        int surfaceIndex = cursor.getColumnIndex("infos_surface");

        String[] values = new String[4];
        values[0] = CursorUtils.getStringWithDefault(cursor, columnIndex, "");
        values[1] = "";
        String cityString = CursorUtils.getStringWithDefault(cursor, cityIndex, "");
        if (!StringUtils.isEmpty(cityString)) {
            // The city column holds a serialized City parsed through its factory; a JSONException
            // is printed and leaves the city part empty.
            SerializableFactory<City> factory = new City().getFactory();
            try {
                City city = factory.parseEntity(cityString);
                if (city != null) {
                    values[1] = city.getName();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        values[2] = CursorUtils.getStringWithDefault(cursor, roomsIndex, "");
        // The raw rooms value is replaced by its formatted text, which needs the view's context.
        values[2] = PropertyUtils.formatRooms(view.getContext(), values[2]);
        values[3] = CursorUtils.getStringWithDefault(cursor, surfaceIndex, "");

        // 2- format output
        String details = TextUtils.join(DELIMITER, values);

        // 3- update view
        if (view instanceof TextView) {
            ViewsUtils.setText((TextView) view, details);
        }

        return true;
    }

    /**
     * Decodes the photo ids into a SparseArray. A TextView shows the number of pictures; an
     * ImageView loads the picture with the smallest key, since SparseArray keeps its keys in
     * ascending order, or clears its drawable when there are none, so a recycled row never shows
     * another listing's photo.
     */
    private boolean processPhotos(View view, Cursor cursor, boolean result, int columnIndex) {
        int thumbfolderIndex = cursor.getColumnIndex("photos_thumbfolder");
        String idsDescription = CursorUtils.getStringWithDefault(cursor, columnIndex, "");
        String thumbfolder = CursorUtils.getStringWithDefault(cursor, thumbfolderIndex, "");

        SparseArray<String> pictureIds = PhotosUtils.processPicturesMap(idsDescription);
        int picturesCount = pictureIds.size();

        if (view instanceof TextView) {
            ((TextView) view).setText(Integer.toString(picturesCount));
            result = true;
        } else if (view instanceof ImageView) {
            if (picturesCount > 0) {
                int firstKey = pictureIds.keyAt(0);
                String pictureId = pictureIds.get(firstKey);

                if (thumbfolder != null && pictureId != null) {
                    // The thumbnail URL is built from the thumb folder and the picture id.
                    Uri imageUri = PropertyUtils.createPhotoUri(thumbfolder, pictureId);
                    ImageView image = (ImageView) view;
                    UrlImageViewHelper.setUrlDrawable(image, imageUri.toString());
                }
            } else {
                ((ImageView) view).setImageDrawable(null);
            }
            result = true;
        }
        return result;
    }

    private boolean processPrice(View view, Cursor cursor, boolean result, int columnIndex) {
        String price = CursorUtils.getStringWithDefault(cursor, columnIndex, "");
        // The price is formatted before the view type is checked, using the view's context.
        price = PropertyUtils.formatPrice(view.getContext(), price);

        if (view instanceof TextView) {
            ((TextView) view).setText(price);
            result = true;
        }
        return result;
    }

    private boolean processTitle(View view, Cursor cursor, boolean result, int columnIndex) {
        String title = CursorUtils.getStringWithDefault(cursor, columnIndex, "");
        if (view instanceof TextView) {
            ((TextView) view).setText(Html.fromHtml(title));
            result = true;
        }
        return result;
    }
}
