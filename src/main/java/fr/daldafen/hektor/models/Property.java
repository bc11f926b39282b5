/*
 * Holds a short property listing that comes from three sources: server JSON through the
 * FieldMapping keys, a cursor row of the local properties table or of a property_details view, and
 * a full PropertyDetails. Each factory method builds a new Property and assigns its fields
 * directly; the cursor readers rely on the caller having moved the cursor to a row first. Nested
 * values stored as JSON text, such as city and photos, are turned back into objects by the private
 * parse helper, which gives null instead of throwing. Equality and hashing rest only on the
 * external id.
 */
package fr.daldafen.hektor.models;

import android.database.Cursor;
import android.os.Parcelable;

import fr.daldafen.hektor.utils.StringUtils;
import fr.daldafen.services.utils.FieldMapping;
import fr.daldafen.services.utils.json.Serializable;
import fr.daldafen.services.utils.json.SerializableCreator;

import org.json.JSONException;

/**
 * Short form of a property, as listed by the server and stored in the properties table. Its keys
 * are the PropertyDetails keys of the same values.
 */
public class Property extends Serializable<Property> {

    /**
     * Android finds a Parcelable's creator through a static field with exactly this name;
     * SerializableCreator is given the class so it can instantiate Property.
     */
    public static final Parcelable.Creator<Property> CREATOR = new SerializableCreator<Property>(Property.class);

    @FieldMapping(name = "id", type = String.class)
    private String externalId;

    @FieldMapping(name = "titre", type = String.class)
    private String title;

    /**
     * Price, rooms and both surfaces stay as the server's text; nothing in this class parses them
     * as numbers, so formatting is left to callers.
     */
    @FieldMapping(name = "prix", type = String.class)
    private String price;

    @FieldMapping(name = "corps", type = String.class)
    private String description;

    @FieldMapping(name = "idville", type = String.class)
    private String cityId;

    /**
     * A nested object in JSON, but in the properties table it is a single JSON text column that
     * from(Cursor) turns back into a City with parse.
     */
    @FieldMapping(name = "ville", type = City.class)
    private City city;

    @FieldMapping(name = "idtype", type = String.class)
    private String typeId;

    /**
     * The type name, not its id.
     */
    @FieldMapping(name = "typebien", type = String.class)
    private String type;

    @FieldMapping(name = "nbpieces", type = String.class)
    private String rooms;

    /**
     * from(PropertyDetails) fills this from getCarrezSurface and also copies the same value into
     * infos, so both surfaces match for a property built that way.
     */
    @FieldMapping(name = "SURF_CARREZ", type = String.class)
    private String surface;

    @FieldMapping(name = "surfterrain", type = String.class)
    private String terrainSurface;

    @FieldMapping(name = "dateenr", type = String.class)
    private String registrationDate;

    /**
     * When the property is built from PropertyDetails this holds the value of getUpdateDate.
     */
    @FieldMapping(name = "datemaj", type = String.class)
    private String expirationDate;

    /**
     * Shown as the file number.
     */
    @FieldMapping(name = "NO_DOSSIER", type = String.class)
    private String ref;

    @FieldMapping(name = "agence", type = String.class)
    private String agencyId;

    /**
     * Filled from getNegotiatorId when the property is built from PropertyDetails.
     */
    @FieldMapping(name = "idUser", type = String.class)
    private String userId;

    @FieldMapping(name = "etat", type = String.class)
    private String state;

    @FieldMapping(name = "status", type = String.class)
    private String status;

    @FieldMapping(name = "diffusable", type = String.class)
    private String shared;

    @FieldMapping(name = "mode", type = String.class)
    private String mode;

    @FieldMapping(name = "photos", type = Photos.class)
    private Photos photos;

    /**
     * Only fromDetails and from(PropertyDetails) set privatePhotos; from(Cursor) leaves it null.
     */
    @FieldMapping(name = "photosPrivees", type = Photos.class)
    private Photos privatePhotos;

