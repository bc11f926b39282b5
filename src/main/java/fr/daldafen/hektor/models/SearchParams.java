/*
 * Holds the criteria of an advanced property search as seven text fields, each bound to the
 * request key named in its FieldMapping. The class has no getters or setters, so its values are
 * filled and read only through the base class and the reflection the class comment names.
 */
package fr.daldafen.hektor.models;

import android.os.Parcelable;

import fr.daldafen.services.utils.FieldMapping;
import fr.daldafen.services.utils.json.Serializable;
import fr.daldafen.services.utils.json.SerializableCreator;

/**
 * Model of the advanced property search. Fields are matched by reflection with the paramName of
 * the property descriptor of each search field.
 */
public class SearchParams extends Serializable<SearchParams> {

    public static final Parcelable.Creator<SearchParams> CREATOR = new SerializableCreator<SearchParams>(SearchParams.class);

    @FieldMapping(name = "offre", type = String.class)
    private String offer;

    @FieldMapping(name = "type", type = String.class)
    private String type;

    /**
     * A whole range is held as one string here; how its two ends are written is left to the code
     * that fills it.
     */
    @FieldMapping(name = "price_range", type = String.class)
    private String priceRange;

    @FieldMapping(name = "surface_range", type = String.class)
    private String surfaceRange;

    @FieldMapping(name = "idVilles", type = String.class)
    private String cities;

    @FieldMapping(name = "etat", type = String.class)
    private String state;

    @FieldMapping(name = "status", type = String.class)
    private String status;

    @Override
    protected Class<SearchParams> getGenericClass() {
        return SearchParams.class;
    }
}
