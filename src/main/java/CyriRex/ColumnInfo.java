/*
 * Carries one column row of a catalog listing as public final fields, which the constructor sets
 * once, in parameter order. Getters exist only for the catalog, schema, table and column names;
 * every other field is read directly.
 */
package CyriRex;

import java.util.List;

/**	A catalog column row. */
public class ColumnInfo
{
	public final int ordinal;
	public final String catalogName;
	public final String schemaName;
	public final String tableName;
	public final String columnName;
	public final int dataType;
	public final int flags;
	public final int length;
	public final int safeType;
	public final int scale;
	public final boolean generated;
	public final boolean key;
	public final boolean readOnly;
	public final boolean nullable;
	public final boolean hidden;
	public final boolean caseSensitive;
	public final boolean autoIncrement;
	public final String remarks;
	public final Object defaultValue;
	/**
	 * Final fixes only the reference; the list's contents can still change after construction.
	 */
	public final List<Object> attributes;

	/**
	 * Takes twenty values and only assigns them, checking nothing, so null names and any int
	 * values are stored as given.
	 */
	public ColumnInfo(int ordinal, String catalogName, String schemaName, String tableName, String columnName,
		int dataType, int flags, int length, int safeType, int scale, boolean generated, boolean key, boolean readOnly,
		boolean nullable, boolean hidden, boolean caseSensitive, boolean autoIncrement, String remarks,
		Object defaultValue, List<Object> attributes)
	{
		this.ordinal = ordinal;
		this.catalogName = catalogName;
		this.schemaName = schemaName;
		this.tableName = tableName;
		this.columnName = columnName;
		this.dataType = dataType;
		this.flags = flags;
		this.length = length;
		this.safeType = safeType;
		this.scale = scale;
		this.generated = generated;
		this.key = key;
		this.readOnly = readOnly;
		this.nullable = nullable;
		this.hidden = hidden;
		this.caseSensitive = caseSensitive;
		this.autoIncrement = autoIncrement;
		this.remarks = remarks;
		this.defaultValue = defaultValue;
		// The caller's list is kept by reference, so later changes the caller makes to it show
		// through here.
		this.attributes = attributes;
	}

	public String getCatalogName()
	{
		return catalogName;
	}

	public String getSchemaName()
	{
		return schemaName;
	}

	public String getTableName()
	{
		return tableName;
	}

	public String getColumnName()
	{
		return columnName;
	}
}
