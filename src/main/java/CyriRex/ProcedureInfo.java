/*
 * Holds one procedure row as an immutable record; every field is final and assigned only in the
 * constructor.
 */
package CyriRex;

/**	A procedure row. */
public class ProcedureInfo
{
	public final String catalogName;
	public final String schemaName;
	public final String procedureName;
	public final String procedureType;
	public final String specificName;
	public final boolean isFunction;
	public final String remarks;
	public final Object extra;

	/**
	 * Stores each value unchanged, nulls included; swapping two String arguments still compiles.
	 */
	public ProcedureInfo(String catalogName, String schemaName, String procedureName, String procedureType,
		String specificName, boolean isFunction, String remarks, Object extra)
	{
		this.catalogName = catalogName;
		this.schemaName = schemaName;
		this.procedureName = procedureName;
		this.procedureType = procedureType;
		this.specificName = specificName;
		this.isFunction = isFunction;
		this.remarks = remarks;
		this.extra = extra;
	}
}
