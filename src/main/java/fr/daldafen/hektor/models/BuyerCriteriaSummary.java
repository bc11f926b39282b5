/*
 * Holds a buyer's criteria summary, filled from JSON by the Serializable base through each field's
 * FieldMapping name. Every member is read-only: cities, property types, the offer id and a price
 * range.
 */
package fr.daldafen.hektor.models;

import android.os.Parcelable;

import fr.daldafen.services.utils.FieldMapping;
import fr.daldafen.services.utils.json.Serializable;
import fr.daldafen.services.utils.json.SerializableCreator;

import java.util.List;

/**
 * Summary of a buyer's criteria sent with each buyer of a list. Its keys are those of Criteria.
 */
public class BuyerCriteriaSummary extends Serializable<BuyerCriteriaSummary> {

    /**
     * The Parcelable.Creator Android uses to rebuild instances from a Parcel, handed off to
     * SerializableCreator for this class.
     */
    public static final Parcelable.Creator<BuyerCriteriaSummary> CREATOR = new SerializableCreator<BuyerCriteriaSummary>(BuyerCriteriaSummary.class);

    /**
     * With multiple = true, each element of villes becomes one City in the list.
     */
    @FieldMapping(name = "villes", type = City.class, multiple = true)
    private List<City> cities;

    @FieldMapping(name = "types", type = PropertyTypeSummary.class, multiple = true)
    private List<PropertyTypeSummary> types;

    @FieldMapping(name = "offredem", type = String.class)
    private String offerId;

    /**
     * A price the summary leaves out stays 0.
     */
    @FieldMapping(name = "prixMin", type = Integer.class)
    private int minPrice;

    /**
     * Same default as minPrice: an int field, so a missing maximum reads as 0 and can't be told
     * apart from a real 0.
     */
    @FieldMapping(name = "prixMax", type = Integer.class)
    private int maxPrice;

    public List<City> getCities() {
        return cities;
    }

    public List<PropertyTypeSummary> getTypes() {
        return types;
    }

    public String getOfferId() {
        return offerId;
    }

    public int getMinPrice() {
        return minPrice;
    }

    public int getMaxPrice() {
        return maxPrice;
    }

    /**
     * Gives the generic base the concrete class it works with.
     */
    @Override
    protected Class<BuyerCriteriaSummary> getGenericClass() {
        return BuyerCriteriaSummary.class;
    }
}
