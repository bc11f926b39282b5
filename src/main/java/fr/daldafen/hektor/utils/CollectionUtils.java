/*
 * Converts JSON arrays and SparseArrays into new lists and tests collections for emptiness, with
 * null inputs giving an empty list or true.
 */
package fr.daldafen.hektor.utils;

import android.util.SparseArray;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CollectionUtils {

    public static ArrayList<JSONObject> toList(JSONArray objects) {
        ArrayList<JSONObject> result = new ArrayList<JSONObject>();
        if (objects != null) {
            for (int i = 0, length = objects.length(); i < length; i++) {
                // Elements that are not JSON objects are logged and skipped, so [{…}, 5, {…}]
                // yields a list of two.
                try {
                    JSONObject object = objects.getJSONObject(i);
                    result.add(object);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        return result;
    }

    public static <T> List<T> toList(SparseArray<T> array) {
        List<T> result = new ArrayList<T>();
        if (array != null) {
            // valueAt walks the values in ascending key order and drops the keys.
            for (int i = 0, length = array.size(); i < length; i++) {
                T object = array.valueAt(i);
                result.add(object);
            }
        }
        return result;
    }

    /**
     * Null and size zero both count as empty.
     */
    public static boolean isEmpty(Collection<?> collection) {
        return collection == null || collection.size() == 0;
    }
}
