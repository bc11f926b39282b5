/*
 * Models one newsfeed item filled from JSON through each field's FieldMapping name, with read-only
 * getters. Most values stay as strings: the date, the comments flag and the comments themselves.
 * The layout is parsed into a nested Layout object, whose kind layoutType names. The linked
 * object's id and type come from idLinked and typeLinked.
 */
package fr.daldafen.hektor.models;

import android.os.Parcelable;

import fr.daldafen.services.utils.FieldMapping;
import fr.daldafen.services.utils.json.Serializable;
import fr.daldafen.services.utils.json.SerializableCreator;

/**
 * A newsfeed item. The linked object is named as in the request that posts a news item.
 */
public class News extends Serializable<News> {

    /**
     * The Parcelable.Creator used to rebuild items from a Parcel, handed off to
     * SerializableCreator for this class.
     */
    public static final Parcelable.Creator<News> CREATOR = new SerializableCreator<News>(News.class);

    @FieldMapping(name = "id", type = String.class)
    private String externalId;

    @FieldMapping(name = "author", type = String.class)
    private String author;

    @FieldMapping(name = "authorId", type = String.class)
    private String authorId;

    /**
     * yyyy-MM-dd HH:mm:ss
     */
    @FieldMapping(name = "date", type = String.class)
    private String date;

    @FieldMapping(name = "eventType", type = String.class)
    private String eventType;

    @FieldMapping(name = "label", type = String.class)
    private String label;

    @FieldMapping(name = "description", type = String.class)
    private String description;

    /**
     * Together with objectType, identifies the object the item refers to.
     */
    @FieldMapping(name = "idLinked", type = String.class)
    private String objectId;

    @FieldMapping(name = "typeLinked", type = String.class)
    private String objectType;

    /**
     * Text, not a boolean, so any check on it has to compare strings.
     */
    @FieldMapping(name = "allowComments", type = String.class)
    private String allowComments;

    /**
     * All comments arrive as one string, not as a parsed list.
     */
    @FieldMapping(name = "comments", type = String.class)
    private String comments;

    /**
     * One of the NewsfeedUtils layout types.
     */
    @FieldMapping(name = "layoutType", type = String.class)
    private String layoutType;

    /**
     * Parsed into a nested object because its mapping type is Layout rather than String.
     */
    @FieldMapping(name = "layout", type = Layout.class)
    private Layout layout;

    public String getExternalId() {
        return externalId;
    }

    public String getAuthor() {
        return author;
    }

    public String getAuthorId() {
        return authorId;
    }

    public String getDate() {
        return date;
    }

    public String getEventType() {
        return eventType;
    }

    public String getLabel() {
        return label;
    }

    public String getDescription() {
        return description;
    }

    public String getObjectId() {
        return objectId;
    }

    public String getObjectType() {
        return objectType;
    }

    public String getAllowComments() {
        return allowComments;
    }

    public String getComments() {
        return comments;
    }

    public String getLayoutType() {
        return layoutType;
    }

    public Layout getLayout() {
        return layout;
    }

    @Override
    protected Class<News> getGenericClass() {
        return News.class;
    }
}
