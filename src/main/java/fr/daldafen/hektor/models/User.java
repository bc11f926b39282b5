/*
 * Represents a back-end user both as parsed JSON and as a row of the local users table.
 * FieldMapping binds each field to its server key, plus one extra key, _id, for the local row id;
 * fromCursor rebuilds the same object from table columns whose names differ from the JSON keys. As
 * a BaseContact it exposes its single phone as the work phone and its email as the mail. Rights
 * and notifications are nested objects in JSON; from the table only rights can be restored, and
 * only when their columns are set.
 */
package fr.daldafen.hektor.models;

import android.database.Cursor;
import android.os.Parcelable;

import fr.daldafen.hektor.models.utils.BaseContact;
import fr.daldafen.services.utils.FieldMapping;
import fr.daldafen.services.utils.json.Serializable;
import fr.daldafen.services.utils.json.SerializableCreator;

import java.util.List;

/**
 * A user of the back-end: the signed-in negotiator, or a negotiator or author looked up by id.
 */
public class User extends Serializable<User> implements BaseContact {

    /**
     * Android finds this static field by name to rebuild a User from a Parcel.
     */
    public static final Parcelable.Creator<User> CREATOR = new SerializableCreator<User>(User.class);

    /**
     * The local _id of the users row. The server never sends it; it is mapped so that the current
     * user, stored as JSON, keeps it.
     */
    @FieldMapping(name = "_id", type = String.class)
    private String id;

    /**
     * The server id under key id, distinct from the local id under _id; fromCursor reads both,
     * from the columns id and _id.
     */
    @FieldMapping(name = "id", type = String.class)
    private String externalId;

    @FieldMapping(name = "login", type = String.class)
    private String login;

    @FieldMapping(name = "civilite", type = String.class)
    private String title;

    @FieldMapping(name = "prenom", type = String.class)
    private String firstName;

    @FieldMapping(name = "nom", type = String.class)
    private String lastName;

    @FieldMapping(name = "type", type = String.class)
    private String userType;

    @FieldMapping(name = "agence", type = String.class)
    private String agencyId;

    /**
     * The agency's name, while agencyId holds its id under a separate key.
     */
    @FieldMapping(name = "nomAgence", type = String.class)
    private String agency;

    @FieldMapping(name = "fonction", type = String.class)
    private String function;

    /**
     * The only phone a user has; getWorkPhone returns it.
     */
    @FieldMapping(name = "tel", type = String.class)
    private String phone;

    @FieldMapping(name = "mail", type = String.class)
    private String email;

    @FieldMapping(name = "adresse", type = String.class)
    private String address;

    @FieldMapping(name = "idville", type = String.class)
    private String cityId;

    @FieldMapping(name = "latitude", type = String.class)
    private String latitude;

    /**
     * Coordinates stay as text; nothing here converts them to numbers.
     */
    @FieldMapping(name = "longitude", type = String.class)
    private String longitude;

    @FieldMapping(name = "siteweb", type = String.class)
    private String website;

    @FieldMapping(name = "photo", type = String.class)
    private String photoUrl;

    @FieldMapping(name = "logo", type = String.class)
    private String logoUrl;

    /**
     * A colour Color.parseColor accepts, such as #RRGGBB.
     */
    @FieldMapping(name = "couleur", type = String.class)
    private String color;

    /**
     * Text of an object {offerName: count}, as in OffersResult.
     */
    @FieldMapping(name = "annonces", type = String.class)
    private String offersSummary;

    /**
     * A nested object in JSON; fromCursor rebuilds it only when the edition_rights column is not
     * null.
     */
    @FieldMapping(name = "droits", type = Rights.class)
    private Rights rights;

    /**
     * Filled from a JSON array; fromCursor never sets it, so a user read from the table has null
     * notifications.
     */
    @FieldMapping(name = "notifications", type = Notification.class, multiple = true)
    private List<Notification> notifications;

    public String getId() {
        return id;
    }

    /**
     * Besides JSON parsing and fromCursor, this is the only way to set the local id.
     */
    public void setId(String id) {
        this.id = id;
    }

