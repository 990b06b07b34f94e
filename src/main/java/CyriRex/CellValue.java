package CyriRex;

/**	A value the engine computed for a row, with its java.sql.Types code, precision and scale (-1: not given). */
public class CellValue
{
	private final Object value;
	private final int sqlType;
	private final int precision;
	private final int scale;

	public CellValue(Object value, int sqlType, int precision, int scale)
	{
		this.value = value;
		this.sqlType = sqlType;
		this.precision = precision;
		this.scale = scale;
	}

	public Object getValue()
	{
		return value;
	}
}
