package CyriRex;

/**	A value the engine computed for a row. */
public class CellValue
{
	private final Object value;

	public CellValue(Object value)
	{
		this.value = value;
	}

	public Object getValue()
	{
		return value;
	}
}
