/*
 * Models one room surface of a property, bound by FieldMapping to the keys of the surface creation
 * request, with every value kept as text. Setters exist for the id, the property id, the label,
 * the size and both notes, so a new surface can be filled in field by field. groupId and order
 * have no setter and are set only by the base class mapping.
 */
package fr.daldafen.hektor.models;

import android.os.Parcelable;

import fr.daldafen.services.utils.FieldMapping;
import fr.daldafen.services.utils.json.Serializable;
import fr.daldafen.services.utils.json.SerializableCreator;

/**
 * A room surface of a property. Its keys are the parameter names of the surface creation request.
 */
public class Surface extends Serializable<Surface> {

    public static final Parcelable.Creator<Surface> CREATOR = new SerializableCreator<Surface>(Surface.class);

    @FieldMapping(name = "id", type = String.class)
    private String externalId;

    /**
     * The id of the owning property, under key idann.
     */
    @FieldMapping(name = "idann", type = String.class)
    private String propertyId;

    @FieldMapping(name = "idGroupe", type = String.class)
    private String groupId;

    @FieldMapping(name = "ordre", type = String.class)
    private String order;

    @FieldMapping(name = "denomination", type = String.class)
    private String label;

    /**
     * The size as the server's text, under key m2; nothing here parses it as a number.
     */
    @FieldMapping(name = "m2", type = String.class)
    private String size;

    @FieldMapping(name = "note", type = String.class)
    private String note;

    @FieldMapping(name = "notePublique", type = String.class)
    private String publicNote;

    public String getExternalId() {
        return externalId;
    }

    public void setExternalId(String externalId) {
        this.externalId = externalId;
    }

    public String getPropertyId() {
        return propertyId;
    }

    public void setPropertyId(String propertyId) {
        this.propertyId = propertyId;
    }

    public String getGroupId() {
        return groupId;
    }

    public String getOrder() {
        return order;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public String getSize() {
        return size;
    }

    public void setSize(String size) {
        this.size = size;
    }

    public String getNote() {
        return note;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public String getPublicNote() {
        return publicNote;
    }

    public void setPublicNote(String publicNote) {
        this.publicNote = publicNote;
    }

    @Override
    protected Class<Surface> getGenericClass() {
        return Surface.class;
    }
}
