/*
 * Holds a property type with its name, external id and plural name, filled either through the
 * FieldMapping keys nomtb, idtb and nomtbpluriel or from a database row through from(Cursor).
 * toString returns the name, null if unset.
 */
package fr.daldafen.hektor.models;

import android.database.Cursor;
import android.os.Parcelable;

import fr.daldafen.services.utils.FieldMapping;
import fr.daldafen.services.utils.json.Serializable;
import fr.daldafen.services.utils.json.SerializableCreator;

public class PropertyType extends Serializable<PropertyType> {

    public static final Parcelable.Creator<PropertyType> CREATOR = new SerializableCreator<PropertyType>(PropertyType.class);

    @FieldMapping(name = "nomtb", type = String.class)
    private String name;

    @FieldMapping(name = "idtb", type = String.class)
    private String externalId;

    @FieldMapping(name = "nomtbpluriel", type = String.class)
    private String pluralName;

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

    public String getPluralName() {
        return pluralName;
    }

    public void setPluralName(String pluralName) {
        this.pluralName = pluralName;
    }

    @Override
    protected Class<PropertyType> getGenericClass() {
        return PropertyType.class;
    }

    @Override
    public String toString() {
        return name;
    }

    /**
     * Reads the row the cursor is on, so the caller must position it first. One columnIndex
     * variable is reused, so each lookup must be checked before the next lookup overwrites it. A
     * cursor with only a name column gives -1 for plural_name and external_id, which skips both,
     * then sets only the name.
     */
    public static PropertyType from(Cursor data) {
        PropertyType type = new PropertyType();

        // The 0 is overwritten by the first lookup and never used.
        int columnIndex = 0;

        columnIndex = data.getColumnIndex("plural_name");

        if (-1 < columnIndex) {
            type.setPluralName(data.getString(columnIndex));
        }

        columnIndex = data.getColumnIndex("external_id");

        if (-1 < columnIndex) {
            type.setExternalId(data.getString(columnIndex));
        }

        columnIndex = data.getColumnIndex("name");

        if (-1 < columnIndex) {
            type.setName(data.getString(columnIndex));
        }

        return type;
    }
}
