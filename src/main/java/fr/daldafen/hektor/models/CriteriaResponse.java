/*
 * Bundles a buyer's Criteria, mapped from 'criteres', with the properties matched against it. The
 * matches come as two lists: new ones from 'rapprochements_nouveaux' and old ones from
 * 'rapprochements_traites'. The buyer id sits alongside them so the response can be tied back to
 * its buyer.
 */
package fr.daldafen.hektor.models;

import android.os.Parcelable;

import fr.daldafen.services.utils.FieldMapping;
import fr.daldafen.services.utils.json.Serializable;
import fr.daldafen.services.utils.json.SerializableCreator;

import java.util.List;

public class CriteriaResponse extends Serializable<CriteriaResponse> {

    // Créateur chargé
    public static final Parcelable.Creator<CriteriaResponse> CREATOR = new SerializableCreator<>(CriteriaResponse.class);

    /**
     * This is the only field without a FieldMapping, so the caller supplies it through
     * setBuyerExternalId.
     */
    private String buyerExternalId;

    /**
     * The criteria.
     */
    @FieldMapping(name = "criteres", type = Criteria.class)
    private Criteria criteria;

    /**
     * New matching criteria.
     */
    @FieldMapping(name = "rapprochements_nouveaux", type = Property.class, multiple = true)
    private List<Property> newResults;

    /**
     * Old matching criteria.
     */
    @FieldMapping(name = "rapprochements_traites", type = Property.class, multiple = true)
    private List<Property> oldResults;


    public Criteria getCriteria() {
        return criteria;
    }

    public void setCriteria(Criteria criteria) {
        this.criteria = criteria;
    }

    /**
     * Returns the held list itself; new and old results are kept apart and never merged here.
     */
    public List<Property> getNewResults() {
        return newResults;
    }

    public void setNewResults(List<Property> newResults) {
        this.newResults = newResults;
    }

    public List<Property> getOldResults() {
        return oldResults;
    }

    public void setOldResults(List<Property> oldResults) {
        this.oldResults = oldResults;
    }

    public String getBuyerExternalId() {
        return buyerExternalId;
    }

    public void setBuyerExternalId(String buyerExternalId) {
        this.buyerExternalId = buyerExternalId;
    }

    /**
     * Returns this concrete class for the Serializable base.
     */
    @Override
    protected Class<CriteriaResponse> getGenericClass() {
        return CriteriaResponse.class;
    }
}
