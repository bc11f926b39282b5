/*
 * A key/name pair for displaying choices, where the key may arrive as a JSON object and be reduced
 * to its "id". Equality tries the key first and falls back to the name, so two values match when
 * either field agrees. hashCode and compareTo are built on that rule. toString returns the name,
 * so lists of these values show their names.
 */
package fr.daldafen.hektor.models.utils;

import fr.daldafen.hektor.utils.StringUtils;

import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * Class to be used when displaying keys and associated values.
 */
public class AttributeValue implements Comparable<AttributeValue> {
    //----------------------------------------------------------------------
    // FIELDS
    //----------------------------------------------------------------------
    
    private String key;
    private String name;
    
    //----------------------------------------------------------------------
    // CONSTRUCTOR
    //----------------------------------------------------------------------
    
    public AttributeValue() {        
    }
    
    /**
     * Copies the stored key as is, without parsing it again. other must not be null.
     */
    public AttributeValue(AttributeValue other) {
        this.key = other.getKey();
        this.name = other.getName();
    }
    
    //----------------------------------------------------------------------
    // ACCESSORS
    //----------------------------------------------------------------------
    
    // @formatter:off
    public String   getKey() { return this.key; }
    public void     setKey(String key) { setKey(key, true); }
    /**
     * With parsing on, {"id":"42","label":"x"} stores "42". Text that is not a JSON object, such
     * as 42, fails the cast inside the try and is stored as given. A JSON object without "id"
     * leaves the previous key unchanged.
     */
    public void     setKey(String key, boolean shouldParse) {
        if (shouldParse) {
            if (!StringUtils.isEmpty(key)) {
                try {
                    JSONObject json = (JSONObject) new JSONTokener(key).nextValue();
                    if (json.has("id")) {
                        this.key = json.getString("id");
                    }
                } catch (Exception e) {
                    this.key = key;
                }
            } else {
                this.key = key;
            }
        } else {
            this.key = key;
        }
    }      
    public String   getName() { return this.name; }
    public void     setName(String name) { this.name = name; }   
    // @formatter:on
    
    //----------------------------------------------------------------------
    // METHODS
    //----------------------------------------------------------------------
    
    @Override
    public String toString() {
        return getName();
    }
    
    @Override
    public boolean equals(Object o) {
        boolean result = false;
        if (o instanceof AttributeValue) {
            AttributeValue other = (AttributeValue) o;
            // If the keys differ, matching names still make the values equal. For example, keys
            // "1" and "2" that both carry the name "Paris" compare equal.
            if (this.key != null && this.key.equals(other.getKey())) {
                result = true;
            } else if (this.name != null && this.name.equals(other.getName())) {
                result = true;
            }
        }
    
        return result;
    }
    
    /**
     * Values with a key or a name share one hash, since equality may rest on either; else falls
     * back to identity.
     */
    @Override
    public int hashCode() {
        int result = super.hashCode();
        
        if (this.key != null || this.name != null) {
            result = 0;
        }
    
        return result;
    }
    
    @Override
    public int compareTo(AttributeValue another) {
        // A null argument gives 1. Equal values give 0. Otherwise keys are compared when both are
        // set, then names. When neither pair is complete, the result stays 1.
        int result = 1;
        
        if (null != another) {
            if (equals(another)) {
                result = 0;
            } else if (this.key != null && another.getKey() != null) {
                result = this.key.compareTo(another.getKey());
            } else if (this.name != null && another.getName() != null) {
                result = this.name.compareTo(another.getName());
            }
        }
        
        return result;
    }

}
