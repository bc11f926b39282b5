/*
 * Finds an appointment type by external id in a static list that other code assigns.
 */
package fr.daldafen.hektor.utils;

import fr.daldafen.hektor.models.AppointmentType;

import java.util.List;

public class AppointmentTypesUtils {

    // slow moving cache
    public static List<AppointmentType> types;

    /**
     * Scans in list order and returns the first match; it returns null when nothing matches or
     * typeId is null.
     */
    public static AppointmentType findById(String typeId) {
        AppointmentType result = null;

        if (types != null) {
            for (AppointmentType type : types) {
                if (type.getExternalId().equals(typeId)) {
                    result = type;
                    break;
                }
            }
        }

        return result;
    }
}
