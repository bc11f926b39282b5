/*
 * Models a comment with its id, author id, text, date, source and linked event id, all kept as
 * strings. It is filled either from mapped keys or from a local database row through from(Cursor).
 * The column names differ from the mapped keys: id_user_instigateur is stored as user_id, id_event
 * as event_id and id as external_id.
 */
package fr.daldafen.hektor.models;

import android.database.Cursor;
import android.os.Parcelable;

import fr.daldafen.services.utils.FieldMapping;
import fr.daldafen.services.utils.json.Serializable;
import fr.daldafen.services.utils.json.SerializableCreator;

/**
 * Commentaire Bien Bean.
 */
public class Comment extends Serializable<Comment> {

    // Créateur chargé
    public static final Parcelable.Creator<Comment> CREATOR = new SerializableCreator<>(Comment.class);

    /**
     * id Commentaire Bien.
     */
    @FieldMapping(name = "id", type = String.class)
    private String externalId;

    /**
     * Id Commentaire Bien instigateur.
     */
    @FieldMapping(name = "id_user_instigateur", type = String.class)
    private String userId;

    /**
     * text Commentaire Bien.
     */
    @FieldMapping(name = "text", type = String.class)
    private String text;

    /**
     * The date is kept as raw text from 'date'; nothing here parses or validates its format.
     */
    @FieldMapping(name = "date", type = String.class)
    private String date;

    /**
     * The source is mapped from 'source' and read back from the column of the same name.
     */
    @FieldMapping(name = "source", type = String.class)
    private String source;

    /**
     * The event id is mapped from 'id_event' and read back from column event_id by from().
     */
    @FieldMapping(name = "id_event", type = String.class)
    private String eventId;


    // Setter/Getters.

    public String getExternalId() {
        return externalId;
    }

    public void setExternalId(String externalId) {
        this.externalId = externalId;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public String getEventId() {
        return eventId;
    }

    public void setEventId(String eventId) {
        this.eventId = eventId;
    }

    /**
     * Returns this concrete class for the Serializable base.
     */
    @Override
    protected Class<Comment> getGenericClass() {
        return Comment.class;
    }

    /**
     * Constructeur à partir de la base de donnée.
     * @param data La donnée à mapper.
     * @return Comment Le modèle associée à la donnée passé en argument.
     */
    public static Comment from(Cursor data) {
        // Reads six columns from the cursor's current row; each one must be in the query, or
        // getColumnIndex yields -1 and the read fails.
        Comment comment =  new Comment();

        // name of column.
        int externalIdColumn = data.getColumnIndex("external_id");
        int dateColumn = data.getColumnIndex("date");
        int eventIdColumn = data.getColumnIndex("event_id");
        int sourceColumn = data.getColumnIndex("source");
        int textColumn = data.getColumnIndex("text");
        // The author id is read from user_id, the column that matches the mapped key
        // id_user_instigateur.
        int userIdColumn = data.getColumnIndex("user_id");


        String externalId = data.getString(externalIdColumn);
        String date = data.getString(dateColumn);
        String eventId = data.getString(eventIdColumn);
        String source = data.getString(sourceColumn);
        String text = data.getString(textColumn);
        String userId = data.getString(userIdColumn);


        // The setter order doesn't matter, since each setter only assigns its own field.
        comment.setExternalId(externalId);
        comment.setDate(date);
        comment.setEventId(eventId);
        comment.setSource(source);
        comment.setText(text);
        comment.setUserId(userId);

        // Returns a new Comment for every call, so two calls on the same row give equal content
        // but distinct objects.
        return comment;
    }
}
