/*
 * Groups what is known about one buyer: the prospect's details as a BuyerPerson under 'prospect',
 * their appointments under 'rdv', and listing ids under 'annonces'. Unlike AppointmentType or
 * City, it has no from(Cursor) factory. Instances come from the mapping, from a Parcel through
 * CREATOR, or from the setters.
 */
package fr.daldafen.hektor.models;

import android.os.Parcelable;

import fr.daldafen.services.utils.FieldMapping;
import fr.daldafen.services.utils.json.Serializable;
import fr.daldafen.services.utils.json.SerializableCreator;

import java.util.List;

/**
 * Class Buyer.
 */
public class Buyer extends Serializable<Buyer> {

    // Créateur chargé
    public static final Parcelable.Creator<Buyer> CREATOR = new SerializableCreator<>(Buyer.class);

    /**
     * A list of appoinments List<Appointment> (rdv).
     */
    @FieldMapping(multiple = true, name = "rdv", type = Appointment.class)
    private List<Appointment> appointments;

    /**
     * The buyer information as buyerPerson instance.
     */
    @FieldMapping(name = "prospect", type = BuyerPerson.class)
    private BuyerPerson buyerPerson;

    /**
     * A list of property Ids List<String> (annonces)
     */
    @FieldMapping(multiple = true, name = "annonces", type = List.class)
    private List<String> propertyIds;

    /**
     * Returns the held list itself, not a copy; it stays null until it is mapped or set.
     */
    public List<Appointment> getAppointments() {
        return appointments;
    }

    public void setAppointments(List<Appointment> appointments) {
        this.appointments = appointments;
    }


    public List<String> getPropertyIds() {
        return propertyIds;
    }

    /**
     * Stores the given list by reference, so later changes to it show through getPropertyIds.
     */
    public void setPropertyIds(List<String> propertyIds) {
        this.propertyIds = propertyIds;
    }

    /**
     * Returns this concrete class for the Serializable base.
     */
    @Override
    protected Class<Buyer> getGenericClass() {
        return Buyer.class;
    }

    public BuyerPerson getBuyerPerson() {
        return buyerPerson;
    }

    public void setBuyerPerson(BuyerPerson buyerPerson) {
        this.buyerPerson = buyerPerson;
    }
}
