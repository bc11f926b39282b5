/*
 * Holds a seller contact as read from and sent to the prospect endpoints, each field being text
 * bound to the key in its FieldMapping. The class implements BaseContact, and its title, name,
 * mail and three phone getters return their own fields directly, so display code can treat it like
 * any other BaseContact. Values come only through the Serializable base class, since the class has
 * no setters.
 */
package fr.daldafen.hektor.models;

import android.os.Parcelable;

import fr.daldafen.hektor.models.utils.BaseContact;
import fr.daldafen.services.utils.FieldMapping;
import fr.daldafen.services.utils.json.Serializable;
import fr.daldafen.services.utils.json.SerializableCreator;

/**
 * A seller contact. Its keys are the prospect request and update parameter names, as for
 * BuyerPerson.
 */
public class SellerPerson extends Serializable<SellerPerson> implements BaseContact {

    /**
     * Android finds this static field by name to rebuild a SellerPerson from a Parcel;
     * SerializableCreator is given the class to instantiate.
     */
    public static final Parcelable.Creator<SellerPerson> CREATOR = new SerializableCreator<SellerPerson>(SellerPerson.class);

    @FieldMapping(name = "id", type = String.class)
    private String externalId;

    @FieldMapping(name = "civilite", type = String.class)
    private String title;

    @FieldMapping(name = "prenom", type = String.class)
    private String firstName;

    @FieldMapping(name = "nom", type = String.class)
    private String lastName;

    @FieldMapping(name = "mail", type = String.class)
    private String mail;

    /**
     * Home, work and mobile phones each have their own key, so all three BaseContact phone getters
     * can return a value, unlike User, which returns null for home and mobile.
     */
    @FieldMapping(name = "telfixe", type = String.class)
    private String homePhone;

    @FieldMapping(name = "telbureau", type = String.class)
    private String workPhone;

    @FieldMapping(name = "telportable", type = String.class)
    private String mobilePhone;

    @FieldMapping(name = "fax", type = String.class)
    private String fax;

    @FieldMapping(name = "adresse", type = String.class)
    private String address;

    @FieldMapping(name = "idville", type = String.class)
    private String cityId;

    /**
     * Kept under its key name pays; like every other field here it is a plain string.
     */
    @FieldMapping(name = "pays", type = String.class)
    private String pays;

    @FieldMapping(name = "langue", type = String.class)
    private String language;

    @FieldMapping(name = "commentaires", type = String.class)
    private String comment;

    /**
     * "2" for a buyer, "3" for a seller, as the prospect creation sends it.
     */
    @FieldMapping(name = "type", type = String.class)
    private String type;

    @FieldMapping(name = "dateenr", type = String.class)
    private String registrationDate;

    /**
     * The negotiator's user id.
     */
    @FieldMapping(name = "idUser", type = String.class)
    private String negotiatorId;

    /**
     * Holds the value under key agence, the same key Property maps to agencyId.
     */
    @FieldMapping(name = "agence", type = String.class)
    private String agency;

    /**
     * Text, not a boolean, so callers compare the server's string value.
     */
    @FieldMapping(name = "archive", type = String.class)
    private String archived;

    /**
     * Carried as received; nothing in this class reads or changes it.
     */
    @FieldMapping(name = "lock_version", type = String.class)
    private String lockVersion;

    @FieldMapping(name = "mode", type = String.class)
    private String mode;

    public String getExternalId() {
        return externalId;
    }

    @Override
    public String getTitle() {
        return title;
    }

    @Override
    public String getFirstName() {
        return firstName;
    }

    @Override
    public String getLastName() {
        return lastName;
    }

    @Override
    public String getMail() {
        return mail;
    }

    @Override
    public String getHomePhone() {
        return homePhone;
    }

    @Override
    public String getWorkPhone() {
        return workPhone;
    }

    @Override
    public String getMobilePhone() {
        return mobilePhone;
    }

    public String getFax() {
        return fax;
    }

    public String getAddress() {
        return address;
    }

    public String getCityId() {
        return cityId;
    }

    public String getPays() {
        return pays;
    }

    public String getLanguage() {
        return language;
    }

    public String getComment() {
        return comment;
    }

    public String getType() {
        return type;
    }

    public String getRegistrationDate() {
        return registrationDate;
    }

    public String getNegotiatorId() {
        return negotiatorId;
    }

    public String getAgency() {
        return agency;
    }

    public String getArchived() {
        return archived;
    }

    public String getLockVersion() {
        return lockVersion;
    }

    public String getMode() {
        return mode;
    }

    @Override
    protected Class<SellerPerson> getGenericClass() {
        return SellerPerson.class;
    }
}
