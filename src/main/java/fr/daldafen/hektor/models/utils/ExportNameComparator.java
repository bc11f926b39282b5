/*
 * Orders exports by name with case-sensitive String.compareTo. In ascending order a missing name
 * sorts before any present name.
 */
package fr.daldafen.hektor.models.utils;

import fr.daldafen.hektor.models.Export;
import fr.daldafen.hektor.utils.SortingWays;

public class ExportNameComparator extends BaseExportComparator {

    @Override
    public int compare(Export lhs, Export rhs) {
        String leftName = lhs.getName();
        String rightName = rhs.getName();
        int result;

        if (leftName == null && rightName == null) {
            result = 0;
        } else if (rightName == null) {
            result = 1;
        } else if (leftName == null) {
            result = -1;
        } else {
            result = leftName.compareTo(rightName);
        }

        // Negating the result also flips the null placement, so missing names come last.
        if (SortingWays.DESC.equals(orderWay)) {
            result *= -1;
        }

        return result;
    }
}
