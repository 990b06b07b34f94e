package CyriRex;

import java.util.HashMap;
import java.util.Map;

/**	The java.sql.Types codes of the engine's type names (uuid has its own code). */
public class SqlTypes
{
	private static final Map<String, Integer> CODES = new HashMap<String, Integer>();

	static
	{
		String[] names = { "string", "tinyint", "short", "int", "long", "float", "double", "decimal", "boolean", "datetime",
			"date", "time", "uuid", "binary", "varbinary" };
		int[] codes = { 12, -6, 5, 4, -5, 6, 8, 3, 16, 93, 91, 92, 66647, -2, -3 };
		for (int i = 0; i < names.length; i++)
			CODES.put(names[i], codes[i]);
	}

	/**	The code of a type name. */
	public static int fromName(String name)
	{
		return CODES.get(name);
	}
}
