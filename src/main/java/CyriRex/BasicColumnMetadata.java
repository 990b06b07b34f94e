package CyriRex;

import java.util.List;

/**	A result column's description: of the details the reader hands it, the ones ColumnMetadata gives out. */
public class BasicColumnMetadata implements ColumnMetadata
{
	final String name;
	final int sqlType;
	final int scale;

	public BasicColumnMetadata(int index, String catalog, String schema, String table, String baseName, String name,
		String label, int sqlType, int rawSqlType, int size, int precision, int scale, boolean key, boolean readOnly,
		boolean autoIncrement, boolean nullable, boolean hidden, boolean generated, boolean caseSensitive,
		String remarks, Object defaultValue, List extra)
	{
		this.name = name;
		this.sqlType = sqlType;
		this.scale = scale;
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
