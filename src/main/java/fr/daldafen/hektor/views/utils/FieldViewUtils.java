/*
 * Fills an AttributeDescriptor's current value from one of four sources and then hands the
 * descriptor to a FieldView. The sources are a JSON object in a cursor content column, JSON arrays
 * or plain strings in cursor data and id columns, an entity field tagged with FieldMapping and
 * read by reflection, or a map of updates keyed by parameter name. In the cursor variants, when
 * the descriptor has a list of allowed values, keys read from the cursor are matched against them;
 * otherwise new AttributeValue objects are built from the raw strings. The entity and map variants
 * keep an existing current value unless a remap is forced.
 */
package fr.daldafen.hektor.views.utils;

import android.database.Cursor;

import fr.daldafen.hektor.models.utils.AttributeDescriptor;
import fr.daldafen.hektor.models.utils.AttributeValue;
import fr.daldafen.hektor.utils.CollectionUtils;
import fr.daldafen.hektor.utils.StringUtils;
import fr.daldafen.hektor.views.FieldView;
import fr.daldafen.services.utils.FieldMapping;
import fr.daldafen.services.utils.json.Serializable;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class FieldViewUtils {

	/**
	 * Reads one attribute from the JSON object in the descriptor's content column. Returns false
	 * on null arguments, a missing or null content column or unparseable JSON, and true otherwise.
	 */
	public static boolean mapFromContent(Cursor data, FieldView field,
			AttributeDescriptor descriptor) {
		boolean hasErrors = false;
		boolean result = false;
		if (data != null && field != null && descriptor != null) {
			String value;
			int contentColumnIndex = data.getColumnIndex(descriptor
					.getContentColumnName());
			// A missing column (index -1) or SQL NULL content returns false without touching the
			// field or the descriptor.
			if (-1 == contentColumnIndex || data.isNull(contentColumnIndex)) {
				return result;
			}
			String content = data.getString(contentColumnIndex);
			try {
				JSONObject json = new JSONObject(content);
				String dataParamName = descriptor.getParamName();
				// optString returns the null fallback only for an absent member, while a JSON null
				// comes back as text, so isNull resets that case to an empty display value.
				value = json.optString(dataParamName, null);
				value = (value != null) ? value : "";
				if (json.isNull(dataParamName)) {
					value = "";
				}
				// The key defaults to the displayed text; when an id parameter is configured it is
				// read from that member instead, and optString gives an empty string if it is
				// absent.
				String key = value;
				String idParamName = descriptor.getIdParamName();
				if (idParamName != null) {
					key = json.optString(idParamName);
				}
				List<AttributeValue> values = descriptor.getValues();
				// With allowed values, the first one whose key equals the key becomes current and
				// supplies the display name; for example, key "2" against values keyed "1" and "2"
				// selects the second. If none match, the current value stays unchanged.
				if (values != null) {
					for (AttributeValue current : values) {
						if (current.getKey().equals(key)) {
							descriptor.setCurrentValue(current);
							value = current.getName();
							break;
						}
					}
				} else {
					// Without allowed values, a free entry is built from the raw text and the key.
					AttributeValue current = new AttributeValue();
					current.setName(value);
					current.setKey(key);
					descriptor.setCurrentValue(current);
				}
				field.setDescriptor(descriptor);
			} catch (JSONException e) {
				e.printStackTrace();
				return result;
			}

			if (!hasErrors) {
				result = true;
			}
		}
		return result;
	}

	/**
	 * Names come from the data column, read as a JSON array of strings, or as one string when the
	 * text is not an array or fails to parse. An absent data column returns before the field
	 * receives the descriptor.
	 */
	public static void map(Cursor data, FieldView field,
			AttributeDescriptor descriptor) {
		if (data != null && field != null && descriptor != null
				&& !StringUtils.isEmpty(descriptor.getDataColumnName())) {
			int dataColumnIndex = data.getColumnIndex(descriptor
					.getDataColumnName());
			if (-1 == dataColumnIndex) {
				return;
			}
			String dataString = data.getString(dataColumnIndex);
			List<String> names = new ArrayList<String>();
			if (!StringUtils.isEmpty(dataString)) {
				JSONTokener tokener = new JSONTokener(dataString);
				try {
					Object value = tokener.nextValue();
					if (value instanceof JSONArray) {
						JSONArray array = (JSONArray) value;
						int length = array.length();
						for (int i = 0; i < length; i++) {
							String current = array.getString(i);
							names.add(current);
						}
					} else {
						names.add(dataString);
					}
				} catch (JSONException e) {
					names.add(dataString);
				}
			}
			// Keys start as a copy of the names, so without an id column each key equals its name.
			List<String> keys = new ArrayList<String>(names);
			String idColumnName = descriptor.getIdColumnName();
			// Keys come from the id column when one is configured and in the cursor. A non-array id
			// value falls back to the names, and an empty one leaves no keys at all.
			if (idColumnName != null && -1 != data.getColumnIndex(idColumnName)) {
				keys.clear();
				int idColumnIndex = data.getColumnIndex(idColumnName);
				String keyString = data.getString(idColumnIndex);
				if (!StringUtils.isEmpty(keyString)) {
					JSONTokener tokener = new JSONTokener(keyString);
					try {
						Object value = tokener.nextValue();
						if (value instanceof JSONArray) {
							JSONArray array = (JSONArray) value;
							int length = array.length();
							for (int i = 0; i < length; i++) {
								String current = array.getString(i);
								keys.add(current);
							}
						} else {
							keys.addAll(names);
						}
					} catch (JSONException e) {
						keys.addAll(names);
					}
				}
			}
			List<AttributeValue> values = descriptor.getValues();
			// For each allowed value, every key equal to its key adds it to a fresh list, and
			// addCurrentValue is called once per allowed value even when that list is empty; a key
			// listed twice adds the value twice.
			if (values != null) {
				for (AttributeValue current : values) {
					List<AttributeValue> attributeValues = new ArrayList<>();
					int length = keys.size();
					for (int i = 0; i < length; i++) {
						String key = keys.get(i);
						if (current.getKey().equals(key)) {
							attributeValues.add(current);
						}
					}
					descriptor.addCurrentValue(attributeValues);
				}
			} else {
				List<AttributeValue> attributeValues = new ArrayList<>();
				int keysCount = keys.size();
				int namesCount = names.size();
				// Keys and names are paired by position up to the shorter list, and pairs with
				// both parts empty are dropped; for example, names [a, b, c] with keys [1, 2] give
				// (1, a) and (2, b).
				int length = Math.min(keysCount, namesCount);
				for (int i = 0; i < length; i++) {
					String key = keys.get(i);
					String value = names.get(i);
					if (!StringUtils.isEmpty(key) || !StringUtils.isEmpty(value)) {
						AttributeValue current = new AttributeValue();
						current.setName(value);
						current.setKey(key);
						attributeValues.add(current);
					}
				}
				// The current value is replaced, even by an empty list.
				descriptor.setCurrentValue(attributeValues);
			}
		}
		field.setDescriptor(descriptor);
	}

	/**
	 * Maps only when the descriptor has no current value yet.
	 */
	public static void map(Serializable<?> entity, FieldView field,
			AttributeDescriptor descriptor) {
		map(entity, field, descriptor, false);
	}

	public static void map(Serializable<?> entity, FieldView field,
			AttributeDescriptor descriptor, boolean forceRemap) {
		if (entity != null && field != null && descriptor != null) {
			List<AttributeValue> currentValue = descriptor.getCurrentValue();
			// The reflection lookup runs only when there is no current value or forceRemap is set;
			// the field receives the descriptor in either case.
			if (CollectionUtils.isEmpty(currentValue) || forceRemap) {
				@SuppressWarnings("unchecked")
				Class<? extends Serializable<?>> clazz = (Class<? extends Serializable<?>>) entity
						.getClass();
				// getDeclaredFields lists only the entity's own class, so annotated fields
				// inherited from a superclass are not found.
				Field[] classFields = clazz.getDeclaredFields();
				String paramName = descriptor.getParamName();
				for (Field f : classFields) {
					FieldMapping mapping = f.getAnnotation(FieldMapping.class);
					if (mapping != null) {
						String name = mapping.name();
						// Every declared field whose FieldMapping name equals the parameter name
						// is read, and a later match replaces the value set by an earlier one.
						if (name != null && name.equals(paramName)) {
							try {
								List<AttributeValue> currentValue1 = new ArrayList<AttributeValue>();
								// Needed so private fields can be read.
								f.setAccessible(true);
								Object value = f.get(entity);
								// A null field value leaves the current value unchanged. A list
								// gives one entry per element with key and name both from
								// toString, so [3, 7] gives keys "3" and "7"; any other value
								// gives a single entry.
								if (value != null) {
									if (value instanceof List<?>) {
										List<?> values = (List<?>) value;
										for (Object v : values) {
											AttributeValue current = new AttributeValue();
											String stringPresentation = v
													.toString();
											current.setKey(stringPresentation);
											current.setName(stringPresentation);
											currentValue1.add(current);
										}
									} else {
										AttributeValue current = new AttributeValue();
										String stringPresentation = value
												.toString();
										current.setKey(stringPresentation);
										current.setName(stringPresentation);
										currentValue1.add(current);
									}
									descriptor.setCurrentValue(currentValue1);
								}
							} catch (IllegalArgumentException e) {
								e.printStackTrace();
							} catch (IllegalAccessException e) {
								e.printStackTrace();
							}
						}
					}
				}
			}
			field.setDescriptor(descriptor);
		}

	}

	/**
	 * Takes the entry under the descriptor's parameter name; an absent or empty entry leaves the
	 * current value as it was, and a present one is passed directly to setCurrentValue.
	 */
	public static void map(Map<String, List<AttributeValue>> updates, FieldView field, AttributeDescriptor descriptor,
			boolean forceRemap) {
		if (updates != null && field != null && descriptor != null) {
			List<AttributeValue> currentValue = descriptor.getCurrentValue();
			if (CollectionUtils.isEmpty(currentValue) || forceRemap) {
				String paramName = descriptor.getParamName();
				List<AttributeValue> currentValue1 = updates.get(paramName);
				if (!CollectionUtils.isEmpty(currentValue1)) {
					descriptor.setCurrentValue(currentValue1);
				}
			}
			field.setDescriptor(descriptor);
		}

	}
}
