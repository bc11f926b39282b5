/*
 * Gets an entity class's factory without an existing instance. It creates a throwaway instance
 * through the no-argument constructor and asks that instance, defaulting to JSON. Reflection
 * exceptions propagate to the caller.
 */
package fr.daldafen.services.utils.json;

import fr.daldafen.services.utils.Formats;

/**
 * Classe pour gérer les factory de serialisation
 * 
 *
 */
public class SerializableFactoryManager {
	public static <E extends Serializable<E>> SerializableFactory<E> getFactory(Class<E> clazz) throws IllegalAccessException, InstantiationException {
		return getFactory(clazz, Formats.JSON);
	}
	
	public static <E extends Serializable<E>> SerializableFactory<E> getFactory(Class<E> clazz, Formats format) throws IllegalAccessException, InstantiationException {
		E instance = clazz.newInstance();
		return instance.getFactory(format);
	}
}
