package fr.daldafen.hektor.models.utils;

/**
 * Sort order of the properties lists: the properties column sorted locally, and the sort name
 * sent to the server.
 */
public enum PropertySortOrders {

    Date("registration_date", "dateenr");

    private final String columnName;
    private final String propertyName;

    private PropertySortOrders(String columnName, String propertyName) {
        this.columnName = columnName;
        this.propertyName = propertyName;
    }

    public String getColumnName() {
        return columnName;
    }

    public String getPropertyName() {
        return propertyName;
    }
}
