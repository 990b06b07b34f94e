package CyriRex;

/**	A parameter's value: its name (without @), the value, its JDBC type and precision. */
public class BoundValue
{
	private final String name;
	private final Object value;
	private final int type;
	private final int precision;

	public BoundValue(String name, Object value, int type, int precision)
	{
		this.name = name;
		this.value = value;
		this.type = type;
		this.precision = precision;
	}

	public String getName()
	{
		return name;
	}

	public Object getValue()
	{
		return value;
	}

	public int getType()
	{
		return type;
	}

	public int getPrecision()
	{
		return precision;
	}
}
