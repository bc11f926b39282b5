package fr.daldafen.hektor.models.utils;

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

            try {
                AttributeValue cities = new AttributeValue();
                cities.setName("[" + cityString + "]");
                String names = new CitiesAttributeFormatter().formatName(cities);
                if (!"".equals(names)) {
                    result = names;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return result;
    }

}
