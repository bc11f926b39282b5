package fr.daldafen.hektor.models;

import android.os.Parcelable;

import fr.daldafen.services.utils.FieldMapping;
import fr.daldafen.services.utils.json.Serializable;
import fr.daldafen.services.utils.json.SerializableCreator;

/**
 * Main block of a news item, held as JSON text in its layout's mainContent.
 */
public class MainContent extends Serializable<MainContent> {

    public static final Parcelable.Creator<MainContent> CREATOR = new SerializableCreator<MainContent>(MainContent.class);

    /**
     * The news text, sent under the same name when a news item is posted.
     */
    @FieldMapping(name = "content", type = String.class)
    private String content;

    @FieldMapping(name = "photo", type = String.class)
    private String photo;

    /**
     * May end with " -  - " and a price.
     */
    @FieldMapping(name = "titre", type = String.class)
    private String title;

    public String getContent() {
        return content;
    }

    public String getPhoto() {
        return photo;
    }

    public String getTitle() {
        return title;
    }

    @Override
    protected Class<MainContent> getGenericClass() {
        return MainContent.class;
    }
}
