package fr.daldafen.hektor.models.utils;

/**
 * Interface of a class that accepts an AttributeValue
 * and provides a human-readable value.
 */
public interface AttributeValueFormatter {
    
    /**
     * Returns display text for the given value. The implementations here read its name.
     */
    String formatName(AttributeValue valueDescriptor);
}
