package fr.daldafen.hektor.models.utils;

import fr.daldafen.hektor.utils.StringUtils;

/**
 * Formats a value's name through a pattern. An empty name is replaced by the default value, and
 * nothing is shown when there is none.
 */
public class PatternAttributeFormatter implements AttributeValueFormatter {

    private String format;
    private String defaultValue;

    public String getFormat() {
        return format;
    }

    public void setFormat(String format) {
        this.format = format;
    }

    public void setDefaultValue(String defaultValue) {
        this.defaultValue = defaultValue;
    }

    @Override
    public String formatName(AttributeValue valueDescriptor) {
        String name = valueDescriptor.getName();
        if (StringUtils.isEmpty(name)) {
            name = defaultValue;
        }
        return StringUtils.isEmpty(name) ? "" : format(name);
    }

    /**
     * Applies the pattern to the name; without a pattern the name is returned as it is.
     */
    protected String format(String name) {
        return null == format ? name : String.format(format, name);
    }
}
