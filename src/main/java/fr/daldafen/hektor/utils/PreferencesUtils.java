/*
 * Stores pending photos in the private preferences file "hektor", with one key per property
 * external id and a JSON array of Uri strings as its value. addPhotoDescriptor appends,
 * removePhotoDescriptor filters out matching strings, and getPhotoDescriptors rebuilds descriptors
 * from every key. store, remove and get keep plain strings in the same file, so they share the key
 * space with the photo queue.
 */
package fr.daldafen.hektor.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;

import fr.daldafen.hektor.models.PhotoDescriptor;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Preferences utilities: storing and retrieving preferences values, including offline photos.
 */
public class PreferencesUtils {

    /**
     * Both the photo queue and the plain values use this one file.
     */
    private static final String PREFERENCES_NAME = "hektor";

    /**
     * Builds one descriptor per array element, taking the property id from the key, so a key
     * holding ["a","b"] yields two descriptors.
     */
    public static List<PhotoDescriptor> getPhotoDescriptors(Context context) {
        List<PhotoDescriptor> photoDescriptors = new ArrayList<PhotoDescriptor>();

        SharedPreferences sharedPreferences = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
        Map<String, ?> map = sharedPreferences.getAll();
        Set<String> keys = map.keySet();
        for (String key : keys) {
            // toString lets values of any stored type reach the JSON parse.
            String keyValue = map.get(key).toString();

            try {
                // Values that do not parse as a JSON array, such as plain strings saved by store,
                // are logged and skipped.
                JSONArray photoDescriptorsData = new JSONArray(keyValue);

                for (int i = 0, length = photoDescriptorsData.length(); i < length; i++) {
                    String photoDescriptorData = photoDescriptorsData.get(i).toString();
                    Uri data = Uri.parse(photoDescriptorData);
                    PhotoDescriptor current = new PhotoDescriptor();
                    current.setData(data);
                    current.setPropertyExternalId(key);
                    photoDescriptors.add(current);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return photoDescriptors;
    }

    /**
     * No duplicate check is made, so adding the same Uri twice stores it twice;
     * removePhotoDescriptor then drops both copies.
     */
    public static void addPhotoDescriptor(Context context, PhotoDescriptor descriptor) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
        String propertyExternalId = descriptor.getPropertyExternalId();

        if (sharedPreferences.contains(propertyExternalId)) {
            // adding to the current data array
            String keyValue = sharedPreferences.getString(propertyExternalId, "[]");

            try {
                JSONArray dataArray = new JSONArray(keyValue);
                dataArray.put(descriptor.getData().toString());

                // commiting modifications
                commitPhotoDescriptorChanges(sharedPreferences, propertyExternalId, dataArray);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            // simply putting a new array
            JSONArray dataArray = new JSONArray();
            dataArray.put(descriptor.getData().toString());

            // commiting modifications
            commitPhotoDescriptorChanges(sharedPreferences, propertyExternalId, dataArray);
        }

    }

    /**
     * commit writes synchronously before returning, so a following read sees the new array.
     */
    protected static void commitPhotoDescriptorChanges(SharedPreferences sharedPreferences, String propertyExternalId, JSONArray dataArray) {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(propertyExternalId, dataArray.toString());
        editor.commit();
    }

    /**
     * Does nothing when the property has no key.
     */
    public static void removePhotoDescriptor(Context context, PhotoDescriptor descriptor) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
        String propertyExternalId = descriptor.getPropertyExternalId();

        if (sharedPreferences.contains(propertyExternalId)) {
            // the key must be present
            String keyValue = sharedPreferences.getString(propertyExternalId, "[]");

            try {
                JSONArray dataArray = new JSONArray(keyValue);
                JSONArray newDataArray = new JSONArray();

                // The match is an exact comparison of Uri strings.
                String data = descriptor.getData().toString();

                // copy without the particular element
                for (int i = 0, length = dataArray.length(); i < length; i++) {
                    String value = dataArray.getString(i);
                        if (!value.equals(data)) {
                            newDataArray.put(value);
                        }
                }

                // commiting modifications
                commitPhotoDescriptorChanges(sharedPreferences, propertyExternalId, newDataArray);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    public static void store(Context context, String key, String value) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(key, value);
        editor.commit();
    }

    public static void remove(Context context, String key) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.remove(key);
        editor.commit();
    }

    /**
     * Returns the empty string when the key is absent.
     */
    public static String get(Context context, String key) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
        return sharedPreferences.getString(key, StringUtils.EMPTY);
    }
}
