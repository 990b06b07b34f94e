package CyriRex;

/**	A result column as Presto describes it: name, full type, raw type and the first two type arguments. */
class PrestoColumn
{
	public final String name;
	public final String dataType;
	public final String rawType;
	public final String precision;
	public final String scale;

	/**
	 * The type argument is stored as dataType; precision and scale are kept as text.
	 */
	PrestoColumn(String name, String type, String rawType, String precision, String scale)
	{
		this.name = name;
		this.dataType = type;
		this.rawType = rawType;
		this.precision = precision;
		this.scale = scale;
	}
}
