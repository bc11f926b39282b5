package fr.daldafen.hektor.models;

import android.os.Parcelable;

import fr.daldafen.services.utils.FieldMapping;
import fr.daldafen.services.utils.json.Serializable;
import fr.daldafen.services.utils.json.SerializableCreator;

import java.util.List;

/**
 * Groups one seller record: a SellerPerson contact under prospect, a list of Property under
 * annonces and a list of Appointment under rdv. Each nested object is built from its own class
 * through the annotations.
 */
public class Seller extends Serializable<Seller> {

    public static final Parcelable.Creator<Seller> CREATOR = new SerializableCreator<Seller>(Seller.class);

    @FieldMapping(name = "prospect", type = SellerPerson.class)
    private SellerPerson sellerContact;

    /**
     * Holds whole Property objects, not bare id strings.
     */
    @FieldMapping(name = "annonces", multiple = true, type = Property.class)
    private List<Property> propertyIds;

    /**
     * Null rather than empty when rdv was never filled.
     */
    @FieldMapping(name = "rdv", multiple = true, type = Appointment.class)
    private List<Appointment> appointments;

    public SellerPerson getSellerContact() {
        return sellerContact;
    }

    public void setSellerContact(SellerPerson sellerContact) {
        this.sellerContact = sellerContact;
    }

    public List<Property> getPropertyIds() {
        return propertyIds;
    }

    public void setPropertyIds(List<Property> propertyIds) {
        this.propertyIds = propertyIds;
    }

    public List<Appointment> getAppointments() {
        return appointments;
    }

    public void setAppointments(List<Appointment> appointments) {
        this.appointments = appointments;
    }

    @Override
    protected Class<Seller> getGenericClass() {
        return Seller.class;
    }
}
