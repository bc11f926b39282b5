/*
 * Fills each BasicSeller into a sellers_list_item row. Each row shows the name, phone, property
 * count, registration date and email. When the seller has properties, a block describes the first
 * one: title, a type/rooms/surface line, formatted price, photo count, thumbnail and city. Rows
 * alternate backgrounds by position and get a selection highlight in the theme colour, as in the
 * buyer adapter. The helpers accept a missing view or null data, and the photo helper resets its
 * view first so a recycled row does not keep an old count or image.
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
import fr.daldafen.hektor.models.simplified.BasicSeller;
import fr.daldafen.hektor.models.utils.PersonUtils;
import fr.daldafen.hektor.models.utils.PhotosUtils;
import fr.daldafen.hektor.models.utils.PropertyUtils;
import fr.daldafen.hektor.utils.CollectionUtils;
import fr.daldafen.hektor.views.utils.ViewsUtils;

import java.util.List;

// Адаптер списка селлеров (BasicSeller) с чередующимся фоном строк
public class AlternatingSellersArrayAdapter extends ArrayAdapter<BasicSeller> {
    /**
     * Placed between the three parts of the details line by processDetails.
     */
    public static final String DELIMITER = " | ";

    public AlternatingSellersArrayAdapter (Context context, int resource, int textViewResourceId,
                                           List<BasicSeller> objects) {
        super(context, resource, textViewResourceId, objects);
    }

    @Override
    public View getView (int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.sellers_list_item,
                                                                    parent,
                                                                    false);
        }

        BasicSeller item = getItem(position);

        String name = PersonUtils.getFullName(item.title, item.firstName, item.lastName);
        ViewsUtils.setText(convertView, R.id.uncustomized_name, name);

        String phone = PersonUtils.getPhone(item.mobilePhone, item.workPhone, item.homePhone);
        ViewsUtils.setText(convertView, R.id.phone, phone);

        View propertiesCount = convertView.findViewById(R.id.propertiesCount);
        processPropertyIds(propertiesCount, item.properties);
        ViewsUtils.setText(convertView, R.id.registrationDate, item.registrationDate);
        ViewsUtils.setText(convertView, R.id.email, item.mail);


        // If the layout has no propertyContent view, processMainProperty does nothing.
        View propertyContent = convertView.findViewById(R.id.propertyContent);
        processMainProperty(item, propertyContent);

        // Установить стиль отображения элемента списка
        addAlternatingStyles(convertView, position);

        return convertView;
    }

    private void processMainProperty (BasicSeller seller, View convertView) {
        if (convertView != null) {
            // A null or empty list hides the block with GONE so it takes no space; a recycled row
            // therefore never shows the previous seller's property.
            if (!CollectionUtils.isEmpty(seller.properties)) {
                convertView.setVisibility(View.VISIBLE);

                // Берём основное свойства
                Property property = seller.properties.get(0);

                ViewsUtils.setText(convertView, R.id.title, property.getTitle());

                View details = convertView.findViewById(R.id.details);
                processDetails(details, property.getType(), property.getRooms(),
                               property.getSurface());

                ViewsUtils.setText(convertView, R.id.price,
                                   PropertyUtils.formatPrice(getContext(), property.getPrice()));

                View pictureCount = convertView.findViewById(R.id.pictureCount);
                processPhotos(pictureCount, property.getPhotos());

                // The same helper serves the count text and the thumbnail; it chooses what to do
                // by the view's type.
                processPhotos(convertView.findViewById(R.id.thumbnail), property.getPhotos());
                processCity(convertView.findViewById(R.id.city), property.getCity());

                // Применяем динамические стили ко всем компонентам этого представления.
                CustomizationUtils.setDynamicStyles(convertView);
            } else {
                convertView.setVisibility(View.GONE);
            }
        }
    }

    private void addAlternatingStyles (View convertView, int position) {
        // Установить стиль Colors
        CustomizationUtils.setDynamicStyles(convertView);

        if (position % 2 == 0) {
            convertView.setBackgroundResource(R.color.grey_background_selected);
        } else {
            convertView.setBackgroundResource(R.color.grey_border);
        }

        // Подсветка выбора в цвет текущей темы
        ColorStateList currentColor = CustomizationUtils.getCurrentColor();
        CustomizationUtils.addLightenNonTransperantBackgroundSelectorColor(convertView, currentColor);
    }

    // Отображает количество объектов селлера
    private boolean processPropertyIds (View view, List<Property> properties) {
        boolean result = false;

        if (view != null) {
            // Defaults to "0" for a null or empty list; three properties give "3". The tint below
            // is applied even when the view is not a TextView.
            String propertiesCount = "0";
            if (!CollectionUtils.isEmpty(properties)) {
                propertiesCount = Integer.toString(properties.size());
            }
            if (view instanceof TextView) {
                ViewsUtils.setText((TextView)view, propertiesCount);
                result = true;
            }

            // Окрашиваем в цвет текущей темы
            ColorStateList currentColor = CustomizationUtils.getCurrentColor();
            CustomizationUtils.addColorMask(view, currentColor);
        }
        return result;
    }

    // Формирует строку деталей объекта: тип, комнаты, площадь
    private boolean processDetails (View view, String type, String rooms, String surface) {
        // Example: type "House" and surface "120" give "House |  | 120 m&sup2;", with the
        // formatted rooms in the middle.
        String[] values = new String[3];
        values[0] = type != null ? type : "";
        values[1] = rooms;
        values[1] = PropertyUtils.formatRooms(view.getContext(), values[1]);
        // A null type or surface becomes an empty string. The rooms value goes through formatRooms
        // as it is, null included.
        values[2] = surface != null ? surface + " m&sup2;" : "";

        // TextUtils.join places the delimiter between all three parts even when some are empty, so
        // the separators always appear.
        String details = TextUtils.join(DELIMITER, values);
        if (view instanceof TextView) {

            // Устанавливаем информации по свойствам.
            ViewsUtils.setText((TextView)view, details);
        }

        return true;
    }

    // Установить фотографии на вид
    private void processPhotos (View view, Photos photos) {
        // Reset first: the count to "0" or the image to transparent. When photos is null or has no
        // usable id, a recycled row then does not show the previous seller's values.
        if (view instanceof TextView) {
            ((TextView)view).setText("0");
        } else if (view instanceof ImageView) {
            UrlImageViewHelper.setUrlDrawable((ImageView)view, null, android.R.color.transparent);
        }
        if (photos != null) {
            SparseArray<String> pictureIds = PhotosUtils.processPicturesMap(photos.getPictureIdsDescription());
            int size = pictureIds.size();

            if (view instanceof TextView) {
                ((TextView)view).setText(Integer.toString(size));
            } else if (view instanceof ImageView) {
                if (size > 0) {
                    // SparseArray keeps its keys in ascending order, so the thumbnail uses the
                    // picture with the smallest key.
                    int key = pictureIds.keyAt(0);
                    String pictureId = pictureIds.get(key);
                    String thumbfolder = photos.getThumbfolder();
                    // Both a thumbnail folder and a picture id are needed to build the URI;
                    // without them the image stays transparent.
                    if (thumbfolder != null && pictureId != null) {
                        Uri imageUri = PropertyUtils.createPhotoUri(thumbfolder, pictureId);
                        ImageView image = (ImageView)view;
                        UrlImageViewHelper.setUrlDrawable(image, imageUri.toString());
                    }
                }
            }
        }
    }

    private boolean processCity (View view, City city) {
        if (view instanceof TextView) {
            // A null city clears the text, so a recycled row does not keep the old name.
            ViewsUtils.setText((TextView)view, city != null ? city.getName() : "");
        }
        return true;
    }
}
