/*
 * Base for comparators that sort exports. Subclasses negate their result when orderWay, ascending
 * by default, is set to descending.
 */
package fr.daldafen.hektor.models.utils;

import fr.daldafen.hektor.models.Export;
import fr.daldafen.hektor.utils.SortingWays;

import java.util.Comparator;

public abstract class BaseExportComparator implements Comparator<Export> {

    public SortingWays orderWay = SortingWays.ASC;

    @Override
    public abstract int compare(Export lhs, Export rhs);
}
