package fr.daldafen.hektor.fragments.utils;

import android.net.Uri;

/**
 * Adds image selection to the main details callbacks, so implementers must handle both.
 */
public interface PhotoDetailsListener extends PropertyMainDetailsListener {
	
    /**
     * Triggered when a user has selected an image on the photo details
     * of a given property.
     * @param uri the selected image's URI.
     */
    public void onImageSelected(Uri uri);
}
