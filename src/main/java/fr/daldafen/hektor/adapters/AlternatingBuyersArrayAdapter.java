/*
 * Fills each BasicBuyer into a buyer_list_item row, reusing convertView when one is supplied. Each
 * row shows the name, the chosen phone, registration date, email, photo, price range, types and
 * cities, plus two counters read from the connections JSON. Rows alternate between two grey
 * backgrounds by position parity and get a selection highlight in the theme colour. Because rows
 * are recycled, each text field is rewritten on every call, with empty strings for missing types
 * and cities.
 */
package fr.daldafen.hektor.adapters;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.koushikdutta.urlimageviewhelper.UrlImageViewHelper;

import fr.daldafen.hektor.R;
import fr.daldafen.hektor.base.utils.CustomizationUtils;
import fr.daldafen.hektor.models.simplified.BasicBuyer;
import fr.daldafen.hektor.models.utils.PersonUtils;
import fr.daldafen.hektor.utils.StringUtils;
import fr.daldafen.hektor.views.utils.ViewsUtils;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

// Адаптер списка покупателей (BasicBuyer) с чередующимся фоном строк
public class AlternatingBuyersArrayAdapter extends ArrayAdapter<BasicBuyer> {

    public AlternatingBuyersArrayAdapter (Context context, int resource, int textViewResourceId,
                                          List<BasicBuyer> objects) {
        super(context, resource, textViewResourceId, objects);
    }

