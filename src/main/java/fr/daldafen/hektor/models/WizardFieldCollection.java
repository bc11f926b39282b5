/*
 * Describes the form a new property must fill in for one offer and type. The server's section
 * structure is kept as raw JSON text, while offer, type and id can also be set by the caller after
 * parsing.
 */
package fr.daldafen.hektor.models;

import android.os.Parcelable;

import fr.daldafen.services.utils.FieldMapping;
import fr.daldafen.services.utils.json.Serializable;
import fr.daldafen.services.utils.json.SerializableCreator;

/**
 * The fields a new property of one offer and type must fill in.
 */
public class WizardFieldCollection extends Serializable<WizardFieldCollection> {

    /**
     * Android finds this static field by name to rebuild the collection from a Parcel.
     */
    public static final Parcelable.Creator<WizardFieldCollection> CREATOR = new SerializableCreator<WizardFieldCollection>(WizardFieldCollection.class);

    /**
     * Text of a JSON array of sections, each holding its field descriptors under "structure".
     */
    @FieldMapping(name = "structure", type = String.class)
    private String structure;

    @FieldMapping(name = "offre", type = String.class)
    private String offer;

    @FieldMapping(name = "type", type = String.class)
    private String type;

    @FieldMapping(name = "id", type = String.class)
    private String externalId;

    /**
     * Returns the stored text unparsed, so callers parse the sections themselves; it has no setter
     * and is filled only by the base class mapping.
     */
    public String getStructure() {
        return structure;
    }

    public String getOffer() {
        return offer;
    }

    public void setOffer(String offer) {
        this.offer = offer;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getExternalId() {
        return externalId;
    }

    public void setExternalId(String externalId) {
        this.externalId = externalId;
    }

    @Override
    protected Class<WizardFieldCollection> getGenericClass() {
        return WizardFieldCollection.class;
    }
}
