/*
 * Holds one offer entry, filled either through the FieldMapping annotations, which pair each field
 * with a key name and a value type, or from a database row through from(Cursor). Every value is
 * kept as a String, including the count, so callers convert it themselves. toString exposes the
 * name, and CREATOR lets Android rebuild instances from a Parcel through SerializableCreator.
 */
package fr.daldafen.hektor.models;

import android.database.Cursor;
import android.os.Parcelable;

import fr.daldafen.services.utils.FieldMapping;
import fr.daldafen.services.utils.json.Serializable;
import fr.daldafen.services.utils.json.SerializableCreator;

public class Offer extends Serializable<Offer> {

    /**
     * Android looks up this public static CREATOR to rebuild parcelled objects, and it hands the
     * work to SerializableCreator with the concrete class.
     */
    public static final Parcelable.Creator<Offer> CREATOR = new SerializableCreator<Offer>(Offer.class);

    @FieldMapping(name = "typeoffre", type = String.class)
    private String name;

    @FieldMapping(name = "offredem", type = String.class)
    private String externalId;

    @FieldMapping(name = "typeoffresingulier", type = String.class)
    private String description;

    @FieldMapping(name = "statuts", type = String.class)
    private String statuses;

    @FieldMapping(name = "nbAnnonces", type = String.class)
    private String propertiesCount;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getExternalId() {
        return externalId;
    }

    public void setExternalId(String externalId) {
        this.externalId = externalId;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getStatuses() {
        return statuses;
    }

    public void setStatuses(String statuses) {
        this.statuses = statuses;
    }

    public String getPropertiesCount() {
        return propertiesCount;
    }

    public void setPropertiesCount(String propertiesCount) {
        this.propertiesCount = propertiesCount;
    }

    @Override
    protected Class<Offer> getGenericClass() {
        return Offer.class;
    }

    @Override
    public String toString() {
        // Returns null when no name has been set.
        return name;
    }

    /**
     * Reads the row the cursor is on, so the caller must position it first. getColumnIndex returns
     * -1 for a missing column, so each field is copied only when its column exists. A cursor with
     * only name and statuses columns yields an Offer whose description and externalId stay null.
     * propertiesCount is not read here and stays null.
     */
    public static Offer from(Cursor data) {
        Offer offer = new Offer();

        int descriptionColumnIndex = data.getColumnIndex("description");
        int externalIdColumnIndex = data.getColumnIndex("external_id");
        int nameColumnIndex = data.getColumnIndex("name");
        int statusesColumnIndex = data.getColumnIndex("statuses");

        if (-1 < descriptionColumnIndex) {
            offer.setDescription(data.getString(descriptionColumnIndex));
        }

        if (-1 < externalIdColumnIndex) {
            offer.setExternalId(data.getString(externalIdColumnIndex));
        }

        if (-1 < nameColumnIndex) {
            offer.setName(data.getString(nameColumnIndex));
        }

        if (-1 < statusesColumnIndex) {
            offer.setStatuses(data.getString(statusesColumnIndex));
        }

        return offer;
    }
}
