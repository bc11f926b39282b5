package fr.daldafen.hektor.models;

import android.os.Parcelable;

import fr.daldafen.services.utils.FieldMapping;
import fr.daldafen.services.utils.json.Serializable;
import fr.daldafen.services.utils.json.SerializableCreator;

import java.util.List;

/**
 * Holds two lists of BuyerPerson, one under rapprochements_nouveaux and one under
 * rapprochements_traites. STATUS_NEW and STATUS_OLD are the string flags "1" and "0". The lists
 * are public fields with no accessors, and either may be null when its key was never filled.
 */
public class PropertyAppointment extends Serializable<PropertyAppointment> {

    public static final String STATUS_NEW = "1";

    public static final String STATUS_OLD = "0";

    public static final Parcelable.Creator<PropertyAppointment> CREATOR = new SerializableCreator<PropertyAppointment>(PropertyAppointment.class);

    @FieldMapping(name = "rapprochements_nouveaux", multiple = true, type = BuyerPerson.class)
    public List<BuyerPerson> newAppointments;

    @FieldMapping(name = "rapprochements_traites", multiple = true, type = BuyerPerson.class)
    public List<BuyerPerson> oldAppointments;

    @Override
    protected Class<PropertyAppointment> getGenericClass() {
        return PropertyAppointment.class;
    }
}
