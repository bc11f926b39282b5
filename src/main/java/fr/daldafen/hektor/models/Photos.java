/*
 * Models one photo set made of a folder, a thumbnail folder and two raw strings: the picture id
 * list and the captions. PhotosUtils.processPicturesMap turns each raw string into an int-keyed
 * SparseArray. The two parsed arrays are cached in fields that carry no mapping annotation, so
 * only the raw strings travel through the mapped keys.
 */
package fr.daldafen.hektor.models;

import android.os.Parcelable;
import android.util.SparseArray;

import fr.daldafen.hektor.models.utils.PhotosUtils;
import fr.daldafen.services.utils.FieldMapping;
import fr.daldafen.services.utils.json.Serializable;
import fr.daldafen.services.utils.json.SerializableCreator;

public class Photos extends Serializable<Photos> {

    public static final String DISPLAY_PUBLIC = "1";

    public static final String DISPLAY_PRIVATE = "0";

    public static final Parcelable.Creator<Photos> CREATOR = new SerializableCreator<Photos>(Photos.class);

    @FieldMapping(name = "folder", type = String.class)
    private String folder;

    @FieldMapping(name = "thumbfolder", type = String.class)
    private String thumbfolder;

    @FieldMapping(name = "liste", type = String.class)
    private String pictureIdsDescription;

    @FieldMapping(name = "legendes", type = String.class)
    private String captions;

    /**
     * Cache parsed from pictureIdsDescription, kept in step by its setter and its getter.
     */
    private SparseArray<String> pictureIds;

    private SparseArray<String> pictureCaptions;

    public String getFolder() {
        return folder;
    }

    public void setFolder(String folder) {
        this.folder = folder;
    }

    public String getThumbfolder() {
        return thumbfolder;
    }

    public void setThumbfolder(String thumbfolder) {
        this.thumbfolder = thumbfolder;
    }

    public String getPictureIdsDescription() {
        return pictureIdsDescription;
    }

    public void setPictureIdsDescription(String pictureIdsDescription) {
        this.pictureIdsDescription = pictureIdsDescription;
        // Parses eagerly, so the cache never lags behind a description set through this setter.
        this.pictureIds = PhotosUtils.processPicturesMap(this.pictureIdsDescription);
    }

    public SparseArray<String> getPictureIds() {
        // Still null if pictureIdsDescription was filled without going through the setter, so it
        // is parsed here on first read.
        if (null == pictureIds) {
            pictureIds = PhotosUtils.processPicturesMap(pictureIdsDescription);
        }
        return pictureIds;
    }

    public SparseArray<String> getPictureCaptions() {
        // Parsed from captions on first use, then reused until the captions change.
        if (null == pictureCaptions) {
            pictureCaptions = PhotosUtils.processPicturesMap(captions);
        }
        return pictureCaptions;
    }

    public String getCaptions() {
        return captions;
    }

    public void setCaptions(String captions) {
        this.captions = captions;
        // Clears instead of parsing, leaving the work to the next getPictureCaptions call.
        this.pictureCaptions = null;
    }

    @Override
    protected Class<Photos> getGenericClass() {
        return Photos.class;
    }
}
