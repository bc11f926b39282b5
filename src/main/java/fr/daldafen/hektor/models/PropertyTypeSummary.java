/*
 * Holds a lighter property type made of an external id and a name, filled from the keys id and nom
 * or from a cursor row. toString returns the name, null if unset.
 */
package fr.daldafen.hektor.models;

import android.database.Cursor;
import android.os.Parcelable;

import fr.daldafen.services.utils.FieldMapping;
import fr.daldafen.services.utils.json.Serializable;
import fr.daldafen.services.utils.json.SerializableCreator;

public class PropertyTypeSummary extends Serializable<PropertyTypeSummary> {

    public static final Parcelable.Creator<PropertyTypeSummary> CREATOR = new SerializableCreator<PropertyTypeSummary>(PropertyTypeSummary.class);

    @FieldMapping(name = "id", type = String.class)
    private String externalId;

    @FieldMapping(name = "nom", type = String.class)
    private String name;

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

    @Override
    protected Class<PropertyTypeSummary> getGenericClass() {
        return PropertyTypeSummary.class;
    }

    @Override
    public String toString() {
        return name;
    }

    /**
     * Works like PropertyType.from: it reads the current cursor row, and each column is copied
     * only when getColumnIndex finds it rather than returning -1. Both lookups happen before
     * either check, which is safe because they use separate variables. A row missing external_id
     * still gives a named summary with a null id.
     */
    public static PropertyTypeSummary from(Cursor data) {
        PropertyTypeSummary type = new PropertyTypeSummary();

        int externalIdColumnIndex = data.getColumnIndex("external_id");
        int nameColumnIndex = data.getColumnIndex("name");

        if (-1 < externalIdColumnIndex) {
            type.setExternalId(data.getString(externalIdColumnIndex));
        }

        if (-1 < nameColumnIndex) {
            type.setName(data.getString(nameColumnIndex));
        }

        return type;
    }
}
