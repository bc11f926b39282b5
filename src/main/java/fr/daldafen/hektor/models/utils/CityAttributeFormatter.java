package fr.daldafen.hektor.models.utils;

import fr.daldafen.hektor.models.City;
import fr.daldafen.services.utils.json.SerializableFactory;

/**
 * Format the name of the given city.
 */
public class CityAttributeFormatter implements AttributeValueFormatter {

    @Override
    public String formatName(AttributeValue valueDescriptor) {
        // Starts from the raw name, so a parse failure still shows something. A successful parse
        // replaces it with the city's name.
        String result = valueDescriptor.getName();

        String cityString = valueDescriptor.getName();
        if (cityString != null && !"".equals(cityString)) {

            SerializableFactory<City> factory = new City().getFactory();
            try {
                City city = factory.parseEntity(cityString);
                result = city.getName();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return result;
    }

}
