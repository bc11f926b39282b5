/*
 * Orders exports by their published flag. Boolean.compareTo puts false before true, so in
 * ascending order unknown comes first, then unpublished, then published.
 */
package fr.daldafen.hektor.models.utils;

import fr.daldafen.hektor.models.Export;
import fr.daldafen.hektor.utils.SortingWays;

public class ExportPublishedComparator extends BaseExportComparator {

    @Override
    public int compare(Export lhs, Export rhs) {
        Boolean leftPublished = lhs.isPublished();
        Boolean rightPublished = rhs.isPublished();
        int result;

        if (leftPublished == null && rightPublished == null) {
            result = 0;
        } else if (rightPublished == null) {
            result = 1;
        } else if (leftPublished == null) {
            result = -1;
        } else {
            result = leftPublished.compareTo(rightPublished);
        }

        // Negating the result reverses all three groups: published, then unpublished, then
        // unknown.
        if (SortingWays.DESC.equals(orderWay)) {
            result *= -1;
        }

        return result;
    }
}
