package fr.daldafen.hektor.models;

import android.os.Parcelable;

import fr.daldafen.services.utils.FieldMapping;
import fr.daldafen.services.utils.json.Serializable;
import fr.daldafen.services.utils.json.SerializableCreator;

import java.util.List;

/**
 * A property status an offer allows. Its id is the value of a property's status.
 */
public class Status extends Serializable<Status> {

    public static final Parcelable.Creator<Status> CREATOR = new SerializableCreator<Status>(Status.class);

    @FieldMapping(name = "id", type = String.class)
    private String id;

    @FieldMapping(name = "nom", type = String.class)
    private String name;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    /**
     * Parses an offer's statuses, a JSON array of {"id", "nom"} objects, in order. Text that is not
     * JSON gives null.
     */
    public static List<Status> parseStatuses(String statuses) {
        return new Status().getFactory().parseEntities(statuses);
    }

    @Override
    protected Class<Status> getGenericClass() {
        return Status.class;
    }
}
