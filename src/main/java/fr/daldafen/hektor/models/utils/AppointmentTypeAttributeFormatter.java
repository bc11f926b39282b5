/*
 * Turns an attribute value whose name holds a serialized appointment type into that type's display
 * name. The text is parsed through a factory taken from a fresh AppointmentType. Null or empty
 * input yields an empty string.
 */
package fr.daldafen.hektor.models.utils;

import fr.daldafen.hektor.models.AppointmentType;
import fr.daldafen.services.utils.json.SerializableFactory;

import org.json.JSONException;

/**
 * Format the name of given appointment type.
 */
public class AppointmentTypeAttributeFormatter implements AttributeValueFormatter {

    @Override
    public String formatName(AttributeValue valueDescriptor) {
        String result = "";

        String typeString = valueDescriptor.getName();
        if (typeString != null && !"".equals(typeString)) {
            SerializableFactory<AppointmentType> factory = new AppointmentType().getFactory();
            try {
                // Only JSONException is caught. A parse failure is logged and leaves the empty
                // default.
                AppointmentType type = factory.parseEntity(typeString);
                result = type.getName();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return result;
    }

}
