package fr.daldafen.hektor.fragments;

import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.koushikdutta.urlimageviewhelper.UrlImageViewHelper;

/**
 * Shows one full-size photo, given as the "uri" argument. A null uri shows an empty page.
 */
public class ImageFragment extends Fragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		ImageView image = new ImageView(getActivity());
		image.setScaleType(ImageView.ScaleType.FIT_CENTER);
		// Opaque and clickable, so the screen below neither shows through nor gets the touches.
		image.setBackgroundColor(Color.BLACK);
		image.setClickable(true);

		Bundle arguments = getArguments();
		Uri uri = arguments != null ? (Uri) arguments.getParcelable("uri") : null;
		if (uri != null) {
			UrlImageViewHelper.setUrlDrawable(image, uri.toString());
		}
		return image;
	}

}
