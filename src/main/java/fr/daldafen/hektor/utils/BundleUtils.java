/*
 * Returns the bundle's string, or the default when the bundle is null or the value is null, empty
 * or whitespace only.
 */
package fr.daldafen.hektor.utils;

import android.os.Bundle;

public class BundleUtils {

    public static String getStringWithDefault(Bundle bundle, String key, String defaultValue) {
        String value = bundle == null ? null : bundle.getString(key);
        if(StringUtils.isEmpty(value)) {
            value = defaultValue;
        }
        return value;
    }
}