    public String getExternalId() {
        return externalId;
    }

    public String getLogin() {
        return login;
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

    public String getUserType() {
        return userType;
    }

    public String getAgencyId() {
        return agencyId;
    }

    public String getAgency() {
        return agency;
    }

    public String getFunction() {
        return function;
    }

    public String getPhone() {
        return phone;
    }

    public String getEmail() {
        return email;
    }

    public String getAddress() {
        return address;
    }

    public String getCityId() {
        return cityId;
    }

    public String getLatitude() {
        return latitude;
    }

    public String getLongitude() {
        return longitude;
    }

    public String getWebsite() {
        return website;
    }

    public String getPhotoUrl() {
        return photoUrl;
    }

    public String getLogoUrl() {
        return logoUrl;
    }

    public String getColor() {
        return color;
    }

    public String getOffersSummary() {
        return offersSummary;
    }

    /**
     * Lets the summary text be replaced on an existing user without rebuilding it.
     */
    public void setOffersSummary(String offersSummary) {
        this.offersSummary = offersSummary;
    }

    public Rights getRights() {
        return rights;
    }

    public List<Notification> getNotifications() {
        return notifications;
    }

    /**
     * A user has one work phone and no home or mobile phone.
     */
    @Override
    public String getWorkPhone() {
        return phone;
    }

    @Override
    public String getHomePhone() {
        // Always null, as is getMobilePhone, so callers must handle a missing home or mobile phone
        // for every user.
        return null;
    }

    @Override
    public String getMobilePhone() {
        return null;
    }

    @Override
    public String getMail() {
        return email;
    }

    @Override
    protected Class<User> getGenericClass() {
        return User.class;
    }

    /**
     * Reads the current row of the users table; the caller positions the cursor. Notifications
     * are kept in their own table and are not read here.
     */
    public static User fromCursor(Cursor data) {
        User user = new User();
        // Both ids are read: _id is the local row id and id is the server id.
        user.id = data.getString(data.getColumnIndex("_id"));
        user.externalId = data.getString(data.getColumnIndex("id"));
        user.login = data.getString(data.getColumnIndex("login"));
        user.title = data.getString(data.getColumnIndex("title"));
        // The table's column names differ from the JSON keys, so each column is looked up by its
        // own name rather than through FieldMapping.
        user.firstName = data.getString(data.getColumnIndex("n_first_name"));
        user.lastName = data.getString(data.getColumnIndex("n_last_name"));
        user.userType = data.getString(data.getColumnIndex("user_dype"));
        user.agencyId = data.getString(data.getColumnIndex("agency_id"));
        user.agency = data.getString(data.getColumnIndex("agency"));
        user.function = data.getString(data.getColumnIndex("function"));
        user.phone = data.getString(data.getColumnIndex("phone"));
        user.email = data.getString(data.getColumnIndex("email"));
        user.address = data.getString(data.getColumnIndex("address"));
        user.cityId = data.getString(data.getColumnIndex("city_id"));
        user.latitude = data.getString(data.getColumnIndex("latitude"));
        user.longitude = data.getString(data.getColumnIndex("longitude"));
        user.website = data.getString(data.getColumnIndex("website"));
        user.photoUrl = data.getString(data.getColumnIndex("photo_url"));
        user.logoUrl = data.getString(data.getColumnIndex("logo_url"));
        user.color = data.getString(data.getColumnIndex("color"));
        // Raw JSON text, stored and returned unparsed.
        user.offersSummary = data.getString(data.getColumnIndex("offers_summary"));

        // The index is looked up once and used for both the null test and the read.
        int editionIndex = data.getColumnIndex("edition_rights");
        // The rights columns stay null when the user was stored without rights.
        if (!data.isNull(editionIndex)) {
            user.rights = new Rights();
            // protexa_rights is read only inside this branch, so a row whose edition_rights is
            // null gives a user with null rights, even if protexa_rights holds a value.
            user.rights.setEdition(data.getInt(editionIndex));
            user.rights.setProtexa(data.getInt(data.getColumnIndex("protexa_rights")));
        }
        return user;
    }
}
