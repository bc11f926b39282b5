/*
 * Turns raw property field strings into display text: prices through a price formatter, room
 * counts through a plural resource, surfaces as square metres, and a comma-joined summary built
 * from the room and surface helpers. Photo URIs are built from the application's current base URL.
 * Input that does not parse as a whole number is returned unchanged instead of throwing.
 */
package fr.daldafen.hektor.models.utils;

import android.content.Context;
import android.content.res.Resources;
import android.net.Uri;
import android.text.TextUtils;

import fr.daldafen.hektor.R;
import fr.daldafen.hektor.app.HektorApplication;

import java.util.Locale;

public class PropertyUtils {
	
	private static final String SUMMARY_DETAILS_DELIMITER = ", ";

	private static final String SURFACE_FORMAT = "%d m²";

	public static String formatPrice(Context context, String price) {
		PricePatternAttributeFormatter formatter = new PricePatternAttributeFormatter();
		return formatter.format(price);
	}

	public static Uri createPhotoUri(String folder, String pictureId) {
		Uri imageUri = null;
		String baseUrl = HektorApplication.getCurrentUrl();
		if (baseUrl != null) {
			if (!baseUrl.startsWith("//")) {
				baseUrl = "//" + baseUrl;
			}
			// The base URL (host[:port][/prefix]), folder and picture id are taken already encoded,
			// so the port separator is not escaped.
			imageUri = new Uri.Builder().scheme("http").encodedPath(baseUrl).appendEncodedPath(folder)
					.appendEncodedPath(pictureId).build();
		}
		return imageUri;
	}

	public static String formatRooms(Context context, String rooms) {
		String formattedRooms = rooms;
		try {
			int roomsCount = Integer.parseInt(rooms);
			Resources res = context.getResources();
			// The count chooses the plural form and is also passed as the format argument. Text
			// that is not a whole number, such as "3-4", is left as it is.
			formattedRooms = res.getQuantityString(R.plurals.rooms, roomsCount, roomsCount);
		} catch (NumberFormatException e) {
			// No formatting
		}
		return formattedRooms;
	}

	public static String formatSurface(String surfaceString) {
		String formatterSurface = surfaceString;
		try {
			int surface = Integer.parseInt(surfaceString);
			formatterSurface = String.format(Locale.FRANCE, SURFACE_FORMAT, surface);
		} catch (NumberFormatException e) {
			// No formatting
		}
		return formatterSurface;
	}

	public static String formatSummaryDetails(Context context, String typeName, String roomsString,
			String surfaceString) {
		final String[] values = new String[3];
		values[0] = typeName == null ? "" : typeName;
		values[1] = roomsString != null ? PropertyUtils.formatRooms(context, roomsString) : "";
		values[2] = surfaceString != null ? PropertyUtils.formatSurface(surfaceString) : "";
		// Null parts become empty strings but keep their delimiter, so ("Maison", null, "80")
		// gives "Maison, , 80 m²".
		return TextUtils.join(SUMMARY_DETAILS_DELIMITER, values);
	}
}
