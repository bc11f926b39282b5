package fr.daldafen.hektor.models.utils;

/**
 * Sort orders of the buyers lists: the buyers column sorted locally, and the sort name sent to
 * the server.
 */
public enum BuyerSortOrders {

    Name("b_last_name", "nom"),
    Date("registration_date", "dateenr");

    private final String columnName;
    private final String propertyName;

    private BuyerSortOrders(String columnName, String propertyName) {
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
