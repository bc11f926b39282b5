/*
 * Models a notification built in one of two ways: from JSON through each field's FieldMapping
 * name, or from the current row of the local notifications table through from(Cursor). from
 * creates an empty instance and assigns each private field from the column of the same name. The
 * exception is authorImage, read from the author_image column. authorImage is the only field with
 * a setter, so the photo URL can be added after the notification is built.
 */
package fr.daldafen.hektor.models;

import android.database.Cursor;
import android.os.Parcelable;

import fr.daldafen.services.utils.FieldMapping;
import fr.daldafen.services.utils.json.Serializable;
import fr.daldafen.services.utils.json.SerializableCreator;

/**
 * A notification of the signed-in user. Its keys are the camelCase names of the notifications
 * columns.
 */
public class Notification extends Serializable<Notification> {

    /**
     * The Parcelable.Creator used to rebuild notifications from a Parcel, handed off to
     * SerializableCreator for this class.
     */
    public static final Parcelable.Creator<Notification> CREATOR = new SerializableCreator<Notification>(Notification.class);

    @FieldMapping(name = "id", type = String.class)
    private String externalId;

    @FieldMapping(name = "author", type = String.class)
    private String author;

    /**
     * An int field: mapped as Integer from JSON and read with getInt from the cursor, and 0 when
     * never set.
     */
    @FieldMapping(name = "authorId", type = Integer.class)
    private int authorId;

    @FieldMapping(name = "comment", type = String.class)
    private String comment;

    /**
     * yyyy-MM-dd HH:mm:ss
     */
    @FieldMapping(name = "date", type = String.class)
    private String date;

    @FieldMapping(name = "description", type = String.class)
    private String description;

    @FieldMapping(name = "eventType", type = String.class)
    private String eventType;

    @FieldMapping(name = "label", type = String.class)
    private String label;

    @FieldMapping(name = "objectId", type = String.class)
    private String objectId;

    @FieldMapping(name = "objectType", type = String.class)
    private String objectType;

    /**
     * The author's photo URL, set by the app from the author's user.
     */
    @FieldMapping(name = "authorImage", type = String.class)
    private String authorImage;

    public String getExternalId() {
        return externalId;
    }

    public String getAuthor() {
        return author;
    }

    public int getAuthorId() {
        return authorId;
    }

    public String getComment() {
        return comment;
    }

    public String getDate() {
        return date;
    }

    public String getDescription() {
        return description;
    }

    public String getEventType() {
        return eventType;
    }

    public String getLabel() {
        return label;
    }

    public String getObjectId() {
        return objectId;
    }

    public String getObjectType() {
        return objectType;
    }

    public String getAuthorImage() {
        return authorImage;
    }

    /**
     * The only setter in the class; every other field is set by JSON parsing or by from.
     */
    public void setAuthorImage(String authorImage) {
        this.authorImage = authorImage;
    }

    @Override
    protected Class<Notification> getGenericClass() {
        return Notification.class;
    }

    /**
     * Reads the current row of the notifications table; the caller positions the cursor.
     */
    public static Notification from(Cursor data) {
        // Fields are assigned directly rather than through setters, which this class doesn't have
        // for them.
        Notification notification = new Notification();
        // Each named column must exist, because getColumnIndex returns -1 for an unknown name and
        // reading index -1 fails.
        notification.externalId = data.getString(data.getColumnIndex("id"));
        notification.author = data.getString(data.getColumnIndex("author"));
        // Read with getInt to match the int field; the other columns are read as strings.
        notification.authorId = data.getInt(data.getColumnIndex("authorId"));
        notification.comment = data.getString(data.getColumnIndex("comment"));
        notification.date = data.getString(data.getColumnIndex("date"));
        notification.description = data.getString(data.getColumnIndex("description"));
        notification.eventType = data.getString(data.getColumnIndex("eventType"));
        notification.label = data.getString(data.getColumnIndex("label"));
        notification.objectId = data.getString(data.getColumnIndex("objectId"));
        notification.objectType = data.getString(data.getColumnIndex("objectType"));
        // The only column read under a snake_case name, so a table written under the JSON key
        // authorImage would not match it.
        notification.authorImage = data.getString(data.getColumnIndex("author_image"));
        return notification;
    }
}
