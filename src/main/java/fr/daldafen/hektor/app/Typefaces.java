package fr.daldafen.hektor.app;

import android.content.Context;
import android.graphics.Typeface;
import android.util.Log;

import java.util.Hashtable;

/**
 * Cache des fontes des assets : chaque fichier n'est chargé qu'une fois.
 */
public class Typefaces {

	private static final String TAG = Typefaces.class.getSimpleName();

	/** Les fontes déjà chargées, par nom de fichier. */
	private static final Hashtable<String, Typeface> cache = new Hashtable<String, Typeface>();

	/**
	 * @param assetPath
	 *            le nom du fichier de fonte dans les assets.
	 * @return la fonte, ou null si elle ne peut pas être chargée (la fonte par défaut reste alors).
	 */
	public static Typeface get(Context context, String assetPath) {
		synchronized (cache) {
			if (!cache.containsKey(assetPath)) {
				try {
					Typeface typeface = Typeface.createFromAsset(context.getAssets(), assetPath);
					cache.put(assetPath, typeface);
				} catch (Exception e) {
					Log.e(TAG, "Could not get typeface '" + assetPath + "'", e);
					return null;
				}
			}
			return cache.get(assetPath);
		}
	}
}
