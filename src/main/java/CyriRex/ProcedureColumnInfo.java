/*
 * Holds one procedure parameter row as an immutable record: every field is final and set once by
 * the constructor, and the object in extra is kept as given, whatever its type.
 */
package CyriRex;

/**	A procedure parameter row. */
public class ProcedureColumnInfo
{
	public final int ordinal;
	public final String catalogName;
	public final String schemaName;
	public final String procedureName;
	public final String specificName;
	public final String columnName;
	public final int columnType;
	public final int dataType;
	public final int length;
	public final int precision;
	public final int scale;
	public final boolean nullable;
	public final boolean isFunction;
	public final String typeName;
	public final String remarks;
	public final Object extra;

	/**
	 * Stores each argument unchanged in the field of the same name, so callers must pass them in
	 * field order; swapping two int arguments, such as dataType and length, still compiles.
	 */
	public ProcedureColumnInfo(int ordinal, String catalogName, String schemaName, String procedureName,
		String specificName, String columnName, int columnType, int dataType, int length, int precision, int scale,
		boolean nullable, boolean isFunction, String typeName, String remarks, Object extra)
	{
		this.ordinal = ordinal;
		this.catalogName = catalogName;
		this.schemaName = schemaName;
		this.procedureName = procedureName;
		this.specificName = specificName;
		this.columnName = columnName;
		this.columnType = columnType;
		this.dataType = dataType;
		this.length = length;
		this.precision = precision;
		this.scale = scale;
		this.nullable = nullable;
		this.isFunction = isFunction;
		this.typeName = typeName;
		this.remarks = remarks;
		this.extra = extra;
	}
}
