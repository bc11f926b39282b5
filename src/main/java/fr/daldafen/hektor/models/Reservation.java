/*
 * Carries one reservation as the server sends it: three text fields bound to the keys id, nom and
 * date, exposed read-only. The class has no setters, so values come only through the Serializable
 * base class.
 */
package fr.daldafen.hektor.models;

import android.os.Parcelable;

import fr.daldafen.services.utils.FieldMapping;
import fr.daldafen.services.utils.json.Serializable;
import fr.daldafen.services.utils.json.SerializableCreator;

/**
 * A reservation; its name is the one given when it was created.
 */
public class Reservation extends Serializable<Reservation> {

    /**
     * Android looks up this static CREATOR field by name to rebuild a Reservation from a Parcel.
     */
    public static final Parcelable.Creator<Reservation> CREATOR = new SerializableCreator<Reservation>(Reservation.class);

    @FieldMapping(name = "id", type = String.class)
    private String externalId;

    @FieldMapping(name = "nom", type = String.class)
    private String name;

    @FieldMapping(name = "date", type = String.class)
    private String date;

    public String getExternalId() {
        return externalId;
    }

    public String getName() {
        return name;
    }

    public String getDate() {
        return date;
    }

    @Override
    protected Class<Reservation> getGenericClass() {
        return Reservation.class;
    }
}
