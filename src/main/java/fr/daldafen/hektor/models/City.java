/*
 * Describes a city with its id, name, zip code, latitude and longitude, all kept as strings. It is
 * loaded either from the mapped keys id, nom, cp, latitude and longitude, or from a database row
 * through from(Cursor). toString returns the name, so any list or view that renders objects
 * through toString shows the city name.
 */
package fr.daldafen.hektor.models;

import android.database.Cursor;
import android.os.Parcelable;

import fr.daldafen.services.utils.FieldMapping;
import fr.daldafen.services.utils.json.Serializable;
import fr.daldafen.services.utils.json.SerializableCreator;

/**
 * City model class.
 */
public class City extends Serializable<City> {

    /**
     * Android's Parcelable mechanism reads this static field to rebuild City objects from a
     * Parcel.
     */
    public static final Parcelable.Creator<City> CREATOR = new SerializableCreator<>(City.class);

    /**
     * External id city.
     */
    @FieldMapping(name = "id", type = String.class)
    private String externalId;

    /**
     * City name.
     */
    @FieldMapping(name = "nom", type = String.class)
    private String name;

    /**
     * City zip code.
     */
    @FieldMapping(name = "cp", type = String.class)
    private String zipCode;

    /**
     * City latitude.
     */
    @FieldMapping(name = "latitude", type = String.class)
    private String latitude;

    /**
     * City longitude.
     */
    @FieldMapping(name = "longitude", type = String.class)
    private String longitude;

    // Getters/Setters.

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

    public String getZipCode() {
        return zipCode;
    }

    public void setZipCode(String zipCode) {
        this.zipCode = zipCode;
    }

    /**
     * Coordinates stay as text, so callers must parse them before any distance or map arithmetic.
     */
    public String getLatitude() {
        return latitude;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public String getLongitude() {
        return longitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    /**
     * Returns this concrete class for the Serializable base.
     */
    @Override
    protected Class<City> getGenericClass() {
        return City.class;
    }


    /**
     * Factory from cursor.
     *
     * @param data The cursor instance.
     * @return City The new city created.
     */
    public static City from(Cursor data) {
        // Reads the cursor's current row. The columns external_id, name, latitude, longitude and
        // zip_code must all be in the query, because a missing one gives index -1 and the read
        // fails.
        City city =  new City();

        // name of column.
        int externalIdColumn = data.getColumnIndex("external_id");
        int nameColumn = data.getColumnIndex("name");
        int latitudeColumn = data.getColumnIndex("latitude");
        int longitudeColumn = data.getColumnIndex("longitude");
        // The zip code comes from column zip_code, while the mapped key for it is 'cp'.
        int zipCodeColumn = data.getColumnIndex("zip_code");


        String externalId = data.getString(externalIdColumn);
        String name = data.getString(nameColumn);
        String latitude = data.getString(latitudeColumn);
        String longitude = data.getString(longitudeColumn);
        String zipCode = data.getString(zipCodeColumn);


        // The setters receive the column values as read, so a NULL column leaves that field null.
        city.setExternalId(externalId);
        city.setLatitude(latitude);
        city.setLongitude(longitude);
        city.setName(name);
        city.setZipCode(zipCode);

        return city;
    }

    @Override
    public String toString() {
        // Returns null when no name has been set, for example on a City built through the default
        // constructor.
        return name;
    }
}
