/*
 * Turns a JSON object that maps 1-based picture positions to ids into a SparseArray indexed from
 * 0. For example, {"1":"a","2":"b"} gives 0→"a" and 1→"b". Null or empty input gives an empty
 * array.
 */
package fr.daldafen.hektor.models.utils;

import android.util.SparseArray;

import fr.daldafen.hektor.utils.StringUtils;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class PhotosUtils {

    public static SparseArray<String> processPicturesMap(String pictureIdsDescription) {
        SparseArray<String> pictureIds = new SparseArray<>();
        try {
            if (!StringUtils.isEmpty(pictureIdsDescription)) {
                JSONObject jsonObject = new JSONObject(pictureIdsDescription);
                Iterator<String> keys = jsonObject.keys();
                while (keys.hasNext()) {
                    String key = keys.next();
                    String id = jsonObject.getString(key);
                    // Substract 1 because property numbering in JSON starts with 1, while list starts with 0.
                    Integer index = Integer.parseInt(key) - 1;
                    pictureIds.append(index, id);
                }
            }
        } catch (JSONException e) {
            // Malformed JSON is only logged, and the entries read so far are kept.
            e.printStackTrace();
        }

        return pictureIds;
    }
}
