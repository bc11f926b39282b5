/*
 * Holds a code and message pair from a response, both kept as strings.
 */
package fr.daldafen.hektor.models;

import android.os.Parcelable;

import fr.daldafen.services.utils.FieldMapping;
import fr.daldafen.services.utils.json.Serializable;
import fr.daldafen.services.utils.json.SerializableCreator;

public class PropertyAppointmentStatus extends Serializable<PropertyAppointmentStatus> {

    /**
     * code is a String, so comparing it with this constant needs equals rather than ==.
     */
    public static final String CODE_OK = "200";

    public static final Parcelable.Creator<PropertyAppointmentStatus> CREATOR = new SerializableCreator<PropertyAppointmentStatus>(PropertyAppointmentStatus.class);

    @FieldMapping(name = "code", type = String.class)
    public String code;

    @FieldMapping(name = "message", type = String.class)
    public String message;

    @Override
    protected Class<PropertyAppointmentStatus> getGenericClass() {
        return PropertyAppointmentStatus.class;
    }
}
