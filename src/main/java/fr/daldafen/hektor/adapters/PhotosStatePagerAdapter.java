/*
 * Pages through the photos of a Photos object, one ImageFragment per picture id. The ids are
 * copied into a list when setPhotos is called, or lazily on the first getCount or getItem. Each
 * page gets a Uri built from the photos folder and its id.
 */
package fr.daldafen.hektor.adapters;

import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import fr.daldafen.hektor.fragments.ImageFragment;
import fr.daldafen.hektor.models.Photos;
import fr.daldafen.hektor.models.utils.PropertyUtils;
import fr.daldafen.hektor.utils.CollectionUtils;

import java.util.List;

public class PhotosStatePagerAdapter extends FragmentStatePagerAdapter {

	private Photos photos;
	/**
	 * A list derived from photos; it is rebuilt by setPhotos and otherwise built lazily the first
	 * time it is needed.
	 */
	private List<String> pictureIds;

	/**
	 * @param fm
	 */
	public PhotosStatePagerAdapter(final FragmentManager fm) {
		super(fm);
	}

	/*
	 * (non-Javadoc)
	 * @see android.support.v4.app.FragmentStatePagerAdapter#getItem(int)
	 */
	@Override
	public Fragment getItem(final int position) {
		Uri imageUri = null;
		if (photos != null) {
			final String folder = photos.getFolder();
			if (pictureIds == null) {
				generateIdsList();
			}
			// A position beyond the id list, or a missing photos object, leaves the Uri null, and
			// the fragment still receives it under "uri".
			if (pictureIds != null && pictureIds.size() > position) {
				imageUri = PropertyUtils.createPhotoUri(folder, pictureIds.get(position));
			}
		}
		final ImageFragment fragment = new ImageFragment();
		final Bundle arguments = new Bundle();
		arguments.putParcelable("uri", imageUri);
		fragment.setArguments(arguments);

		return fragment;
	}

	/*
	 * (non-Javadoc)
	 * @see android.support.v4.view.PagerAdapter#getCount()
	 */
	@Override
	public int getCount() {
		int count = 0;
		// With no photos ever set, the list stays null and the pager shows zero pages.
		if (pictureIds == null) {
			generateIdsList();
		}
		if (pictureIds != null) {
			count = pictureIds.size();
		}

		return count;
	}

	/**
	 * @return the photos
	 */
	public Photos getPhotos() {
		return photos;
	}

	/**
	 * @param photos
	 *          the photos to set
	 */
	public void setPhotos(final Photos photos) {
		this.photos = photos;
		generateIdsList();
	}

	protected void generateIdsList() {
		// A null photos object leaves the previously built id list in place.
		if (photos != null) {
			pictureIds = CollectionUtils.toList(photos.getPictureIds());
		}
	}

}
