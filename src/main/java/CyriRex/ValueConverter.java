package CyriRex;

/**	The converter of a connection: server values to JDBC-typed Java values, and values back to text. */
public interface ValueConverter
{
	Object convert(Object value, int sqlType, int scale) throws ParseFailureException;

	String formatValue(Object value);
}
