/*
 * Reads a JSON object that maps offer names to counts into a map keyed by the lower-cased name.
 * For example, {"Vente":"3","Location":"x"} gives vente=3 and location=0, because a count that
 * isn't an integer falls back to 0.
 */
package fr.daldafen.hektor.models.utils;

import java.util.AbstractMap;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class OffersSummaryUtils {

    public static AbstractMap<String, Integer> processOffersSummary(String offersSummary) {
        AbstractMap<String, Integer> offerCounts = new HashMap<>();
        try {
            JSONObject jsonObject = new JSONObject(offersSummary);
            Iterator<String> keys = jsonObject.keys();
            while (keys.hasNext()) {
                String name = keys.next();
                String countString = jsonObject.getString(name);
                Integer count = 0;
                try {
                    count = Integer.parseInt(countString);
                } catch (NumberFormatException e) {
                    // Impossible to parse count, let it be as it is.
                }
                // Locale.US makes the lower-casing the same on every device. Names that differ
                // only by case share a key, and the last one read wins.
                offerCounts.put(name.toLowerCase(java.util.Locale.US), count);
            }
        } catch (JSONException e) {
            // Malformed JSON is only logged, and the map read so far is returned, possibly empty.
            e.printStackTrace();
        }
        return offerCounts;
    }

}
