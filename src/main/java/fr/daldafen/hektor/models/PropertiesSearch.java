/*
 * Holds the reply of a filtered property search: the Serializable base class maps the "annonces"
 * array into a list of Property objects, one per entry. Callers read that list through
 * getProperties. getGenericClass gives the base class the concrete type to build.
 */
package fr.daldafen.hektor.models;

import android.os.Parcelable;

import fr.daldafen.services.utils.FieldMapping;
import fr.daldafen.services.utils.json.Serializable;
import fr.daldafen.services.utils.json.SerializableCreator;

import java.util.List;

/**
 * Reply of the filtered property list.
 */
public class PropertiesSearch extends Serializable<PropertiesSearch> {

    public static final Parcelable.Creator<PropertiesSearch> CREATOR = new SerializableCreator<PropertiesSearch>(PropertiesSearch.class);

    @FieldMapping(name = "annonces", type = Property.class, multiple = true)
    private List<Property> properties;

    public List<Property> getProperties() {
        return properties;
    }

    @Override
    protected Class<PropertiesSearch> getGenericClass() {
        return PropertiesSearch.class;
    }
}
