/*
 * Holds two integer flags read from the keys EDITION_ACTUALITE and PROTEXA.
 */
package fr.daldafen.hektor.models;

import android.os.Parcelable;

import fr.daldafen.services.utils.FieldMapping;
import fr.daldafen.services.utils.json.Serializable;
import fr.daldafen.services.utils.json.SerializableCreator;

public class Rights extends Serializable<Rights> {

    public static final Parcelable.Creator<Rights> CREATOR = new SerializableCreator<Rights>(Rights.class);

    /**
     * Primitive int fields, so a flag never filled reads as 0 rather than null.
     */
    @FieldMapping(name = "EDITION_ACTUALITE", type = Integer.class)
    private int edition;

    @FieldMapping(name = "PROTEXA", type = Integer.class)
    private int protexa;

    public int getEdition() {
        return edition;
    }

    public void setEdition(int edition) {
        this.edition = edition;
    }

    public int getProtexa() {
        return protexa;
    }

    public void setProtexa(int protexa) {
        this.protexa = protexa;
    }

    @Override
    protected Class<Rights> getGenericClass() {
        return Rights.class;
    }
}
