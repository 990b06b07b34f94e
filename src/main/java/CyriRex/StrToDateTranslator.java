/*
 * Rewrites a two-argument STRTODATE call whose format is a known string literal into nested
 * server-side calls. The first argument is cast to VARCHAR, parsed by DATE_PARSE with the matching
 * percent-style format, and wrapped in TRY. matches selects the node by name. translate checks the
 * argument count and the format and throws an SQL error for anything unsupported. The two format
 * tables are looked up by shared index.
 */
package CyriRex;

/**
	Translates the STRTODATE function to a server-side expression.
*/
public class StrToDateTranslator implements Translator
{
	// Constructors -------------------------------------------------------------------------------
	
	public StrToDateTranslator()
	{
		// Nothing.
	}
	
	// Constants ----------------------------------------------------------------------------------
	
	/** Supported input format values. */
	private static final String[] javaFormats =
	{
		"yyyy-MM-dd", "yyyy-MM-dd HH:mm", "yyyy-MM-dd HH:mm:ss", 
		"yyyy-MM-dd HH:mm:ss.fff", "yyyy-MM-dd HH:mm:ss.SSS",
		"yyyy-MM-dd'T'HH:mm", "yyyy-MM-dd'T'HH:mm:ss", "yyyy-MM-dd'T'HH:mm:ss.fff", "yyyy-MM-dd'T'HH:mm:ss.SSS",
		
		// Straight dates.
		"MM/dd/yyyy", "MM/dd/yyyy HH:mm",
		"MM/dd/yyyy HH:mm:ss", "MM/dd/yyyy HH:mm:ss.fff", "MM/dd/yyyy HH:mm:ss.SSS",
		
		// Special formats.
		"yyyy-mm-dd hh:mi:ss"
	};

	/** Translated values for supported inputs. */
	private static final String[] sqlFormats =
	{
		"%Y-%m-%d", "%Y-%m-%d %H:%i", "%Y-%m-%d %H:%i:%s", 
		"%Y-%m-%d %H:%i:%s.%f", "%Y-%m-%d %H:%i:%s.%f",
		"%Y-%m-%dT%H:%i", "%Y-%m-%dT%H:%i:%s", "%Y-%m-%dT%H:%i:%s.%f", "%Y-%m-%dT%H:%i:%s.%f",
		
		// Straight dates.
		"%m/%d/%Y", "%m/%d/%Y %H:%i", 
		"%m/%d/%Y %H:%i:%s", "%m/%d/%Y %H:%i:%s.%f", "%m/%d/%Y %H:%i:%s.%f",
		
		// Special formats.
		"%Y-%m-%d %H:%i:%s"
	};
	
	// Implemented Translator interface -----------------------------------------------------------
	
	@Override
	public Operand translate(Expression expression) throws Exception
	{
		// The cast relies on matches having accepted only FunctionCall nodes named STRTODATE.
		FunctionCall call = (FunctionCall)expression;
		NodeList args = call.getArguments();
		
		if (args.size() != 2)
		{
			throw ErrorFactory.wrap(new ErrorInfo(ErrorCategory.SQL, 0x00060004,
				"The STRTODATE function requires exactly 2 parameters to be translated to a server-side function supported by Presto/Trino."));
		}
		
		// A non-literal, null or non-string format comes back as null and is rejected below.
		String javaFormat = formatLiteral((Operand)args.get(1));
		
		if (javaFormat == null)
		{
			throw ErrorFactory.wrap(new ErrorInfo(ErrorCategory.SQL, 0x00060004,
				"The STRTODATE function cannot be translated to a server-side function supported by Presto/Trino because the format argument is not a supported string literal."));
		}
		
		String sqlFormat = toSqlFormat(javaFormat);
		if (sqlFormat == null)
		{
			throw ErrorFactory.wrap(new ErrorInfo(ErrorCategory.SQL, 0x00060004,
				SettingsUtil.format("The STRTODATE function with format '{0}' cannot be translated to a server-side function supported by Presto/Trino.", javaFormat)));
		}
		
		// Builds TRY(DATE_PARSE(CAST(arg, 'VARCHAR'), fmt)) from the inside out; for STRTODATE(d,
		// 'MM/dd/yyyy') the format becomes '%m/%d/%Y'.
		NodeList castArgs = new NodeList<Expression>();
		castArgs.add(args.get(0));
		castArgs.add(new Literal(DataType.STRING, "VARCHAR"));
		FunctionCall cast = new FunctionCall("CAST", castArgs);
		
		NodeList parseArgs = new NodeList<Expression>();
		parseArgs.add(cast);
		parseArgs.add(new Literal(DataType.STRING, sqlFormat));
		FunctionCall dateParse = new FunctionCall("DATE_PARSE", parseArgs);
		
		NodeList tryArgs = new NodeList<Expression>();
		tryArgs.add(dateParse);
		// Only the outer TRY call carries the original alias, alias flag and options, so the
		// translated column keeps the name of the STRTODATE column.
		return new FunctionCall("TRY", call.getAlias(), tryArgs, call.hasAlias(), call.getOptions());
	}
	
	/**
		Tests whether the translator implementation is applicable to the node.
		
		@param expression	Expression node.
		
		@return				Whether applicable.
	*/
	@Override
	public boolean matches(Expression expression)
	{
		if (!(expression instanceof FunctionCall)) return false;
		return SettingsUtil.equalsIgnoreCase("STRTODATE", expression.getName());
	}
	
	// Helpers ------------------------------------------------------------------------------------
	
	/** Extracts format literal or returns a null. */
	private String formatLiteral(Operand operand)
	{
		if (!(operand instanceof Literal))
			return null;
		
		Literal literal = (Literal)operand;
		
		if (literal.isNullLiteral() || !literal.hasValue())
			return null;
		
		LiteralValue value = literal.getValue();
		if (value.getType() != DataType.STRING) return null;
		
		return value.asString(null);
	}
	
	/** Translates a supported format specifier to the SQL one. */
	private String toSqlFormat(String javaFormat)
	{
		// An empty format maps to null, which translate reports as an unsupported format.
		if (SettingsUtil.isNullOrEmpty(javaFormat))
			return null;
		
		// Finds the format in javaFormats and returns the sqlFormats entry at the same index, so
		// both arrays must keep the same length and order. The .fff and .SSS variants both map to
		// %f, and the special format maps to the same text as yyyy-MM-dd HH:mm:ss.
		for (int i = 0; i < javaFormats.length; i++)
		{
			if (SettingsUtil.areEqual(javaFormat, javaFormats[i]))
				return sqlFormats[i];
		}
		
		return null;
	}
}
