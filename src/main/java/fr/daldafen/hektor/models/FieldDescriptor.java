package fr.daldafen.hektor.models;

import android.os.Parcelable;

import fr.daldafen.hektor.models.utils.AttributeValue;
import fr.daldafen.hektor.utils.StringUtils;
import fr.daldafen.services.utils.FieldMapping;
import fr.daldafen.services.utils.json.Serializable;
import fr.daldafen.services.utils.json.SerializableCreator;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Describes one field of a property structure: its parameter name, labels, value type and the
 * values it may take.
 */
public class FieldDescriptor extends Serializable<FieldDescriptor> {

    public static final Parcelable.Creator<FieldDescriptor> CREATOR = new SerializableCreator<FieldDescriptor>(FieldDescriptor.class);

    /**
     * The parameter name of the field.
     */
    @FieldMapping(name = "key", type = String.class)
    private String key;

    @FieldMapping(name = "label", type = String.class)
    private String label;

    @FieldMapping(name = "description", type = String.class)
    private String description;

    /**
     * type and format are read together by ValueTypes.from.
     */
    @FieldMapping(name = "type", type = String.class)
    private String type;

    @FieldMapping(name = "format", type = String.class)
    private String format;

    /**
     * Text of a JSON object mapping each stored value to its label, in display order.
     */
    @FieldMapping(name = "values", type = String.class)
    private String values;

    @FieldMapping(name = "suffix", type = String.class)
    private String suffix;

    @FieldMapping(name = "prefix", type = String.class)
    private String prefix;

    @FieldMapping(name = "prefixe", type = String.class)
    private String prefixe;

    public String getKey() {
        return key;
    }

    public String getLabel() {
        return label;
    }

    public String getDescription() {
        return description;
    }

    public String getType() {
        return type;
    }

    public String getFormat() {
        return format;
    }

    public String getValues() {
        return values;
    }

    public String getSuffix() {
        return suffix;
    }

    public String getPrefix() {
        return prefix;
    }

    public String getPrefixe() {
        return prefixe;
    }

    /**
     * The possible values, the stored value as key and its label as name. Null when there are none,
     * so the field is mapped as free text.
     */
    public List<AttributeValue> getProcessedValues() {
        List<AttributeValue> processedValues = null;
        if (!StringUtils.isEmpty(values)) {
            try {
                JSONObject json = new JSONObject(values);
                processedValues = new ArrayList<AttributeValue>();
                Iterator<String> keys = json.keys();
                while (keys.hasNext()) {
                    String value = keys.next();
                    AttributeValue attributeValue = new AttributeValue();
                    attributeValue.setKey(value);
                    attributeValue.setName(json.getString(value));
                    processedValues.add(attributeValue);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return processedValues;
    }

    @Override
    protected Class<FieldDescriptor> getGenericClass() {
        return FieldDescriptor.class;
    }
}
