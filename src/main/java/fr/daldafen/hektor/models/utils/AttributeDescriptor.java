/*
 * Describes how one attribute of an item is represented: its label, parameter and column names,
 * value type, formatter, the allowed values for enum-like fields and the values currently
 * selected. Selected values are held as a list, so one attribute can carry several choices, and
 * the single-value setter wraps its argument in a one-element list. The copy constructor builds
 * new lists for the current and allowed values, so adding to or removing from a copy's lists
 * leaves the source untouched. Scalar fields, the formatter and the list elements themselves are
 * shared. A descriptor counts as empty only by its parameter name.
 */
package fr.daldafen.hektor.models.utils;

import android.os.Bundle;

import fr.daldafen.hektor.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Describes how an attribute of an item (e.g. Client) is represented.
 */
public class AttributeDescriptor {

    //----------------------------------------------------------------------
    // FIELDS
    //----------------------------------------------------------------------

    private String label;
    private String paramName;
    private String idColumnName;
    private String dataColumnName;
    private ValueTypes type;
    /**
     * Starts as an empty list so addCurrentValue works on a new descriptor. The list setter can
     * still replace it with null.
     */
    private List<AttributeValue> currentValue = new ArrayList<>();

    /**
     * For enums-like fields, contains all possible values.
     */
    private List<AttributeValue> values;

    private AttributeValueFormatter formatter;
    private String contentColumnName;
    private String idParamName;
    private Bundle extras;

    //----------------------------------------------------------------------
    // CONSTRUCTORS
    //----------------------------------------------------------------------

    public AttributeDescriptor() {

    }

    /**
     * Copies field by field, and a null source leaves every field at its default. The extras
     * bundle is not carried over, so a copy starts with null extras.
     */
    public AttributeDescriptor(AttributeDescriptor other) {
        if (other != null) {
            this.label = other.getLabel();
            this.paramName = other.getParamName();
            this.idColumnName = other.getIdColumnName();
            this.dataColumnName = other.getDataColumnName();
            this.type = other.getType();
            List<AttributeValue> descriptor = other.getCurrentValue();
            // A null current list on the source keeps this copy's own empty list instead of null.
            if (descriptor != null) {
                this.currentValue = new ArrayList<>(descriptor);
            }
            List<AttributeValue> values = other.getValues();
            // A null allowed-values list on the source stays null here.
            if (values != null) {
                this.values = new ArrayList<>(values);
            }
            this.formatter = other.getFormatter();
            this.contentColumnName = other.getContentColumnName();
            this.idParamName = other.getIdParamName();
        }
    }

    //----------------------------------------------------------------------
    // ACCESSORS
    //----------------------------------------------------------------------

    // @formatter:off
    public String                   getLabel() { return this.label; }
    public void                     setLabel(String label) { this.label = label; }
    public String                   getParamName() { return this.paramName; }
    public void                     setParamName(String paramName) { this.paramName = paramName; }
    public String                   getIdColumnName() { return this.idColumnName; }
    public void                     setIdColumnName(String idColumnName) { this.idColumnName = idColumnName; }
    public String                   getDataColumnName() { return this.dataColumnName; }
    public void                     setDataColumnName(String dataColumnName) { this.dataColumnName = dataColumnName; }
    public ValueTypes               getType() { return this.type; }
    public void                     setType(ValueTypes type) { this.type = type; }    
    /**
     * Returns the value only when exactly one is selected. A null list, an empty list or several
     * values all give null.
     */
    public AttributeValue           getSingluarCurrentValue() {
        AttributeValue singularValue = null; 
        if (this.currentValue != null && 1 == this.currentValue.size()) {
            singularValue = this.currentValue.get(0);
        }
        
        return singularValue;
    }
    public List<AttributeValue>     getCurrentValue() { return this.currentValue; }
    /**
     * Replaces any previous selection with a new one-element list, even for a null argument, so
     * getCurrentValue then has size 1.
     */
    public void                     setCurrentValue(AttributeValue currentValue) { 
        this.currentValue = new ArrayList<>(); 
        this.currentValue.add(currentValue); 
    }
    /**
     * Keeps the caller's list itself, so later changes to that list show through this descriptor.
     */
    public void                     setCurrentValue(List<AttributeValue> currentValue) { this.currentValue = currentValue; }
    /**
     * Appends to the current list and keeps duplicates. Both the current list and the argument
     * must be non-null, or addAll throws.
     */
    public void                     addCurrentValue(List<AttributeValue> currentValue) { this.currentValue.addAll(currentValue); }    
    public List<AttributeValue>     getValues() { return this.values; }
    public void                     setValues(List<AttributeValue> values) { this.values = values; }
    public AttributeValueFormatter  getFormatter() { return this.formatter; }
    public void                     setFormatter(AttributeValueFormatter formatter) { this.formatter = formatter; }
    public String                   getContentColumnName() { return this.contentColumnName; }
    public void                     setContentColumnName(String contentColumnName) { this.contentColumnName = contentColumnName; }
    public String                   getIdParamName() { return this.idParamName; }
    public void                     setIdParamName(String idParamName) { this.idParamName = idParamName; }    
    public Bundle                   getExtras() { return this.extras; }
    public void                     setExtras(Bundle extras) { this.extras = extras; }    
    // @formatter:on

    //----------------------------------------------------------------------
    // METHODS
    //----------------------------------------------------------------------

    public boolean isEmpty() {
        // Only paramName is checked. A descriptor with a label or values but no parameter name
        // still reports empty.
        return StringUtils.isEmpty(this.paramName);
    }
}
