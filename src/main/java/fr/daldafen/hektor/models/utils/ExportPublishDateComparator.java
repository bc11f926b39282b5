/*
 * Orders exports by their export date strings, compared lexicographically. In ascending order an
 * export without a date comes before any export with one, and two missing dates tie.
 */
package fr.daldafen.hektor.models.utils;

import fr.daldafen.hektor.models.Export;
import fr.daldafen.hektor.utils.SortingWays;

public class ExportPublishDateComparator extends BaseExportComparator {

    @Override
    public int compare(Export lhs, Export rhs) {
        String leftPublishDate = lhs.getExportDate();
        String rightPublishDate = rhs.getExportDate();
        int result;

        if (leftPublishDate == null && rightPublishDate == null) {
            result = 0;
        } else if (rightPublishDate == null) {
            result = 1;
        } else if (leftPublishDate == null) {
            result = -1;
        } else {
            result = leftPublishDate.compareTo(rightPublishDate);
        }

        // Negating the result also moves missing dates to the end in descending order.
        if (SortingWays.DESC.equals(orderWay)) {
            result *= -1;
        }

        return result;
    }
}
