/*
 * Orders column metadata rows by catalog, then schema, table and column name, and sorts a null row
 * before any non-null row. The base class's untyped compare, getField and getKey hooks cast to
 * ColumnInfo and delegate to the typed methods here. getRowArray copies the base class's rows into
 * a ColumnInfo array.
 */
package CyriRex;

public class ColumnMetaDataComparator extends MetaRowComparator {
	public ColumnMetaDataComparator() {
		super(new ColumnInfo[0]);
	}

	public ColumnInfo[] getRowArray() throws Exception {
		return this.rows.toArray(new ColumnInfo[this.rows.size()]);
	}

	public int compareMetaRows(ColumnInfo row1, ColumnInfo row2) {
		if (row1 != null) {
			if (row2 != null) {
				int result = compareStrings(row1.getCatalogName(), row2
						.getCatalogName());
				if (result != 0)
					return result;
				result = compareStrings(row1.getSchemaName(), row2
						.getSchemaName());
				if (result != 0)
					return result;
				result = compareStrings(row1.getTableName(), row2
						.getTableName());
				if (result != 0)
					return result;
				result = compareStrings(row1.getColumnName(), row2
						.getColumnName());
				return result;
			}
			return 1;
		}
		if (row2 != null)
			return -1;
		return 0;
	}

	/**
	 * Field names match case-insensitively, and an unrecognized name falls back to the table name.
	 */
	protected String getFieldByName(ColumnInfo row, String fieldName) {
		if (SettingsUtil.equalsIgnoreCase("CatalogName", fieldName))
			return row.getCatalogName();
		if (SettingsUtil.equalsIgnoreCase("SchemaName", fieldName))
			return row.getSchemaName();
		if (SettingsUtil.equalsIgnoreCase("TableName", fieldName))
			return row.getTableName();
		if (SettingsUtil.equalsIgnoreCase("ColumnName", fieldName))
			return row.getColumnName();
		return row.getTableName();
	}

	/**
	 * Column rows supply no sort key.
	 */
	protected String getSortKey(ColumnInfo row) {
		return null;
	}

	@Override
	protected String getField(Object row, String fieldName) {
		return getFieldByName((ColumnInfo) row, fieldName);
	}

	@Override
	protected String getKey(Object row) {
		return getSortKey((ColumnInfo) row);
	}

	@Override
	public int compare(Object first, Object second) {
		return compareMetaRows((ColumnInfo) first, (ColumnInfo) second);
	}
}
