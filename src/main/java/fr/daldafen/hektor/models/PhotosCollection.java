/*
 * Groups two Photos sets from one response: the public set under publiques and the private set
 * under privees. Each is itself a Photos object built through its own annotations. Either one may
 * be null if its key was never filled.
 */
package fr.daldafen.hektor.models;

import android.os.Parcelable;

import fr.daldafen.services.utils.FieldMapping;
import fr.daldafen.services.utils.json.Serializable;
import fr.daldafen.services.utils.json.SerializableCreator;

public class PhotosCollection extends Serializable<PhotosCollection> {

    public static final Parcelable.Creator<PhotosCollection> CREATOR = new SerializableCreator<PhotosCollection>(PhotosCollection.class);

    @FieldMapping(name = "publiques", type = Photos.class)
    private Photos photos;

    @FieldMapping(name = "privees", type = Photos.class)
    private Photos privatePhotos;

    public Photos getPhotos() {
        return photos;
    }

    public void setPhotos(Photos photos) {
        this.photos = photos;
    }

    public Photos getPrivatePhotos() {
        return privatePhotos;
    }

    public void setPrivatePhotos(Photos privatePhotos) {
        this.privatePhotos = privatePhotos;
    }

    @Override
    protected Class<PhotosCollection> getGenericClass() {
        return PhotosCollection.class;
    }
}
