/*
 * Describes an export target with its id, name, logo, addition and export dates, and published
 * flag. It is filled from mapped keys or from a database row through from(Cursor). Identity rests
 * on externalId: equals compares ids, and hashCode uses the id's hash, falling back to the base
 * hash when the id is null.
 */
package fr.daldafen.hektor.models;

import android.database.Cursor;
import android.os.Parcelable;

import fr.daldafen.services.utils.FieldMapping;
import fr.daldafen.services.utils.json.Serializable;
import fr.daldafen.services.utils.json.SerializableCreator;

public class Export extends Serializable<Export> {


    /**
     * Android's Parcelable mechanism reads this static field to rebuild Export objects from a
     * Parcel.
     */
    public static final Parcelable.Creator<Export> CREATOR = new SerializableCreator<>(Export.class);


    /**
     * The external Id.
     */
    @FieldMapping(name = "id", type = String.class)
    private String externalId;

    @FieldMapping(name = "nom", type = String.class)
    private String name;

    @FieldMapping(name = "logo", type = String.class)
    private String logo;

    @FieldMapping(name = "date_ajout", type = String.class)
    private String additionDate;

    @FieldMapping(name = "date_export", type = String.class)
    private String exportDate;

    /**
     * The only non-string field; as a Boolean it may be null after mapping, but from() always sets
     * true or false.
     */
    @FieldMapping(name = "published", type = Boolean.class)
    private Boolean published;

    //Getters & Setters

    public String getExternalId() {
        return externalId;
    }

    public void setExternalId(String externalId) {
        this.externalId = externalId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getLogo() {
        return logo;
    }

    public void setLogo(String logo) {
        this.logo = logo;
    }

    public String getAdditionDate() {
        return additionDate;
    }

    public void setAdditionDate(String additionDate) {
        this.additionDate = additionDate;
    }

    public String getExportDate() {
        return exportDate;
    }

    public void setExportDate(String exportDate) {
        this.exportDate = exportDate;
    }

    /**
     * Returns the boxed value, so unboxing it when it is null throws.
     */
    public Boolean isPublished() {
        return published;
    }

    public void setPublished(Boolean published) {
        this.published = published;
    }

    @Override
    protected Class<Export> getGenericClass() {
        return Export.class;
    }

    /**
     * Reads the cursor's current row; all six columns must be in the query, or getColumnIndex
     * yields -1 and the read fails.
     */
    public static Export from(Cursor data) {

        Export export =  new Export();

        // name of column.
        int externalIdColumn = data.getColumnIndex("external_id");
        int nameColumn = data.getColumnIndex("name");
        int additionDateColumn = data.getColumnIndex("addition_date");
        int exportDateColumn = data.getColumnIndex("export_date");
        int logoColumn = data.getColumnIndex("logo");
        int publishedColumn = data.getColumnIndex("published");


        String externalId = data.getString(externalIdColumn);
        String name = data.getString(nameColumn);
        String additionDate = data.getString(additionDateColumn);
        String exportDate = data.getString(exportDateColumn);
        String logo = data.getString(logoColumn);
        boolean pub = false ;
        // The flag is stored as text and read as a string before conversion.
        String published = data.getString(publishedColumn);
        // parseBoolean gives true only for "true" in any letter case, so "1", "yes" or null all
        // give false.
        pub = Boolean.parseBoolean(published);

        export.setExternalId(externalId);
        export.setName(name);
        export.setAdditionDate(additionDate);
        export.setExportDate(exportDate);
        export.setLogo(logo);
        export.setPublished(pub);

        return export;
    }

    @Override
    public String toString() {
        // Returns the name, which is null if none was set.
        return name;
    }

    @Override
    public boolean equals(Object o) {
        // The same instance is always equal, even when its id is null.
        if (this == o) {
            return true;
        }

        // An id-less export equals only itself. Otherwise the id is compared with the other
        // export's id, so two objects with id "42" are equal.
        if (o instanceof Export && externalId != null) {
            Export export = (Export) o;
            return externalId.equals(export.getExternalId());
        }
        return false;
    }

    @Override
    public int hashCode() {
        // Starts from the base hash, which is kept only when there is no id.
        int hash = super.hashCode();
        if (externalId != null) {
            // With an id, the hash is the id's hash alone, so exports that are equal by id share a
            // hash; for example id "42" gives "42".hashCode().
            hash = externalId.hashCode();
        }
        return hash;
    }

}
