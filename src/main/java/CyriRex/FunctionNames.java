/*
 * Holds one fixed instance of each function the engine evaluates itself, exposes their names in
 * SUPPORTED and looks one up by name.
 */
package CyriRex;

import java.sql.Types;

/**	The functions the engine evaluates itself, by SQL name. */
final class FunctionNames
{
	private static final Function[] FUNCTIONS = { new CastFunction(), new DateTruncFunction(), new IndexOfFunction(),
		new IsNumericFunction(), new JsonExtractFunction(), new ModFunction(), new MonthFunction(), new OctetLengthFunction(),
		new SpaceFunction(), new Function("CAPITALIZE", Types.VARCHAR, 1, 1)
		{
			@Override
			public Object evaluate(EvalContext context, Object[] args) throws Exception
			{
				validateArgs(args);
				// A NULL argument gives NULL; otherwise the value is turned into text first.
				return args[0] == null ? null : new CapitalizeFunction().evaluate(String.valueOf(args[0]), null);
			}
		} };

	static final String[] SUPPORTED = new String[FUNCTIONS.length];

	static
	{
		for (int i = 0; i < FUNCTIONS.length; i++)
			SUPPORTED[i] = FUNCTIONS[i].getName();
	}

	/**	The function of a name (case ignored), or null. */
	static Function find(String name)
	{
		// Names are matched in array order, so the first function with a matching name wins.
		for (Function f : FUNCTIONS)
			if (SettingsUtil.textEquals(f.getName(), name))
				return f;
		return null;
	}
}
