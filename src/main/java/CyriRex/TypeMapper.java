package CyriRex;

import java.sql.Types;

/**	The type a client can safely hold a column in. */
class TypeMapper
{
	/**	Text without a length, or longer than 4000, is long text; other types stay. */
	static int resolveType(int jdbcType, int length)
	{
		if (jdbcType == Types.VARCHAR && (length <= 0 || length > 4000))
		{
			return Types.LONGVARCHAR;
		}
		return jdbcType;
	}
}
