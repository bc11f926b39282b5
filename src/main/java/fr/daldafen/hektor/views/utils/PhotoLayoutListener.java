/*
 * Loads a static map image for given coordinates into an ImageView on the first global layout
 * pass, then unregisters itself from the view's tree observer. The handled flag limits the load to
 * one call even if another layout event arrives before removal takes effect.
 */
package fr.daldafen.hektor.views.utils;

import android.annotation.TargetApi;
import android.os.Build;
import android.view.ViewTreeObserver;
import android.widget.ImageView;

import fr.daldafen.hektor.utils.PhotoUtils;

public class PhotoLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {

	private ImageView view;
	private double latitude;
	private double longitude;
	boolean handled = false;

	public PhotoLayoutListener(ImageView view, double latitude, double longitude) {
		super();
		this.view = view;
		this.latitude = latitude;
		this.longitude = longitude;
	}

	@SuppressWarnings("deprecation")
	@Override
	public void onGlobalLayout() {
		if (!handled) {
			PhotoUtils.loadStaticMapPhoto(view, latitude, longitude);
			handled = true;
		}
		// Removal uses the view's current observer and only while it is alive, since a dead
		// observer throws on removal.
		ViewTreeObserver viewTreeObserver = view.getViewTreeObserver();
		if (viewTreeObserver.isAlive()) {
			// Below API level 16 only the older, deprecated removal method exists.
			if (Build.VERSION.SDK_INT < 16) {
				removeLayoutListenerPre16(viewTreeObserver, this);
			} else {
				removeLayoutListenerPost16(viewTreeObserver, this);
			}
		}

	}

	@SuppressWarnings("deprecation")
	private void removeLayoutListenerPre16(ViewTreeObserver viewTreeObserver, ViewTreeObserver.OnGlobalLayoutListener photoLayoutListener) {
		viewTreeObserver.removeGlobalOnLayoutListener(photoLayoutListener);
	}

	@TargetApi(16)
	private void removeLayoutListenerPost16(ViewTreeObserver viewTreeObserver, ViewTreeObserver.OnGlobalLayoutListener photoLayoutListener) {
		viewTreeObserver.removeOnGlobalLayoutListener(photoLayoutListener);
	}

}
