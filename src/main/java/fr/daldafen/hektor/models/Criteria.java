/*
 * Holds the search criteria that tie a buyer to properties. These are the type filters, minimum
 * and maximum bounds on price, surface, ground surface and room count, and a list of cities. Every
 * bound is a string, so an absent bound is null and any comparison needs parsing by the caller.
 * typeIds and types are mapped as multiple values of type List.class, while 'villes' is mapped
 * into City objects.
 */
package fr.daldafen.hektor.models;

import android.os.Parcelable;

import fr.daldafen.services.utils.FieldMapping;
import fr.daldafen.services.utils.json.Serializable;
import fr.daldafen.services.utils.json.SerializableCreator;

import java.util.List;

/**
 * Criteria used for matching properties and buyers.
 */
public class Criteria extends Serializable<Criteria> {

    // Créateur chargé
    public static final Parcelable.Creator<Criteria> CREATOR = new SerializableCreator<>(Criteria.class);

    /**
     * The external criteria id.
     */
    @FieldMapping(name = "id", type = String.class)
    private String externalId;

    /**
     * The external offer id.
     */
    @FieldMapping(name = "offredem", type = String.class)
    private String offerExternalId;

    /**
     * List of type Ids for criteria (idtypes).
     */
    @FieldMapping(name = "idtypes", type = List.class, multiple = true)
    private List<String> typeIds;

    /**
     * List of types for criteria (types).
     */
    @FieldMapping(name = "types", type = List.class, multiple = true)
    private List<String> types;

    /**
     * Minimal cost.
     */
    @FieldMapping(name = "prixMin", type = String.class)
    private String minimalPrice;

    /**
     * Maximal cost.
     */
    @FieldMapping(name = "prixMax", type = String.class)
    private String maximalPrice;

    /**
     * Minimal surface.
     */
    @FieldMapping(name = "surfMin", type = String.class)
    private String minimalSurface;

    /**
     * Maximal surface.
     */
    @FieldMapping(name = "surfMax", type = String.class)
    private String maximalSurface;

    /**
     * Minimal ground surface.
     */
    @FieldMapping(name = "surfTerrainMin", type = String.class)
    private String minimalGroundSurface;

    /**
     * Maximal ground surface.
     */
    @FieldMapping(name = "surfTerrainMax", type = String.class)
    private String maximalGroundSurface;

    /**
     * Minimal rooms.
     */
    @FieldMapping(name = "nbPiecesMin", type = String.class)
    private String minimalRooms;

    /**
     * Maximal rooms.
     */
    @FieldMapping(name = "nbPiecesMax", type = String.class)
    private String maximalRooms;

    /**
     * List of cities (villes)
     */
    @FieldMapping(name = "villes", type = City.class, multiple = true)
    private List<City> city;

    // Getters/Setters.

    public String getExternalId() {
        return externalId;
    }

    /**
     * Setters store values as given, without parsing them or ordering the minimum and maximum
     * bounds.
     */
    public void setExternalId(String externalId) {
        this.externalId = externalId;
    }

    public String getOfferExternalId() {
        return offerExternalId;
    }

    /**
     * The value comes from the mapped key 'offredem'.
     */
    public void setOfferExternalId(String offerExternalId) {
        this.offerExternalId = offerExternalId;
    }

    /**
     * Returns the held list itself, so a caller that changes it changes this criteria too; the
     * same holds for getTypes and getCities.
     */
    public List<String> getTypeIds() {
        return typeIds;
    }

    public void setTypeIds(List<String> typeIds) {
        this.typeIds = typeIds;
    }

    public List<String> getTypes() {
        return types;
    }

    /**
     * typeIds and types are separate lists filled from 'idtypes' and 'types'; nothing here keeps
     * them the same length.
     */
    public void setTypes(List<String> types) {
        this.types = types;
    }

    /**
     * Price bounds come from 'prixMin' and 'prixMax' as text, for example "150000", and need
     * parsing before any comparison.
     */
    public String getMinimalPrice() {
        return minimalPrice;
    }

    public void setMinimalPrice(String minimalPrice) {
        this.minimalPrice = minimalPrice;
    }

    public String getMaximalPrice() {
        return maximalPrice;
    }

    public void setMaximalPrice(String maximalPrice) {
        this.maximalPrice = maximalPrice;
    }

    /**
     * Surface bounds come from 'surfMin' and 'surfMax' and are kept as text.
     */
    public String getMinimalSurface() {
        return minimalSurface;
    }

    public void setMinimalSurface(String minimalSurface) {
        this.minimalSurface = minimalSurface;
    }

    public String getMaximalSurface() {
        return maximalSurface;
    }

    public void setMaximalSurface(String maximalSurface) {
        this.maximalSurface = maximalSurface;
    }

    /**
     * Ground surface bounds come from 'surfTerrainMin' and 'surfTerrainMax', separate from the
     * surface bounds above.
     */
    public String getMinimalGroundSurface() {
        return minimalGroundSurface;
    }

    public void setMinimalGroundSurface(String minimalGroundSurface) {
        this.minimalGroundSurface = minimalGroundSurface;
    }

    public String getMaximalGroundSurface() {
        return maximalGroundSurface;
    }

    public void setMaximalGroundSurface(String maximalGroundSurface) {
        this.maximalGroundSurface = maximalGroundSurface;
    }

    /**
     * Room count bounds come from 'nbPiecesMin' and 'nbPiecesMax'; a value such as "3" stays a
     * string.
     */
    public String getMinimalRooms() {
        return minimalRooms;
    }

    public void setMinimalRooms(String minimalRooms) {
        this.minimalRooms = minimalRooms;
    }

    public String getMaximalRooms() {
        return maximalRooms;
    }

    public void setMaximalRooms(String maximalRooms) {
        this.maximalRooms = maximalRooms;
    }

    /**
     * getCities and setCity both work on the single field city, which holds the City list mapped
     * from 'villes'.
     */
    public List<City> getCities() {
        return city;
    }

    public void setCity(List<City> city) {
        this.city = city;
    }


    /**
     * Returns this concrete class for the Serializable base.
     */
    @Override
    protected Class<Criteria> getGenericClass() {
        return Criteria.class;
    }
}
