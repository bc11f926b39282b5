/*
 * Maps entity classes to and from org.json objects by reflection over fields annotated with
 * FieldMapping. Parsing creates an instance through the no-argument constructor, then for each
 * annotated declared field calls a JSONObject getter chosen by name from the mapping, such as
 * getString or optLong, and stores the result, recursing into nested Serializable types and arrays
 * through their own factories. Formatting walks the same fields of the entity's runtime class and
 * puts each value, nested entity or list under the mapping name. A failure on one field is logged
 * as a warning and that field is skipped, so partial objects are normal results.
 */
package fr.daldafen.services.utils;

import android.util.Log;

import fr.daldafen.services.utils.json.Serializable;
import fr.daldafen.services.utils.json.SerializableFactory;

import java.lang.annotation.Annotation;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.lang.reflect.TypeVariable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class BasicJSONFactory<E extends Serializable<E>> extends
		SerializableFactory<E> {

	private static final String OPTIONAL_FIELD_METHOD_NAME_PREFIX = "opt";
	private static final String REQUIRED_FIELD_METHOD_NAME_PREFIX = "get";
	/**
	 * Class instantiated by fromJSONObject; only its own declared fields are visited, not
	 * inherited ones.
	 */
	private Class<E> clazz = null;

	public BasicJSONFactory(Class<E> clazz) {
		this.clazz = clazz;
	}

	@Override
	public JSONArray formatEntities(List<E> entities) {

		// Each entity becomes one element in list order; an empty list gives an empty array.
		JSONArray array = new JSONArray();

		for (E entity : entities) {
			JSONObject entityObject = formatEntity(entity);
			array.put(entityObject);
		}

		return array;
	}

	@Override
	public List<E> parseEntities(Object items) {

		JSONArray json;

		// Anything other than a JSONArray is turned into text and re-parsed; a syntax error is
		// logged and null is returned rather than an empty list.
		if (items instanceof JSONArray) {
			json = (JSONArray) items;
		} else {
			try {
				json = (JSONArray) new JSONTokener(items.toString())
						.nextValue();
			} catch (JSONException e1) {
				Log.e(TAG, "JSONException: " + e1.getMessage());
				return null;
			}
		}

		List<E> entities = new ArrayList<E>();

		int lentgth = json.length();

		// An element that is not a JSON object is logged and dropped, so the result can be shorter
		// than the array.
		for (int index = 0; index < lentgth; index++) {
			try {
				E current = fromJSONObject(json.getJSONObject(index));
				entities.add(current);
			} catch (JSONException e) {
				Log.w(TAG, "JSONException" + e.getMessage());
			}
		}

		return entities;
	}

	@Override
	public E parseEntity(Object item) throws JSONException {
		JSONObject json;

		// Other input is re-parsed from its text; unlike parseEntities, a JSONException here
		// reaches the caller.
		if (item instanceof JSONObject) {
			json = (JSONObject) item;
		} else {
			json = (JSONObject) new JSONTokener(item.toString()).nextValue();
		}

		return fromJSONObject(json);
	}

	public E fromJSONObject(JSONObject json) throws JSONException {
		E entity = null;

		try {
			// Requires an accessible no-argument constructor; if instantiation fails, a warning is
			// logged and null is returned.
			entity = clazz.newInstance();
		} catch (Exception e1) {
			logWarning(e1);
			return null;
		}

		Field[] fields = clazz.getDeclaredFields();

		for (Field field : fields) {
			Annotation[] annotations = field.getAnnotations();

			for (int i = 0, length = annotations.length; i < length; i++) {
				if (FieldMapping.class.equals(annotations[i].annotationType())) {
					field.setAccessible(true);
					FieldMapping currentMapping = (FieldMapping) annotations[i];

					Class<?> fieldType = currentMapping.type();
					StringBuffer methodName;

					// A mapping left at type void stores the whole JSON object's text in the field
					// instead of reading one key.
					if (!void.class.equals(fieldType)) {
						// A required String mapping yields "getString" and an optional Long yields
						// "optLong"; that getter is looked up on JSONObject and called with the
						// mapping name.
						methodName = getParseMethodName(currentMapping,
								fieldType, field);

						try {
							Method getMethod = JSONObject.class.getMethod(
									methodName.toString(), String.class);
							Object result = getMethod.invoke(json,
									currentMapping.name());

							// A key counts as null if JSONObject reports it absent or null, or if
							// its text form is the literal "null"; such fields keep their default
							// value.
							boolean isNull = json.isNull(currentMapping.name());

							if (!isNull) {
								String nullCheck = json
										.getString(currentMapping.name());

								if (nullCheck == null
										|| "null".equals(nullCheck)) {
									isNull = true;
								} else {
									isNull = false;
								}
							}

							if (!isNull) {
								Object value = parseValue(field, fieldType,
										result, currentMapping);
								field.set(entity, value);
							}
						} catch (Exception e) {
							// Any failure, including a missing required key or a value of the
							// wrong type, is logged and only this field is skipped.
							logWarning(e);
							continue;
						}
					} else {
						try {
							field.set(entity, json.toString());
						} catch (Exception e) {
							logWarning(e);
						}
					}
				}
			}
		}

		return entity;
	}

	protected Object parseValue(Field field, Class<?> fieldType,
			Object result, FieldMapping currentMapping)
			throws IllegalAccessException, InstantiationException, JSONException {

		Object value;

		// Serializable targets go to their own factory, arrays are converted element by element,
		// and anything else is stored as the getter returned it.
		if (Serializable.class.isAssignableFrom(fieldType)) {
			value = parseSerializable(field, result, fieldType, currentMapping);
		} else if (result instanceof JSONArray) {
			value = parseArray(field, fieldType, result, currentMapping);
		} else {
			value = result;
		}

		return value;
	}

	protected Object parseSerializable(Field field, Object result,
			Class<?> fieldType, FieldMapping currentMapping)
			throws IllegalAccessException, InstantiationException, JSONException {

		Object parsed;

		// With multiple set, the mapping type is the element type and the result is parsed as a
		// list; otherwise the field's declared type supplies the factory for a single object.
		if (currentMapping.multiple()) {
			Serializable prototype = (Serializable) currentMapping.type()
					.newInstance();

			SerializableFactory factory = prototype.getFactory();
			parsed = factory.parseEntities(result);
		} else {
			Serializable prototype = (Serializable) field.getType()
					.newInstance();

			SerializableFactory factory = prototype.getFactory();
			parsed = factory.parseEntity(result);
		}

		return parsed;
	}

	protected Object parseArray(Field field, Class<?> fieldType, Object result,
			FieldMapping currentMapping) throws IllegalAccessException,
			InstantiationException, JSONException {

		List<Object> parsedEntities = new ArrayList<Object>();
		JSONArray parsedResult;

		if (result instanceof JSONArray) {
			parsedResult = (JSONArray) result;
		} else {
			parsedResult = (JSONArray) new JSONTokener(result.toString())
					.nextValue();
		}

		// Each element goes back through parseValue with the same fieldType, so for a
		// non-Serializable type [[1,2],3] gives a list holding the list [1,2] and then 3.
		for (int index = 0, length = parsedResult.length(); index < length; index++) {
			parsedEntities.add(parseValue(field, fieldType,
					parsedResult.get(index), currentMapping));
		}

		return parsedEntities;
	}

	protected <T extends Serializable<T>> SerializableFactory getFieldFactory(
			Field field) throws IllegalAccessException, InstantiationException {
		// Instantiates the field's declared type only to ask it for its factory, so that type
		// needs a no-argument constructor.
		T prototype = (T) field.getType().newInstance();

		SerializableFactory factory = prototype.getFactory();

		return factory;
	}

	protected StringBuffer getParseMethodName(FieldMapping currentMapping,
			Class<?> fieldType, Field field) {

		StringBuffer methodName = new StringBuffer();

		if (currentMapping.required()) {
			methodName.append(REQUIRED_FIELD_METHOD_NAME_PREFIX);
		} else {
			methodName.append(OPTIONAL_FIELD_METHOD_NAME_PREFIX);
		}

		// List checks come before the Serializable check, and a field declared as List takes the
		// JSONArray getter whatever the mapping type; if nothing is appended, only the prefix
		// remains, calling JSONObject.get or opt, which return the raw value.
		if (List.class.equals(fieldType)) {
			methodName.append("JSONArray");
		} else if (Long.class.equals(fieldType)) {
			methodName.append("Long");
		} else if (Double.class.equals(fieldType)) {
			methodName.append("Double");
		} else if (String.class.equals(fieldType)) {
			methodName.append("String");
		} else if (Boolean.class.equals(fieldType)) {
			methodName.append("Boolean");
		} else if (List.class.equals(field.getType())) {
			methodName.append("JSONArray");
		} else if (Serializable.class.isAssignableFrom(fieldType)) {
			methodName.append("JSONObject");
		} else if (List.class.equals(fieldType)) {
			methodName.append("JSONArray");
		}

		// Integer matches none of the branches above, so it gets getInt or optInt here.
		if (Integer.class.equals(fieldType)) {
			methodName.append("Int");
		}

		return methodName;
	}

	@Override
	public JSONObject formatEntity(E entity) {
		JSONObject json = new JSONObject();

		// Uses the entity's runtime class, whereas parsing uses the class passed to the
		// constructor.
		Field[] fields = entity.getClass().getDeclaredFields();

		for (Field field : fields) {
			Annotation[] annotations = field.getAnnotations();

			for (int i = 0, length = annotations.length; i < length; i++) {
				if (FieldMapping.class.equals(annotations[i].annotationType())) {
					field.setAccessible(true);

					FieldMapping currentMapping = (FieldMapping) annotations[i];
					Class<?> fieldType = currentMapping.type();
					Object value = null;

					// The mapping type, not the field's declared type, chooses how the value is
					// written; a void type falls through to the raw field value.
					if (List.class.isAssignableFrom(fieldType)) {
						try {
							value = formatArray(entity, field, value);
						} catch (Exception e) {
							logWarning(e);
							continue;
						}
					} else if (ArrayList.class.isAssignableFrom(fieldType)) {
						try {
							value = formatArray(entity, field, value);
						} catch (Exception e) {
							logWarning(e);
							continue;
						}
					} else if (Serializable.class.isAssignableFrom(fieldType)) {
						try {
							value = formatSerializable(entity, field, value);
						} catch (Exception e) {
							logWarning(e);
							continue;
						}
					} else {
						try {
							value = field.get(entity);
						} catch (Exception e) {
							logWarning(e);
							continue;
						}
					}

					try {
						// A failed put is logged and only this key is left out; other fields are
						// still written.
						json.put(currentMapping.name(), value);
					} catch (Exception e) {
						logWarning(e);
					}
				}
			}
		}

		return json;
	}

	/**
	 * For lists, the element type is found through the field's declared type, such as List<Foo>,
	 * or else through a generic superclass of the field's class, such as a class extending
	 * ArrayList<Foo>.
	 */
	protected Object formatSerializable(E entity, Field field, Object value)
			throws IllegalAccessException, InstantiationException {
		Class<?> type = field.getType();

		if (List.class.isAssignableFrom(type)) {
			Type listType = field.getGenericType() instanceof ParameterizedType ? field
					.getGenericType() : type.getGenericSuperclass();
			if (listType instanceof ParameterizedType) {
				ParameterizedType paramType = (ParameterizedType) listType;

				Type[] arguments = paramType.getActualTypeArguments();
				if (arguments.length > 0) {
					type = (Class<?>) arguments[0];
				}
			}
		}

		// If neither the element type nor the field type is Serializable, the passed value is
		// returned unchanged, which is null when called from formatEntity.
		if (Serializable.class.isAssignableFrom(type)) {
			// A throwaway instance only supplies the factory, so the type needs a no-argument
			// constructor.
			Serializable prototype = (Serializable) type.newInstance();

			SerializableFactory factory = prototype.getFactory();
			Object fieldValue = field.get(entity);

			// Lists go through formatEntities, giving a JSONArray; a single value goes through
			// formatEntity, giving a JSONObject.
			if (fieldValue instanceof List<?>) {
				value = factory.formatEntities((List<Serializable>) fieldValue);
			} else {
				value = factory.formatEntity((Serializable) fieldValue);
			}
		}

		return value;
	}

	protected Object formatArray(E entity, Field field, Object value)
			throws IllegalAccessException {
		// A null field makes size() throw, which formatEntity catches and logs before skipping the
		// key.
		List fieldValue = (List) field.get(entity);

		// An empty list returns the passed value unchanged, null from formatEntity; otherwise only
		// the first element is checked: if it is Serializable its factory formats the whole list,
		// else every item is put into a new JSONArray as is.
		if (fieldValue.size() > 0) {
			Object innerEntity = fieldValue.get(0);

			if (innerEntity instanceof Serializable) {
				Serializable castedInnerEntity = (Serializable) innerEntity;

				SerializableFactory innerEntityFactory = castedInnerEntity
						.getFactory();
				value = innerEntityFactory.formatEntities(fieldValue);
			} else {
				JSONArray fieldValueArray = new JSONArray();

				for (Object item : fieldValue) {
					fieldValueArray.put(item);
				}

				value = fieldValueArray;
			}
		}

		return value;
	}

	protected void logWarning(Throwable e) {
		// The tag is the runtime class's canonical name; the message is the exception class's
		// canonical name, a colon and the exception message.
		Log.w(getClass().getCanonicalName(), new StringBuilder(String.valueOf(e
				.getClass().getCanonicalName())).append(": ")
				.append(e.getMessage()).toString());
	}

}
