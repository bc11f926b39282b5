/*
 * Base class for entities that travel through Android parcels as JSON text. writeToParcel and
 * toString both call getFactory, which builds a factory from the subclass's getGenericClass and
 * has it format this entity into a JSONObject. Subclasses supply only getGenericClass.
 * SerializableCreator reads the parcel back.
 */
package fr.daldafen.services.utils.json;

import android.os.Parcel;
import android.os.Parcelable;

import fr.daldafen.services.utils.BasicJSONFactory;
import fr.daldafen.services.utils.Formats;

import org.json.JSONObject;

public abstract class Serializable<E extends Serializable<E>> implements Parcelable {

	private static final int CONTENTS_DESCRIPTION = 0;

	protected static final String TAG = Serializable.class.getCanonicalName();

	@Override
	public int describeContents() {
		return CONTENTS_DESCRIPTION;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		SerializableFactory<E> factory = getFactory();

		// The unchecked cast to E relies on each subclass declaring itself as E. The cast to
		// JSONObject relies on the JSON factory producing one.
		JSONObject object = (JSONObject) factory.formatEntity((E) this);

		dest.writeString(object.toString());
	}

	public SerializableFactory<E> getFactory() {
		return getFactory(Formats.JSON);
	}

	/**
	 * On essaye de trouver la classe Factory associé à ce type d'élément principal.
	 * 
	 * @param format
	 *            format désiré pour la Factory
	 * @return retourne la factorie ou null
	 */

	public SerializableFactory<E> getFactory(Formats format) {
		
		SerializableFactory<E> factory = null;
		// Only JSON is handled here; any other format, null included, leaves factory null.
		if (Formats.JSON.equals(format)) {
			factory = new BasicJSONFactory<E>(getGenericClass());
		}

		return factory;
	}

	@Override
	public String toString() {
		SerializableFactory<E> factory = getFactory();

		JSONObject json = (JSONObject) factory.formatEntity((E) this);
		return json.toString();
	}
	
	protected abstract Class<E> getGenericClass();
}
