/*
 * Rebuilds entities written by Serializable.writeToParcel. It creates an instance of the class
 * given at construction through its no-argument constructor, takes that instance's JSON factory,
 * reads one string from the parcel and has the factory parse it. Reflection and JSON errors are
 * logged and yield null instead of being thrown.
 */
package fr.daldafen.services.utils.json;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import java.lang.reflect.Array;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class SerializableCreator<E extends Serializable<E>> implements Parcelable.Creator<E> {

	private static final String TAG = SerializableCreator.class.getCanonicalName();

	private Class<E> entityClass;

	public SerializableCreator(Class<E> clazz) {
		entityClass = clazz;
	}

	@Override
	public E createFromParcel(Parcel source) {
		try {
			E entity = entityClass.newInstance();

			SerializableFactory<E> factory = entity.getFactory();

			String jsonString = source.readString();

			// The string read must be the JSON object text that writeToParcel wrote, read back in
			// the same order.
			JSONObject json = (JSONObject) new JSONTokener(jsonString).nextValue();

			return (E) factory.parseEntity(json);
		} catch (IllegalAccessException e) {
			Log.e(TAG, "IllegalAccessException: " + e.getMessage());
		} catch (InstantiationException e) {
			Log.e(TAG, "InstantiationException: " + e.getMessage());
		} catch (JSONException e) {
			Log.e(TAG, "JSONException: " + e.getMessage());
		}

		return null;
	}

	@Override
	public E[] newArray(int size) {
		E[] entitiesArray = (E[]) Array.newInstance(entityClass, size);

		return entitiesArray;
	}

}
