/*
 * Lists the picture ids of a Photos object as rows drawn by PhotoItemView. Each row gets its
 * position and is initialised, and its move-up and move-down controls are turned off at the ends
 * of the list.
 */
package fr.daldafen.hektor.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import fr.daldafen.hektor.models.Photos;
import fr.daldafen.hektor.utils.CollectionUtils;
import fr.daldafen.hektor.views.PhotoItemView;
import fr.daldafen.hektor.views.utils.PhotoItemListener;

public class PhotosAdapter extends CustomizedArrayAdapter<String> {

	private Photos photos;
	private PhotoItemListener listener;

	/**
	 * @return the listener
	 */
	public PhotoItemListener getListener() {
		return listener;
	}

	/**
	 * @param listener
	 *          the listener to set
	 */
	public void setListener(final PhotoItemListener listener) {
		this.listener = listener;
	}

	/**
	 * @param context
	 * @param photos
	 */
	public PhotosAdapter(final Context context, final Photos photos) {
		// The items are the picture ids. Resource 0 is passed because getView builds its own views
		// and never inflates a layout.
		super(context, 0, CollectionUtils.toList(photos.getPictureIds()));
		this.photos = photos;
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
	}

	/*
	 * (non-Javadoc)
	 * @see android.widget.Adapter#getView(int, android.view.View,
	 * android.view.ViewGroup)
	 */
	@Override
	public View getView(final int position, View convertView, final ViewGroup parent) {
		// The photos and listener are given to a view only when it is created, so a recycled view
		// keeps the ones it received then, even after setPhotos or setListener.
		if (convertView == null) {
			convertView = new PhotoItemView(getContext());
			((PhotoItemView)convertView).setPhotos(photos);
			((PhotoItemView)convertView).setListener(listener);
		}
		final PhotoItemView view = (PhotoItemView) convertView;
		view.setPosition(position);
		view.init();
		// The first row cannot move up and the last cannot move down; with a single photo both
		// controls are off.
		if (position == 0) {
			view.setMoveUpEnabled(false);
		} else {
			view.setMoveUpEnabled(true);
		}
		if (getCount() - 1 == position) {
			view.setMoveDownEnabled(false);
		} else {
			view.setMoveDownEnabled(true);
		}

		return convertView;
	}
}
