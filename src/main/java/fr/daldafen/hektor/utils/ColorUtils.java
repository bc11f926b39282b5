/*
 * Converts a color string to a single-color ColorStateList and back to six hex digits.
 */
package fr.daldafen.hektor.utils;

import android.content.res.ColorStateList;
import android.graphics.Color;

public class ColorUtils {

    public static ColorStateList parseColor(String colorValue) {
        int color = Color.parseColor(colorValue);
        // A single empty state set matches every state, so the one color applies in all states.
        ColorStateList result = new ColorStateList(new int[][]{new int[]{}}, new int[]{color});
        return result;
    }

    public static String formatColor(ColorStateList color) {
        final String result;

        // The mask drops alpha, so 0x80FF0000 prints as "FF0000".
        int colorInt = color.getDefaultColor() & 0x00ffffff;
        result = String.format("%06X", colorInt);

        return result;
    }
}
