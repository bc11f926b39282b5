package fr.daldafen.hektor.app;

import android.content.Context;
import android.graphics.Typeface;
import android.util.Log;

import java.lang.reflect.Field;

/**
 * Remplace une des fontes statiques de Typeface (DEFAULT, MONOSPACE...) par une fonte des assets.
 */
public class FontsOverride {

	private static final String TAG = FontsOverride.class.getSimpleName();

	/**
	 * @param staticTypefaceFieldName
	 *            le nom du champ statique de Typeface à remplacer, par exemple "MONOSPACE".
	 * @param fontAssetName
	 *            le nom du fichier de fonte dans les assets.
	 */
	public static void setDefaultFont(Context context, String staticTypefaceFieldName, String fontAssetName) {
		final Typeface regular = Typeface.createFromAsset(context.getAssets(), fontAssetName);
		try {
			final Field staticField = Typeface.class.getDeclaredField(staticTypefaceFieldName);
			staticField.setAccessible(true);
			staticField.set(null, regular);
		} catch (NoSuchFieldException e) {
			Log.w(TAG, e);
		} catch (IllegalAccessException e) {
			Log.w(TAG, e);
		}
	}
}
