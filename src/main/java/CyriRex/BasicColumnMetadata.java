package CyriRex;

import java.util.List;

/**	A result column's description. */
public class BasicColumnMetadata implements ColumnMetadata
{
	final int index;
	final String catalog;
	final String schema;
	final String table;
	final String baseName;
	final String name;
	final String label;
	final int sqlType;
	final int rawSqlType;
	final int size;
	final int precision;
	final int scale;
	final boolean[] flags;
	final String remarks;
	final Object defaultValue;
	final List extra;

	public BasicColumnMetadata(int index, String catalog, String schema, String table, String baseName, String name,
		String label, int sqlType, int rawSqlType, int size, int precision, int scale, boolean key, boolean readOnly,
		boolean autoIncrement, boolean nullable, boolean hidden, boolean generated, boolean caseSensitive,
		String remarks, Object defaultValue, List extra)
	{
		this.index = index;
		this.catalog = catalog;
		this.schema = schema;
		this.table = table;
		this.baseName = baseName;
		this.name = name;
		this.label = label;
		this.sqlType = sqlType;
		this.rawSqlType = rawSqlType;
		this.size = size;
		this.precision = precision;
		this.scale = scale;
		this.flags = new boolean[] { key, readOnly, autoIncrement, nullable, hidden, generated, caseSensitive };
		this.remarks = remarks;
		this.defaultValue = defaultValue;
		this.extra = extra;
	}

	public String getName()
	{
		return name;
	}

	public int getSqlType()
	{
		return sqlType;
	}

	/**	The scale, handed to the value converter. */
	public int getTypeModifier()
	{
		return scale;
	}
}
