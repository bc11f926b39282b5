package fr.daldafen.hektor.models.utils;

import java.text.NumberFormat;
import java.util.Locale;

/**
 * Wrap the given value with given prefix and suffix, when the value can be displayed.
 * Format price according to French specs.
 */
public class PricePatternAttributeFormatter extends WrapPatternAttributeFormatter {

    public PricePatternAttributeFormatter() {
        super();
        setDefaultValue("0");
    }

    @Override
    protected String format(String name) {
        String formattedName = name;

        try {
            NumberFormat canadaFrench = NumberFormat.getCurrencyInstance(Locale.FRANCE);
            canadaFrench.setMaximumFractionDigits(0);
            // Only whole numbers are formatted, e.g. "1500" is shown as 1 500 € in French style.
            // Decimals or text pass through unchanged.
            long value = Long.parseLong(name);
            formattedName = canadaFrench.format(value);
        } catch (NumberFormatException e) {
            // Do nothing : cannot format at the given value.
        }

        return super.format(formattedName);
    }
}
