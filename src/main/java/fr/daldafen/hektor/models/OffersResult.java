/*
 * Wraps one response made of a list of Offer objects under the key offres, plus a single string
 * under annonces. It is built and parcelled the same way as Offer.
 */
package fr.daldafen.hektor.models;

import android.os.Parcelable;

import fr.daldafen.services.utils.FieldMapping;
import fr.daldafen.services.utils.json.Serializable;
import fr.daldafen.services.utils.json.SerializableCreator;

import java.util.List;

public class OffersResult extends Serializable<OffersResult> {

    public static final Parcelable.Creator<OffersResult> CREATOR = new SerializableCreator<OffersResult>(OffersResult.class);

    /**
     * multiple = true marks this key as a list of Offer entries rather than a single one.
     */
    @FieldMapping(name = "offres", multiple = true, type = Offer.class)
    private List<Offer> offers;

    @FieldMapping(name = "annonces", type = String.class)
    private String offersSummary;

    public List<Offer> getOffers() {
        return offers;
    }

    public void setOffers(List<Offer> offers) {
        this.offers = offers;
    }

    public String getOffersSummary() {
        return offersSummary;
    }

    public void setOffersSummary(String offersSummary) {
        this.offersSummary = offersSummary;
    }

    @Override
    protected Class<OffersResult> getGenericClass() {
        return OffersResult.class;
    }
}
