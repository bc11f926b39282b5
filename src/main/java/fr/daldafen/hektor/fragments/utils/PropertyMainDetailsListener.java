package fr.daldafen.hektor.fragments.utils;

import fr.daldafen.hektor.models.Photos;

/**
 * Callbacks from the main property details to their host. PhotoDetailsListener extends this, so
 * any change here also reaches photo detail hosts.
 */
public interface PropertyMainDetailsListener {

    /**
     * Triggered when a user has selected a gallery on the main property
     * details.
     * @param photos the gallery of photos to be shown.
     * @param initialPosition the position of the photo in the gallery
     * used as starting image.
     */
    public void onPhotosSelected(Photos photos, int initialPosition);

    /**
     * Triggered when a user has selected the surfaces type on the main
     * property details.
     */
    public void onSurfacesSelected();

    /**
     * Triggered when a user has selected the photo field on the main property
     * details.
     */
    public void onPhotoRequested();
}
