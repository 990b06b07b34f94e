package CyriRex;

/**	The functions the engine evaluates itself, by SQL name. */
final class FunctionNames
{
	private static final Function[] FUNCTIONS = { new CastFunction(), new DateTruncFunction(), new IndexOfFunction(),
		new IsNumericFunction(), new JsonExtractFunction(), new ModFunction(), new MonthFunction(), new OctetLengthFunction(),
		new SpaceFunction() };

	static final String[] SUPPORTED = new String[FUNCTIONS.length];

	static
	{
		for (int i = 0; i < FUNCTIONS.length; i++)
			SUPPORTED[i] = FUNCTIONS[i].getName();
	}

	/**	The function of a name (case ignored), or null. */
	static Function find(String name)
	{
		for (Function f : FUNCTIONS)
			if (SettingsUtil.textEquals(f.getName(), name))
				return f;
		return null;
	}
}
