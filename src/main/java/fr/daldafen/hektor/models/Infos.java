/*
 * Holds three descriptive values of a property: surface, ground surface and construction year, all
 * as strings. Their mapped keys are labels that contain spaces and an accent, so the incoming data
 * must use exactly these key strings.
 */
package fr.daldafen.hektor.models;

import android.os.Parcelable;

import fr.daldafen.services.utils.FieldMapping;
import fr.daldafen.services.utils.json.Serializable;
import fr.daldafen.services.utils.json.SerializableCreator;

public class Infos extends Serializable<Infos> {

    // Créateur chargé
    public static final Parcelable.Creator<Infos> CREATOR = new SerializableCreator<>(Infos.class);

    @FieldMapping(name = "Surface", type = String.class)
    private String surface;

    @FieldMapping(name = "Surface du terrain", type = String.class)
    private String terrainSurface;

    /**
     * The key contains an accented character and spaces, and it must match the incoming key
     * exactly as written.
     */
    @FieldMapping(name = "Année de construction", type = String.class)
    private String constructionYear;


    public String getSurface() {
        return surface;
    }

    public void setSurface(String surface) {
        this.surface = surface;
    }

    public String getTerrainSurface() {
        return terrainSurface;
    }

    public void setTerrainSurface(String terrainSurface) {
        this.terrainSurface = terrainSurface;
    }

    /**
     * The year stays as text; callers parse it when they need a number.
     */
    public String getConstructionYear() {
        return constructionYear;
    }

    public void setConstructionYear(String constructionYear) {
        this.constructionYear = constructionYear;
    }

    /**
     * Returns this concrete class for the Serializable base.
     */
    @Override
    protected Class<Infos> getGenericClass() {
        return Infos.class;
    }
}
