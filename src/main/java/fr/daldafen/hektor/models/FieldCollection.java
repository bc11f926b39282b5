package fr.daldafen.hektor.models;

import android.os.Parcelable;

import fr.daldafen.services.utils.FieldMapping;
import fr.daldafen.services.utils.json.Serializable;
import fr.daldafen.services.utils.json.SerializableCreator;

/**
 * A titled section of the property details structure.
 */
public class FieldCollection extends Serializable<FieldCollection> {

    public static final Parcelable.Creator<FieldCollection> CREATOR = new SerializableCreator<FieldCollection>(FieldCollection.class);

    /**
     * Text of a JSON array of field descriptors, or of nested collections.
     */
    @FieldMapping(name = "structure", type = String.class)
    private String structure;

    /**
     * The section title, which may hold HTML.
     */
    @FieldMapping(name = "label", type = String.class)
    private String label;

    public String getStructure() {
        return structure;
    }

    public String getLabel() {
        return label;
    }

    @Override
    protected Class<FieldCollection> getGenericClass() {
        return FieldCollection.class;
    }
}