    @Override
    public View getView (int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // Passing parent with false gives the row correct layout params without attaching it;
            // the list attaches it.
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.buyer_list_item,
                    parent,
                    false);
        }

        BasicBuyer item = getItem(position);

        String name = PersonUtils.getFullName(item.title, item.firstName, item.lastName);
        ViewsUtils.setText(convertView, R.id.uncustomized_name, name);

        String phone = PersonUtils.getPhone(item.mobilePhone, item.workPhone, item.homePhone);
        ViewsUtils.setText(convertView, R.id.phone, phone);

        processConnections(convertView, item.connections);
        ViewsUtils.setText(convertView, R.id.registrationDate, item.registrationDate);
        ViewsUtils.setText(convertView, R.id.email, item.mail);

        View thumbnail = convertView.findViewById(R.id.thumbnail);
        processPhotoUser(thumbnail, item.photo);

        // Установить стиль отображения элемента списка
        addAlternatingStyles(convertView, position);

        // Стоимость минимальной и максимальной
        View minPrice = convertView.findViewById(R.id.minPrice);
        // Raw prices are written first so a recycled row never keeps an old value. The blocks
        // below replace them with euro-suffixed text when they are not empty.
        ViewsUtils.setText(minPrice, R.id.value, item.minPrice);

        View maxPrice = convertView.findViewById(R.id.maxPrice);
        ViewsUtils.setText(maxPrice, R.id.value, item.maxPrice);

        if (!StringUtils.isEmpty(item.minPrice)) {
            String minPriceText = item.minPrice + " €";
            ViewsUtils.setText(convertView.findViewById(R.id.minPrice), R.id.value, minPriceText);
        }
        if (!StringUtils.isEmpty(item.maxPrice)) {
            String maxPriceText = item.maxPrice + " €";
            ViewsUtils.setText(convertView.findViewById(R.id.maxPrice), R.id.value, maxPriceText);
        }
        if (!StringUtils.isEmpty(item.typeNames)) {
            // The two replacements turn a pipe-delimited list into lines: "|A||B|" becomes
            // "|A\nB|" and then "A\nB". Cities below use the same steps.
            String types = item.typeNames.replace("||", "\n");
            types = types.replace("|", "");

            View typesView = convertView.findViewById(R.id.types);
            ViewsUtils.setText(typesView, R.id.value, types);
        } else {
            ViewsUtils.setText(convertView.findViewById(R.id.types), R.id.value, "");
        }

        if (!StringUtils.isEmpty(item.cityNames)) {
            String cities = item.cityNames.replace("||", "\n");
            cities = cities.replace("|", "");

            View citiesView = convertView.findViewById(R.id.cities);
            ViewsUtils.setText(citiesView, R.id.value, cities);
        } else {
            ViewsUtils.setText(convertView.findViewById(R.id.cities), R.id.value, "");
        }
        return convertView;
    }

    private void addAlternatingStyles (View convertView, int position) {
        CustomizationUtils.setDynamicStyles(convertView);

        // Even positions (0, 2, …) get grey_background_selected and odd positions get grey_border.
        if (position % 2 == 0) {
            convertView.setBackgroundResource(R.color.grey_background_selected);
        } else {
            convertView.setBackgroundResource(R.color.grey_border);
        }

        // Подсветка выбора в цвет текущей темы
        ColorStateList currentColor = CustomizationUtils.getCurrentColor();
        CustomizationUtils.addLightenNonTransperantBackgroundSelectorColor(convertView, currentColor);
    }

    private boolean processConnections (View view, String connections) {
        boolean result = false;
        if (StringUtils.isEmpty(connections)) {
            // No connections data counts as no requests.
            connections = "{}";
        }
        // After the substitution above, connections is at least "{}", so parsing goes ahead and
        // missing data gives zero counts.
        boolean empty = StringUtils.isEmpty(connections);

        try {
            if (!empty) {
                JSONObject connectionsObject = new JSONObject(connections);

                int newConnections = 0;
                int oldConnections = 0;

                if (connectionsObject != null) {
                    // The "NonTraite" keys add up to the red counter and the "Traite" keys to the
                    // green one; missing keys count as 0. For example,
                    // {"agenceNonTraite":3,"reseauNonTraite":2,"agenceTraite":120} gives red 5 and
                    // green "99+".
                    newConnections += connectionsObject.optInt("agenceNonTraite", 0);
                    newConnections += connectionsObject.optInt("reseauNonTraite", 0);

                    oldConnections += connectionsObject.optInt("agenceTraite", 0);
                    oldConnections += connectionsObject.optInt("reseauTraite", 0);
                }
                TextView greenCounter = (TextView)view.findViewById(R.id.green_counter);

                TextView redCounter = (TextView)view.findViewById(R.id.red_counter);

                // The counters are updated only when both views exist in the row, and only then
                // does the method return true.
                if (greenCounter != null && redCounter != null) {
                    greenCounter.setVisibility(View.VISIBLE);
                    redCounter.setVisibility(View.VISIBLE);

                    // Если обработанных или не обработанных больше 99 запросов, отображаем "99+".
                    String newConnectionsLabel = newConnections > 99 ? "99+" : Integer.toString(newConnections);

                    String oldConnectionsLabel = oldConnections > 99 ? "99+" : Integer.toString(oldConnections);

                    // Обновление чисел связей
                    ViewsUtils.setText(greenCounter, oldConnectionsLabel);
                    ViewsUtils.setText(redCounter, newConnectionsLabel);

                    // Обновление фона связей
                    processConnectionBackground(greenCounter, oldConnections);
                    processConnectionBackground(redCounter, newConnections);

                    result = true;
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    private void processConnectionBackground (View counter, int connections) {
        Drawable background = counter.getBackground();
        if (background != null) {
            // если подключение не было, мы делаем его тусклым, в противном случае мы устанавливаем его для маскимального
            if (connections == 0) {
                // Alpha 64 out of 255 dims a counter whose count is zero; any other count is drawn
                // fully opaque.
                background.setAlpha(64);
            } else {
                background.setAlpha(255);
            }
            // The drawable is set back on the view so the new alpha shows: setBackground on Jelly
            // Bean and later, setBackgroundDrawable before that.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                counter.setBackground(background);
            } else {
                counter.setBackgroundDrawable(background);
            }
        }
    }

    // Загружаем фото пользователя, если вид является ImageView
    private boolean processPhotoUser (View view, String photoUser) {
        boolean result = false;
        if (view instanceof ImageView) {
            // The photo string is passed to the image helper as the URL. The result only reports
            // whether the view was an ImageView.
            UrlImageViewHelper.setUrlDrawable((ImageView)view, photoUser);
            result = true;
        }
        return result;
    }
}