    @FieldMapping(name = "infos", type = Infos.class)
    private Infos infos;

    /**
     * Text of a JSON array of {"value": ...} objects.
     */
    @FieldMapping(name = "caracteristiques", type = String.class)
    private String characteristics;

    public String getExternalId() {
        return externalId;
    }

    public String getTitle() {
        return title;
    }

    public String getPrice() {
        return price;
    }

    public String getDescription() {
        return description;
    }

    public String getCityId() {
        return cityId;
    }

    public City getCity() {
        return city;
    }

    public String getTypeId() {
        return typeId;
    }

    public String getType() {
        return type;
    }

    public String getRooms() {
        return rooms;
    }

    public String getSurface() {
        return surface;
    }

    public String getTerrainSurface() {
        return terrainSurface;
    }

    public String getRegistrationDate() {
        return registrationDate;
    }

    public String getExpirationDate() {
        return expirationDate;
    }

    public String getRef() {
        return ref;
    }

    public String getAgencyId() {
        return agencyId;
    }

    public String getUserId() {
        return userId;
    }

    public String getState() {
        return state;
    }

    public String getStatus() {
        return status;
    }

    public String getShared() {
        return shared;
    }

    public String getMode() {
        return mode;
    }

    public Photos getPhotos() {
        return photos;
    }

    public Photos getPrivatePhotos() {
        return privatePhotos;
    }

    public Infos getInfos() {
        return infos;
    }

    public String getCharacteristics() {
        return characteristics;
    }

    @Override
    protected Class<Property> getGenericClass() {
        return Property.class;
    }

    /**
     * Two properties are the same when they have the same external id, so a property read again
     * from a cursor is found in a list built earlier.
     */
    @Override
    public boolean equals(Object o) {
        // A property whose external id is null is equal to no property, and any other object that
        // is not a Property gives false.
        return o instanceof Property && externalId != null && externalId.equals(((Property) o).externalId);
    }

    @Override
    public int hashCode() {
        // A null id hashes to 0, which keeps hashCode consistent with equals, since such a
        // property matches no other.
        return externalId == null ? 0 : externalId.hashCode();
    }

    /**
     * Reads the current row of the properties table; the caller positions the cursor.
     */
    public static Property from(Cursor data) {
        // Every column is located by name with getColumnIndex, so the order of columns in the
        // query does not matter.
        Property property = new Property();
        property.externalId = data.getString(data.getColumnIndex("external_id"));
        property.title = data.getString(data.getColumnIndex("title"));
        property.price = data.getString(data.getColumnIndex("price"));
        property.description = data.getString(data.getColumnIndex("description"));
        property.cityId = data.getString(data.getColumnIndex("city_id"));
        // The city column holds JSON text; an empty value or text that is not JSON leaves city
        // null rather than failing the whole row.
        property.city = parse(new City(), data.getString(data.getColumnIndex("city")));
        property.typeId = data.getString(data.getColumnIndex("type_id"));
        property.type = data.getString(data.getColumnIndex("type"));
        property.rooms = data.getString(data.getColumnIndex("rooms"));
        property.surface = data.getString(data.getColumnIndex("surface"));
        property.terrainSurface = data.getString(data.getColumnIndex("terrain_surface"));
        property.registrationDate = data.getString(data.getColumnIndex("registration_date"));
        property.expirationDate = data.getString(data.getColumnIndex("expiration_date"));
        property.ref = data.getString(data.getColumnIndex("ref"));
        property.agencyId = data.getString(data.getColumnIndex("agency_id"));
        property.userId = data.getString(data.getColumnIndex("user_id"));
        property.state = data.getString(data.getColumnIndex("state"));
        property.status = data.getString(data.getColumnIndex("status"));
        property.shared = data.getString(data.getColumnIndex("shared"));
        property.mode = data.getString(data.getColumnIndex("mode"));
        // Kept as raw JSON text, as it is in JSON; it is not parsed here.
        property.characteristics = data.getString(data.getColumnIndex("characteristics"));

        // Unlike city, photos are rebuilt from three flat columns rather than one JSON column, so
        // photos is never null after this method, even when those columns are.
        property.photos = new Photos();
        property.photos.setFolder(data.getString(data.getColumnIndex("photos_folder")));
        property.photos.setThumbfolder(data.getString(data.getColumnIndex("photos_thumbfolder")));
        property.photos.setPictureIdsDescription(data.getString(data.getColumnIndex("photos_ids_description")));

        // infos is likewise always a new Infos, filled from three flat columns.
        property.infos = new Infos();
        property.infos.setSurface(data.getString(data.getColumnIndex("infos_surface")));
        property.infos.setTerrainSurface(data.getString(data.getColumnIndex("infos_terrain_surface")));
        property.infos.setConstructionYear(data.getString(data.getColumnIndex("infos_construction_year")));
        return property;
    }

