/*
 * Turns an attribute value whose name holds a serialized list of cities into their names joined by
 * ", ". Null or empty input gives an empty string.
 */
package fr.daldafen.hektor.models.utils;

import android.text.TextUtils;

import fr.daldafen.hektor.models.City;
import fr.daldafen.services.utils.json.SerializableFactory;

import java.util.ArrayList;
import java.util.List;

/**
 * Format name of the given cities.
 */
public class CitiesAttributeFormatter implements AttributeValueFormatter {

    @Override
    public String formatName(AttributeValue valueDescriptor) {
        String result = "";

        String cityString = valueDescriptor.getName();
        if (cityString != null && !"".equals(cityString)) {

            SerializableFactory<City> factory = new City().getFactory();
            List<City> cities = factory.parseEntities(cityString);
            List<String> names = new ArrayList<>();
            for (City city : cities) {
                names.add(city.getName());
            }
            // For example, cities named Paris and Lyon give "Paris, Lyon", and a parsed empty list
            // gives "".
            result = TextUtils.join(", ", names);
        }

        return result;
    }

}
