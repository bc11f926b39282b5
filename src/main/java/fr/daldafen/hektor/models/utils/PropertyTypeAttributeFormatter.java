/*
 * Turns an attribute value whose name holds a serialized property type into the type's name. The
 * result starts from the raw name, so a null or empty name is returned as it came, and any parse
 * exception leaves the raw text in place.
 */
package fr.daldafen.hektor.models.utils;

import fr.daldafen.hektor.models.PropertyType;
import fr.daldafen.services.utils.json.SerializableFactory;

public class PropertyTypeAttributeFormatter implements AttributeValueFormatter {

    @Override
    public String formatName(AttributeValue valueDescriptor) {
        String result = valueDescriptor.getName();

        String typeString = valueDescriptor.getName();
        if (typeString != null && !"".equals(typeString)) {

            SerializableFactory<PropertyType> factory = new PropertyType().getFactory();
            try {
                PropertyType type = factory.parseEntity(typeString);
                result = type.getName();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return result;
    }

}
