/*
 * Contract for converting entities of type E to and from a format-specific representation, either
 * singly or as lists. INT_DEFAULT_VALUE gives subclasses Integer.MIN_VALUE as a shared int
 * default.
 */
package fr.daldafen.services.utils.json;

import java.util.List;

import org.json.JSONException;

public abstract class SerializableFactory<E extends Serializable<E>> {
	protected static final String TAG = SerializableFactory.class.getCanonicalName();

	protected static final int INT_DEFAULT_VALUE = Integer.MIN_VALUE;

	public abstract List<E> parseEntities(Object data);

	public abstract E parseEntity(Object data) throws JSONException;

	public abstract Object formatEntities(List<E> entities);

	public abstract Object formatEntity(E entity);
}
