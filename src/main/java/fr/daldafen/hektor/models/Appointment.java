package fr.daldafen.hektor.models;

import android.os.Parcelable;

import fr.daldafen.services.utils.FieldMapping;
import fr.daldafen.services.utils.json.Serializable;
import fr.daldafen.services.utils.json.SerializableCreator;

/**
 * An agenda appointment. It is also the model of the appointment wizard, whose fields are copied
 * by reflection: each key is the paramName of its appointment descriptor, which is also the
 * request and update parameter name.
 */
public class Appointment extends Serializable<Appointment> {

    public static final Parcelable.Creator<Appointment> CREATOR = new SerializableCreator<Appointment>(Appointment.class);

    /**
     * Display names of the chosen buyer and seller. They are not part of the JSON.
     */
    public String buyerName;

    public String sellerName;

    @FieldMapping(name = "id", type = String.class)
    private String externalId;

    /**
     * yyyy-MM-dd HH:mm:ss
     */
    @FieldMapping(name = "start_date", type = String.class)
    private String startDate;

    @FieldMapping(name = "end_date", type = String.class)
    private String endDate;

    /**
     * The appointment type id.
     */
    @FieldMapping(name = "type", type = String.class)
    private String type;

    @FieldMapping(name = "contenu", type = String.class)
    private String content;

    @FieldMapping(name = "lieu", type = String.class)
    private String place;

    /**
     * The buyer id.
     */
    @FieldMapping(name = "acquereur", type = String.class)
    private String buyer;

    /**
     * The seller id.
     */
    @FieldMapping(name = "mandant", type = String.class)
    private String seller;

    @FieldMapping(name = "nom", type = String.class)
    private String lastName;

    @FieldMapping(name = "prenom", type = String.class)
    private String firstName;

    @FieldMapping(name = "tel", type = String.class)
    private String phone;

    /**
     * The server sends a JSON array of property ids; it is kept as that array's text.
     */
    @FieldMapping(name = "annonces", type = String.class)
    private String properties;

    /**
     * Titles of the properties, filled by the app.
     */
    @FieldMapping(name = "property_names", type = String.class)
    private String propertyNames;

    /**
     * Text of a JSON array of the Property objects, filled by the app.
     */
    @FieldMapping(name = "properties_collection", type = String.class)
    private String propertiesCollection;

    @FieldMapping(name = "idUser", type = String.class)
    private String negotiatorId;

    @FieldMapping(name = "agence", type = String.class)
    private String agencyId;

    public String getExternalId() {
        return externalId;
    }

    public String getStartDate() {
        return startDate;
    }

    public void setStartDate(String startDate) {
        this.startDate = startDate;
    }

    public String getEndDate() {
        return endDate;
    }

    public void setEndDate(String endDate) {
        this.endDate = endDate;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getContent() {
        return content;
    }

    public String getPlace() {
        return place;
    }

    public String getBuyer() {
        return buyer;
    }

    public void setBuyer(String buyer) {
        this.buyer = buyer;
    }

    public String getSeller() {
        return seller;
    }

    public void setSeller(String seller) {
        this.seller = seller;
    }

    public String getLastName() {
        return lastName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public String getFirstName() {
        return firstName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getProperties() {
        return properties;
    }

    public void setProperties(String properties) {
        this.properties = properties;
    }

    public void setPropertyNames(String propertyNames) {
        this.propertyNames = propertyNames;
    }

    public String getPropertiesCollection() {
        return propertiesCollection;
    }

    public void setPropertiesCollection(String propertiesCollection) {
        this.propertiesCollection = propertiesCollection;
    }

    public String getNegotiatorId() {
        return negotiatorId;
    }

    public String getAgencyId() {
        return agencyId;
    }

    @Override
    protected Class<Appointment> getGenericClass() {
        return Appointment.class;
    }
}
