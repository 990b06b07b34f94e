package CyriRex;

import java.sql.Types;

/**	Column size, precision and scale from the server's type arguments, with per-type defaults. */
class ColumnSizing
{
	/**
		Returns {size, precision, scale}. Text without a length takes DefaultColumnSize (2000) unless exact is set;
		decimal without precision takes 38; time and timestamp sizes grow with the fractional digits.
	*/
	static int[] resolve(ConnectionProperties connection, int sqlType, String precision, String scale, boolean exact)
	{
		int p = number(precision);
		int s = number(scale);
		int size;
		switch (sqlType)
		{
			case Types.CHAR:
			case Types.VARCHAR:
			case Types.VARBINARY:
				size = p > 0 || exact ? p : connection.getInt("DefaultColumnSize", 2000);
				return new int[] { size, size, 0 };
			case Types.DECIMAL:
				p = p > 0 ? p : 38;
				return new int[] { p, p, s };
			case Types.TIMESTAMP:
				size = 19 + (s > 0 ? s + 1 : 0);
				return new int[] { size, size, s };
			case Types.TIME:
				size = 8 + (s > 0 ? s + 1 : 0);
				return new int[] { size, size, s };
			case Types.DATE:
				return new int[] { 10, 10, 0 };
			case Types.BOOLEAN:
				return new int[] { 1, 1, 0 };
			case Types.TINYINT:
				return new int[] { 3, 3, 0 };
			case Types.SMALLINT:
				return new int[] { 5, 5, 0 };
			case Types.INTEGER:
				return new int[] { 10, 10, 0 };
			case Types.BIGINT:
				return new int[] { 19, 19, 0 };
			case Types.REAL:
				return new int[] { 7, 7, 0 };
			case Types.DOUBLE:
				return new int[] { 15, 15, 0 };
			default:
				return new int[] { p, p, s };
		}
	}

	private static int number(String text)
	{
		try
		{
			return SettingsUtil.parseInt(text, 0);
		}
		catch (ParseFailureException ex)
		{
			return 0;
		}
	}
}
