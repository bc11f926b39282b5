package fr.daldafen.hektor.database.utils;

/**
 * Describes a table or a view to the content provider: its name, its id column and the columns a
 * projection may name.
 */
public class TableDescriptor {

	private String tableName;

	private String columnId;

	private String[] availableColumns;

	public String getTableName() {
		return tableName;
	}

	public void setTableName(String tableName) {
		this.tableName = tableName;
	}

	public String getColumnId() {
		return columnId;
	}

	public void setColumnId(String columnId) {
		this.columnId = columnId;
	}

	public String[] getAvailableColumns() {
		return availableColumns;
	}

	public void setAvailableColumns(String[] availableColumns) {
		this.availableColumns = availableColumns;
	}
}
