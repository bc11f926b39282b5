/*
 * A sort direction whose toggle turns ASC into DESC, and DESC or null into ASC.
 */
package fr.daldafen.hektor.utils;

public enum SortingWays {

    ASC,
    DESC;

    public static SortingWays toggle(SortingWays sortingWay) {
        SortingWays result = ASC;
        if (ASC.equals(sortingWay)) {
            result = DESC;
        }
        return result;
    }
}
