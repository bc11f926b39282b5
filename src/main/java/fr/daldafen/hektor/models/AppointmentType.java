/*
 * Holds an appointment type whose values are all strings, including the two has- flags. It is
 * filled either from mapped keys (id, nom, ordre, hasContact, hasBiens) through FieldMapping, or
 * from a local database row through from(Cursor), which uses different column names. CREATOR
 * rebuilds instances from a Parcel, and getGenericClass hands the Serializable base this concrete
 * class.
 */
package fr.daldafen.hektor.models;

import android.database.Cursor;
import android.os.Parcelable;

import fr.daldafen.services.utils.FieldMapping;
import fr.daldafen.services.utils.json.Serializable;
import fr.daldafen.services.utils.json.SerializableCreator;

public class AppointmentType extends Serializable<AppointmentType> {

    /**
     * Android's Parcelable mechanism reads this static field to recreate AppointmentType objects
     * from a Parcel.
     */
    public static final Parcelable.Creator<AppointmentType> CREATOR = new SerializableCreator<>(AppointmentType.class);

    /**
     * The mapped key 'id' lands in externalId; in the local table the same value lives in column
     * external_id.
     */
    @FieldMapping(name = "id", type = String.class)
    private String externalId;

    @FieldMapping(name = "hasContact", type = String.class)
    private String hasContact;

    public String getExternalId() {
        return externalId;
    }

    public void setExternalId(String externalId) {
        this.externalId = externalId;
    }

    @FieldMapping(name = "nom", type = String.class)
    private String name;

    @FieldMapping(name = "ordre", type = String.class)
    private String order;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getOrder() {
        return order;
    }

    public void setOrder(String order) {
        this.order = order;
    }

    public String getHasContact() {
        return hasContact;
    }

    public void setHasContact(String hasContact) {
        this.hasContact = hasContact;
    }

    /**
     * Kept as a raw string from 'hasBiens', like hasContact, so callers must interpret its value
     * themselves.
     */
    @FieldMapping(name = "hasBiens", type = String.class)
    private String hasProperties;

    public String getHasProperties() {
        return hasProperties;
    }

    public void setHasProperties(String hasProperties) {
        this.hasProperties = hasProperties;
    }






    /**
     * Returns this concrete class for the generic Serializable base.
     */
    @Override
    protected Class<AppointmentType> getGenericClass() {
        return AppointmentType.class;
    }


    /**
     * Constructeur à partir de la base de donnée.
     * @return AppointmentType Bean contenant les informations de la requete de la bdd.
     */
    public static AppointmentType from(Cursor data) {

        // Reads only the cursor's current row, so the caller must have moved the cursor onto a row
        // first. getColumnIndex returns -1 for a column the query lacks, and reading index -1
        // fails, so all five columns must be selected.
        AppointmentType type =  new AppointmentType();

        // name of column.
        int externalIdColumn = data.getColumnIndex("external_id");
        int nameColumn = data.getColumnIndex("name");
        int hasContactColumn = data.getColumnIndex("has_contact");
        int hasPropertiesColumn = data.getColumnIndex("has_properties");
        // The mapped key 'ordre' corresponds to the column type_order.
        int orderColumn = data.getColumnIndex("type_order");


        String externalId = data.getString(externalIdColumn);
        String name = data.getString(nameColumn);
        String hasContact = data.getString(hasContactColumn);
        String hasProperties = data.getString(hasPropertiesColumn);
        String order = data.getString(orderColumn);


        // Values are stored exactly as read, with no parsing or trimming.
        type.setExternalId(externalId);
        type.setHasContact(hasContact);
        type.setHasProperties(hasProperties);
        type.setName(name);
        type.setOrder(order);

        return type;
    }
}
