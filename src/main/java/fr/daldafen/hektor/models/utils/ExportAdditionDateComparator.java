/*
 * Orders exports by their addition date strings, compared lexicographically. In ascending order an
 * export without a date comes before any export with one, and two missing dates tie.
 */
package fr.daldafen.hektor.models.utils;

import fr.daldafen.hektor.models.Export;
import fr.daldafen.hektor.utils.SortingWays;

public class ExportAdditionDateComparator extends BaseExportComparator {

    @Override
    public int compare(Export lhs, Export rhs) {
        String leftAdditionDate = lhs.getAdditionDate();
        String rightAdditionDate = rhs.getAdditionDate();
        int result;

        if (leftAdditionDate == null && rightAdditionDate == null) {
            result = 0;
        } else if (rightAdditionDate == null) {
            result = 1;
        } else if (leftAdditionDate == null) {
            result = -1;
        } else {
            result = leftAdditionDate.compareTo(rightAdditionDate);
        }

        // Negating the result also moves missing dates to the end in descending order.
        if (SortingWays.DESC.equals(orderWay)) {
            result *= -1;
        }

        return result;
    }
}
