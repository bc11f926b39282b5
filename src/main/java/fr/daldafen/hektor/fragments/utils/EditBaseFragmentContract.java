package fr.daldafen.hektor.fragments.utils;

/**
 * Keys for entries in the editParams bundle passed to editors.
 */
public class EditBaseFragmentContract {

    /**
     * Key used in params to define the extra ID bundle of object to manage
     */
    public final static String OBJECT_EXTERNAL_ID = "object_external_id";

    /**
     * Key used in params to define the extra ID bundle of object to manage
     */
    public final static String INITIAL_OBJECT_EXTERNAL_IDS = "initial_object_external_ids";
}
