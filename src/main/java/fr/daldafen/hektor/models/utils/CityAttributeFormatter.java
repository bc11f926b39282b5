package fr.daldafen.hektor.models.utils;

import android.text.TextUtils;

import fr.daldafen.hektor.models.City;
import fr.daldafen.services.utils.json.SerializableFactory;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

/**
 * Format the name of the given city.
 */
public class CityAttributeFormatter implements AttributeValueFormatter {

    @Override
    public String formatName(AttributeValue valueDescriptor) {
        // Starts from the raw name, so a parse failure still shows something. A successful parse
        // replaces it with the names of the comma-joined cities, e.g. "Paris, Lyon".
        String result = valueDescriptor.getName();

        String cityString = valueDescriptor.getName();
        if (cityString != null && !"".equals(cityString)) {

            SerializableFactory<City> factory = new City().getFactory();
            try {
                List<String> names = new ArrayList<>();
                for (City city : factory.parseEntities(new JSONArray("[" + cityString + "]"))) {
                    names.add(city.getName());
                }
                if (!names.isEmpty()) {
                    result = TextUtils.join(", ", names);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return result;
    }

}
