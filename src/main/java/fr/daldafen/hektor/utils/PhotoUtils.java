package fr.daldafen.hektor.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.widget.ImageView;

import com.koushikdutta.urlimageviewhelper.UrlImageViewHelper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Photos: the bytes of a picture to upload, and the static map of a location.
 */
public class PhotoUtils {

	private static final String STATIC_MAP_FORMAT =
		"http://maps.googleapis.com/maps/api/staticmap?center=%s,%s&zoom=14&size=%sx%s&sensor=true&markers=%s,%s&key=YOUR_API_KEY";

	/**
	 * Returns the picture's bytes, turned upright when its EXIF orientation says it is rotated
	 * (then re-encoded as JPEG); null when the picture cannot be read.
	 */
	public static byte[] getRotatedImageData(Context context, Uri uri) {
		try {
			byte[] data = read(context.getContentResolver().openInputStream(uri));
			InputStream exifInput = context.getContentResolver().openInputStream(uri);
			int orientation;
			try {
				orientation = new ExifInterface(exifInput).getAttributeInt(ExifInterface.TAG_ORIENTATION,
						ExifInterface.ORIENTATION_NORMAL);
			} finally {
				exifInput.close();
			}

			int degrees = 0;
			if (orientation == ExifInterface.ORIENTATION_ROTATE_90) {
				degrees = 90;
			} else if (orientation == ExifInterface.ORIENTATION_ROTATE_180) {
				degrees = 180;
			} else if (orientation == ExifInterface.ORIENTATION_ROTATE_270) {
				degrees = 270;
			}
			if (degrees != 0) {
				Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
				Matrix matrix = new Matrix();
				matrix.postRotate(degrees);
				Bitmap rotated = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				rotated.compress(Bitmap.CompressFormat.JPEG, 90, out);
				data = out.toByteArray();
			}
			return data;
		} catch (IOException e) {
			return null;
		}
	}

	private static byte[] read(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		try {
			for (int n; (n = in.read(buffer)) > 0;) {
				out.write(buffer, 0, n);
			}
		} finally {
			in.close();
		}
		return out.toByteArray();
	}

	/**
	 * Loads the static map centred on the location into the view, at the view's size. Returns false,
	 * loading nothing, while the view has no size yet.
	 */
	public static boolean loadStaticMapPhoto(ImageView view, double latitude, double longitude) {
		int width = view.getWidth();
		int height = view.getHeight();
		if (width == 0 || height == 0) {
			return false;
		}
		String url = String.format(STATIC_MAP_FORMAT, latitude, longitude, width, height, latitude, longitude);
		UrlImageViewHelper.setUrlDrawable(view, url);
		return true;
	}
}
