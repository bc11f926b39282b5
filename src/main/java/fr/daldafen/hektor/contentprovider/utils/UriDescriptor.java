/*
 * Mutable holder pairing a TableDescriptor with a singular flag; the fields start as null and
 * false until the setters run, and the getters return exactly what was last set.
 */
package fr.daldafen.hektor.contentprovider.utils;

import fr.daldafen.hektor.database.utils.TableDescriptor;

public class UriDescriptor {
    private TableDescriptor table;
    private boolean singular;

    public boolean isSingular() {
        return singular;
    }

    public void setSingular(boolean singular) {
        this.singular = singular;
    }

    public TableDescriptor getTable() {
        return table;
    }

    public void setTable(TableDescriptor table) {
        this.table = table;
    }
}
