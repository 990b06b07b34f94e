package CyriRex;

import java.sql.Types;

/**	JDBC types of the Presto types that QueryRunner.toJdbcType does not map itself. */
class JdbcTypes
{
	/**	Maps a Presto type name (arguments ignored); json, arrays, maps, rows and the rest read as text. */
	static int lookup(String typeName)
	{
		String name = typeName == null ? "" : typeName.toLowerCase();
		int paren = name.indexOf('(');
		switch (paren < 0 ? name.trim() : name.substring(0, paren).trim())
		{
			case "boolean": return Types.BOOLEAN;
			case "tinyint": return Types.TINYINT;
			case "smallint": return Types.SMALLINT;
			case "integer": return Types.INTEGER;
			case "bigint": return Types.BIGINT;
			case "real": return Types.REAL;
			case "double": return Types.DOUBLE;
			case "date": return Types.DATE;
			case "varbinary": return Types.VARBINARY;
			default: return Types.VARCHAR;
		}
	}
}
