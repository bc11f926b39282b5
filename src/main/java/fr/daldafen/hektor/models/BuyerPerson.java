/*
 * Models a buyer contact filled from JSON through each field's FieldMapping name. The name, mail
 * and phone accessors serve the BaseContact interface straight from fields. The nested
 * resumeCriteres object is parsed into a BuyerCriteriaSummary. The rapprochements counts stay as
 * raw JSON text. The only setters are for the id, title, names, mail, mobile phone and comment, so
 * every other field changes only through parsing.
 */
package fr.daldafen.hektor.models;

import android.os.Parcelable;

import fr.daldafen.hektor.models.utils.BaseContact;
import fr.daldafen.services.utils.FieldMapping;
import fr.daldafen.services.utils.json.Serializable;
import fr.daldafen.services.utils.json.SerializableCreator;

/**
 * A buyer contact, with its criteria summary and its matches count. Its keys are the prospect
 * request and update parameter names.
 */
public class BuyerPerson extends Serializable<BuyerPerson> implements BaseContact {

    /**
     * The Parcelable.Creator used to rebuild buyers from a Parcel, handed off to
     * SerializableCreator for this class.
     */
    public static final Parcelable.Creator<BuyerPerson> CREATOR = new SerializableCreator<BuyerPerson>(BuyerPerson.class);

    /**
     * Read from id, and also writable through setExternalId.
     */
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
     * The home, work and mobile numbers sit under three separate keys, and only the mobile number
     * has a setter.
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

    /**
     * Holds the city's id as text, not a City object.
     */
    @FieldMapping(name = "idville", type = String.class)
    private String cityId;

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

    /**
     * Kept as the server's text; nothing here parses it as a date.
     */
    @FieldMapping(name = "dateenr", type = String.class)
    private String registrationDate;

    /**
     * The negotiator's user id.
     */
    @FieldMapping(name = "idUser", type = String.class)
    private String negotiatorId;

    @FieldMapping(name = "agence", type = String.class)
    private String agency;

    /**
     * Kept as the raw string sent by the server, not converted to a boolean.
     */
    @FieldMapping(name = "archive", type = String.class)
    private String archived;

    @FieldMapping(name = "lock_version", type = String.class)
    private String lockVersion;

    @FieldMapping(name = "mode", type = String.class)
    private String mode;

    /**
     * Text of an object counting the matches: agenceNonTraite, reseauNonTraite, agenceTraite,
     * reseauTraite.
     */
    @FieldMapping(name = "rapprochements", type = String.class)
    private String connectionsJson;

    @FieldMapping(name = "photo", type = String.class)
    private String photoUser;

    /**
     * Parsed into a nested object because its mapping type is BuyerCriteriaSummary rather than
     * String, unlike rapprochements.
     */
    @FieldMapping(name = "resumeCriteres", type = BuyerCriteriaSummary.class)
    private BuyerCriteriaSummary criteriaSummary;

    public String getExternalId() {
        return externalId;
    }

    public void setExternalId(String externalId) {
        this.externalId = externalId;
    }

    /**
     * Each BaseContact accessor in this class returns its field directly, with no fallback when
     * the field is empty.
     */
    @Override
    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    @Override
    public String getFirstName() {
        return firstName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    @Override
    public String getLastName() {
        return lastName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    @Override
    public String getMail() {
        return mail;
    }

    public void setMail(String mail) {
        this.mail = mail;
    }

    /**
     * The home and work phones have no setter, so they only change when a new JSON is parsed.
     */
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

    public void setMobilePhone(String mobilePhone) {
        this.mobilePhone = mobilePhone;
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

    public void setComment(String comment) {
        this.comment = comment;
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

    /**
     * The counts come back as unparsed JSON text, so callers read agenceNonTraite and the other
     * counts themselves.
     */
    public String getConnectionsJson() {
        return connectionsJson;
    }

    public String getPhotoUser() {
        return photoUser;
    }

    /**
     * Returns the held object itself, so changes made through it show in this buyer.
     */
    public BuyerCriteriaSummary getCriteriaSummary() {
        return criteriaSummary;
    }

    @Override
    protected Class<BuyerPerson> getGenericClass() {
        return BuyerPerson.class;
    }
}
