/*
 * Turns an attribute value whose name holds a serialized offer into the offer's name. The result
 * starts from the raw name, so a null or empty name is returned as it came. On any parse
 * exception, the raw text is returned unchanged.
 */
package fr.daldafen.hektor.models.utils;

import fr.daldafen.hektor.models.Offer;
import fr.daldafen.services.utils.json.SerializableFactory;

public class OfferAttributeFormatter implements AttributeValueFormatter {

    @Override
    public String formatName(AttributeValue valueDescriptor) {
        String result = valueDescriptor.getName();

        String cityString = valueDescriptor.getName();
        if (cityString != null && !"".equals(cityString)) {

            SerializableFactory<Offer> factory = new Offer().getFactory();
            try {
                Offer offer = factory.parseEntity(cityString);
                result = offer.getName();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return result;
    }

}