    /**
     * Reads the current row of a property_details view, whose columns are upper case and whose
     * photos are stored as Photos JSON.
     */
    public static Property fromDetails(Cursor data) {
        // Only externalId, title, photos and privatePhotos are filled; every other field of the
        // result stays null.
        Property property = new Property();
        property.externalId = data.getString(data.getColumnIndex("EXTERNAL_ID"));
        property.title = data.getString(data.getColumnIndex("TITLE"));
        // Here photos come from one JSON column, unlike from(Cursor); parse gives null for an
        // empty or invalid value.
        property.photos = parse(new Photos(), data.getString(data.getColumnIndex("PHOTOS")));
        property.privatePhotos = parse(new Photos(), data.getString(data.getColumnIndex("private_photos")));
        return property;
    }

    /**
     * Same mapping as the properties row written from PropertyDetails.
     */
    public static Property from(PropertyDetails details) {
        // Copies field by field; the names differ, so type comes from getTypeName, rooms from
        // getRoomsNumber and ref from getFileNumber. characteristics is not copied and stays null.
        Property property = new Property();
        property.externalId = details.getExternalId();
        property.title = details.getTitle();
        property.price = details.getPrice();
        property.description = details.getDescription();
        property.cityId = details.getCityId();
        property.city = details.getCity();
        property.typeId = details.getTypeId();
        property.type = details.getTypeName();
        property.rooms = details.getRoomsNumber();
        property.surface = details.getCarrezSurface();
        property.terrainSurface = details.getTerrainSurface();
        property.registrationDate = details.getRegistrationDate();
        property.expirationDate = details.getUpdateDate();
        property.ref = details.getFileNumber();
        property.agencyId = details.getAgencyId();
        property.userId = details.getNegotiatorId();
        property.state = details.getState();
        property.status = details.getStatus();
        property.shared = details.getShared();
        property.mode = details.getMode();
        property.photos = details.getPhotos();
        property.privatePhotos = details.getPrivatePhotos();

        // A new Infos is built from the details values instead of taking one from details; the
        // Carrez surface feeds both surface and infos.
        property.infos = new Infos();
        property.infos.setSurface(details.getCarrezSurface());
        property.infos.setTerrainSurface(details.getTerrainSurface());
        property.infos.setConstructionYear(details.getConstructionYear());
        return property;
    }

    /**
     * Parses a stored JSON column, null when it is empty or not JSON.
     */
    private static <E extends Serializable<E>> E parse(E empty, String json) {
        // The empty argument only supplies its factory and is never filled itself; the result is
        // the entity that parseEntity returns, or null.
        E entity = null;
        // For example, a null or empty column gives null without trying to parse.
        if (!StringUtils.isEmpty(json)) {
            try {
                entity = empty.getFactory().parseEntity(json);
            } catch (JSONException e) {
                // Malformed JSON is logged and swallowed, so for text such as "{bad" the caller
                // gets null instead of an exception.
                e.printStackTrace();
            }
        }
        return entity;
    }
}
